/*
 * Measures its text once at construction, since text, text size and padding never change, and
 * reports that measure as its intrinsic size. draw centers the text in whatever bounds it is
 * given.
 */
package com.obbera.oneschool.base.view;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * 在边界中央画一段白色文字的 Drawable，固有尺寸为文字大小加内边距。
 */
public class TextDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final CharSequence text;
    private final int padding;
    private final Rect textBounds = new Rect();

    public TextDrawable(Resources res, CharSequence text) {
        // Null text becomes empty, so measuring and drawing never see null.
        this.text = text == null ? "" : text;
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, res.getDisplayMetrics()));
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, res.getDisplayMetrics());
        paint.getTextBounds(this.text.toString(), 0, this.text.length(), textBounds);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Moving the center by half of ascent plus descent centers the glyph box vertically rather
        // than the baseline.
        float baseline = bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(text, 0, text.length(), bounds.exactCenterX(), baseline, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        // Tight glyph width plus padding on both sides: 30px of text and 3px padding give 36.
        return textBounds.width() + padding * 2;
    }

    @Override
    public int getIntrinsicHeight() {
        // Uses the font's full ascent-to-descent height, which does not depend on the characters,
        // plus one padding rather than two.
        return (int) (paint.descent() - paint.ascent()) + padding;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
