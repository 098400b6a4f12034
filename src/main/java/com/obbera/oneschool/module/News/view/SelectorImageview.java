/*
 * Shows an image that is overlaid with a translucent dark layer while pressed and, on top of that,
 * an optional extra drawable either centered or in the padded bottom-right corner. The setters
 * only store state and invalidate, and onDraw reads it all again on each draw. The extra drawable
 * uses the setDrawableWidthAndHeight size when resize is on and both values are positive;
 * otherwise it uses its intrinsic size. As a Glide RequestListener it returns false from both
 * callbacks, so Glide handles failures and sets the bitmap itself.
 */
package com.obbera.oneschool.module.News.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.obbera.oneschool.base.view.ShapeTextDrawable;

/**
 * 帖子图片控件：按下时变暗；可在中央（1000）或右下角（1004）叠画一个附加图（如 GIF 标记、播放按钮）。
 * 也作为图片加载的监听者，子类可在加载完成时调整自己。
 */
public class SelectorImageview extends ImageView implements RequestListener<String, Bitmap> {

    public static final int DRAW_POSITION_CENTER = 1000;
    public static final int DRAW_POSITION_RIGHT_BOTTOM = 1004;

    /** 右下角的“GIF”标记 */
    public static final ShapeTextDrawable GIF_SHAPE_TEXT_DRAWABLE = createGifDrawable();

    /**
     * An ARGB alpha of 0x33 is about 20% black.
     */
    private static final int PRESSED_COLOR = 0x33000000;

    private Drawable drawExtraResource;
    private int drawPosition = DRAW_POSITION_CENTER;
    private int drawableWidth;
    private int drawableHeight;
    private boolean showDrawable = true;
    private boolean resize = true;

    public SelectorImageview(Context context) {
        super(context);
    }

    public SelectorImageview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static ShapeTextDrawable createGifDrawable() {
        Resources res = Resources.getSystem();
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(0x99000000);
        shape.setCornerRadius(2 * res.getDisplayMetrics().density);
        return new ShapeTextDrawable(res, "GIF", shape);
    }

    public void setDrawableWidthAndHeight(int width, int height) {
        drawableWidth = width;
        drawableHeight = height;
        invalidate();
    }

    public void setDrawExtraResource(Drawable drawable) {
        drawExtraResource = drawable;
        invalidate();
    }

    public void setDrawPosition(int position) {
        drawPosition = position;
        invalidate();
    }

    public void setShowDrawable(boolean showDrawable) {
        this.showDrawable = showDrawable;
        invalidate();
    }

    /** true 时附加图按 setDrawableWidthAndHeight 的尺寸画，false 时按其固有尺寸画 */
    public void setResize(boolean resize) {
        this.resize = resize;
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isPressed()) {
            // Painted after the image but before the extra drawable, so the badge itself is not
            // darkened.
            canvas.drawColor(PRESSED_COLOR);
        }
        if (!showDrawable || drawExtraResource == null) {
            return;
        }
        // With resize on and a size of 0x0, the intrinsic size is used. A 48x48 request with
        // resize on gives a 48x48 badge.
        boolean useSize = resize && drawableWidth > 0 && drawableHeight > 0;
        int w = useSize ? drawableWidth : drawExtraResource.getIntrinsicWidth();
        int h = useSize ? drawableHeight : drawExtraResource.getIntrinsicHeight();
        int left;
        int top;
        if (drawPosition == DRAW_POSITION_RIGHT_BOTTOM) {
            // The badge stays inside the right and bottom padding. A 300x200 view with 8px padding
            // and a 40x20 badge draws at left 252, top 172.
            left = getWidth() - getPaddingRight() - w;
            top = getHeight() - getPaddingBottom() - h;
        } else {
            // Centering ignores padding, and integer division rounds an odd leftover down.
            left = (getWidth() - w) / 2;
            top = (getHeight() - h) / 2;
        }
        drawExtraResource.setBounds(left, top, left + w, top + h);
        drawExtraResource.draw(canvas);
    }

    @Override
    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
        // Returning false leaves failure handling to Glide's own target.
        return false;
    }

    @Override
    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
        // Returning false lets Glide's target set the bitmap on the view.
        return false;
    }
}
