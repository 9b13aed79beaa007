/*
 * Looks up the current calendar date from the network instead of the local clock. It tries a time
 * API first and then the Date header of a plain web response. Both fetchers share one HTTP client
 * and turn any failure into null. The public method caches the first date either one yields for
 * the rest of the process, so callers must handle null when both sources fail and expect a call
 * made before any success to block on network timeouts.
 */
package com.garleria.item;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Optional;

public class TimeUtil {

    /**
     * Shared by both fetchers: a connection attempt gives up after two seconds, and each request
     * adds its own three-second limit for the response.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .version(HttpClient.Version.HTTP_2)
            .connectTimeout(Duration.ofSeconds(2))
            .build();

    /**
     * Set on the first successful fetch and never cleared, so later calls skip the network and
     * keep returning that date even after the day changes; failures are not cached, so every call
     * before a success retries both sources.
     */
    private static LocalDate cachedOnlineDate = null;

    /**
     * Returns today's date based on an online source if possible.
     * Never touches the system clock. If offline, returns null.
     *
     * Source 1 (primary): WorldTimeAPI (IP-based).
     * Source 2 (fallback): HTTP "Date" header from an HTTPS endpoint.
     */
    public static LocalDate getOnlineUtcDateOrNull() {
        if (cachedOnlineDate != null) {
            return cachedOnlineDate;
        }

        // 1) Try WorldTimeAPI
        LocalDate d1 = fetchWorldTimeApi();
        if (d1 != null) {
            cachedOnlineDate = d1;
            return d1;
        }

        // 2) Fallback: HTTP Date header
        LocalDate d2 = fetchFromHttpDateHeader();
        if (d2 != null) {
            cachedOnlineDate = d2;
            return d2;
        }

        return null;
    }

    private static LocalDate fetchWorldTimeApi() {
        try {
            HttpRequest req = HttpRequest.newBuilder()
                    .uri(URI.create("https://worldtimeapi.org/api/ip"))
                    .timeout(Duration.ofSeconds(3))
                    .header("User-Agent", "ChromaMod/1.0")
                    .GET()
                    .build();

            HttpResponse<String> res = CLIENT.send(req, HttpResponse.BodyHandlers.ofString());
            // A non-200 status or an empty body counts as no answer rather than as an error.
            if (res.statusCode() != 200 || res.body() == null || res.body().isEmpty()) return null;

            JsonObject json = JsonParser.parseString(res.body()).getAsJsonObject();
            // If "datetime" is absent, get returns null and the resulting exception is caught
            // below like any other failure.
            String dt = json.get("datetime").getAsString(); // includes offset
            // We only need the date (first 10 characters, yyyy-MM-dd).
            return LocalDate.parse(dt.substring(0, 10));
        } catch (Exception ignored) {
            // Network errors, timeouts, malformed JSON and unparseable date text all end here as
            // null.
            return null;
        }
    }

    private static LocalDate fetchFromHttpDateHeader() {
        try {
            // Only the Date header of a HEAD response is needed.
            HttpRequest req = HttpRequest.newBuilder()
                    .uri(URI.create("https://example.com/"))
                    .timeout(Duration.ofSeconds(3))
                    .header("User-Agent", "ChromaMod/1.0")
                    .method("HEAD", HttpRequest.BodyPublishers.noBody())
                    .build();

            // The status code is not checked: any response carrying a Date header supplies the
            // date.
            HttpResponse<Void> res = CLIENT.send(req, HttpResponse.BodyHandlers.discarding());

            // Header names in java.net.http are matched without regard to case, so a "Date" header
            // is found by this lowercase lookup.
            Optional<String> dateHeader = res.headers().firstValue("date");
            if (dateHeader.isEmpty()) return null;

            // The header time is in GMT, so converting to UTC keeps the same instant, and
            // toLocalDate gives the UTC day; a header time of 23:30 GMT still yields that same
            // day.
            ZonedDateTime zdt = ZonedDateTime.parse(dateHeader.get(), DateTimeFormatter.RFC_1123_DATE_TIME);
            return zdt.withZoneSameInstant(ZoneOffset.UTC).toLocalDate();
        } catch (Exception ignored) {
            return null;
        }
    }
}
