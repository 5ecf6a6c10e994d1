package com.raltarix.videoframe.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FileNameUtils {

    public static String genFileName (){
        // Names have one-second resolution, so two calls within the same second return the same
        // name.
        SimpleDateFormat simpo = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
        String name = simpo.format(new Date(System.currentTimeMillis()))+".mp4";
        return name;
    }
}
