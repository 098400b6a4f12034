/*
 * Adds no behavior of its own; both constructors go to FrameLayout, so measuring, layout and touch
 * handling are plain FrameLayout.
 */
package com.obbera.oneschool.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 搜索栏的外层容器，布局里放着 id 为 search_bar_view 的 SearchView。
 */
public class SearchViewGroup extends FrameLayout {

    public SearchViewGroup(Context context) {
        super(context);
    }

    public SearchViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
