/*
 * Loading spinner. start() runs an endless animator that turns through 0..360 degrees each second
 * and stores the angle, and onDraw puts a filled dot on a stroked ring at that angle. stop() and
 * detaching from the window end it; size setters relayout, while color and stroke setters only
 * redraw.
 */
package com.obbera.oneschool.base.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.obbera.oneschool.R;

/**
 * 加载动画：一个小圆点沿大圆环转动。大圆环用描边色和描边宽度，小圆点用圆点色。
 */
public class LoadingView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int circleColor;
    private int strokeColor;
    private int strokeWidth;
    private int smallCircleSize;
    private int bigCircleSize;
    private float angle;
    private ValueAnimator animator;

    public LoadingView(Context context) {
        this(context, null);
    }

    /**
     * Defaults are pixels converted from dp: 2dp stroke, 8dp dot and 36dp ring diameter, for
     * example 6, 24 and 108 px at density 3.
     */
    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        circleColor = getResources().getColor(R.color.ciyuan_blue);
        strokeColor = getResources().getColor(R.color.gray);
        strokeWidth = (int) (2 * density);
        smallCircleSize = (int) (8 * density);
        bigCircleSize = (int) (36 * density);
    }

    public void start() {
        // Calling start while running keeps the current animator, so repeated calls never stack
        // animators.
        if (animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            // The animator is dropped after cancelling, so the next start builds a new one that
            // begins again from 0 degrees.
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping here ends the infinite animator, which would otherwise keep invalidating a view
        // that is no longer attached.
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The dot is centered on the ring, so the drawing reaches half a dot past the ring on each
        // side: 36dp + 8dp = 44dp. resolveSize still lets the parent's limits win.
        int size = bigCircleSize + smallCircleSize;
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = bigCircleSize / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(strokeColor);
        canvas.drawCircle(cx, cy, radius, paint);
        // Subtracting 90 puts angle 0 at the top; angle 90 gives 0 radians, which puts the dot at
        // the ring's right edge.
        double rad = Math.toRadians(angle - 90);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(circleColor);
        canvas.drawCircle(cx + (float) (radius * Math.cos(rad)), cy + (float) (radius * Math.sin(rad)),
                smallCircleSize / 2f, paint);
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
        invalidate();
    }

    public int getSmallCircleSize() {
        return smallCircleSize;
    }

    /**
     * The value is in pixels, not dp, and it changes the measured size, so this calls
     * requestLayout rather than invalidate.
     */
    public void setSmallCircleSize(int smallCircleSize) {
        this.smallCircleSize = smallCircleSize;
        requestLayout();
    }

    public int getBigCircleSize() {
        return bigCircleSize;
    }

    public void setBigCircleSize(int bigCircleSize) {
        this.bigCircleSize = bigCircleSize;
        requestLayout();
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        invalidate();
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }
}
