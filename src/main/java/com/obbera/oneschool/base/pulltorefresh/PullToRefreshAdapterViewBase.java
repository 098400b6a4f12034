/*
 * Implements the top and bottom checks for pull-to-refresh when the scrolling view is an
 * AbsListView. A pull may start only when the first row is fully shown at the top, or the last row
 * fully shown at the bottom, with padding taken into account.
 */
package com.obbera.oneschool.base.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

/**
 * 以列表为可刷新视图的下拉刷新：按第一个、最后一个可见项判断是否到顶、到底。
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

    public PullToRefreshAdapterViewBase(Context context) {
        super(context);
    }

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isReadyForPullStart() {
        T list = getRefreshableView();
        // An empty adapter, or a list with no laid-out children yet, has nothing to scroll. It
        // counts as both at the top and at the bottom, so a pull in any allowed direction starts
        // at once.
        if (list.getCount() == 0 || list.getChildCount() == 0) {
            return true;
        }
        // Example: position 0 with child top 0 and paddingTop 0 is ready. After scrolling even 1
        // px the top is -1, and it is not.
        return list.getFirstVisiblePosition() == 0
                && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        T list = getRefreshableView();
        if (list.getCount() == 0 || list.getChildCount() == 0) {
            return true;
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        // Both conditions are needed: the last adapter item must be on screen, and its bottom must
        // sit inside the bottom padding, so a partly hidden last row is not ready.
        return list.getLastVisiblePosition() == list.getCount() - 1
                && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }
}
