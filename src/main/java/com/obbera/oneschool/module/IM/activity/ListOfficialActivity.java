/*
 * Shows a pull-to-refresh list of official notifications fetched page by page through
 * IMPushSettingsManager using a string cursor. onCreate finds the views, attaches the adapter and
 * puts the list into its refreshing state. A pull-down requests the page at cursor "0", and
 * refreshCallback replaces notificationData and officials with the response. A pull-up requests
 * the page at the stored next cursor, and loadMoreCallback merges that page into notificationData.
 * Pull-up is only enabled by updateRefreshMode once a response has set notificationData, so
 * requestNextPage, which dereferences it, cannot run before the first page has arrived.
 */
package com.obbera.oneschool.module.IM.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.activity.BaseActivity;
import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.base.define.ErrorCodeTable;
import com.obbera.oneschool.base.pulltorefresh.PullToRefreshBase;
import com.obbera.oneschool.base.pulltorefresh.PullToRefreshListView;
import com.obbera.oneschool.base.utils.UIHelper;
import com.obbera.oneschool.module.IM.notification2.IMPushSettingsManager;
import com.obbera.oneschool.module.IM.bean.XYOfficial;
import com.obbera.oneschool.module.IM.bean.XYOfficialNotificationData;
import com.obbera.oneschool.module.IM.view.OfficialNotificationListItemView;

import java.util.ArrayList;
import java.util.List;

public class ListOfficialActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private LinearLayout emptyView;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private OfficialNotificationAdapter adapter;
    /**
     * Starts as an empty list rather than null, so the adapter reports zero rows until the first
     * response replaces it.
     */
    private List<XYOfficial> officials = new ArrayList<>();
    /**
     * Holds the last first-page response, with its cursor and merged notifications; stays null
     * until a first page succeeds.
     */
    private XYOfficialNotificationData notificationData;

    @Override
    protected void clearMemory() {
    }

    @Override
    protected void reLoadAfterMemory() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.official_notification_view);
        initViews();
    }

    /**
     * Description:进行页面初始化
     */
    private void initViews() {
        findViews();
        setupAdapter();
    }

    /**
     * Description:控件初始化
     */
    private void findViews() {

        emptyView = (LinearLayout) findViewById(R.id.ll_no_content);
        // 设置标题
        this.setTitle("官方通知");
        refreshListView = (PullToRefreshListView) findViewById(R.id.official_listview);
        // Only pull-down is allowed at first; pull-up needs notificationData's cursor, and
        // updateRefreshMode enables it later.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(this);
        listView = refreshListView.getRefreshableView();
        listView.setSelector(R.color.transparent);

    }

    /**
     * Description:设置官方通知列表的适配器
     */
    private void setupAdapter() {

        adapter = new OfficialNotificationAdapter();
        listView.setAdapter(adapter);
        // Shows the refresh indicator as soon as the adapter is attached.
        refreshListView.setRefreshing();
    }

    //最新的回调方法，用来处理获取到的官方通知数据。
    private IMPushSettingsManager.OfficialNotificationListener refreshCallback =
            new IMPushSettingsManager.OfficialNotificationListener() {

                @Override
                public void onOfficialNotifications(XYOfficialNotificationData data) {
                    if (refreshListView == null) {
                        return;
                    }
                    // The refresh indicator is stopped before the data check, so it also stops
                    // when data is null.
                    refreshListView.onRefreshComplete();
                    // A null response leaves the current list and the visibility of both views
                    // unchanged.
                    if (data != null) {
                        notificationData = data;
                        // The whole list is swapped for the first page's notifications, so pages
                        // loaded earlier are dropped on every pull-down.
                        officials = notificationData.getNotifications();
                        adapter.notifyDataSetChanged();
                        // For example, a next cursor of "0" leaves only pull-down enabled, while
                        // any other cursor such as "20" enables pull-up as well.
                        updateRefreshMode();
                        //若通知列表数据是空，则会显示emptyview。
                        if (officials == null || officials.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            refreshListView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            refreshListView.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onError(ErrorData errorData) {

                    if (refreshListView == null) {
                        return;
                    }
                    refreshListView.onRefreshComplete();
                    // get(0) requires the error data to contain at least one error; only that
                    // first error is shown as a toast.
                    UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(errorData.getErrors().get(0)));
                }
            };

    //请求第一页官方通知，游标为"0"。
    private void requestFirstPage() {

        // "0" asks for the first page; updateRefreshMode reads the same value in a response as
        // meaning there are no further pages.
        IMPushSettingsManager.getInstance().requestOfficialNotifications("0",
                refreshCallback);
    }

    //加载下一页方法回调
    private IMPushSettingsManager.OfficialNotificationListener loadMoreCallback =
            new IMPushSettingsManager.OfficialNotificationListener() {

                @Override
                public void onOfficialNotifications(XYOfficialNotificationData data) {
                    if (refreshListView == null) {
                        return;
                    }
                    refreshListView.onRefreshComplete();
                    // A page is only merged after a first page has set notificationData; otherwise
                    // the response is dropped.
                    if (null != notificationData && data != null) {
                        // The cursor is stored before updateRefreshMode runs, so the mode is
                        // decided by this page's cursor.
                        notificationData.setNextCursor(data.getNextCursor());
                        notificationData.addNotificationList(data.getNotifications());
                        adapter.notifyDataSetChanged();
                        updateRefreshMode();
                    }
                }

                @Override
                public void onError(ErrorData errorData) {
                    if (refreshListView == null) {
                        return;
                    }
                    refreshListView.onRefreshComplete();
                    UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(errorData.getErrors().get(0)));
                }
            };

    /**
     * Sends the cursor from the most recent response; it is reached only through pull-up, which is
     * enabled only after notificationData is set.
     */
    private void requestNextPage() {

        //进行网络请求相关操作
        IMPushSettingsManager.getInstance().requestOfficialNotifications(notificationData.getNextCursor(), loadMoreCallback);
    }

    private void updateRefreshMode() {

        // Expects a non-null cursor, because equals is called on the value returned by
        // getNextCursor.
        if (notificationData.getNextCursor().equals("0")) {
            refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

        requestFirstPage();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {

        requestNextPage();
    }

    /**
     * Reads the officials field on every call, so reassigning it and then calling
     * notifyDataSetChanged is enough to show new data.
     */
    private class OfficialNotificationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return officials == null ? 0 : officials.size();
        }

        @Override
        public Object getItem(int position) {
            // Item lookups and ids are not used; getView reads officials by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is built only when the list has none to recycle; recycled rows are
            // rebound with the notification at this position.
            if (convertView == null) {
                convertView = new OfficialNotificationListItemView(ListOfficialActivity.this);
            }
            ((OfficialNotificationListItemView) convertView).setOfficialNotification(officials.get(position));
            return convertView;
        }

    }


}
