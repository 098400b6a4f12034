/*
 * Pull-to-refresh wrapper whose scrolling view is a plain ListView, built from the same XML
 * attributes as the container.
 */
package com.obbera.oneschool.base.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 下拉刷新的 ListView；XML 上的列表属性（分割线等）交给内部的 ListView。
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        // The inner list always gets android.R.id.list, replacing any id from attrs, while the
        // container keeps the id from XML.
        listView.setId(android.R.id.list);
        return listView;
    }
}
