/*
 * Page transformer that shrinks pages away from the centre to 0.9 scale and shifts them sideways.
 * The current page is kept at full scale. Positions are first offset by the ViewPager's left
 * padding, measured against the pager's content width.
 */
package com.obbera.oneschool.ads.banner.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * A {@link ViewPager.PageTransformer} that makes the current item larger, giving a feeling of focus.
 */
public class CoverModeTransformer implements ViewPager.PageTransformer {

    /**
     * Added on both sides whenever a page is 0.5 or more from centre; never assigned here, so it
     * keeps its default unless changed.
     */
    private int pageMargin;
    private ViewPager viewPager;
    private float maxTranslation = 0.0f;
    private float pageWidth =0.0f;
    private float paddingRatio=0.0f;
    private float maxScale = 1.0f;
    private float minScale = 0.9f;

    public CoverModeTransformer(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void transformPage(View page, float position) {

        // Zero means the ratio has not been computed yet, so with zero left padding the ratio is
        // recomputed on every call, still giving 0. For example, padding 60 on each side of a 1080
        // px pager gives 60 / 960 = 0.0625.
        if(paddingRatio ==0.0f){
            float left = viewPager.getPaddingLeft();
            float right = viewPager.getPaddingRight();
            paddingRatio = left/(viewPager.getMeasuredWidth()-left-right);
        }
        // Shifts position by the padding ratio, so a page sitting in the padded content area is
        // treated as position 0.
        position = position - paddingRatio;

        // Cached from the first page that reports a non-zero width; until then it is re-read on
        // each call.
        if(pageWidth==0.0f) {
            pageWidth = page.getWidth();
            // With scales 1.0 and 0.9 this is pageWidth * 0.1 / 2. For example, a 960 px page
            // gives 48 px.
            maxTranslation = pageWidth * (2-maxScale-minScale)/2;
        }
        float scale  = 0.0f;

        if ( position<=-1.0f ) // [-Infinity,-1]
        {
            // This page is way off-screen to the left.
            page.setTranslationX(maxTranslation + pageMargin);
            page.setScaleX(minScale);
            page.setScaleY(minScale);
        }else if( position<=1.0 ) // (-1.0,1.0]
        {
            // Extra scale peaks at 0.1 at position 0, giving total scale 1.0. It falls linearly to
            // 0 at ±1: at position 0.5 it is 0.05, so the page scales to 0.95.
            scale = (maxScale - minScale) * Math.abs(1-Math.abs(position));
            //先向左移动，而后移动到中间
            float translationX = -maxTranslation * position;
            if ( position <= -0.5f)
            {
                // The margin term ramps from 0 at -0.5 to the full pageMargin as position
                // approaches -1. This matches the maxTranslation + pageMargin used at -1 and
                // beyond.
                page.setTranslationX(translationX + pageMargin*Math.abs(Math.abs(position)-0.5f)/0.5f);
            }
            else if ( position<=0.0 ) // (-0.5,0]
            {
                page.setTranslationX(translationX);
            }
            else if ( position>=0.5 ) // [0.5,1]
            {
                // Mirror of the left case: at position 1 this gives -maxTranslation - pageMargin,
                // matching the offset used beyond 1.
                page.setTranslationX(translationX-pageMargin*Math.abs(Math.abs(position)-0.5f)/0.5f);
            }
            else { // (0,0.5)
                page.setTranslationX(translationX);
            }

            page.setScaleX(minScale + scale);
            page.setScaleY(scale + minScale);
        }
        else // (1,+Infinity]
        {
            // Pages beyond position 1 stay at minimum scale and the final leftward offset, so the
            // motion has no jump at the boundary.
            page.setScaleX(minScale);
            page.setScaleY(minScale);
            page.setTranslationX(-maxTranslation-pageMargin);
        }
    }

}
