package com.example.factions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Runs the example host in a JVM of its own, as a user would, in a fresh folder under target/runs.
 */
final class HostRun {
    private HostRun() {}

    /** An empty working folder; config, when given, is written as config/factions.json. */
    static Path folder(String name, String config) throws IOException {
        // Each test has its own folder, and one left from an earlier run is emptied first.
        Path dir = Path.of("target", "runs", name).toAbsolutePath();
        if (Files.exists(dir)) {
            try (Stream<Path> files = Files.walk(dir)) {
                // Reverse order reaches files before their folders, since a folder must be empty
                // to be deleted.
                files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        Files.createDirectories(dir.resolve("config"));
        if (config != null) Files.writeString(dir.resolve("config/factions.json"), config);
        return dir;
    }

    /** Feeds the lines to the host and gives back all it printed, its log included. */
    static String run(Path dir, String... lines) throws Exception {
        // Entries are made absolute because the host runs in dir, where relative ones would point
        // elsewhere.
        String classPath = Stream.of(System.getProperty("java.class.path").split(File.pathSeparator))
                .map(entry -> Path.of(entry).toAbsolutePath().toString()).collect(Collectors.joining(File.pathSeparator));
        Process host = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", classPath, "com.example.host.ExampleHost").directory(dir.toFile()).redirectErrorStream(true).start();
        // Closing the input gives the host end of input after the last line.
        try (OutputStream input = host.getOutputStream()) {
            input.write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        }
        // Reads until the host closes its output. The exit code must be 0, with the output shown
        // if not.
        String output = new String(host.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, host.waitFor(), output);
        return output;
    }

    /** A faction as the last stop saved it, by its lowercased name. */
    static JsonObject savedFaction(Path dir, String key) throws IOException {
        // Gives null when no faction has that key.
        return JsonParser.parseString(Files.readString(dir.resolve("world/factions.json"))).getAsJsonObject().getAsJsonObject(key);
    }

    /**
     * Plain substring checks, so a text with newlines also checks that the lines come in order
     * with nothing between them.
     */
    static void has(String output, String... texts) {
        for (String text : texts) assertTrue(output.contains(text), "missing \"" + text + "\" in:\n" + output);
    }

    static void lacks(String output, String... texts) {
        for (String text : texts) assertFalse(output.contains(text), "unexpected \"" + text + "\" in:\n" + output);
    }
}
