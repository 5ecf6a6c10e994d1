package com.raltarix.videoframe.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

public class StorageUtility {

    /**
     * The app's own folder, where the snapshot and the exported video are written first.
     */
    public static String getFolderApp(Context context) {
        return context.getExternalFilesDir(null).getPath();
    }

    /**
     * Deletes everything inside the folder and keeps the folder itself.
     */
    public static void deleteFilesInFolder(String path) {
        File[] files = new File(path).listFiles();
        if (files == null)
            return;
        for (File file : files) {
            if (file.isDirectory())
                deleteFilesInFolder(file.getPath());
            file.delete();
        }
    }

    /**
     * Milliseconds as mm:ss, with the hours in front from one hour on. 65000 gives "01:05".
     */
    public static String longToTime(long millis) {
        long seconds = millis / 1000;
        if (seconds >= 3600)
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
