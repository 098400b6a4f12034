/*
 * A ViewPager that turns an IllegalArgumentException from its own touch handling into an unhandled
 * event instead of a crash.
 */
package com.obbera.oneschool.module.IM.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 图片浏览用的 ViewPager：多指缩放图片时 ViewPager 可能抛出 IllegalArgumentException（pointerIndex out of range），
 * 这里吞掉该异常，把这次事件当作未处理。
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false leaves the event with the child view, such as the image being
            // zoomed.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false reports the event as not consumed, and the exception goes no
            // further.
            return false;
        }
    }
}
