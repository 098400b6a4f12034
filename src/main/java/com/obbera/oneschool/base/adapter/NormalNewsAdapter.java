/*
 * List adapter that shows each XYNews in its list as a NewsItemView. The list is held exactly as
 * handed to setData. One favourite callback is kept and passed to every row as it is bound.
 */
package com.obbera.oneschool.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obbera.oneschool.base.bean.XYNews;
import com.obbera.oneschool.base.view.NewsItemView;
import com.obbera.oneschool.module.News.manager.NewsManager;

import java.util.List;

public class NormalNewsAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Stored without copying; setData does not call notifyDataSetChanged, so the caller must do
	 * that after replacing it.
	 */
	private List<XYNews> datas;
	private NewsManager.NewsResultCallback favouriteCallback;

	public NormalNewsAdapter(Context context) {
		this.context = context;
	}

	public List<XYNews> getData() {
		return datas;
	}
	public void setData(List<XYNews> data) {
		this.datas = data;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be attached before any data arrives.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View conertView, ViewGroup parent) {
		// A recycled row is reused as is; a new NewsItemView is made only when there is nothing to
		// recycle.
		if (conertView == null) {
			conertView = new NewsItemView(context);
		}
		NewsItemView item = (NewsItemView) conertView;
		item.setNews(datas.get(position),false);
		// Set again on every bind, so a recycled row always carries the adapter's current
		// callback.
		item.setFavouriteCallback(favouriteCallback);
		return conertView;
	}

	public NewsManager.NewsResultCallback getFavouriteCallback() {
		return favouriteCallback;
	}

	/**
	 * Takes effect only for rows bound after the call.
	 */
	public void setFavouriteCallback(NewsManager.NewsResultCallback favouriteCallback) {
		this.favouriteCallback = favouriteCallback;
	}

}
