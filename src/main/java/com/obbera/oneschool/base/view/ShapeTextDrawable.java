/*
 * Extends TextDrawable by painting an optional background Drawable stretched to this drawable's
 * bounds, then drawing the text over it.
 */
package com.obbera.oneschool.base.view;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class ShapeTextDrawable extends TextDrawable {

    private Drawable shape;

    public ShapeTextDrawable(Resources res, CharSequence text, Drawable shape) {
        super(res, text);
        this.shape = shape;
    }

    @Override
    public void draw(Canvas canvas) {
        if (shape != null) {
            // Bounds are copied on every draw, so the shape follows any resize; with a null shape
            // only the text is drawn.
            shape.setBounds(getBounds());
            shape.draw(canvas);
        }

        super.draw(canvas);
    }

    public Drawable getShape() {
        return shape;
    }

    public void setShape(Drawable shape) {
        this.shape = shape;
    }
}
