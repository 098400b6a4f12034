/*
 * Keeps one process-wide raw list of video posts, handed out by reference so callers add to it and
 * clear it directly.
 */
package com.obbera.oneschool.module.Active.cache;

import java.util.ArrayList;
import java.util.List;

/**
 * 已绑定到播放器浮层的视频帖子（XYNews）。
 */
public class ActiveNewsCache {
    private static List cachedNews = new ArrayList();

    public static List getCachedNews() {
        return cachedNews;
    }
}
