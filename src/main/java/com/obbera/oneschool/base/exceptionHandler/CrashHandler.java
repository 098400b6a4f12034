/*
 * init installs this singleton as the default handler for uncaught exceptions and keeps the
 * handler it replaced. Each crash is logged and then passed to that handler, so normal crash
 * handling still runs afterwards.
 */
package com.obbera.oneschool.base.exceptionHandler;

import android.content.Context;

/**
 * 未捕获异常处理：写入崩溃日志后交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;

    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    instance = new CrashHandler();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // Call init once: a second call would store this object as defaultHandler, and forwarding
        // would then call itself again and again.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            Logger.getInstance().error("crash", ex);
        } catch (Throwable ignored) {
            // 写日志失败也要交给原处理器
        }
        // When no handler was installed before init, the crash is only logged.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
