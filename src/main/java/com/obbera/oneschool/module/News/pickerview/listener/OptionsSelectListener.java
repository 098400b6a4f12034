/*
 * Callback receiving three option indexes and a View on selection.
 */
package com.obbera.oneschool.module.News.pickerview.listener;

import android.view.View;

/**
 * 最普通的三级选项监听器
 */
public interface OptionsSelectListener {
    void onOptionsSelect(int options1, int option2, int options3, View v);
}
