/*
 * Adds two plain Views to the Activity's decor view, one at the top as tall as the status bar and
 * one at the bottom as tall as the navigation bar, and colours them. Both start hidden; callers
 * enable each one and set its colour or alpha. The constructor needs the window's decor view, so
 * it must run once the Activity has its window.
 */
package com.obbera.oneschool.base.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 在半透明的状态栏、导航栏下方各放一个着色的 View，实现系统栏着色
 */
public class SystemBarTintManager {

    /**
     * Both views are created once in the constructor; the setters only change their visibility,
     * colour and alpha.
     */
    private final View statusBarTintView;
    private final View navigationBarTintView;

    public SystemBarTintManager(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();

        statusBarTintView = new View(activity);
        // The decor view is a FrameLayout, so FrameLayout params apply and gravity pins this view
        // to the top.
        FrameLayout.LayoutParams statusParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, getSystemDimen(activity, "status_bar_height"));
        statusParams.gravity = Gravity.TOP;
        statusBarTintView.setLayoutParams(statusParams);
        // Hidden until setStatusBarTintEnabled(true), so creating the manager changes nothing on
        // screen.
        statusBarTintView.setVisibility(View.GONE);
        // Added after the existing content, so it draws above the content in that strip.
        decorView.addView(statusBarTintView);

        navigationBarTintView = new View(activity);
        FrameLayout.LayoutParams navigationParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, getSystemDimen(activity, "navigation_bar_height"));
        navigationParams.gravity = Gravity.BOTTOM;
        navigationBarTintView.setLayoutParams(navigationParams);
        navigationBarTintView.setVisibility(View.GONE);
        decorView.addView(navigationBarTintView);
    }

    public static int getSystemDimen(Activity activity, String name) {
        Resources res = activity.getResources();
        // Looks up the framework dimension by name. An id of 0 means no such resource, and the
        // height falls back to 0.
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setNavigationBarTintEnabled(boolean enabled) {
        navigationBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setStatusBarTintColor(int color) {
        statusBarTintView.setBackgroundColor(color);
    }

    public void setNavigationBarTintColor(int color) {
        navigationBarTintView.setBackgroundColor(color);
    }

    /**
     * Alpha changes only the navigation tint view; there is no alpha setter for the status tint.
     */
    public void setNavigationBarAlpha(float alpha) {
        navigationBarTintView.setAlpha(alpha);
    }
}
