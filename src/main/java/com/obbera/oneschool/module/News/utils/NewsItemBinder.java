/*
 * Shows the resource item view only for news whose type is "resource", and returns that type, or
 * an empty string otherwise.
 */
package com.obbera.oneschool.module.News.utils;

import android.view.View;

import com.obbera.oneschool.base.bean.XYNews;
import com.obbera.oneschool.base.view.ResourceItemView;

public class NewsItemBinder {
    public static String bindNewsItem(ResourceItemView resourceItemView, XYNews news) {
        String curType = "";
        // A null type is treated like any other non-resource type; GONE hides the view and removes
        // the space it takes up.
        if (news.getType()!=null && news.getType().equals("resource")) {

            //为资源视图赋值，显示在视图上
            resourceItemView.setNews(news);
            resourceItemView.setVisibility(View.VISIBLE);
            curType = "resource";
        } else {
            resourceItemView.setVisibility(View.GONE);
        }
        return curType;
    }
}
