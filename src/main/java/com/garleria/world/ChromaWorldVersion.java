/*
 * Tracks which mod version created and last opened each world by keeping a properties file beside
 * the save. When the class loads, a bundled build resource supplies CURRENT and
 * MINIMUM_COMPATIBLE. register hooks saveCurrentVersion onto server start; that method rereads the
 * file so created-with survives, then rewrites last-opened-with. read and isCompatible let callers
 * check whether a world's last-opened version is at least the minimum, comparing numeric
 * major.minor.patch triples.
 */
package com.garleria.world;

import com.garleria.Chroma;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Optional;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Stores Chroma's save-data version in a small sidecar file in the world directory.
 */
public final class ChromaWorldVersion {
    public static final String FILE_NAME = "chroma-version.properties";
    private static final String LAST_OPENED_KEY = "last-opened-with";
    private static final String CREATED_KEY = "created-with";

    /**
     * Static fields initialise in textual order, so BUILD must stay above CURRENT and
     * MINIMUM_COMPATIBLE, which read from it.
     */
    private static final Properties BUILD = loadBuildProperties();
    /**
     * Matches three dot-separated numbers with an optional suffix starting with - or +, so
     * 1.4.2-beta and 1.4.2+b7 match while 1.4 and v1.4.2 do not.
     */
    private static final Pattern VERSION_PATTERN =
            Pattern.compile("^(\\d+)\\.(\\d+)\\.(\\d+)(?:[-+].*)?$");

    /**
     * The unknown fallback never parses, so if both keys are missing from the build resource,
     * isCompatible returns false for every world.
     */
    public static final String CURRENT = BUILD.getProperty("current", "unknown");
    public static final String MINIMUM_COMPATIBLE = BUILD.getProperty("minimum-compatible", CURRENT);

    private ChromaWorldVersion() {
    }

    public static void register() {
        ServerLifecycleEvents.SERVER_STARTED.register(ChromaWorldVersion::saveCurrentVersion);
    }

    /**
     * Returns empty when the file is absent, cannot be read, or has a blank last-opened-with. A
     * file holding only last-opened-with=1.2.0 reads as created and last opened with 1.2.0.
     */
    public static Optional<WorldVersion> read(Path worldDirectory) {
        Path file = worldDirectory.resolve(FILE_NAME);
        if (!Files.isRegularFile(file)) {
            return Optional.empty();
        }

        Properties properties = new Properties();
        try (InputStream input = Files.newInputStream(file)) {
            properties.load(input);
            String lastOpened = properties.getProperty(LAST_OPENED_KEY);
            if (lastOpened == null || lastOpened.isBlank()) {
                return Optional.empty();
            }
            return Optional.of(new WorldVersion(properties.getProperty(CREATED_KEY, lastOpened), lastOpened));
        } catch (IOException exception) {
            Chroma.LOGGER.warn("Could not read Chroma world version from {}", file, exception);
            return Optional.empty();
        }
    }

    /**
     * Returns false for an empty version or an unparseable string. Otherwise the saved triple must
     * be at least the minimum: 1.3.0 passes a 1.2.5 minimum, while 1.2.4 fails.
     */
    public static boolean isCompatible(Optional<WorldVersion> version) {
        if (version.isEmpty()) {
            return false;
        }
        Optional<VersionTriple> saved = parse(version.get().lastOpenedWith());
        Optional<VersionTriple> minimum = parse(MINIMUM_COMPATIBLE);
        return saved.isPresent() && minimum.isPresent() && saved.get().compareTo(minimum.get()) >= 0;
    }

    /**
     * Drops the suffix and leading zeros, so " 01.2.3-rc1" becomes 1.2.3. A string that doesn't
     * match yields empty.
     */
    public static Optional<String> normalized(String version) {
        return parse(version).map(VersionTriple::toString);
    }

    private static Optional<VersionTriple> parse(String version) {
        Matcher matcher = VERSION_PATTERN.matcher(version.trim());
        if (!matcher.matches()) {
            return Optional.empty();
        }
        try {
            return Optional.of(new VersionTriple(
                    Integer.parseInt(matcher.group(1)),
                    Integer.parseInt(matcher.group(2)),
                    Integer.parseInt(matcher.group(3))
            ));
        } catch (NumberFormatException ignored) {
            return Optional.empty();
        }
    }

    /**
     * Reading before writing keeps the original created-with value. On a world with no file yet,
     * both keys become CURRENT.
     */
    private static void saveCurrentVersion(MinecraftServer server) {
        Path worldDirectory = server.getWorldPath(LevelResource.ROOT);
        Optional<WorldVersion> existing = read(worldDirectory);

        Properties properties = new Properties();
        properties.setProperty(CREATED_KEY, existing.map(WorldVersion::createdWith).orElse(CURRENT));
        properties.setProperty(LAST_OPENED_KEY, CURRENT);

        Path destination = worldDirectory.resolve(FILE_NAME);
        // Writing a temporary file and then moving it over the destination means a failure partway
        // through writing leaves the previous file intact.
        Path temporary = worldDirectory.resolve(FILE_NAME + ".tmp");

        try (OutputStream output = Files.newOutputStream(temporary)) {
            properties.store(output, "Chroma world version - managed automatically");
        } catch (IOException exception) {
            Chroma.LOGGER.error("Could not write temporary Chroma world version {}", temporary, exception);
            return;
        }

        try {
            // An atomic replace is tried first. If the filesystem cannot do that, it falls back to
            // an ordinary replacing move.
            try {
                Files.move(temporary, destination,
                        StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException ignored) {
                Files.move(temporary, destination, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException exception) {
            Chroma.LOGGER.error("Could not save Chroma world version to {}", destination, exception);
        }
    }

    private static Properties loadBuildProperties() {
        Properties properties = new Properties();
        try (InputStream input = ChromaWorldVersion.class.getResourceAsStream("/chroma-world-version.properties")) {
            if (input != null) {
                properties.load(input);
            }
        } catch (IOException exception) {
            Chroma.LOGGER.error("Could not read Chroma build version configuration", exception);
        }
        return properties;
    }

    public record WorldVersion(String createdWith, String lastOpenedWith) {
    }

    /**
     * Compares major, then minor, then patch, so 1.10.0 sorts after 1.9.0, which a plain string
     * comparison would get backwards.
     */
    private record VersionTriple(int major, int minor, int patch)
            implements Comparable<VersionTriple> {
        @Override
        public int compareTo(VersionTriple other) {
            int result = Integer.compare(major, other.major);
            if (result == 0) {
                result = Integer.compare(minor, other.minor);
            }
            if (result == 0) {
                result = Integer.compare(patch, other.patch);
            }
            return result;
        }

        @Override
        public String toString() {
            return major + "." + minor + "." + patch;
        }
    }
}
