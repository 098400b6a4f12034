/*
 * Shows like notifications in a pull-to-refresh list paged by cursor. setup binds views, attaches
 * the adapter, starts the refresh indicator and requests the first page with cursor "0". The
 * first-page callback replaces the held data, while the next-page callback advances the cursor and
 * appends to the same XYLikeNotificationData. After each successful page, updatePullMode enables
 * pull-up only while another page remains.
 */
package com.obbera.oneschool.module.IM.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.activity.BaseActivity;
import com.obbera.oneschool.base.bean.XYLikeNotification;
import com.obbera.oneschool.base.bean.XYLikeNotificationData;
import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.base.pulltorefresh.PullToRefreshBase;
import com.obbera.oneschool.base.pulltorefresh.PullToRefreshListView;
import com.obbera.oneschool.module.IM.notification2.IMPushSettingsManager;
import com.obbera.oneschool.module.IM.view.NotificationItemView;

import java.util.ArrayList;
import java.util.List;

public class LikeActivity extends BaseActivity implements
        PullToRefreshBase.OnRefreshListener2<ListView> {
    private ImageView closeButton;

    /**
     * Adapter source; replaced by the list from each first-page response.
     */
    private List<XYLikeNotification> notifications = new ArrayList<XYLikeNotification>();
    private PullToRefreshListView refreshList;
    private ListView listView;
    private LikeAdapter adapter;

    /**
     * Null until a first page arrives. requestNextPage dereferences it, and pull-up is only
     * enabled by updatePullMode after that first success, since bindViews starts the list in
     * pull-down-only mode.
     */
    private XYLikeNotificationData notificationData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarTransparent(getResources().getColor(R.color.white));
        setContentView(R.layout.like_view);
        setup();
    }

    @Override
    protected void clearMemory() {
    }

    private void setup() {
        bindViews();
        setupAdapter();
        loadData();
    }

    private void loadData() {
        requestFirstPage();
    }

    private void requestFirstPage() {

        IMPushSettingsManager.getInstance().requestLikeNotifications("0",
                XYLikeNotificationData.DEFAULT_PAGE_COUNT, firstPageCallback);
    }

    private void requestNextPage() {

        IMPushSettingsManager.getInstance().requestLikeNotifications(
                notificationData.getNextCursor(), XYLikeNotificationData.DEFAULT_PAGE_COUNT,
                nextPageCallback);
    }

    private void setupAdapter() {
        adapter = new LikeAdapter();
        listView.setAdapter(adapter);
        // Starts the refresh indicator; loadData issues the first request directly afterwards.
        refreshList.setRefreshing();
    }

    private void bindViews() {

        closeButton = (ImageView) findViewById(R.id.close_iv);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshList = (PullToRefreshListView) findViewById(R.id.mygroup_listview);
        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshList.setOnRefreshListener(this);
        listView = refreshList.getRefreshableView();

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        requestFirstPage();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        requestNextPage();
    }

    private IMPushSettingsManager.LikeNotificationCallback firstPageCallback =
            new IMPushSettingsManager.LikeNotificationCallback() {

                @Override
                public void onLikes(XYLikeNotificationData likeNotificationData) {
                    // A null list view means the screen has no views bound, so the response is
                    // dropped.
                    if (refreshList == null) {
                        return;
                    }
                    // Called on success and on error alike, so the indicator stops either way.
                    refreshList.onRefreshComplete();
                    if (likeNotificationData != null) {
                        notificationData = likeNotificationData;
                        // A pull-down reloads from cursor "0" and discards earlier pages.
                        notifications = notificationData.getLikeNotifications();
                        adapter.notifyDataSetChanged();
                        updatePullMode();
                    }
                }

                @Override
                public void onError(ErrorData errorData) {
                    if (refreshList == null) {
                        return;
                    }
                    refreshList.onRefreshComplete();
                }
            };

    private IMPushSettingsManager.LikeNotificationCallback nextPageCallback =
            new IMPushSettingsManager.LikeNotificationCallback() {

                @Override
                public void onLikes(XYLikeNotificationData likeNotificationData) {
                    if (refreshList == null) {
                        return;
                    }
                    refreshList.onRefreshComplete();
                    if (likeNotificationData != null) {

                        // The cursor advances before the items are appended, so the next pull-up
                        // asks for the page after this one.
                        notificationData.setNextCursor(likeNotificationData.getNextCursor());
                        notificationData.addNotificationList(likeNotificationData
                                .getLikeNotifications());
                        adapter.notifyDataSetChanged();
                        updatePullMode();
                    }
                }

                @Override
                public void onError(ErrorData errorData) {
                    if (refreshList == null) {
                        return;
                    }
                    refreshList.onRefreshComplete();
                }
            };

    /**
     * A next cursor of "0" means no more pages: e.g. "0" allows only pull-down, any other value
     * allows both directions.
     */
    private void updatePullMode() {
        if (notificationData.getNextCursor().equals("0")) {
            refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            refreshList.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    @Override
    protected void reLoadAfterMemory() {

    }

    /**
     * Reads the notifications field on every call, so replacing it is seen after
     * notifyDataSetChanged.
     */
    private class LikeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return notifications.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports the same id, 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused and simply rebound to the notification at the new position.
            if (convertView == null) {
                convertView = new NotificationItemView(LikeActivity.this);
            }
            ((NotificationItemView) convertView).setLikeNotification(notifications.get(position));
            return convertView;
        }

    }
}
