/*
 * Declares the callbacks an image load reports through, from start and progress to failure or the
 * finished result, each given the target view and URL.
 */
package com.obbera.oneschool.glide;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 图片加载过程的回调，T 为加载结果（位图、文件等），V 为显示它的 View
 */
public interface ImageLoadListener<T, V extends View> {

    void onStart(V view, String url);

    void onLoading(V view, String url, long current, long total);

    void onFailed(V view, String url, Drawable failedDrawable);

    void onLoadFinish(T realSource, V view, String url);
}
