/*
 * Lets the user search members by keyword, shows the results in a pull-to-refresh list, and
 * returns the users held in selectedUsers to the caller when the confirm view is tapped. onCreate
 * picks the topic from the intent, then initViews wires the back and confirm views, the list and
 * the search bar. Submitting a keyword runs searchUsers, whose firstPageCallback replaces userData
 * and userList. Pulling up past the end runs loadMoreUsers, whose nextPageCallback appends to that
 * same userData. updateLoadMode runs after each of these steps and turns pull-from-end on only
 * while searching and the returned cursor is not "0".
 */
package com.obbera.oneschool.module.News.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.activity.BaseActivity;
import com.obbera.oneschool.base.bean.XYTopic;
import com.obbera.oneschool.base.bean.XYUser;
import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.base.data.UserData;
import com.obbera.oneschool.base.define.ErrorCodeTable;
import com.obbera.oneschool.base.pulltorefresh.PullToRefreshBase;
import com.obbera.oneschool.base.pulltorefresh.PullToRefreshPinnedSectionListView;
import com.obbera.oneschool.base.utils.UIHelper;
import com.obbera.oneschool.base.view.PinnedSectionListView;
import com.obbera.oneschool.base.view.ProgressDialog;
import com.obbera.oneschool.base.view.SearchView;
import com.obbera.oneschool.base.view.SearchViewGroup;
import com.obbera.oneschool.module.User.manager.UserManager;
import com.obbera.oneschool.module.User.view.UserItemView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Function：通用成员集合页面
 */
