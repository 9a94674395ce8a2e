/*
 * Measures itself as the largest box with the video's aspect ratio that fits the offered width and
 * height. setVideoSize must be called with positive dimensions before the scaling applies; until
 * then measurement falls back to VideoView's own.
 */
package com.ralvivex.skesl.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that scales the video to fit inside the size its parent offers while keeping the
 * video's aspect ratio.
 */
public class AspectRatioVideoView extends VideoView {

    /**
     * Zero means the video size is unknown, which sends onMeasure to the superclass.
     */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;

    public AspectRatioVideoView(Context context) {
        this(context, null);
    }

    public AspectRatioVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w;
        int h;
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            // Each ratio compares the video size with the offered size; dividing both video
            // dimensions by the larger ratio makes the limiting side fit exactly. Only the sizes
            // of the measure specs are used, not their modes.
            float hR = (float) mVideoHeight / (float) MeasureSpec.getSize(heightMeasureSpec);
            float wR = (float) mVideoWidth / (float) MeasureSpec.getSize(widthMeasureSpec);
            if (hR > wR) {
                // too tall
                h = (int) Math.ceil(((float) mVideoHeight / hR));
                w = (int) Math.ceil(((float) mVideoWidth / hR));
            } else {
                // too wide
                h = (int) Math.ceil(((float) mVideoHeight / wR));
                w = (int) Math.ceil(((float) mVideoWidth / wR));
            }
            setMeasuredDimension(w, h);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        // Fixes the surface buffer at the video's own size; requestLayout then reruns onMeasure
        // with the new ratio.
        getHolder().setFixedSize(mVideoWidth, mVideoHeight);
        requestLayout();
        invalidate();
    }
}
