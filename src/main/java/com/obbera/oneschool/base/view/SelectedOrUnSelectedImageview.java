/*
 * An ImageView that draws one of two resource bitmaps on top of its normal content depending on
 * its own selected flag. When selected and hasSelectColor is true, it tints everything drawn so
 * far with selectColor. Bitmaps are decoded on first draw and cached until their resource id
 * changes. setSelectedWithAnima plays a 450 ms scale that swells to 1.5 and returns to 1.0. While
 * the animation runs, ClickableControllerCallBack is told that clicks are disabled.
 */
package com.obbera.oneschool.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.obbera.oneschool.R;

/**
 * 选中时显示一张图片，未选中时显示一张图片
 * 
 * <pre>
 * 单击后触发动画效果
 * </pre>
 *
 */

public class SelectedOrUnSelectedImageview extends ImageView {
    /** 是否被选中 */
    private boolean isSelected = false;
    /** 未选中图的资源id */
    private int normalPictureResId;
    /** 未选中图 */
    private Bitmap normalBitmap;
    /** 选中图的资源id */
    private int selectedPictureResId;
    /** 选中图 */
    private Bitmap selectedBitmap;
    /** 绘制选中图的画笔 */
    private Paint mBitmapPaint;
    /** 缩放动画 */

    private ScaleAnimation mScaleAnimation;
    /**
     * Field initializers run after the super constructor, so getResources is available here.
     */
    private int selectColor = getResources().getColor(R.color.ciyuan_blue);

    /**
     * Created on the first draw from the measured size and reused for later draws.
     */
    private Rect dst;
    private boolean hasSelectColor = true;

    private ClickableControllerCallBack clickableControllerCallBack;

    public SelectedOrUnSelectedImageview(Context context) {
        this(context, null);
    }

    public SelectedOrUnSelectedImageview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectedOrUnSelectedImageview(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
        buildAnima();
    }

    private void initPaint() {
        mBitmapPaint = new Paint();
        mBitmapPaint.setAntiAlias(true);
        mBitmapPaint.setDither(true);
        mBitmapPaint.setFilterBitmap(true);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // Resource ids default to 0, so nothing beyond the normal ImageView content is drawn until
        // both ids are set.
        if ((selectedPictureResId == 0) || (normalPictureResId == 0)) {
            return;
        }
        // The bitmap is decoded again when it has been recycled or when setNormalPictureResId
        // clears it.
        if ((normalBitmap == null) || normalBitmap.isRecycled()) {
            normalBitmap = BitmapFactory.decodeResource(getResources(),
                    normalPictureResId);
        }
        if ((selectedBitmap == null) || selectedBitmap.isRecycled()) {
            selectedBitmap = BitmapFactory.decodeResource(getResources(),
                    selectedPictureResId);
        }
        if (dst == null) {
            dst = new Rect(0, 0, this.getMeasuredWidth(),
                    this.getMeasuredHeight());
        }
        if (isSelected) {
            canvas.drawBitmap(selectedBitmap, null, dst, mBitmapPaint);
            if (hasSelectColor) {
                // SRC_IN keeps the alpha already on the canvas and replaces its colour, so every
                // opaque pixel drawn so far, including super's content, becomes selectColor.
                canvas.drawColor(selectColor, PorterDuff.Mode.SRC_IN);
            }
        } else {
            // The unselected bitmap is drawn with no paint, so without the filtering and dithering
            // set in initPaint.
            canvas.drawBitmap(normalBitmap, null, dst, null);
        }
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    /**
     * 设置选中状态并立刻刷新控件
     * 
     * @param isSelected
     */
    public void setSelectedAndRefresh(boolean isSelected) {
        this.isSelected = isSelected;
        invalidate();
    }

    public void setHasSelectColor(boolean hasSelectColor) {
        this.hasSelectColor = hasSelectColor;
    }

    /**
     * 设置选中状态并显示动画
     * 
     * @param isSelected
     */
    public void setSelectedWithAnima(boolean isSelected) {
        // Does not invalidate itself: the new state shows through the animation's redraws and the
        // invalidate in onAnimationEnd.
        this.isSelected = isSelected;
        clearAnimation();
        startAnimation(mScaleAnimation);
    }

    public int getNormalPictureResId() {
        return normalPictureResId;
    }

    public void setNormalPictureResId(int normalPictureResId) {
        this.normalPictureResId = normalPictureResId;
        // Dropping the cached bitmap forces onDraw to decode the new resource; no redraw is
        // requested here.
        normalBitmap = null;
    }

  

    public int getSelectedPictureResId() {
        return selectedPictureResId;
    }

    public void setSelectedPictureResId(int selectedPictureResId) {
        this.selectedPictureResId = selectedPictureResId;
        selectedBitmap = null;

    }

    public int getSelectColor() {
        return selectColor;
    }

    public void setSelectColor(int selectColor) {
        this.selectColor = selectColor;
    }

    private void buildAnima() {
        // Scales around the view centre (0.5 of its own size). With SpringInterPolator the scale
        // is 1.0 at the start, 1.5 at 225 ms and back to 1.0 at 450 ms.
        mScaleAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        mScaleAnimation.setDuration(450);
        mScaleAnimation.setInterpolator(new SpringInterPolator());
        mScaleAnimation.setFillAfter(false);
        mScaleAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (clickableControllerCallBack != null) {
                    // Lets the owner block clicks until onAnimationEnd re-enables them.
                    clickableControllerCallBack.canLikeClick(false);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                invalidate();
                if (clickableControllerCallBack != null) {
                    clickableControllerCallBack.canLikeClick(true);
                }
            }
        });
    }

    /**
     * 先放大再还原的插值器
     */
    static class SpringInterPolator extends LinearInterpolator {

        public SpringInterPolator() {

        }

        @Override
        public float getInterpolation(float t) {

            // sin(t·π) maps 0 to 0, 0.5 to 1 and 1 to 0, so the animation moves to its end value
            // and then back.
            return (float) Math.sin(t * Math.PI);
        }
    }

    /**
     * @return the clickableControllerCallBack
     */
    public ClickableControllerCallBack getClickableControllerCallBack() {
        return clickableControllerCallBack;
    }

    /**
     * @param clickableControllerCallBack the clickableControllerCallBack to set
     */
    public void setClickableControllerCallBack(ClickableControllerCallBack clickableControllerCallBack) {
        this.clickableControllerCallBack = clickableControllerCallBack;
    }

    /**
     * 评论点赞可点击状态回调
     */

    public interface ClickableControllerCallBack {

        public void canLikeClick(boolean canClick);
    }
}
