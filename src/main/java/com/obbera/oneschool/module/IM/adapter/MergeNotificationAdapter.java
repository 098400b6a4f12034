/*
 * Adapter for a list of mixed notification rows, where each item's getItemType chooses its row
 * view. getView asks for the view type first, creates a view for that type only when nothing is
 * recycled, and then binds it. Type 0 is shown as a SystemNotificationItemView, whose setData is
 * called with no arguments. A placeholder item of type 0 is built at construction.
 */
package com.obbera.oneschool.module.IM.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obbera.oneschool.base.bean.GetItemTypeable;
import com.obbera.oneschool.module.IM.view.SystemNotificationItemView;

import java.util.ArrayList;
import java.util.List;

public class MergeNotificationAdapter extends BaseAdapter {
    /**
     * Starts as an empty list, so getCount is 0 until items are present.
     */
    private List<GetItemTypeable> items = new ArrayList<>();
    /**
     * Anonymous item that always reports type 0 and ignores setItemType.
     */
    private GetItemTypeable placeholderItem;
    private Context context;

    public MergeNotificationAdapter(Context context) {
        this.context = context;
        initPlaceholder();
    }

    private void initPlaceholder() {
        placeholderItem = new GetItemTypeable() {
            @Override
            public int getItemType() {
                return 0;
            }

            @Override
            public void setItemType(int itemType) {

            }
        };
    }

    @Override
    public int getCount() {
        if (items == null || items.size() == 0) {
            return 0;
        }
        return items.size();
    }

    @Override
    public int getViewTypeCount() {
        // ListView keeps a separate recycle pool per type, so every value from getItemViewType
        // must lie between 0 and 1.
        return 2;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Delegates to the item itself. Android requires the result to be below getViewTypeCount.
        return items.get(position).getItemType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Read before the null check because the type decides both which view to create and
        // whether to bind it.
        int itemViewType = getItemViewType(position);
        if (view == null) {
            view = createItemView(itemViewType);
        }

        // 类型0为系统通知
        if (itemViewType == 0) {
            SystemNotificationItemView systemNotificationItemView = (SystemNotificationItemView) view;
            systemNotificationItemView.setData();
        }

        return view;
    }

    private View createItemView(int itemViewType) {
        View view = null;
        // Only case 0 creates a view here.
        switch (itemViewType) {
            case 0:
                view = new SystemNotificationItemView(context);
                break;
            default:
                break;
        }
        return view;
    }
}
