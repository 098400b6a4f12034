/*
 * Feeds a ListView with one NotificationItemView per XYNotification from the list passed to
 * setNotifications. Rows are recycled, so a reused convertView is simply rebound, and each bind
 * must set everything the row shows.
 */
package com.obbera.oneschool.module.IM.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obbera.oneschool.module.IM.bean.XYNotification;
import com.obbera.oneschool.module.IM.view.NotificationItemView;

import java.util.List;

public class ClassifyNotificationAdapter extends BaseAdapter {
    private Context context;
    private List<XYNotification> notifications;

    public ClassifyNotificationAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list, before setNotifications has been called, counts as zero rows, so getView is
        // never asked for a position.
        if (notifications == null) {
            return 0;
        }
        return notifications.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = new NotificationItemView(context);
        }
        NotificationItemView itemView = (NotificationItemView) view;
        // Set on every bind rather than only at creation, because a recycled row keeps whatever
        // was set on it before.
        itemView.setNeedDividerMarginLeft(false);
        itemView.setNotification(notifications.get(position));
        return view;
    }

    /**
     * Stores the reference as given; ListView redraws only after notifyDataSetChanged is called.
     */
    public void setNotifications(List<XYNotification> notifications) {
        this.notifications = notifications;
    }
}
