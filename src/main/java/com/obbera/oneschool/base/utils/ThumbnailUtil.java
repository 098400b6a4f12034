/*
 * Builds resized-image URLs for addresses that ImageUtil.isFromQiniu accepts and stores them on
 * XYNews posts, sized from the timeline limits in UIHelper.
 */
package com.obbera.oneschool.base.utils;

import android.text.TextUtils;

import com.obbera.oneschool.base.bean.XYNews;

import java.util.ArrayList;

/**
 * 七牛图片缩略图地址
 */
public class ThumbnailUtil {

    /**
     * 七牛上的图片加上 imageView2 缩放参数，其他地址原样返回
     */
    public static String getThumbnailUrl(String url, int width, int height) {
        // Empty, foreign or already-parameterised urls are returned as they are, so a second query
        // string is never appended.
        if (TextUtils.isEmpty(url) || !ImageUtil.isFromQiniu(url) || url.contains("?")) {
            return url;
        }
        // E.g. width 720 and height 960 append ?imageView2/1/w/720/h/960.
        return url + "?imageView2/1/w/" + width + "/h/" + height;
    }

    /**
     * 给帖子设置时间线单图的缩略图地址，返回同一对象
     */
    public static XYNews setNewThumbnailUrl(XYNews news) {
        if (news != null) {
            // On a 1080-pixel-wide screen this asks for 720x960; a null image url is passed back
            // unchanged.
            news.setThumbnailImageUrl(getThumbnailUrl(news.getImageUrl(),
                    UIHelper.getTimelineResizeMaxWidth(), UIHelper.getTimelineResizeMaxHeight()));
        }
        return news;
    }

    /**
     * 对列表中每个帖子设置缩略图地址，返回同一列表
     */
    public static ArrayList<XYNews> setNewsThumbnailUrl(ArrayList<XYNews> newsList) {
        if (newsList != null) {
            for (XYNews news : newsList) {
                setNewThumbnailUrl(news);
            }
        }
        return newsList;
    }
}
