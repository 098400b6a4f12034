/*
 * Draws the normal ImageView content clipped to the largest circle that fits, then an optional
 * border ring and certification dot on top. The setters only store values and invalidate, and
 * onDraw works out all geometry each time.
 */
package com.obbera.oneschool.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obbera.oneschool.R;

/**
 * 圆形图片（头像、封面），可带描边，可在右下角显示认证标记。
 */
public class RoundedImageView extends ImageView {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private float borderWidth;
    private boolean showCertificationIcon;
    private int certificationIconSize;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 布局未指定 scaleType 时按居中裁剪填满圆形
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "scaleType") == null) {
            setScaleType(ScaleType.CENTER_CROP);
        }
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(getResources().getColor(R.color.white));
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    /**
     * @param sizeDp 认证标记的直径（dp）
     */
    public void setShowCertificationIcon(boolean show, int sizeDp) {
        showCertificationIcon = show;
        certificationIconSize = (int) (sizeDp * getResources().getDisplayMetrics().density);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The circle uses the shorter half-side, so a 100x60 view gets radius 30 at its center.
        float radius = Math.min(cx, cy);
        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
        if (borderWidth > 0) {
            // Drawing at the radius minus half the stroke keeps the ring inside the circle: radius
            // 50 with width 4 strokes from 46 to 50.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2, borderPaint);
        }
        if (showCertificationIcon && certificationIconSize > 0) {
            // 右下角：蓝色实心圆加白边
            float r = certificationIconSize / 2f;
            // 0.7071 is cos 45 degrees, which puts the dot on the circle's lower-right diagonal.
            float x = cx + radius * 0.7071f;
            float y = cy + radius * 0.7071f;
            // Clamped so the dot's edge stays in the view: a 100px view with a 40px dot puts x at
            // 85.4, clamped to 80.
            x = Math.min(x, getWidth() - r);
            y = Math.min(y, getHeight() - r);
            iconPaint.setStyle(Paint.Style.FILL);
            iconPaint.setColor(getResources().getColor(R.color.ciyuan_blue));
            canvas.drawCircle(x, y, r, iconPaint);
            iconPaint.setStyle(Paint.Style.STROKE);
            // The white outline is a quarter of the dot's radius, for example 5px for a 40px dot.
            iconPaint.setStrokeWidth(r / 4);
            iconPaint.setColor(getResources().getColor(R.color.white));
            canvas.drawCircle(x, y, r, iconPaint);
        }
    }
}
