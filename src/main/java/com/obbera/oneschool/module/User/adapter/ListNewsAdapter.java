/*
 * Supplies XYNews items to a ListView, one MyTopicsItemView per row. The list is set after
 * construction and may be null, which shows zero rows.
 */
package com.obbera.oneschool.module.User.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obbera.oneschool.base.bean.XYNews;
import com.obbera.oneschool.module.User.activity.MyTopicsItemView;

import java.util.List;

public class ListNewsAdapter extends BaseAdapter {

    private Context context;

    private List<XYNews> newsList;

    public ListNewsAdapter(Context context){
        this.context = context;
    }

    public void setNewsList(List<XYNews> newsList){
        this.newsList = newsList;
    }

    @Override
    public int getCount() {
        return newsList == null ? 0 : newsList.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a new MyTopicsItemView is built only when the list view passes no old
        // view, so any convertView handed back must be that type for the cast below.
        if (convertView == null){
            convertView = new MyTopicsItemView(context);
        }
        ((MyTopicsItemView)convertView).setNews(newsList.get(position),false);
        return convertView;
    }
}
