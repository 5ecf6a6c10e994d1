package com.arthenica.mobileffmpeg;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for mobile-ffmpeg's FFmpeg, which no registry serves: it runs the machine's ffmpeg
 * with the command's arguments.
 */
public class FFmpeg {
    private static volatile Process running;
    static String lastCommandOutput = "";

    /**
     * Splits the command as a shell would, where double quotes keep spaces inside one argument,
     * runs ffmpeg with it, waits and returns its exit code.
     */
    public static int execute(String command) {
        List<String> args = new ArrayList<>();
        args.add("ffmpeg");
        StringBuilder arg = null;
        boolean quoted = false;
        for (char c : command.toCharArray()) {
            if (c == ' ' && !quoted) {
                if (arg != null)
                    args.add(arg.toString());
                arg = null;
                continue;
            }
            if (arg == null)
                arg = new StringBuilder();
            if (c == '"')
                quoted = !quoted;
            else
                arg.append(c);
        }
        if (arg != null)
            args.add(arg.toString());
        try {
            running = new ProcessBuilder(args).redirectErrorStream(true)
                    .redirectInput(new File("/dev/null")).start();
            lastCommandOutput = new String(running.getInputStream().readAllBytes());
            return running.waitFor();
        } catch (Exception e) {
            lastCommandOutput = e.toString();
            return 1;
        } finally {
            running = null;
        }
    }

    /** Ends the run in progress, if any. */
    public static void cancel() {
        Process process = running;
        if (process != null)
            process.destroy();
    }
}
