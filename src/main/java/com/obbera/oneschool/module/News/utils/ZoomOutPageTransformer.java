/*
 * Scales and fades each page by its offset from the center, where position 0 is centered and ±1 is
 * one page away.
 */
package com.obbera.oneschool.module.News.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 翻页时离开中央的页面缩小并变淡，缩小后仍与相邻页面贴合。
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            // 完全在屏幕外
            page.setAlpha(0f);
            return;
        }
        // Shrinks linearly but never below 0.85: at position 0.1 the scale is 0.9, and from 0.15
        // outward it stays 0.85.
        float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
        // 缩小后留出的空隙用平移补上，使两页边缘相接
        float horizontalGap = page.getWidth() * (1 - scale) / 2;
        float verticalGap = page.getHeight() * (1 - scale) / 2;
        // The sign of position picks the direction, so each page is pulled toward the center.
        if (position < 0) {
            page.setTranslationX(horizontalGap - verticalGap / 2);
        } else {
            page.setTranslationX(-horizontalGap + verticalGap / 2);
        }
        page.setScaleX(scale);
        page.setScaleY(scale);
        // Maps scale 0.85..1 linearly onto alpha 0.5..1. At scale 0.9, (0.05/0.15)·0.5 + 0.5 ≈
        // 0.667.
        page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
    }
}
