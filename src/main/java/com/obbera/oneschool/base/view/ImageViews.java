/*
 * Adds nothing to ImageView; its only constructor passes attributes and default style on
 * unchanged.
 */
package com.obbera.oneschool.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 自定义图片控件的基类。
 */
public class ImageViews extends ImageView {

    public ImageViews(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
