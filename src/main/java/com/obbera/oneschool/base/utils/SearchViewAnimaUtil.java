/*
 * Runs two 500 ms animations that switch a screen into and out of search mode. Closing fades the
 * title bar out, slides the search content up by the bar's height through a negative top margin,
 * and fades in a mask that swallows taps. Expanding reverses this and hides the mask. The title
 * bar's alpha is the only state kept: closing does nothing once it is 0 or less, and expanding
 * does nothing while it is above 0, so the two calls alternate.
 */
package com.obbera.oneschool.base.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.DecelerateInterpolator;

import com.obbera.oneschool.base.view.TitleBarView;

/**
 * 实用工具类，提供了搜索view出现于消失的动画
 */
public class SearchViewAnimaUtil {
    /**
     * Throwing here also blocks creation through reflection.
     */
    private SearchViewAnimaUtil() throws InstantiationException {
        throw new InstantiationException("工具类不用new出来哦");
    }

    // searchContent 搜索内容 动画作用对象
    public static void startCloseAnima(final View searchContent,
                                       TitleBarView titleBarView,
                                       final View maskView) {
        // Leaves the mask's top margin unchanged.
        startCloseAnimaWithMargin(searchContent, titleBarView, maskView, 0);
    }

    /**
     * otherMargin 遮罩 上边距
     */
    public static void startCloseAnimaWithMargin(final View searchContent,
                                                 TitleBarView titleBarView,
                                                 final View maskView,
                                                 int otherMargin) {
        if (searchContent == null || titleBarView == null) {
            return;
        }

        // An alpha of 0 or less means the search view is already closed.
        if (titleBarView.getAlpha() <= 0) {
            return;
        }

        // Drives the mask alpha from 0 to 1; it is added to the set even without a mask and then
        // runs with no listener.
        ValueAnimator va = ValueAnimator.ofFloat(0, 1);

        if (maskView != null) {
            // A margin of 0 keeps the mask's current top margin, and any other value overwrites
            // it.
            if (otherMargin != 0) {
                MarginLayoutParams mparam = (MarginLayoutParams)
                        maskView.getLayoutParams();
                mparam.topMargin = otherMargin;
                maskView.setLayoutParams(mparam);
            }

            maskView.setAlpha(0);
            maskView.setVisibility(View.VISIBLE);
            // An empty listener makes the mask clickable, so it consumes taps and views beneath it
            // receive none.
            maskView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });

            va.addUpdateListener(new AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    maskView.setAlpha(value);
                }
            });
        }


        // Read when the animation starts, so a bar not yet laid out gives 0 and nothing slides.
        // Example: a 120 px bar moves the content margin from 0 to -120.
        int barHeight = titleBarView.getHeight();

        AnimatorSet set = new AnimatorSet();
        ValueAnimator va2 = ValueAnimator.ofInt(0, -barHeight);
        // 负值表示上移的意思
        va2.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int margin = (Integer) animation.getAnimatedValue();
                updateMargin(searchContent, margin);
            }
        });

        ObjectAnimator ani = ObjectAnimator.ofFloat(
                titleBarView,
                View.ALPHA,
                new float[]{1.0f, 0.0f});

        // All three animators share the 500 ms duration and the decelerating curve.
        set.playTogether(va2, va, ani);
        set.setDuration(500);
        set.setInterpolator(new DecelerateInterpolator());

        set.start();

    }

    /**
     * @param maskView 遮罩层
     */
    public static void startExpanAnimaWith(final View searchContent,
                                           TitleBarView titleBarView,
                                           final View maskView) {

        if (searchContent == null || titleBarView == null) {
            return;
        }

        if (titleBarView.getAlpha() > 0) {
            // seachBarView已经展开
            return;
        }

        if (maskView != null) {
            maskView.setOnClickListener(null);
        }

        ValueAnimator va = ValueAnimator.ofFloat(1, 0);
        // The mask fade is skipped when the mask is already fully transparent.
        if (maskView != null && maskView.getAlpha() != 0) {
            va.addUpdateListener(new AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    maskView.setAlpha(value);
                }
            });
        }

        int barHeight = titleBarView.getHeight();

        AnimatorSet set = new AnimatorSet();
        // Runs the margin from -barHeight back to 0, undoing the close slide.
        ValueAnimator va2 = ValueAnimator.ofInt(-barHeight, 0);
        // 负值表示上移的意思
        va2.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int margin = (Integer) animation.getAnimatedValue();
                updateMargin(searchContent, margin);
            }
        });

        ObjectAnimator ani = ObjectAnimator.ofFloat(
                titleBarView,
                View.ALPHA,
                new float[]{0.0f, 1.0f});

        set.playTogether(va2, va, ani);

        set.setDuration(500);
        set.setInterpolator(new DecelerateInterpolator());

        set.start();
        // GONE is set right after start, not when the animation ends, so the mask stops drawing at
        // once while its alpha still runs from 1 to 0.
        if (maskView != null) {
            maskView.setVisibility(View.GONE);
        }
    }

    /**
     * 更新view的上边距
     */
    private static void updateMargin(View listView, int margin) {
        if (listView == null) {
            return;
        }

        // The cast needs the view's layout params to be MarginLayoutParams. Setting them again on
        // every frame requests a new layout each time.
        MarginLayoutParams mparam = (MarginLayoutParams)
                listView.getLayoutParams();
        mparam.topMargin = margin;
        listView.setLayoutParams(mparam);
    }

}
