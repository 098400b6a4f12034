/*
 * Sets the next Activity switch to use R.anim.vertical_with_alpha_in as the enter animation and
 * R.anim.no_translate as the exit animation.
 */
package com.obbera.oneschool.base.utils;

import android.app.Activity;
import android.content.Context;

import com.obbera.oneschool.R;

/**
 * 界面切换动画
 */
public class SwitchActivityTransitionUtil {

    /**
     * 新界面自下而上淡入，当前界面不动；context 不是 Activity 时不做动画
     */
    public static void transitionVerticalWithAlphaIn(Context context) {
        // overridePendingTransition exists only on Activity, and it must follow startActivity or
        // finish to affect that transition.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.vertical_with_alpha_in, R.anim.no_translate);
        }
    }
}
