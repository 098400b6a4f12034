/*
 * Click listener that opens the full-image gallery for one XYNews item, starting at the stored
 * position. setNews can swap the item after construction, so one listener can be reused when a
 * view is rebound. While the item is null, clicks do nothing.
 */
package com.obbera.oneschool.base.interfaces;

import android.content.Context;
import android.view.View;

import com.obbera.oneschool.base.activity.ActivityLauncher;
import com.obbera.oneschool.base.bean.XYNews;

public class HasNewsClickListener  implements View.OnClickListener {

    private Context context;
    private int reCreateIndexForTopicDetail = 0;
    //当前点击的XYNews的下标
    private int currentNewsClickPos = 0;
    private boolean isNeedToSetRecreatItemIndex;
    //图片网址
    private String pictureUrl;

    private XYNews news;

    public HasNewsClickListener(XYNews news, String pictureUrl,Context context,boolean isNeedToSetRecreatItemIndex,int reCreateIndexForTopicDetail) {
        this.news = news;
        this.pictureUrl = pictureUrl;
        this.context = context;
        this.isNeedToSetRecreatItemIndex = isNeedToSetRecreatItemIndex;
        this.reCreateIndexForTopicDetail = reCreateIndexForTopicDetail;
    }

    /**
     * Chains to the shorter constructor and then sets the gallery start position; the shorter form
     * leaves that position at 0.
     */
    public HasNewsClickListener(XYNews news, String pictureUrl,Context context,boolean isNeedToSetRecreatItemIndex,int reCreateIndexForTopicDetail,int currentNewsClickPos) {
        this(news,pictureUrl,context,isNeedToSetRecreatItemIndex,reCreateIndexForTopicDetail);
        this.currentNewsClickPos = currentNewsClickPos;
    }

    @Override
    public void onClick(View v) {

        // Covers a listener that was built with null news or reset to null through setNews.
        if (news  == null)
            return;

        ActivityLauncher.startToFullImageGalleryActivity(context,currentNewsClickPos, news);
    }

    public XYNews getNews() {
        return news;
    }

    public void setNews(XYNews news) {
        this.news = news;
    }
}
