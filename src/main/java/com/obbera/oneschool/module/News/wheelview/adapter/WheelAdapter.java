/*
 * Index-based source of wheel items, read as a count and then item by index.
 */
package com.obbera.oneschool.module.News.wheelview.adapter;

/**
 * 滚轮的数据源。
 */
public interface WheelAdapter {

    int getItemsCount();

    Object getItem(int index);
}
