/*
 * Messages go to an inner Handler and are passed to the callback when delivered; queued messages
 * point only at that inner Handler, which holds the callback weakly.
 */
package com.obbera.oneschool.base.weakHandler;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 内部 Handler 只弱引用回调，回调由本对象持有，
 * 避免延时消息让 Handler 长期持有 Activity
 */
public class WeakHandler {

    /**
     * This strong reference keeps the callback alive at least as long as this WeakHandler is
     * reachable.
     */
    private final Handler.Callback callback;
    private final ExecHandler handler;

    public WeakHandler(Handler.Callback callback) {
        this.callback = callback;
        // The inner Handler binds to the constructing thread's Looper, so this must be created on
        // a thread that has one.
        this.handler = new ExecHandler(new WeakReference<>(callback));
    }

    public boolean sendMessage(Message msg) {
        return handler.sendMessage(msg);
    }

    public boolean sendEmptyMessage(int what) {
        return handler.sendEmptyMessage(what);
    }

    public boolean sendEmptyMessageDelayed(int what, long delayMillis) {
        return handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public void removeCallbacksAndMessages(Object token) {
        handler.removeCallbacksAndMessages(token);
    }

    private static class ExecHandler extends Handler {
        private final WeakReference<Handler.Callback> callbackRef;

        ExecHandler(WeakReference<Handler.Callback> callbackRef) {
            this.callbackRef = callbackRef;
        }

        @Override
        public void handleMessage(Message msg) {
            Handler.Callback callback = callbackRef.get();
            // Once the callback has been collected, messages still in the queue are dropped
            // silently; the callback's return value is ignored.
            if (callback != null) {
                callback.handleMessage(msg);
            }
        }
    }
}
