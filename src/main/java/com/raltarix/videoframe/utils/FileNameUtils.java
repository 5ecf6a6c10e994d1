/*
 * Builds a video file name from the current time in yyyy-MM-dd_HHmmss form, ending in .mp4.
 */
package com.raltarix.videoframe.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FileNameUtils {

    public static String genFileName (){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
        return dateFormat.format(new Date(System.currentTimeMillis()))+".mp4";
    }
}
