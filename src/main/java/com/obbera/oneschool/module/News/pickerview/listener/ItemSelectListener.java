/*
 * Callback that hands a selected item to the listener as Object.
 */
package com.obbera.oneschool.module.News.pickerview.listener;

/**
 * 普通选择监听器
 */
public interface ItemSelectListener {
    void onItemSelect(Object o);
}
