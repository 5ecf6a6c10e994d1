package com.raltarix.videoframe;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that takes the largest size of the video's aspect that fits the space it is given.
 * realW and realH hold that size once it has been measured.
 */
public class FullScreenVideoView extends VideoView {
    public int realW, realH;
    private int videoWidth, videoHeight;

    public FullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
        requestLayout();
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (videoWidth <= 0 || videoHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if ((long) videoWidth * height > (long) width * videoHeight) {
            height = width * videoHeight / videoWidth;
        } else {
            width = height * videoWidth / videoHeight;
        }
        realW = width;
        realH = height;
        setMeasuredDimension(width, height);
    }
}
