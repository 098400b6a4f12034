/*
 * Renders one official notification as a list row: the formatted time and the text of its last
 * article, with a click that opens the detail page for all of its articles.
 * setOfficialNotification stores the notification that the click listener later reads.
 */
package com.obbera.oneschool.module.IM.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.activity.ActivityLauncher;
import com.obbera.oneschool.base.bean.SubscriptionArticle;
import com.obbera.oneschool.base.tool.ToolUtil;
import com.obbera.oneschool.base.utils.DateUtil;
import com.obbera.oneschool.module.IM.bean.XYOfficial;

import java.util.List;

/**
 * 官方通知列表的一项：时间和最新一篇文章的文字，点击进入文章详情页
 */
public class OfficialNotificationListItemView extends LinearLayout {

    private TextView timeText;
    private TextView contentText;
    private XYOfficial official;

    public OfficialNotificationListItemView(Context context) {
        super(context);
        // Inflated without attaching and then added with explicit params, so the row fills the
        // width and wraps its height.
        addView(LayoutInflater.from(context).inflate(R.layout.official_notification_list_item_view, this, false),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        timeText = (TextView) findViewById(R.id.tv_official_time);
        contentText = (TextView) findViewById(R.id.tv_official_text);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before a notification is set do nothing.
                if (official != null) {
                    // The article list is passed on as stored, in its original order.
                    ActivityLauncher.startToNotificationDetailActivity(getContext(), official.getArticles());
                }
            }
        });
    }

    public void setOfficialNotification(XYOfficial official) {
        this.official = official;
        // Requires a non-null notification; a null one fails here.
        timeText.setText(DateUtil.timeDistanceStringForSpeCialYear(official.getTime()));
        // 详情页按顺序列出文章并停在最后一篇，这里显示最后（最新）一篇
        List<SubscriptionArticle> articles = official.getArticles();
        // An empty or missing list shows no text. Example: with three articles, the one at index 2
        // is shown.
        contentText.setText(ToolUtil.isListEmpty(articles) ? "" : articles.get(articles.size() - 1).getText());
    }
}