public class SearchForActivity extends BaseActivity implements
        PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Wrapper that owns the pull gesture; listView is the ListView inside it, taken through
     * getRefreshableView.
     */
    private PullToRefreshPinnedSectionListView refreshListView;
    private ListView listView; // 成员集合
    /**
     * Set only for the first-page request and cleared in both firstPageCallback branches; while it
     * is true, doSearch drops new keywords.
     */
    private boolean requesting = false; // 请求标志

    private UserListAdapter adapter; // 成员集合适配器
    /**
     * Stays null until the first response arrives, and again after a null response; the adapter
     * then reports zero rows.
     */
    private List<XYUser> userList; // 成员列表

    /** 进度条 */
    private ProgressDialog progressDialog;

    /** 搜索视图View */
    private SearchViewGroup searchViewGroup;

    /** 搜索栏View */
    private SearchView searchView;

    /** 返回键 */
    private ImageView backView;

    /** 添加 */
    private TextView okView;

    /** 用户集合数据 */
    private UserData userData;

    /** 一个标记变量, 标记是否处于搜索状态 */
    private boolean searching = false;

    /** 搜索关键字 */
    private String keyword = "";

    /**
     * Passed unchanged to every row's UserItemView.
     */
    private XYTopic topic;

    /**
     * Sent back as the "users" extra only when it holds at least one user.
     */
    private List<XYUser> selectedUsers = new ArrayList<>();

    private boolean isPendingLoad = false;
    private boolean isPaused = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* ------ 初始化数据 ------ */
        XYTopic defaultTopic = new XYTopic();
        // Used only when the starting intent carries no "topic" extra.
        defaultTopic.setId(53057);

        // A caller must put an XYTopic under "topic", or this cast throws.
        XYTopic intentTopic = (XYTopic) getIntent().getSerializableExtra("topic");
        topic = intentTopic != null ? intentTopic : defaultTopic;

        /* ------ 初始化界面 ------ */
        setContentView(R.layout.search_activity);
        // Must run after setContentView, because initViews looks every view up by id.
        initData();
    }

    /**
     * Function：初始化数据
     */
    private void initData() {

        /* ------ 初始化各视图 ------ */
        initViews();

    }

    /**
     * Function：初始化各视图
     */
    private void initViews() {

        // 返回键
        backView = (ImageView) findViewById(R.id.at_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        });

        /*添加*/
        okView = (TextView) findViewById(R.id.ok_tv);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, no result is set, so the caller receives the Android
                // default RESULT_CANCELED.
                if (selectedUsers != null && selectedUsers.size() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("users", (Serializable) selectedUsers);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }

        });

        // 进度条
        progressDialog = new ProgressDialog(this);

        // 下拉刷新
        refreshListView = (PullToRefreshPinnedSectionListView) findViewById(R.id.member_listview);
        refreshListView.setOnRefreshListener(this);
        // Stays disabled until updateLoadMode finds a first page that has a further cursor.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED); // 初始时关闭上下拉刷新
        listView = refreshListView.getRefreshableView(); // 由于上拉刷新是封装的类，需要通过该方法获取ListView

        // 搜索试图View
        searchViewGroup = (SearchViewGroup) findViewById(R.id.search_view_group);
        searchView = (SearchView) searchViewGroup
                .findViewById(R.id.search_bar_view);
        searchView.setHintText("搜索成员"); // 设置显示提示
        // 搜索完以后，关闭输入框保持原状，不改变
        searchView.setNeedCancleChange(0);
        searchView.setTheSearchTextCenter(); // 居中搜索框中的内容
        // Replaces the search bar's own click handling, so a tap enters search mode instead of
        // closing it.
        searchView.interruptOriginalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.startSearch();
            }
        }); // 打断原始点击关闭事件
        searchView.setOnSearchListener(new SearchView.OnSearchListener() {
            @Override
            public void stopSearch() {
                searching = false;
                // 取消搜索，隐藏成员列表
                listView.setVisibility(View.GONE);
                updateLoadMode();
            }

            @Override
            public void startSearch() {
                searching = true;
                // The adapter is assigned here rather than at creation, so the list has no adapter
                // until search mode starts.
                listView.setAdapter(adapter);
                updateLoadMode();
            }

            @Override
            public void doSearch(String key) {
                // An empty keyword is ignored and leaves the current results in place.
                if (TextUtils.isEmpty(key)) {
                    return;
                }

                // A keyword submitted while the first page is loading is dropped and does not
                // replace the stored keyword.
                if (requesting) {
                    return;
                }
                // Kept so that pull-up paging asks for more results for this same keyword.
                keyword = key;
                // 使成员列表可见
                listView.setVisibility(View.VISIBLE);

                searchUsers(key);
            }
        });

        adapter = new UserListAdapter();

    }


    /**
     * 搜索用户
     *
     * @param keyword
     */
    private void searchUsers(String keyword) {
        requesting = true;

        // Always starts from cursor "0" with 10 users per page; the answer arrives in
        // firstPageCallback.
        UserManager.getInstance().searchUsers("0", 10,
                keyword, firstPageCallback);

    }


    /**
     * 搜索更多用户
     *
     * @param keyword
     */
    private void loadMoreUsers(String keyword) {

        // Continues from the cursor of the last response; userData is non-null here, because
        // updateLoadMode enables pull-up only after a response has arrived.
        UserManager.getInstance().searchUsers(
                userData.getNextCursor(), 10, keyword, nextPageCallback);

    }


    /**
     * Fuction:更新上下拉刷新模式
     */
    private void updateLoadMode() {
        if (refreshListView == null) {
            return;
        }
        // A first page whose next cursor is "0" leaves pull-up off; any other cursor turns
        // PULL_FROM_END on. Outside search mode the mode is left as it is.
        if (searching) {
            if (userData == null) {
                refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            } else if (userData.getNextCursor().equals("0")) {
                refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            } else {
                refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
        }
    }


    /**
     * Reads userList directly; getItem and getItemId return null and 0, so rows are reached only
     * by position.
     */
    private class UserListAdapter extends BaseAdapter implements
            PinnedSectionListView.PinnedSectionListAdapter {

        @Override
        public int getCount() {
            if (userList == null) {
                return 0;
            }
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new UserItemView is built only when no recycled row is offered.
            if (convertView == null) {
                convertView = new UserItemView(SearchForActivity.this,
                        true);

            }
            // The last row gets true as setUser's final argument and every other row gets false;
            // with 3 users, only position 2 gets true.
            if((position+1) == userList.size()){
                ((UserItemView) convertView).setUser(userList.get(position),
                        topic, false, 1,true);
            }else{
                ((UserItemView) convertView).setUser(userList.get(position),
                        topic, false, 1,false);
            }
            return convertView;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            // No row is ever pinned as a section header.
            return false;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }
    }

    /**
     * 获取搜索第一页数据
     */
    private UserManager.UserDataCallback firstPageCallback = new UserManager.UserDataCallback() {
        @Override
        public void onResponse(UserData _userData) {
            // Cleared first, so a new keyword is accepted again even when the response is null.
            requesting = false;
            // A new search replaces all earlier results instead of appending to them.
            userData = _userData;
            if (userData != null) {
                userList = userData.getUserList();
            } else {
                userList = null;
            }
            updateLoadMode();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            requesting = false;
            refreshListView.onRefreshComplete();
            // Shows the first entry of the error list, so errorData must carry at least one error.
            UIHelper.ToastBadMessage(ErrorCodeTable
                    .getTipsString(errorData.getErrors().get(0)));
        }
    };

    /**
     * 获取搜索下一页数据
     */
    private UserManager.UserDataCallback nextPageCallback = new UserManager.UserDataCallback() {
        @Override
        public void onResponse(UserData _userData) {

            // A null page leaves the data untouched but still ends the refresh spinner below.
            if (_userData != null) {
                // The cursor is updated before updateLoadMode runs, so a page that returns "0"
                // switches pull-up off straight away.
                userData.setNextCursor(_userData.getNextCursor());
                userData.addUserList(_userData.getUserList());
            }
            refreshListView.onRefreshComplete();
            updateLoadMode();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {

            refreshListView.onRefreshComplete();
            UIHelper.ToastBadMessage(ErrorCodeTable
                    .getTipsString(errorData.getErrors().get(0)));
        }
    };

    /**
     * Nothing to do here: the mode is only ever DISABLED or PULL_FROM_END, so a pull from the
     * start cannot begin.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        // A pull outside search mode sends no request.
        if (searching) {
            loadMoreUsers(keyword);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void clearMemory() {

    }



    @Override
    protected void reLoadAfterMemory() {

    }

}
