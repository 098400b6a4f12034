/*
 * Callbacks for the start, finish and failure of loading a list's data.
 */
package com.obbera.oneschool.module.News.callback;

/**
 * @desc        有关列表数据载入状态变化
 */
public interface ListStateListener {

    void onLoadStart();

    void onLoadFinish();

    void onLoadError();

}
