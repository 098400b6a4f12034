/*
 * An image view that, once given a positive width-to-height ratio from XML attribute index 0 or
 * from setAspecRatio, measures its height from its width.
 */
package com.obbera.oneschool.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.exceptionHandler.Logger;

public class AutoImageViews extends ImageViews {
    private static final String TAG = "AutoImageView";
    float ratio = -1;

    public AutoImageViews(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoImageViews);
        if (a.hasValue(0)) {
            ratio = a.getFloat(0, -1);
        }
        a.recycle();
    }

    public AutoImageViews(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoImageViews(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The normal measure runs first and is overridden only when the ratio is positive. For
        // example, a spec width of 300 px with ratio 1.5 gives a height of 200 px, and a width of
        // 0 keeps the spec height. Sizes come from the specs, not from the measured result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (ratio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(width, width > 0 ? (int) (width / ratio) : height);
        }
    }

    /**
     * ratio=Width/height。
     * <p>
     * 必须大于0，默认为-1，表示不进行计算。如果是0或者小于0，那么设置不会生效。
     * </p>
     *
     * @param ratio
     */
    public void setAspecRatio(float ratio) {
        if (ratio <= 0) {
            Logger.getInstance().error(TAG, "比例不可以是小于或等于0的哦");
            return;
        }
        // An unchanged ratio skips requestLayout.
        if (this.ratio == ratio)
            return;
        this.ratio = ratio;
        requestLayout();
    }

    /**
     * @return ratio
     */
    public float getAspecRatio() {
        return ratio;
    }
}
