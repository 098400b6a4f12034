/*
 * Draws a round progress badge with a translucent disc and a percentage and ring while loading, or
 * a retry label when failed. Callers go through setStart, repeated setCurrentPresent, then
 * setFinish or setFailed; onDraw reads the percent and failed fields those calls share.
 */
package com.obbera.oneschool.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.obbera.oneschool.R;

/**
 * 圆形百分比进度：加载中画进度环和百分比，失败时显示“点击重试”并响应点击。
 * 进度可在任意线程设置。
 */
public class CircleProgressView extends View implements ClearMemoryObject {

    public interface OnFailedClickListener {
        void onFailedClick(View view);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    /**
     * Volatile because setCurrentPresent may write it off the UI thread while onDraw reads it on
     * the UI thread.
     */
    private volatile int percent;
    private volatile boolean failed;
    private OnFailedClickListener onFailedClickListener;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // This one listener stays for the view's lifetime and forwards a click only while failed
        // is true.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (failed && onFailedClickListener != null) {
                    onFailedClickListener.onFailedClick(v);
                }
            }
        });
        // setOnClickListener makes the view clickable, so clickability is turned off again here
        // and only setFailed turns it on.
        setClickable(false);
    }

    /** 开始加载：进度归零并显示 */
    public void setStart() {
        // Cancelling stops a running fade-out from setFinish before its end action can hide the
        // view. Alpha is restored because the fade may have stopped partway.
        animate().cancel();
        setAlpha(1f);
        failed = false;
        percent = 0;
        setClickable(false);
        setVisibility(VISIBLE);
        invalidate();
    }

    /** @param present 0~100 */
    public void setCurrentPresent(int present) {
        // Clamped to 0..100 and redrawn with postInvalidate, so this setter can be called from a
        // background thread; 130 draws as 100%.
        percent = Math.max(0, Math.min(100, present));
        postInvalidate();
    }

    /** 加载完成并隐藏，animate 为 true 时淡出 */
    public void setFinish(boolean animate) {
        failed = false;
        percent = 100;
        setClickable(false);
        if (animate && getVisibility() == VISIBLE) {
            animate().alpha(0f).setDuration(300).withEndAction(new Runnable() {
                @Override
                public void run() {
                    // Alpha is reset after hiding so the view is opaque the next time it is shown.
                    setVisibility(GONE);
                    setAlpha(1f);
                }
            });
        } else {
            setVisibility(GONE);
        }
    }

    public void setFailed() {
        animate().cancel();
        setAlpha(1f);
        failed = true;
        setClickable(true);
        setVisibility(VISIBLE);
        invalidate();
    }

    public boolean isFailed() {
        return failed;
    }

    public void setOnFailedClickListener(OnFailedClickListener onFailedClickListener) {
        this.onFailedClickListener = onFailedClickListener;
    }

    @Override
    public void clearMemory(boolean force) {
        animate().cancel();
        if (force) {
            onFailedClickListener = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // For a 160px view the stroke is 10 and the ring radius 70, so the ring spans 65..75
        // inside the disc of radius 80; the text size is about 26.7.
        float stroke = size / 16;
        float radius = size / 2 - stroke;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x80000000);
        canvas.drawCircle(cx, cy, size / 2, paint);
        paint.setTextSize(size / 6);
        paint.setColor(Color.WHITE);
        float baseline = cy - (paint.descent() + paint.ascent()) / 2;
        if (failed) {
            canvas.drawText(getResources().getString(R.string.circle_progress_retry), cx, baseline, paint);
            return;
        }
        canvas.drawText(percent + "%", cx, baseline, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0x66FFFFFF);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(Color.WHITE);
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Starts at 12 o'clock and sweeps clockwise; percent 25 gives a 90-degree arc ending at 3
        // o'clock.
        canvas.drawArc(arcRect, -90, 360f * percent / 100, false, paint);
    }
}
