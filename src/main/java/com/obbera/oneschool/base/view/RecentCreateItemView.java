/*
 * A row view that inflates a chat item layout into itself and records what is being shared. It
 * holds a news item or a topic, and its type flag says which one applies. The getters and setters
 * only store these values, and the click listener has an empty body.
 */
package com.obbera.oneschool.base.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.bean.XYNews;
import com.obbera.oneschool.base.bean.XYTopic;

public class RecentCreateItemView extends LinearLayout  {

	/**
	 * Values for currentType that mark whether the shared item is a post or a topic; the default
	 * is post.
	 */
	public static final int SHARE_IN_CIYUAN_FOR_POST_TYPE  = 0;
	public static final int SHARE_IN_CIYUAN_FOR_TOPIC_TYPE = 1;
	private int currentType = SHARE_IN_CIYUAN_FOR_POST_TYPE;
	private Context context;
	private XYNews news; //正在分享的news
	private XYTopic topic; //正在分享的topic

	public RecentCreateItemView(Context context) {
		super(context);

		this.context = context;
		// The layout is inflated without a parent and then added with full width and content
		// height.
		View v = LayoutInflater.from(context).inflate(R.layout.recent_create_chat_item_view, null);
		addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		init();
	}


	private void init() {
		initViews();
	}

	private void initViews() {
		// Setting a listener makes the row clickable, but a tap runs an empty handler.
		this.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}

	public XYNews getNews() {
		return news;
	}

	public void setNews(XYNews news) {
		this.news = news;
	}

	public XYTopic getTopic() {
		return topic;
	}

	public void setTopic(XYTopic topic) {
		this.topic = topic;
	}

	public int getCurrentType() {
		return currentType;
	}

	public void setCurrentType(int currentType) {
		this.currentType = currentType;
	}
}
