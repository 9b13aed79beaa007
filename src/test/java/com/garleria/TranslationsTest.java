package com.garleria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

/** Every text the code fills with values has an English translation that shows them all. */
class TranslationsTest {
    private static final Pattern CALL = Pattern.compile("Component\\.translatable\\(\\s*\"([^\"]+)\"");
    private static final Pattern PLACEHOLDER = Pattern.compile("%(\\d+\\$)?s");

    @Test
    void everyKeyGivenArgumentsHasATranslationWithAsManyPlaceholders() throws IOException {
        JsonObject english;
        try (var in = getClass().getResourceAsStream("/assets/chroma/lang/en_us.json")) {
            english = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        int checked = 0;
        List<Path> sources;
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            sources = files.filter(file -> file.toString().endsWith(".java")).toList();
        }
        for (Path file : sources) {
            String source = Files.readString(file);
            Matcher call = CALL.matcher(source);
            while (call.find()) {
                int arguments = arguments(source, call.end());
                if (arguments > 0) {
                    String key = call.group(1);
                    assertTrue(english.has(key), key + " in " + file);
                    assertEquals(arguments, PLACEHOLDER.matcher(english.get(key).getAsString()).results().count(), key);
                    checked++;
                }
            }
        }
        assertTrue(checked > 0);
    }

    /** The commas at the call's own depth between the key and its closing bracket. */
    private static int arguments(String source, int from) {
        int depth = 0;
        int commas = 0;
        boolean text = false;
        for (int i = from; ; i++) {
            char c = source.charAt(i);
            if (text) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    text = false;
                }
            } else if (c == '"') {
                text = true;
            } else if (c == '(') {
                depth++;
            } else if (c == ')' && depth-- == 0) {
                return commas;
            } else if (c == ',' && depth == 0) {
                commas++;
            }
        }
    }
}
