/*
 * Shows one of three paged user lists, chosen by the "type" extra, in a pull-to-refresh list. A
 * pull-down calls loadFirstPage with cursor "0", and a pull-up calls loadNextPage with the stored
 * next cursor. The matching callback stores the reply in userData, the adapter renders userList,
 * and updateRefreshMode enables pull-up only while the cursor is not "0". The broadcasts
 * "refresh_follow" and "blacklist" restart the refresh, and tapping a row opens that user's info
 * card. Intent extras are read before setupViews, since the title and requests depend on them.
 */
package com.obbera.oneschool.module.User.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.activity.BaseActivity;
import com.obbera.oneschool.base.bean.XYUser;
import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.base.data.UserData;
import com.obbera.oneschool.base.define.AppSettings;
import com.obbera.oneschool.base.infoCard.InfoCardManager;
import com.obbera.oneschool.base.interfaces.BaseResponseCallBack;
import com.obbera.oneschool.base.pulltorefresh.PullToRefreshBase;
import com.obbera.oneschool.base.pulltorefresh.PullToRefreshListView;
import com.obbera.oneschool.base.utils.StringUtil;
import com.obbera.oneschool.module.User.manager.UserManager;
import com.obbera.oneschool.module.User.view.UserItemView;

import java.util.ArrayList;
import java.util.List;

