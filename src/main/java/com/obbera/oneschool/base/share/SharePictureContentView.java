/*
 * A share card that shows one picture. The constructor inflates the picture layout, adds it at
 * full width and content height, and keeps its ImageView. setPicuture then fills that view from a
 * URL through ImageCacheManager.
 */
package com.obbera.oneschool.base.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.image.ImageCacheManager;

public class SharePictureContentView extends LinearLayout {

	private ImageView pictureImageView;

	public SharePictureContentView(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View rootView = inflater.inflate(R.layout.share_in_ciyuan_picture_view,
				null);
		addView(rootView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		pictureImageView = (ImageView) findViewById(R.id.iv_picture);
	}

	/**
	 * The URL is passed on as given, with the same placeholder drawable for all three drawable
	 * arguments.
	 */
	public void setPicuture(String pictureUrl) {
		ImageCacheManager.getInstance().getImage(pictureUrl, pictureImageView,
				R.drawable.default_146px_dark,
				R.drawable.default_146px_dark,
				R.drawable.default_146px_dark);
	}

}
