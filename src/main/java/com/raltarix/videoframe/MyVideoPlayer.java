/*
 * Shows a full-window VideoView and starts playing the Uri in its launch intent at once.
 */
package com.raltarix.videoframe;

import android.app.Activity;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Plays the video whose Uri it is opened with.
 */
public class MyVideoPlayer extends Activity {
    public static int wathCounter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        // For example, the content Uri that EditedVideosActivity puts in the intent.
        videoView.setVideoURI(getIntent().getData());
        videoView.start();
    }
}