public class ListMyFollowActivity extends BaseActivity implements
        PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * Signed-in user id from the "uid" preference, 0 when unset; it is only compared with
     * targetUserId to pick the followee title.
     */
    private long currentUid;
    /**
     * User whose list is requested; it stays 0 without a "userId" extra, which with an unset uid
     * (also 0) gives the own-list title.
     */
    private long targetUserId;
    private ImageView backButton;
    // 关注发生变化的广播接收器
    private FollowChangeReceiver changeReceiver;
    // 页面标题，根据列表类型显示不同标题
    private TextView titleText;
    // 拉取刷新列表
    private PullToRefreshListView pullListView;
    private ListView listView;
    // 【关注】列表数据
    private List<XYUser> userList = new ArrayList<XYUser>();
    /**
     * Holds the paging cursor. It is set from the localUserData extra or from a response, and
     * loadNextPage and updateRefreshMode read it.
     */
    private UserData userData;
    // 列表数据适配器
    private FollowAdapter followAdapter;
    // 列表类型 1-关注 2-粉丝 3-黑名单
    private int listType = 1;
    private long topicId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTransparent(getResources().getColor(R.color.white));
        setContentView(R.layout.list_my_follow);
        // 注册更新列表的广播接收器
        registerChangeReceiver();
        //获取当前用户id
        currentUid = AppSettings.loadLongPreferenceByKey("uid", 0);
        //在进行设置显示数据之前，先获取需要显示的数据
        if (getIntent().hasExtra("userId")) {
            targetUserId = getIntent().getLongExtra("userId", -1);
        }
        if(getIntent().hasExtra("topicId")){
            topicId = getIntent().getLongExtra("topicId",-1);
        }
        if (getIntent().hasExtra("localUserData")) {
            userData = (UserData) getIntent().getSerializableExtra(
                    "localUserData");
        }

        // Read before setupViews, because bindViews picks the title and loadFirstPage picks the
        // request from it.
        listType = getIntent().getIntExtra("type", 1);
        setupViews();
    }

    /**
     * 注册更新列表的广播接收器
     *
     */
    private void registerChangeReceiver() {
        // 注册关注发生变化的广播接收器
        IntentFilter filter = new IntentFilter();
        // 添加订阅事件
        filter.addAction("refresh_follow");
        filter.addAction("blacklist");
        changeReceiver = new FollowChangeReceiver();
        registerReceiver(changeReceiver, filter);
    }

    /**
     * 设置各个控件的显示
     */
    private void setupViews() {
        bindViews();
        // bindViews must come first: setupAdapter uses listView, which bindViews takes from the
        // pull-to-refresh view.
        setupAdapter();
    }

    /**
     * 设置适配器
     */
    private void setupAdapter() {
        followAdapter = new FollowAdapter();
        listView.setAdapter(followAdapter);
        // 拉取服务器数据并刷新列表
        pullListView.setRefreshing();
    }

    /**
     * 设置控件
     */
    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleText = (TextView) findViewById(R.id.title);

        pullListView = (PullToRefreshListView) findViewById(R.id.my_follow_listview);
        // Pull-up stays off until a response has set userData and updateRefreshMode switches to
        // BOTH, so loadNextPage always has a cursor to read.
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullListView.setOnRefreshListener(this);
        listView = pullListView.getRefreshableView();

        switch (listType) {
            case 1:// 1-关注
                // Example: userId 42 with stored uid 42 shows the "my follow" title, and any other
                // id shows the other-user title. Types 2 and 3 have one title each, and an unknown
                // type leaves the layout's own title.
                if(targetUserId == currentUid){
                    titleText.setText(StringUtil.getResourceString(R.string.title_my_follow));
                }else{
                    titleText.setText(StringUtil.getResourceString(R.string.title_other_follow));
                }
                break;
            case 2: // 2-粉丝
                titleText.setText(StringUtil.getResourceString(R.string.title_other_fans));
                break;
            case 3: // 3-黑名单
                titleText.setText(StringUtil.getResourceString(R.string.title_my_block));
                break;
        }
    }

    /**
     * 加载第一页
     */
    private void loadFirstPage() {
        // Each type starts at cursor "0". Followees also pass a page size of 50, followers take
        // the id as a string, and the blacklist sends no user id. A type outside 1 to 3 sends no
        // request.
        switch (listType) {
            case 1:
                //获取关注列表
                UserManager.getInstance().fetchFollowees(targetUserId, "0",
                        50, refreshCallback);
                break;
            case 2:
                //获取粉丝列表
                UserManager.getInstance().fetchFollowers(targetUserId + "", "0",
                        refreshCallback);
                break;
            case 3:
                //获取拉黑列表
                UserManager.getInstance().fetchBlacklist("0", refreshCallback);
                break;
        }
    }

    /**
     * 加载下一页
     */
    private void loadNextPage() {
        // Same three requests as loadFirstPage, but with userData's next cursor and replies going
        // to loadMoreCallback.
        switch (listType) {
            case 1:
                //获取关注列表
                UserManager.getInstance().fetchFollowees(targetUserId,
                        userData.getNextCursor(), 50, loadMoreCallback);
                break;
            case 2:
                //获取粉丝列表
                UserManager.getInstance().fetchFollowers(targetUserId + "",
                        userData.getNextCursor(), loadMoreCallback);
                break;
            case 3:
                //获取拉黑列表
                UserManager.getInstance().fetchBlacklist(
                        userData.getNextCursor(), loadMoreCallback);
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(
            PullToRefreshBase<ListView> refreshView) {
        loadFirstPage();
    }

    @Override
    public void onPullUpToLoadMore(
            PullToRefreshBase<ListView> refreshView) {
        loadNextPage();
    }

    /**
     * 第一页数据获取成功回调函数
     */
    private BaseResponseCallBack<UserData> refreshCallback = new BaseResponseCallBack<UserData>(
            getCallbackPool()) {
        @Override
        public void onResponse(UserData data) {
            handleRefreshResponse(data);
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            // An error only ends the refresh indicator; the shown list and pull mode stay as they
            // were.
            pullListView.onRefreshComplete();
        }

        public void handleRefreshResponse(UserData data) {
            // Ended before the null check so the empty-reply path ends it too.
            pullListView.onRefreshComplete();
            if (data == null) {
                return;
            }
            // 刷新成功
            userData = data;
            // A refresh replaces the whole list with the first page. The adapter reads userList,
            // so it is reassigned before notifyDataSetChanged.
            userList = userData.getUserList();
            // 通知数据发生变化
            followAdapter.notifyDataSetChanged();
            // 更新刷新模式
            updateRefreshMode();
        }
    };

    /**
     * 加载下一页数据获取成功回调函数
     */
    private BaseResponseCallBack<UserData> loadMoreCallback = new BaseResponseCallBack<UserData>(
            getCallbackPool()) {
        @Override
        public void onResponse(UserData data) {
            handleMoreResponse(data);
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            pullListView.onRefreshComplete();
        }

        public void handleMoreResponse(UserData data) {
            pullListView.onRefreshComplete();
            if (data == null) {
                return;
            }

            // 保存数据
            userData.setNextCursor(data.getNextCursor());
            // The page's users are appended to the existing userData after its cursor is advanced.
            // The adapter still reads userList, the list handleRefreshResponse took from userData.
            userData.addUserList(data.getUserList());
            // 通知数据发生变化
            followAdapter.notifyDataSetChanged();
            // 更新刷新模式
            updateRefreshMode();
        }
    };

    /**
     * 更新刷新模式
     */
    private void updateRefreshMode() {
        // A next cursor of "0" marks the last page and leaves only pull-down; any other cursor,
        // e.g. "20", enables pulling both ways.
        boolean isLastPage = userData.getNextCursor().equals("0");
        if (isLastPage) {
            pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    /**
     * 【关注变化】广播接收器
     *
     */
    private class FollowChangeReceiver extends BroadcastReceiver {

        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            // 关注发生变化时，重新拉取数据
            String action = intent.getAction();
            // Both actions reload from page one rather than editing rows in place.
            if (action.equals("refresh_follow") || action.equals("blacklist")) {
                pullListView.setRefreshing();
            }
        }
    }

    /**
     * 关注列表数据适配器
     *
     */
    private class FollowAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Row count follows userList, which starts empty, so no rows appear until the first
            // response.
            return userList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row view is created only when none is recycled; setUser below rebinds every reused
            // view to this position's user.
            if (convertView == null) {
                convertView = new UserItemView(ListMyFollowActivity.this, true);
            }

            // The branches differ only in the third setUser argument, true for type 2 alone. The
            // last argument is true only for the final row, e.g. position 4 of 5.
            if (listType == 1) {
                if ((position + 1) == userList.size()) {
                    ((UserItemView) convertView).setUser(userList.get(position),
                            null, false, 1, true);
                } else {
                    ((UserItemView) convertView).setUser(userList.get(position),
                            null, false, 1, false);
                }
            } else if (listType == 2) {
                if ((position + 1) == userList.size()) {
                    ((UserItemView) convertView).setUser(userList.get(position),
                            null, true, 1, true);
                } else {
                    ((UserItemView) convertView).setUser(userList.get(position),
                            null, true, 1, false);
                }
            } else {
                if ((position + 1) == userList.size()) {
                    ((UserItemView) convertView).setUser(userList.get(position),
                            null, false, 1, true);
                } else {
                    ((UserItemView) convertView).setUser(userList.get(position),
                            null, false, 1, false);
                }
            }
            ((UserItemView) convertView)
                    .setSelectUserListener(selectUserListener);
            return convertView;
        }

    }

    /**
     * Tapping a row opens the info card for that row's user id.
     */
    private UserItemView.SelectUserListener selectUserListener = new UserItemView.SelectUserListener() {
        @Override
        public void onSelectUser(XYUser user) {
            // 弹出用户信息卡
            InfoCardManager.openUserCard(ListMyFollowActivity.this, user.getId());
        }
    };

    @Override
    protected void clearMemory() {
        // Called from clearMemory and onDestroy; resetting the field to null stops a second
        // unregister, which would throw IllegalArgumentException.
        if (changeReceiver != null) {
            unregisterReceiver(changeReceiver);
            changeReceiver = null;
        }
    }

    @Override
    protected void reLoadAfterMemory() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (changeReceiver != null) {
            unregisterReceiver(changeReceiver);
            changeReceiver = null;
        }
    }

}
