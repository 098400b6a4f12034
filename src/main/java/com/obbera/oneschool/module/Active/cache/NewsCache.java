/*
 * Provides a lazily created single instance holding a raw list of video posts and a page index;
 * callers fill and clear the list through the returned reference.
 */
package com.obbera.oneschool.module.Active.cache;

import java.util.ArrayList;
import java.util.List;

/**
 * 短视频页的暂存器：保存已加载的视频帖子（XYNews）和当前页位置。
 */
public class NewsCache {
    private static NewsCache instance;
    private List news = new ArrayList();
    /**
     * Never assigned in this class, so getIndex returns 0.
     */
    private int index;

    public static NewsCache getInstance() {
        if (instance == null) {
            instance = new NewsCache();
        }
        return instance;
    }

    public List getNews() {
        return news;
    }

    public int getIndex() {
        return index;
    }
}
