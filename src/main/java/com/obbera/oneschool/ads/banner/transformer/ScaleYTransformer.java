package com.obbera.oneschool.ads.banner.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * A {@link ViewPager.PageTransformer} that makes the current item larger, giving a feeling of focus.
 */
public class ScaleYTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // Pages beyond one page width keep a fixed 0.9 height.
        if (position < -1.0f) {
            // This page is way off-screen to the left.
            page.setScaleY(0.9f);
        } else if (position <= 1.0f) {
            // Modify the default slide transition to shrink the page as well.
            float scaleFactor = Math.max(0.9f, 1-Math.abs(position));
            // It is clamped at 0.9, so scaling only takes effect for |position| below 0.1; further
            // out the page stays at 0.9.
            page.setScaleY(scaleFactor);
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            page.setScaleY(0.9f);
        }
    }

}
