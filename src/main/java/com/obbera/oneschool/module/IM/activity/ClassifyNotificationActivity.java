/*
 * Shows one category of notifications (mentions, comments or helper topics, chosen by the
 * "loadType" intent extra) in a pull-to-refresh list with cursor-based paging. Pull-down requests
 * the first page and pull-up requests the next one; both ask IMPushSettingsManager for 20 items of
 * the mapped type from a cursor. The first-page callback replaces notificationData, and the
 * next-page callback appends to it. Both then call updateLoadState, which ends the refresh, pushes
 * the accumulated list into the adapter and enables pull-up only while the server returns a
 * further cursor.
 */
package com.obbera.oneschool.module.IM.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.activity.BaseActivity;
import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.base.data.NotificationData;
import com.obbera.oneschool.base.define.ErrorCodeTable;
import com.obbera.oneschool.base.pulltorefresh.PullToRefreshBase;
import com.obbera.oneschool.base.pulltorefresh.PullToRefreshListView;
import com.obbera.oneschool.base.utils.UIHelper;
import com.obbera.oneschool.module.IM.notification2.IMPushSettingsManager;
import com.obbera.oneschool.module.IM.adapter.ClassifyNotificationAdapter;

/**
 * desc   : 某一分类通知页
 */
public class ClassifyNotificationActivity extends BaseActivity implements
        PullToRefreshBase.OnRefreshListener2<ListView> {

    private PullToRefreshListView pullListView;
    private ListView listView;
    private ClassifyNotificationAdapter adapter;
    private ImageView closeImage;
    private TextView titleText;

    private NotificationData notificationData;
    /**
     * Selects both the title and the request type; a value outside 0–2 leaves the title unset and
     * sends an empty type string.
     */
    private int loadType = 0;// 0 @ 1 评论 2 小助手

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.classify_notification_view);
        // Falls back to 0, the mentions category, when the caller sets no extra.
        loadType = getIntent().getIntExtra("loadType", 0);
        init();
    }

    private void init() {
        initViews();
        initAdapter();
    }

    private void initViews() {
        closeImage = (ImageView) findViewById(R.id.close_iv);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText = (TextView) findViewById(R.id.title_tv);
        pullListView = (PullToRefreshListView) findViewById(R.id.listview);
        // Pull-up stays off until updateLoadState sees a cursor other than null or "0".
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullListView.setOnRefreshListener(this);
        listView = pullListView.getRefreshableView();
        listView.setSelector(R.color.transparent);

        switch (loadType) {
            case 0 :
                titleText.setText("@我的");
                break;
            case 1 :
                titleText.setText("评论");
                break;
            case 2 :
                titleText.setText("小助手");
                break;

        }
    }
    private void initAdapter() {
        adapter = new ClassifyNotificationAdapter(this);
        listView.setAdapter(adapter);
        // Runs after setAdapter so the list is attached before the refresh state is shown.
        pullListView.setRefreshing();
    }

    /**
     *    请求第一页数据
     */
    private void requestFirstPage() {
        // "0" asks for the start of the list, which is the same value updateLoadState reads as
        // having no further page.
        String cursor = "0";
        int count = 20;
        String type = getTypeParam();
        IMPushSettingsManager.getInstance().requestEventsById(cursor, count, type, firstPageCallback);
    }

    /**
     *    请求下一页数据
     */
    private void requestNextPage() {
        // notificationData is set here, because pull-up is only enabled after updateLoadState
        // passed its null check on a loaded first page.
        String cursor = notificationData.getNextCursor();
        int count = 20;
        String type = getTypeParam();
        IMPushSettingsManager.getInstance().requestEventsById(cursor, count, type, nextPageCallback);
    }

    /**
     * Maps loadType to the server type name: 0 to "mentions", 1 to "comments", 2 to "topics".
     */
    private String getTypeParam(){
        String parma = "";
        switch (loadType) {
            case 0 :
                parma = "mentions";
                break;
            case 1 :
                parma = "comments";
                break;
            case 2 :
                parma = "topics";
                break;
        }
        return parma;
    }

    private IMPushSettingsManager.NotificationDataListener firstPageCallback = new IMPushSettingsManager.NotificationDataListener() {
        @Override
        public void onNotificationDataLoaded(NotificationData data) {
            // Skips the update when the list view was never set up.
            if(pullListView == null){
                return;
            }
            if(data != null){
                // Replaces all earlier pages, so a pull-down resets the list to page one.
                notificationData = data;
                updateLoadState();
            }
        }

        @Override
        public void onNotificationDataFailed(ErrorData errorData) {
            if(pullListView == null){
                return;
            }
            // Ends the refresh indicator and keeps whatever list was already shown.
            pullListView.onRefreshComplete();
            UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(errorData));
        }
    };

    private IMPushSettingsManager.NotificationDataListener nextPageCallback = new IMPushSettingsManager.NotificationDataListener() {
        @Override
        public void onNotificationDataLoaded(NotificationData data) {
            if(pullListView == null){
                return;
            }
            if(data != null){
                // Advances the cursor and appends the items; for example, 20 shown plus 20 loaded
                // gives 40 rows, and the next pull-up starts from the new cursor.
                notificationData.setNextCursor(data.getNextCursor());
                notificationData.addNotificationList(data.getNotificationList());
                updateLoadState();
            }
        }

        @Override
        public void onNotificationDataFailed(ErrorData errorData) {
            if(pullListView == null){
                return;
            }
            pullListView.onRefreshComplete();
            UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(errorData));
        }
    };

    /**
     * Only place a successful load finishes the refresh. A null cursor is treated as the
     * last page.
     */
    private void updateLoadState() {
        if (notificationData == null) {
            return;
        }
        // A null or "0" next cursor marks the last page, so only pull-down stays available. Any
        // other cursor also enables pull-up for more.
        if (notificationData.getNextCursor() == null || notificationData.getNextCursor().equals("0")) {
            // Both branches complete the refresh and update the adapter; they differ only in the
            // pull mode they leave set.
            pullListView.onRefreshComplete();
            refreshAdapter();
            pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            pullListView.onRefreshComplete();
            refreshAdapter();
            pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    /**
     * Gives the adapter the whole accumulated list, not just the latest page, then redraws.
     */
    private void refreshAdapter() {
        if (notificationData != null) {
            adapter.setNotifications(notificationData.getNotificationList());
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Always reloads from page one rather than continuing.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        requestFirstPage();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        requestNextPage();
    }

    /**
     * Empty BaseActivity hooks; this screen keeps nothing to free or rebuild.
     */
    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }
}
