/*
 * Shows the articles of a single official notification, received as a Parcelable list under the
 * intent extra "notificationDetailList", in a list that jumps to its end when opened.
 * NotificationAdapter plugs a layout, a view holder and a bind step into TopicBaseAdapter. Each
 * row shows a time, a cover image and text, and a tap opens the article URL through StringUtil.
 */
package com.obbera.oneschool.module.IM.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.Space;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.activity.BaseActivity;
import com.obbera.oneschool.base.adapter.TopicBaseAdapter;
import com.obbera.oneschool.base.adapter.TopicViewHolder;
import com.obbera.oneschool.base.bean.SubscriptionArticle;
import com.obbera.oneschool.base.image.ImageCacheManager;
import com.obbera.oneschool.base.tool.ToolUtil;
import com.obbera.oneschool.base.utils.DateUtil;
import com.obbera.oneschool.base.utils.StringUtil;
import com.obbera.oneschool.base.utils.UIHelper;
import com.obbera.oneschool.base.view.AutoImageViews;

import java.util.ArrayList;
import java.util.List;

/**
 * 单条官方通知详情页面
 */
public class NotificationDetailActivity extends BaseActivity {
    private ListView listView;
    private ArrayList<SubscriptionArticle> articles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_detail);
        // The articles are read from the intent before setupList, which passes them to the adapter
        // and reads their size.
        setupList(loadArticles());

    }

    private void setupList(boolean needDivider) {
        setTitle(R.string.app_name);
        setTitleMode(1);
        titleBar.setLeftButtonDrawable(R.drawable.yx_title_bar_back);
        listView = (ListView) findViewById(R.id.notification_list);

        // The Space footer adds 120 pixels of blank room below the last article.
        Space space = new Space(this);
        space.setMinimumHeight(120);

        listView.addFooterView(space);

        listView.setAdapter(new NotificationAdapter(this, articles));
        // Posting the scroll delays it until the list has its items, so getCount and scrollBy act
        // on the filled list.
        listView.post(new Runnable() {
            @Override
            public void run() {
                // Selecting the position equal to the item count sends the list to its end, footer
                // included.
                listView.setSelection(listView.getCount());
                // With more than one article the list is scrolled a further 120 pixels, the
                // footer's height.
                if (articles.size() != 1) {
                    listView.scrollBy(0, 120);
                }

            }
        });


    }

    private boolean loadArticles() {
        articles = getIntent().getParcelableArrayListExtra("notificationDetailList");
        // True only when the intent carried at least one article.
        return !ToolUtil.isListEmpty(articles);
    }

    @Override
    protected void clearMemory() {
        // Drops the list's child views and the article data, then releases the list reference.
        listView.removeAllViewsInLayout();
        articles.clear();
        listView = null;
    }

    @Override
    public void onTitleDoubleClick() {
        UIHelper.smoothScrollToTop(listView);
    }

    @Override
    protected void reLoadAfterMemory() {

    }

    static class NotificationAdapter extends TopicBaseAdapter {

        public NotificationAdapter(Context context, @Nullable List topics) {
            super(context, topics);
        }

        @Override
        public int getLayoutRes() {
            return R.layout.item_notification_detail;
        }

        @Override
        public TopicViewHolder initViewHolder() {
            return newViewHolder();
        }

        @Override
        public void onBindView(int i, Object object, TopicViewHolder viewHolder) {
            bindArticle(i, (SubscriptionArticle) object, (NotificationViewHolder) viewHolder);
        }

        public NotificationViewHolder newViewHolder() {
            return new NotificationViewHolder();
        }

        public void bindArticle(int position, final SubscriptionArticle article, NotificationViewHolder viewHolder) {
            // The old click listener is removed before the row is rebound with a different
            // article.
            viewHolder.itemView.setOnClickListener(null);
            // A time of zero or less hides the time view instead of showing a formatted time.
            if (article.getTime() > 0) {
                viewHolder.timeView.setText(DateUtil.timeDistanceStringForSpeCialYear(article.getTime()));
            } else {
                viewHolder.timeView.setVisibility(View.GONE);
            }
            // The same loading drawable is passed for all three image states.
            ImageCacheManager.getInstance().getImage(
                    article.getImageUrl(),
                    viewHolder.coverView,
                    R.drawable.all_picture_loading,
                    R.drawable.all_picture_loading,
                    R.drawable.all_picture_loading);
            viewHolder.descriptionView.setText(article.getText());

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (article == null) {
                        return;
                    }
                    // Opens the article's URL with the view's context.
                    StringUtil.operationWebviewXiaoyouUrl(v.getContext(), article.getUrl());
                }
            });

        }

        /**
         * onInFlate stores the row and its three child views once per inflated layout, so binding
         * does not have to look them up again.
         */
        class NotificationViewHolder implements TopicViewHolder {
            public View itemView;
            public TextView timeView;
            public AutoImageViews coverView;
            public TextView descriptionView;

            @Override
            public void onInFlate(View view) {
                this.itemView = view;
                timeView = ((TextView) view.findViewById(R.id.notification_time));
                coverView = ((AutoImageViews) view.findViewById(R.id.notification_cover));
                descriptionView = ((TextView) view.findViewById(R.id.notification_description));
            }
        }

    }
}
