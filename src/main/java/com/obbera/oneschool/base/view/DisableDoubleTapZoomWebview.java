/*
 * A WebView that never receives a quick second tap, so its double-tap zoom cannot fire.
 */
package com.obbera.oneschool.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;

/**
 * 不响应双击缩放的 WebView：紧跟上一次点击的第二次点击整个被吞掉，不交给 WebView。
 */
public class DisableDoubleTapZoomWebview extends WebView {

    private long lastUpTime;
    private boolean swallowTap;

    public DisableDoubleTapZoomWebview(Context context) {
        super(context);
    }

    public DisableDoubleTapZoomWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Example: last up at 1000 ms, this down at 1200 ms, timeout 300 ms; 200 < 300, so
                // the whole gesture is swallowed.
                swallowTap = event.getEventTime() - lastUpTime < ViewConfiguration.getDoubleTapTimeout();
                break;
            case MotionEvent.ACTION_UP:
                if (swallowTap) {
                    swallowTap = false;
                    // Resetting lastUpTime makes a third quick tap count as a fresh first tap
                    // instead of being swallowed too.
                    lastUpTime = 0;
                    return true;
                }
                lastUpTime = event.getEventTime();
                break;
            default:
                break;
        }
        // While swallowing, down, move and up all return true without reaching WebView.
        return swallowTap || super.onTouchEvent(event);
    }
}
