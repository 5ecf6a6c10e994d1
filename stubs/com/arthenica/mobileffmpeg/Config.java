package com.arthenica.mobileffmpeg;

import android.util.Log;

/** Stand-in for mobile-ffmpeg's Config: logs what the last ffmpeg run printed. */
public class Config {

    public static void printLastCommandOutput(int logPriority) {
        Log.println(logPriority, "mobile-ffmpeg", FFmpeg.lastCommandOutput);
    }
}
