/*
 * Tells single clicks from double clicks on a view by holding the first tap for 300 ms. A second
 * tap inside that window cancels the pending single-click task and fires onDoubleClick; otherwise
 * the task fires onSingleClick.
 */
package com.obbera.oneschool.base.interfaces;

import android.view.View;

/**
 * 区分单击与双击：间隔内的第二次点击为双击，否则间隔结束后按单击处理
 */
public abstract class MultiClickListener implements View.OnClickListener {

    private static final long DOUBLE_CLICK_INTERVAL = 300;

    private boolean waitingSecondClick = false;

    private final Runnable singleClickRunnable = new Runnable() {
        @Override
        public void run() {
            waitingSecondClick = false;
            onSingleClick();
        }
    };

    @Override
    public void onClick(View v) {
        if (waitingSecondClick) {
            waitingSecondClick = false;
            v.removeCallbacks(singleClickRunnable);
            onDoubleClick();
        } else {
            waitingSecondClick = true;
            // Example: taps at 0 ms and 200 ms give one double click. Taps at 0 ms and 400 ms give
            // a single click at 300 ms, and the second tap starts a new wait.
            v.postDelayed(singleClickRunnable, DOUBLE_CLICK_INTERVAL);
        }
    }

    public abstract void onSingleClick();

    public abstract void onDoubleClick();
}
