/*
 * After the rows are drawn, dispatchDraw finds the nearest section header at or above the first
 * visible row and draws a copy of it over the top edge. The adapter marks header types through
 * PinnedSectionListAdapter. The copy comes from the adapter's getView, is reused across frames
 * while its type stays the same, and is never added as a child, so touches reach the rows beneath
 * it.
 */
package com.obbera.oneschool.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组标题吸顶的 ListView：滚动时把当前分组的标题画在列表顶部，下一个标题到达时把它顶上去。
 */
public class PinnedSectionListView extends ListView {

    /** 适配器指出哪些类型的条目是分组标题 */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private View pinnedView;
    /**
     * -1 means no pinned view has been made yet.
     */
    private int pinnedViewType = -1;

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isPinned(ListAdapter adapter, PinnedSectionListAdapter pinnedAdapter, int position) {
        int type = adapter.getItemViewType(position);
        // Negative types, such as those ListView gives its header and footer views, never count as
        // section headers.
        return type >= 0 && pinnedAdapter.isItemViewTypePinned(type);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        // Only the interface check uses the unwrapped adapter. Positions include list headers, so
        // type lookups and getView go through the outer adapter.
        ListAdapter wrapped = adapter instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
        if (!(wrapped instanceof PinnedSectionListAdapter) || getChildCount() == 0) {
            return;
        }
        PinnedSectionListAdapter pinnedAdapter = (PinnedSectionListAdapter) wrapped;
        int first = getFirstVisiblePosition();
        int section = first;
        while (section >= 0 && !isPinned(adapter, pinnedAdapter, section)) {
            section--;
        }
        // 没有分组标题，或标题本身还完整地在顶部
        if (section < 0 || (section == first && getChildAt(0).getTop() >= getPaddingTop())) {
            return;
        }
        int type = adapter.getItemViewType(section);
        pinnedView = adapter.getView(section, type == pinnedViewType ? pinnedView : null, this);
        pinnedViewType = type;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = pinnedView.getMeasuredHeight();
        pinnedView.layout(0, 0, width, height);

        int offset = 0;
        for (int i = 1; i < getChildCount(); i++) {
            if (isPinned(adapter, pinnedAdapter, first + i)) {
                int top = getChildAt(i).getTop() - getPaddingTop();
                // Push-up example: with a 40px pinned header and the next header's top at 25px,
                // offset is -15, so the copy slides 15px above the top.
                if (top < height) {
                    offset = top - height;
                }
                break;
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        canvas.clipRect(0, 0, width, height);
        // 标题没有背景时垫一层白底，免得和下面的条目叠在一起
        if (pinnedView.getBackground() == null) {
            canvas.drawColor(Color.WHITE);
        }
        pinnedView.draw(canvas);
        canvas.restore();
    }
}
