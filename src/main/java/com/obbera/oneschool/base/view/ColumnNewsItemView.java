/*
 * A list row for one news item showing its reason text, cover image, author avatar, author
 * nickname and topic title. The constructor inflates the layout and finds the views once. setNews
 * binds an item, can be called again to rebind the same row, and sets a click that opens the news
 * detail. Each field falls back to a placeholder or empty text, so no value from a previous item
 * stays visible.
 */
package com.obbera.oneschool.base.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.activity.ActivityLauncher;
import com.obbera.oneschool.base.bean.XYNews;
import com.obbera.oneschool.base.define.Define;
import com.obbera.oneschool.base.image.ImageCacheManager;

public class ColumnNewsItemView extends LinearLayout {

    public ColumnNewsItemView(Context context) {
        super(context);
        this.context = context;
        // The layout is inflated without a parent and added with explicit match-parent width and
        // wrap-content height, since a null parent drops the layout's own root parameters.
        addView(LayoutInflater.from(context).inflate(R.layout.column_news_item_view, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        init();
    }

    private void init() {
        initViews();
        initData();
    }

    private void initViews() {
        newsCoverRoundedImageView = (RoundedImageView) findViewById(R.id.riv_news_cover);
        contentTextView = (TextView) findViewById(R.id.tv_content);
        userAvatarRoundedImageView = (RoundedImageView) findViewById(R.id.riv_user_avatar);
        userNameTextView = (TextView) findViewById(R.id.user_name);
        topicTextView = (TextView) findViewById(R.id.tv_topic);
    }

    private void initData() {

    }

    /**
     * The view may be reused for another news item: the name and topic are cleared when the new
     * values are empty, and the avatar shows the placeholder when there is no URL.
     */
    public void setNews(final XYNews news) {
        // The item is kept in a field so the click handler reads the latest bound item.
        this.news = news;

        if (!TextUtils.isEmpty(news.getReason())) {
            contentTextView.setText(news.getReason());
        } else {
            contentTextView.setText("");
        }

        // Avatar thumbnails are requested at 20 dp square, for example 40 px at density 2, with
        // the same dark placeholder passed for each drawable argument.
        if (news.getUser() != null && !TextUtils.isEmpty(news.getUser().getAvatarUrl())) {
            ImageCacheManager.getInstance().getThumbnailImageByWidthAndHeight(
                    news.getUser().getAvatarUrl(),
                    (int) (20 * Define.DENSITY),
                    (int) (20 * Define.DENSITY),
                    userAvatarRoundedImageView,
                    R.drawable.default_146px_dark,
                    R.drawable.default_146px_dark,
                    R.drawable.default_146px_dark);
        } else {
            userAvatarRoundedImageView.setImageResource(R.drawable.default_146px_dark);
        }

        if (news.getUser() != null && !TextUtils.isEmpty(news.getUser().getNickName())) {
            userNameTextView.setText(news.getUser().getNickName());
        } else {
            userNameTextView.setText("");
        }

        if (news.getTopic() != null && !TextUtils.isEmpty(news.getTopic().getTitle())) {
            topicTextView.setText(news.getTopic().getTitle());
        } else {
            topicTextView.setText("");
        }

        if (TextUtils.isEmpty(news.getImageUrl())) {
            newsCoverRoundedImageView.setImageResource(R.drawable.default_146px_dark);
        } else {
            // Cover thumbnails are requested at 115 by 70 dp. Here the first drawable argument is
            // yx_share_to_friend, and the other two are the dark placeholder.
            ImageCacheManager.getInstance().getThumbnailImageByWidthAndHeight(
                    news.getImageUrl(),
                    (int) (115 * Define.DENSITY),
                    (int) (70 * Define.DENSITY),
                    newsCoverRoundedImageView,
                    R.drawable.yx_share_to_friend,
                    R.drawable.default_146px_dark,
                    R.drawable.default_146px_dark);
        }

        // Each call installs a new listener in place of the old one. A click does nothing when the
        // bound item has no user; otherwise the detail opens by the news id.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ColumnNewsItemView.this.news.getUser() == null) {
                    return;
                }
                ActivityLauncher.startToNewsDetailActivity(ColumnNewsItemView.this.context, ColumnNewsItemView.this.news.getId(), false);
            }
        });
    }

    private RoundedImageView newsCoverRoundedImageView;
    private TextView contentTextView;
    private RoundedImageView userAvatarRoundedImageView;
    private TextView userNameTextView;
    private TextView topicTextView;
    private XYNews news;
    private Context context;
}
