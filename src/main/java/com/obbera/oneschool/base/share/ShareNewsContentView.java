/*
 * A share card view for one news item. The constructor inflates the news layout into this
 * LinearLayout and keeps its image view and two text views. setNews then fills them: the image
 * loads through ImageCacheManager, and the text is shown with markup and line breaks removed,
 * above a topic-and-time line.
 */
package com.obbera.oneschool.base.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.bean.XYNews;
import com.obbera.oneschool.base.image.ImageCacheManager;
import com.obbera.oneschool.base.utils.StringUtil;

public class ShareNewsContentView extends LinearLayout {

	private ImageView postImageView;
	private TextView contentTextView;
	private TextView topicNameAndTimeTextView;

	public ShareNewsContentView(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View rootView = inflater.inflate(R.layout.share_in_ciyuan_news_view,
				null);
		addView(rootView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		// initViews looks the children up on this view, so it must run after addView; before that,
		// findViewById would find nothing and the fields would stay null.
		init();
	}

	private void init() {
		initViews();
	}

	private void initViews() {
		postImageView = (ImageView) findViewById(R.id.iv_post);
		contentTextView = (TextView) findViewById(R.id.tv_content);
		topicNameAndTimeTextView = (TextView) findViewById(R.id.tv_topic_name_and_time);
	}

	public void setNews(XYNews news) {
		// A null news resets the card: an empty URL goes to the image loader with the placeholder
		// drawable, and both texts are cleared.
		if (news == null) {
			ImageCacheManager.getInstance().getImage("", postImageView,
					R.drawable.default_146px_dark,
					R.drawable.default_146px_dark,
					R.drawable.default_146px_dark);
			contentTextView.setText("");
			topicNameAndTimeTextView.setText("");
		} else {
			
			ImageCacheManager.getInstance().getImage(news.getImageUrl(), postImageView,
					R.drawable.default_146px_dark,
					R.drawable.default_146px_dark,
					R.drawable.default_146px_dark);
			String noStickText = StringUtil.removeStickMarkText(news.getText());
			// The non-greedy pattern removes each span from '<' to the nearest '>' and every
			// newline, so "<b>Hi</b>\nthere" becomes "Hithere".
			contentTextView.setText(noStickText.replaceAll("\\<.*?>|\\n", ""));
			topicNameAndTimeTextView.setText(StringUtil.getTopicAndTimeString(news.getTopic(), news.getCreatedAt()));
		}
	}

}
