/*
 * Loads the TPS guard settings from a properties file in a given directory and exposes them as an
 * immutable object. load resolves the path, writes a default file when none exists, reads it in
 * UTF-8 and passes the parsed properties through two validators. Each validator logs a warning and
 * substitutes a default for any unusable value, so callers always receive an enabled flag and a
 * minimum distance inside the accepted range. Failures while creating the directory or reading or
 * writing the file reach the caller as IOException.
 */
package com.alrera;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * File-backed settings for the server-side simulation-distance guard.
 *
 * <p>Missing or invalid values fall back to safe defaults.</p>
 */
public final class TpsStabilityConfig {
    public static final String FILE_NAME = "alrera-server.properties";
    public static final int DEFAULT_MINIMUM_SIMULATION_DISTANCE = 4;
    /**
     * Upper bound of the accepted minimum-distance range; the lower bound is
     * DEFAULT_MINIMUM_SIMULATION_DISTANCE, so valid values run from 4 to 32 inclusive.
     */
    public static final int MAXIMUM_SIMULATION_DISTANCE = 32;
    private static final String ENABLED_KEY = "enabled";
    private static final String MINIMUM_DISTANCE_KEY = "minimum-simulation-distance";

    private final boolean enabled;
    private final int minimumSimulationDistance;
    private final Path file;

    private TpsStabilityConfig(boolean enabled, int minimumSimulationDistance, Path file) {
        this.enabled = enabled;
        this.minimumSimulationDistance = minimumSimulationDistance;
        this.file = file;
    }

    public static TpsStabilityConfig load(Path configDirectory) throws IOException {
        Path file = configDirectory.resolve(FILE_NAME);
        // The directory must exist before the default file can be written below; createDirectories
        // does nothing if it already exists.
        Files.createDirectories(configDirectory);
        Properties properties = new Properties();
        // Defaults are only written for a missing file; an existing file is never rewritten, so
        // keys deleted from it are not restored and are instead supplied by the readers below.
        if (Files.notExists(file)) {
            properties.setProperty(ENABLED_KEY, "true");
            properties.setProperty(MINIMUM_DISTANCE_KEY, Integer.toString(DEFAULT_MINIMUM_SIMULATION_DISTANCE));
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                properties.store(writer, "AlreRa server TPS guard");
            }
        }
        // A freshly written file is read back too, so both paths go through the same validation.
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        boolean enabled = readEnabled(properties);
        int minimumDistance = readMinimumDistance(properties);
        return new TpsStabilityConfig(enabled, minimumDistance, file);
    }

    private static boolean readEnabled(Properties properties) {
        String value = properties.getProperty(ENABLED_KEY);
        if (value == null) {
            return true;
        }
        // Matching is case-insensitive and ignores surrounding whitespace, so " TRUE " and "False"
        // are accepted; any other text falls through to the warning.
        if ("true".equalsIgnoreCase(value.trim())) {
            return true;
        }
        if ("false".equalsIgnoreCase(value.trim())) {
            return false;
        }
        AlreRa.LOGGER.warn("Invalid '{}' value in {}. Using the safe default true.", ENABLED_KEY, FILE_NAME);
        return true;
    }

    private static int readMinimumDistance(Properties properties) {
        String value = properties.getProperty(MINIMUM_DISTANCE_KEY);
        if (value == null) {
            return DEFAULT_MINIMUM_SIMULATION_DISTANCE;
        }
        int minimumDistance;
        try {
            minimumDistance = Integer.parseInt(value.trim());
        } catch (NumberFormatException exception) {
            AlreRa.LOGGER.warn("Invalid '{}' value '{}' in {}. Using the safe default {}.",
                    MINIMUM_DISTANCE_KEY, value, FILE_NAME, DEFAULT_MINIMUM_SIMULATION_DISTANCE);
            return DEFAULT_MINIMUM_SIMULATION_DISTANCE;
        }
        // Out-of-range values are replaced by the default rather than clamped, e.g. 40 yields 4,
        // not 32, and 2 also yields 4.
        if (minimumDistance < DEFAULT_MINIMUM_SIMULATION_DISTANCE || minimumDistance > MAXIMUM_SIMULATION_DISTANCE) {
            AlreRa.LOGGER.warn("'{}' in {} must be between {} and {}. Using the safe default {}.",
                    MINIMUM_DISTANCE_KEY, FILE_NAME, DEFAULT_MINIMUM_SIMULATION_DISTANCE,
                    MAXIMUM_SIMULATION_DISTANCE, DEFAULT_MINIMUM_SIMULATION_DISTANCE);
            return DEFAULT_MINIMUM_SIMULATION_DISTANCE;
        }
        return minimumDistance;
    }

    public boolean enabled() {
        return enabled;
    }

    public int minimumSimulationDistance() {
        return minimumSimulationDistance;
    }

    public Path file() {
        return file;
    }
}
