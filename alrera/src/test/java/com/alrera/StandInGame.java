package com.alrera;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** Starts the stand-in game with the built mod in its own JVM, types the commands, then quits. */
final class StandInGame {
    /**
     * Returns everything the game printed, both output and errors, in order, once the game has
     * exited.
     */
    static String play(Path gameDir, String mods, String... commands) throws IOException, InterruptedException {
        // A fixed machine profile, so that the FPS target recommended from cores and heap is the same everywhere.
        List<String> command = new ArrayList<>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-XX:ActiveProcessorCount=4", "-Xmx4g", "-cp", System.getProperty("java.class.path"),
                "net.fabricmc.loader.impl.launch.knot.KnotClient", "--gameDir", gameDir.toString()));
        if (mods != null) {
            command.addAll(List.of("--mods", mods));
        }
        // Errors are merged into the same stream so log lines and printed lines come back in one
        // string.
        Process game = new ProcessBuilder(command).redirectErrorStream(true).start();
        // quit is always appended so the game ends even if a test forgets it. Closing the writer
        // ends the input stream.
        try (Writer input = new OutputStreamWriter(game.getOutputStream(), StandardCharsets.UTF_8)) {
            input.write(String.join("\n", commands) + "\nquit\n");
        }
        // Read to the end before waitFor, so the game never stalls on a full output pipe.
        String output = new String(game.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        game.waitFor();
        return output;
    }

    static List<String> lines(String output, String prefix) {
        return output.lines().filter(line -> line.startsWith(prefix)).toList();
    }

    private StandInGame() {
    }
}
