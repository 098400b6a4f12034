/*
 * Measures the texture view so the video keeps its aspect ratio inside the space the parent
 * offers, re-measuring whenever setVideoSize reports a new size.
 */
package com.obbera.oneschool.module.Active.videoplayer;

import android.content.Context;
import android.view.TextureView;

/**
 * A TextureView that keeps the video's aspect ratio inside the size it is given.
 */
public class JZResizeTextureView extends TextureView {
    private int videoWidth;
    private int videoHeight;

    public JZResizeTextureView(Context context) {
        super(context);
    }

    /**
     * Layout is requested only when the size really changes, so repeated calls with the same size
     * cost nothing.
     */
    public void setVideoSize(int width, int height) {
        if (videoWidth != width || videoHeight != height) {
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The video size is only the fallback for unspecified specs; until a size is set both are
        // 0 and the view takes the parent's default sizing.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        // The video is fitted inside the given box: the side that would overflow is shortened.
        if (videoWidth > 0 && videoHeight > 0) {
            // Cross-multiplied in long to compare ratios without overflow. Example: video
            // 1920x1080 in a 1080x1920 box gives 1920*1920 > 1080*1080, so height becomes
            // 1080*1080/1920 = 607 and the width stays 1080.
            if ((long) videoWidth * height > (long) width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }
}
