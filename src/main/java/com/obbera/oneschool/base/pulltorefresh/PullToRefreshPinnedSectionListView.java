/*
 * Pull-to-refresh wrapper around a PinnedSectionListView; the top and bottom checks come from the
 * AbsListView base, and the container's XML attributes also configure the inner list.
 */
package com.obbera.oneschool.base.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.obbera.oneschool.base.view.PinnedSectionListView;

/**
 * 下拉刷新的分组吸顶列表，内部为 PinnedSectionListView。
 */
public class PullToRefreshPinnedSectionListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshPinnedSectionListView(Context context) {
        super(context);
    }

    public PullToRefreshPinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        PinnedSectionListView listView = new PinnedSectionListView(context, attrs);
        // The fixed android.R.id.list overrides any android:id passed in attrs, so the wrapper and
        // the inner list do not share the XML id.
        listView.setId(android.R.id.list);
        return listView;
    }
}
