package com.obbera.photoview;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 给 ImageView 加上双指缩放、拖动和双击缩放。图片先按 FIT_CENTER 放进控件（基础矩阵），
 * 用户的缩放和平移记在附加矩阵里；拖到图片左右边缘时把触摸交还给父控件（如 ViewPager）。
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    public interface OnPhotoTapListener {
        /** x、y 为点击处在图片内的相对位置（0~1） */
        void onPhotoTap(View view, float x, float y);
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private static final int EDGE_NONE = 0;
    private static final int EDGE_LEFT = 1;
    private static final int EDGE_RIGHT = 2;
    private static final int EDGE_BOTH = 3;

    private ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] matrixValues = new float[9];
    private float minimumScale = 1.0f;
    private float mediumScale = 1.75f;
    private float maximumScale = 3.0f;
    private int zoomDuration = 200;
    private int scrollEdge = EDGE_BOTH;
    private boolean keepZoomOnUpdate;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private OnPhotoTapListener onPhotoTapListener;
    private OnViewTapListener onViewTapListener;
    private ValueAnimator zoomAnimator;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                    return false;
                }
                float target = Math.max(minimumScale * 0.75f, Math.min(maximumScale, getScale() * factor));
                factor = target / getScale();
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                checkAndDisplayMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                suppMatrix.postTranslate(-distanceX, -distanceY);
                checkAndDisplayMatrix();
                // 已到边缘且还往外拖时，交给父控件翻页
                boolean atEdge = scrollEdge == EDGE_BOTH
                        || (scrollEdge == EDGE_LEFT && distanceX < 0)
                        || (scrollEdge == EDGE_RIGHT && distanceX > 0);
                ViewParent parent = getImageView() == null ? null : getImageView().getParent();
                if (atEdge && parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                return true;
            }
        });
        gestureDetector.setOnDoubleTapListener(new PhotoViewGestureListener(this));
    }

    public ImageView getImageView() {
        return imageView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (imageView == null || imageView.getDrawable() == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (v.getParent() != null) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                cancelZoom();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 缩得比最小比例还小时弹回
                RectF rect = getDisplayRect();
                if (getScale() < minimumScale && rect != null) {
                    setScale(minimumScale, rect.centerX(), rect.centerY(), true);
                }
                break;
            default:
                break;
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /** 图片或控件尺寸变化后重算基础矩阵；除非在等高清图，否则缩放复原 */
    public void update() {
        if (imageView == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        int viewWidth = imageView.getWidth();
        int viewHeight = imageView.getHeight();
        baseMatrix.reset();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && viewWidth > 0 && viewHeight > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        if (!keepZoomOnUpdate) {
            cancelZoom();
            suppMatrix.reset();
        }
        checkAndDisplayMatrix();
    }

    /** 接下来换成高清图时保留当前缩放 */
    public void prepareForHighQuality() {
        keepZoomOnUpdate = true;
    }

    public void onHighQualityLoaded() {
        keepZoomOnUpdate = false;
    }

    /** 控件脱离窗口时：停止动画，缩放复原 */
    public void cleanup() {
        cancelZoom();
        keepZoomOnUpdate = false;
        suppMatrix.reset();
        checkAndDisplayMatrix();
    }

    private Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    public RectF getDisplayRect() {
        Drawable drawable = imageView == null ? null : imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getDrawMatrix().mapRect(displayRect);
        return displayRect;
    }

    private void checkAndDisplayMatrix() {
        checkMatrixBounds();
        if (imageView != null) {
            imageView.setImageMatrix(getDrawMatrix());
        }
    }

    /** 图片小于控件时居中，大于控件时不留空边；同时记下左右哪边已到头 */
    private void checkMatrixBounds() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        int viewWidth = imageView.getWidth();
        int viewHeight = imageView.getHeight();
        float dx = 0;
        float dy = 0;
        if (rect.height() <= viewHeight) {
            dy = (viewHeight - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        if (rect.width() <= viewWidth) {
            dx = (viewWidth - rect.width()) / 2 - rect.left;
            scrollEdge = EDGE_BOTH;
        } else if (rect.left >= 0) {
            dx = -rect.left;
            scrollEdge = EDGE_LEFT;
        } else if (rect.right <= viewWidth) {
            dx = viewWidth - rect.right;
            scrollEdge = EDGE_RIGHT;
        } else {
            scrollEdge = EDGE_NONE;
        }
        suppMatrix.postTranslate(dx, dy);
    }

    public float getScale() {
        suppMatrix.getValues(matrixValues);
        return (float) Math.sqrt(matrixValues[Matrix.MSCALE_X] * matrixValues[Matrix.MSCALE_X]
                + matrixValues[Matrix.MSKEW_Y] * matrixValues[Matrix.MSKEW_Y]);
    }

    public void setScale(float scale, final float focalX, final float focalY, boolean animate) {
        if (imageView == null) {
            return;
        }
        float target = Math.max(minimumScale, Math.min(maximumScale, scale));
        cancelZoom();
        if (!animate) {
            float factor = target / getScale();
            suppMatrix.postScale(factor, factor, focalX, focalY);
            checkAndDisplayMatrix();
            return;
        }
        zoomAnimator = ValueAnimator.ofFloat(getScale(), target);
        zoomAnimator.setDuration(zoomDuration);
        zoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float factor = (Float) animation.getAnimatedValue() / getScale();
                suppMatrix.postScale(factor, factor, focalX, focalY);
                checkAndDisplayMatrix();
            }
        });
        zoomAnimator.start();
    }

    private void cancelZoom() {
        if (zoomAnimator != null) {
            zoomAnimator.cancel();
            zoomAnimator = null;
        }
    }

    public float getMinimumScale() {
        return minimumScale;
    }

    public float getMediumScale() {
        return mediumScale;
    }

    public void setMediumScale(float mediumScale) {
        this.mediumScale = mediumScale;
    }

    public float getMaximumScale() {
        return maximumScale;
    }

    public void setMaximumScale(float maximumScale) {
        this.maximumScale = maximumScale;
    }

    public void setZoomTransitionDuration(int milliseconds) {
        zoomDuration = milliseconds;
    }

    /** 传入 null 时恢复默认的双击缩放 */
    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        gestureDetector.setOnDoubleTapListener(listener != null ? listener : new PhotoViewGestureListener(this));
    }

    public OnPhotoTapListener getOnPhotoTapListener() {
        return onPhotoTapListener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        onPhotoTapListener = listener;
    }

    public OnViewTapListener getOnViewTapListener() {
        return onViewTapListener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        onViewTapListener = listener;
    }
}
