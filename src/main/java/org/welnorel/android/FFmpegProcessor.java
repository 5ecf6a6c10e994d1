/*
 * Runs one FFmpeg job through the mobile-ffmpeg library that overlays the frame image on the input
 * video at its top-left corner and writes the output, copying audio unchanged. The arguments are
 * joined into one space-separated command string before execution, and cancelTask stops the
 * running job.
 */
package org.welnorel.android;

import android.util.Log;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;

import java.util.ArrayList;

public class FFmpegProcessor {


    public void blendWithFrame(String input, String framePath, String output) {
        ArrayList<String> cmdList = new ArrayList<>();
        StringBuffer cmdString = new StringBuffer();

        cmdList.add("-y");
        cmdList.add("-i");
        // Paths are wrapped in double quotes so that, once joined, a path containing spaces still
        // parses as one argument.
        cmdList.add("\""+input+"\"");
        cmdList.add("-i");
        cmdList.add("\""+framePath+"\"");
        cmdList.add("-filter_complex");
        cmdList.add("overlay=0:0");
        cmdList.add("-codec:a");
        cmdList.add("copy");
        cmdList.add("-threads");
        cmdList.add("5");
        cmdList.add("-preset");
        cmdList.add("ultrafast");
        cmdList.add("-strict");
        cmdList.add("-2");
        cmdList.add("\""+output+"\"");

        for (String tmp: cmdList){
            cmdString.append(tmp);
            cmdString.append(' ');
        }

        Log.e("xxxx", cmdString.toString());
        FFmpeg.execute(cmdString.toString());
        Config.printLastCommandOutput(Log.ERROR);
    }

    public void cancelTask(){
        FFmpeg.cancel();
    }
}
