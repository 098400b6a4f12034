/*
 * Offers static helpers for the video player: reading URLs out of its data-source array,
 * formatting playback times, and finding the Activity behind a Context to reach its window or set
 * its orientation.
 */
package com.obbera.oneschool.module.Active.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Helpers for the player: the data source is an array whose first element maps keys to URLs.
 */
public class JZUtils {

    public static boolean isCurrentSource(Object[] dataSource, Object current) {
        // Compares by URL value, so a source counts as current if it appears anywhere in the map;
        // a null array or null current gives false.
        return dataSource != null && current != null && ((LinkedHashMap) dataSource[0]).containsValue(current);
    }

    /**
     * The index-th URL of the map, or null when there is none.
     */
    public static Object getUrlAt(Object[] dataSource, int index) {
        // Walks the map's values in insertion order, so the index is the position in which URLs
        // were put; an index past the end or negative returns null.
        int i = 0;
        for (Object url : ((LinkedHashMap) dataSource[0]).values()) {
            if (i++ == index) return url;
        }
        return null;
    }

    /**
     * 毫秒转为 mm:ss，超过一小时为 h:mm:ss
     */
    public static String formatTime(long timeMs) {
        // Negative or zero times show as 00:00. Example: 65000 ms gives 65 s, "01:05"; 3725000 ms
        // gives 3725 s, which is at least 3600, so "1:02:05".
        long seconds = timeMs <= 0 ? 0 : timeMs / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static Activity getActivity(Context context) {
        // Unwraps ContextWrapper layers until an Activity is found; a context with no Activity in
        // its chain gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static AppCompatActivity getAppCompActivity(Context context) {
        Activity activity = getActivity(context);
        return activity instanceof AppCompatActivity ? (AppCompatActivity) activity : null;
    }

    public static Window getWindow(Context context) {
        // Requires a context backed by an Activity; getActivity returning null here ends in a
        // NullPointerException.
        return getActivity(context).getWindow();
    }

    public static void setScreenOrientation(Context context, int orientation) {
        // Same precondition as getWindow: the context must lead to an Activity.
        getActivity(context).setRequestedOrientation(orientation);
    }
}
