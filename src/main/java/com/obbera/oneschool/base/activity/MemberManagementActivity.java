/*
 * Shows the followees of the user whose id is stored under the "uid" preference as a list split
 * into pinned sections, with paged loading and a search mode; in the AT_FOCUS_USERS mode it also
 * lets people be picked and returned to the caller. On create it reads the intent's type and
 * topic, wires the views and requests the first followee page. The callbacks store each page and
 * rebuild or extend dataList before refreshing the adapter. Pulling up loads the next page with
 * the stored cursor, or the next search page in search mode, and a next cursor of "0" turns
 * pulling off. Starting or stopping search swaps the ListView between the sectioned adapter and a
 * flat search adapter, and both adapters read the shared selectUsers list to mark picked rows.
 */
package com.obbera.oneschool.base.activity;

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
import com.obbera.oneschool.base.bean.GetItemTypeable;
import com.obbera.oneschool.base.bean.XYTopic;
import com.obbera.oneschool.base.bean.XYUser;
import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.base.data.UserData;
import com.obbera.oneschool.base.define.AppSettings;
import com.obbera.oneschool.base.define.ErrorCodeTable;
import com.obbera.oneschool.base.interfaces.BaseResponseCallBack;
import com.obbera.oneschool.base.pulltorefresh.PullToRefreshBase;
import com.obbera.oneschool.base.pulltorefresh.PullToRefreshPinnedSectionListView;
import com.obbera.oneschool.base.utils.UIHelper;
import com.obbera.oneschool.base.view.AtFriendItemView;
import com.obbera.oneschool.base.view.PinnedSectionListView;
import com.obbera.oneschool.base.view.ProgressDialog;
import com.obbera.oneschool.base.view.SearchView;
import com.obbera.oneschool.base.view.SearchViewGroup;
import com.obbera.oneschool.base.view.SectionHeadView;
import com.obbera.oneschool.module.User.manager.UserManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 校圈成员管理界面
 */
public class MemberManagementActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Values the caller may pass in the "type" extra. SEARCH_TYPE is the default. AT_FOCUS_USERS
     * drops the current user from the loaded pages and turns on row selection.
     */
    public static final int SEARCH_TYPE = 100;
    public static final int AT_FOCUS_USERS = 101;

    /**
     * These are ListView view types, so they must stay below
     * MemberManagementAdapter.getViewTypeCount(). Types 0 and 2 are the section headers that the
     * adapter pins.
     */
    private static final int CORE_MEMBER_SECTION_TYPE = 0; //group人员分割 Item Type
    private static final int CORE_MEMBER_TYPE = 1;
    private static final int NORMAL_MEMBER_SECTION_TYPE = 2;
    private static final int NORMAL_MEMBER_TYPE = 3;

    private SearchView searchView;            // 搜索

    private ListView memberListView;           // listview
    private PullToRefreshPinnedSectionListView pullToRefreshPinnedSectionListView;
    private MemberManagementAdapter adapter;
    private SearchMemberAdapter searchMemberAdapter;
    private SearchViewGroup searchViewGroup;

    /**
     * Flat rows for the sectioned adapter: header objects and XYUser objects mixed together, each
     * of which reports its own item type.
     */
    private List<GetItemTypeable> dataList = new ArrayList<GetItemTypeable>();

    /**
     * isSearching blocks a second search request while one is still running. isSearchMode selects
     * which adapter, data and cursor the list works with.
     */
    private boolean isSearching = false;    // 是否正在搜索
    private boolean isSearchMode = false;   // 是否是搜索模式

    private ProgressDialog progressDialog;

    /**
     * Shared header rows that carry only a fixed item type. Their setItemType does nothing, so
     * setUsersItemType can never change them.
     */
    private GetItemTypeable coreMemberSection; // 核心成员分隔Item
    private GetItemTypeable normalMemberSection; //普通成员分隔Item

    private UserData coreMemberData;
    private List<XYUser> coreMemberList;
    private UserData followersData;
    private List<XYUser> followers;
    private UserData searchUserData;
    private List<XYUser> searchUsers;
    /**
     * Read in onCreate from the "type" extra. The adapters and removeUsersByType only act
     * differently when it equals AT_FOCUS_USERS.
     */
    private int currentType = SEARCH_TYPE;          //类型

    private XYTopic topic;
    /**
     * The users picked so far. It is filled by selectOrUnSelectUserListener, read by both adapters
     * to show selection, and returned in the "users" extra when the OK text is tapped.
     */
    private List<XYUser> selectUsers = new ArrayList<>();
    /**
     * Last non-empty keyword that started a search. It is kept so that loading more search pages
     * asks for the same term.
     */
    private String query = "";
    private long userId;
    /**
     * Completion flags for the refresh requests. They are reset in getNewData and set by the
     * callbacks, even on error.
     */
    private boolean isGetCoreMemberComplete = false;
    private boolean isGetNormalMemberComplete = false;

    private ImageView iv_finish;
    private TextView tv_ok;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // hasExtra is checked first so the default SEARCH_TYPE stays when no type was sent.
        if (getIntent().hasExtra("type")) {
            currentType = getIntent().getIntExtra("type", SEARCH_TYPE);
        }

        if (getIntent().hasExtra("topic")) {
            topic = (XYTopic) getIntent().getSerializableExtra("topic");
        }

        setContentView(R.layout.member_management_view);

        init();
    }

    /**
     * Order matters: the section headers and the adapters must exist before getNewData, whose
     * callback builds dataList and notifies the adapter.
     */
    private void init() {
        initSectionTypeModel();
        initViews();
        getNewData();
    }

    private void initSectionTypeModel() {
        coreMemberSection = new GetItemTypeable() {
            @Override
            public int getItemType() {
                return CORE_MEMBER_SECTION_TYPE;
            }

            @Override
            public void setItemType(int itemType) {

            }
        };

        normalMemberSection = new GetItemTypeable() {
            @Override
            public int getItemType() {
                return NORMAL_MEMBER_SECTION_TYPE;
            }

            @Override
            public void setItemType(int itemType) {

            }
        };

    }

    private void initViews() {
        // -1 means no stored id. getNewData then sends no request.
        userId = AppSettings.loadLongPreferenceByKey("uid", -1L);

        iv_finish = (ImageView) findViewById(R.id.at_back);
        iv_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_ok = (TextView) findViewById(R.id.ok_tv);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A result is set only when at least one user was picked. Otherwise the activity
                // finishes with the default result, RESULT_CANCELED. The list is cast to
                // Serializable so it can go into the Intent.
                if (selectUsers != null && selectUsers.size() > 0) {
                    Intent resultData = new Intent();
                    resultData.putExtra("users", (Serializable) selectUsers);
                    setResult(RESULT_OK, resultData);
                }
                finish();
            }
        });

        progressDialog = new ProgressDialog(this);

        pullToRefreshPinnedSectionListView = (PullToRefreshPinnedSectionListView)
                findViewById(R.id.member_listview);

        pullToRefreshPinnedSectionListView.setOnRefreshListener(this);
        // Only pulling at the list's end is enabled, for loading more. changeListviewMode later
        // turns it off when there is no data or no next page.
        pullToRefreshPinnedSectionListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        memberListView = pullToRefreshPinnedSectionListView.getRefreshableView();

        searchViewGroup = (SearchViewGroup) findViewById(R.id.search_view_group);

        searchView = (SearchView) searchViewGroup.findViewById(R.id.search_bar_view);
        searchView.setHintText("搜索校友");
        searchView.setNeedCancleChange(0);
        searchView.setTheSearchTextCenter();

        // Replaces the search bar's own click handling so that a tap goes straight into search.
        searchView.interruptOriginalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.startSearch();
            }
        });

        // Entering or leaving search swaps the adapter and then recalculates the pull mode from
        // the cursor that belongs to the new mode.
        searchView.setOnSearchListener(new SearchView.OnSearchListener() {
            @Override
            public void stopSearch() {
                isSearchMode = false;
                memberListView.setAdapter(adapter);
                changeListviewMode();
            }

            @Override
            public void startSearch() {
                isSearchMode = true;
                memberListView.setAdapter(searchMemberAdapter);
                changeListviewMode();
            }

            @Override
            public void doSearch(String keywords) {
                // An empty keyword does nothing, and the results and query from the previous
                // search are kept.
                if (TextUtils.isEmpty(keywords)) {
                    return;
                }

                // While a search is running, new keywords are dropped rather than queued.
                // isSearching is cleared by either search callback.
                if (isSearching)    // 正在搜索
                {
                    return;
                }

                query = keywords;
                searchUser(keywords);
            }
        });

        adapter = new MemberManagementAdapter();
        searchMemberAdapter = new SearchMemberAdapter();

        memberListView.setAdapter(adapter);
    }

    /**
     * 获取最新数据
     */
    private void getNewData() {

        // The dialog is shown before the uid check. With uid -1 the method returns after showing
        // it, and no callback runs.
        showOrDimissDialogInBase(progressDialog, true);
        isGetCoreMemberComplete = false;
        isGetNormalMemberComplete = false;

        if (userId == -1) {
            return;
        }

        // The first page always starts at cursor "0" with 50 users per page. The response goes to
        // followersRefreshUserListCallback.
        UserManager.getInstance().fetchFollowees(
                userId, "0", 50, followersRefreshUserListCallback);
    }

    /**
     * Continues from the cursor of the last page received. If no page has arrived yet it starts
     * again from "0". New rows are appended by followersLoadMoreUserListCallback.
     */
    private void loadMoreData() {
        // 从上一页返回的游标继续加载
        UserManager.getInstance().fetchFollowees(
                userId, followersData != null ? followersData.getNextCursor() : "0", 50,
                followersLoadMoreUserListCallback);
    }

    /**
     * 搜索用户
     *
     * @param query
     */
    private void searchUser(String query) {
        // The flag is set before the request so doSearch drops repeats until a search callback
        // clears it. Search pages hold 10 users and start at cursor "0".
        isSearching = true;
        UserManager.getInstance().searchUsers(
                "0", 10, query, searchUserListCallback);
    }

    /**
     * 加载更多搜索用户
     *
     * @param query
     */
    private void loadMoreSearchData(String query) {
        // Reads the cursor from searchUserData, which is set by the first search response. It is
        // only reached from a pull, and changeListviewMode allows a pull in search mode only when
        // searchUserData is non-null.
        UserManager.getInstance().searchUsers(
                searchUserData.getNextCursor(), 10, query, loadSearchUserListCallback);
    }

    /**
     * 检测刷新动作是否完成
     */
    private void checkIsAllRefreshOperationComplete() {
        // Only the followee request is waited for. The core-member flag is not checked here.
        if (!isGetNormalMemberComplete) {
            return;
        }

        showOrDimissDialogInBase(progressDialog, false);
        setUpDatalist();
        adapter.notifyDataSetChanged();
        changeListviewMode();
    }

    /**
     * 设置datalist数据
     */
    private void setUpDatalist() {
        // The list is rebuilt from scratch. For example, 2 core members and 3 followers give 7
        // rows: a header of type 0 at 0, type 1 at 1-2, a header of type 2 at 3 and type 3 at 4-6.
        // Empty lists add no header.
        dataList.clear();

        // Each user is tagged with its row type before being added, because the adapter's
        // getItemViewType reads the type from the element itself.
        if (coreMemberList != null && coreMemberList.size() > 0) {
            dataList.add(coreMemberSection);
            setUsersItemType(coreMemberList, CORE_MEMBER_TYPE);
            dataList.addAll(coreMemberList);
        }

        if (followers != null && followers.size() > 0) {
            dataList.add(normalMemberSection);
            setUsersItemType(followers, NORMAL_MEMBER_TYPE);
            dataList.addAll(followers);
        }
    }

    /**
     * 改变listview 的模式
     */
    private void changeListviewMode() {

        // Pull is off when there is no data or the next cursor is "0", which marks the last page.
        // For example, a followee page with next cursor "0" leaves the list unpullable until a new
        // page with another cursor arrives.
        if (pullToRefreshPinnedSectionListView == null) {
            return;
        }

        if (isSearchMode) {
            // In search mode only searchUserData's cursor counts, so a pull never loads followees
            // while results are shown.
            if (searchUserData == null) {
                pullToRefreshPinnedSectionListView.setMode(
                        PullToRefreshBase.Mode.DISABLED);
            } else if (searchUserData != null) {
                // 是最后一页了
                if (searchUserData.getNextCursor().equals("0")) {
                    pullToRefreshPinnedSectionListView.setMode(
                            PullToRefreshBase.Mode.DISABLED);
                } else {
                    pullToRefreshPinnedSectionListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                }
            }

        } else {
            if (followersData == null) {
                pullToRefreshPinnedSectionListView.setMode(
                        PullToRefreshBase.Mode.DISABLED);
            } else if (followersData != null) {
                // 是最后一页了
                if (followersData.getNextCursor().equals("0")) {
                    pullToRefreshPinnedSectionListView.setMode(
                            PullToRefreshBase.Mode.DISABLED);
                } else {
                    pullToRefreshPinnedSectionListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                }
            }
        }
    }

    /**
     * 根据活动类型删除一些成员
     *
     * @param users
     */
    private void removeUsersByType(List<XYUser> users) {
        // The list is filtered in place, and callers then store or append that same list.
        if (users == null || users.size() == 0) {
            return;
        }

        if (currentType == AT_FOCUS_USERS) {
            long uid = AppSettings.loadLongPreferenceByKey(
                    "uid", -1L);

            // Removing through the iterator lets the loop drop entries from the list it is walking
            // without a ConcurrentModificationException. Every entry whose id equals the stored
            // uid is removed.
            for (Iterator<XYUser> k = users.iterator(); k.hasNext(); ) {
                XYUser user = k.next();
                if (user.getId() == uid) {
                    k.remove();
                }
            }
        }

    }

    /**
     * 成员列表对应的adapter
     */
    private class MemberManagementAdapter extends BaseAdapter implements
            PinnedSectionListView.PinnedSectionListAdapter {

        /**
         * The adapter reads dataList directly, so dataList must be changed before
         * notifyDataSetChanged is called.
         */
        @Override
        public int getCount() {
            if (dataList == null) {
                return 0;
            }

            return dataList.size();
        }

        @Override
        public int getItemViewType(int position) {
            GetItemTypeable getItemTypeable = dataList.get(position);
            return getItemTypeable.getItemType();
        }

        /**
         * 5 covers the largest type value, 3, plus one. ListView requires every type returned by
         * getItemViewType to lie below this count.
         */
        @Override
        public int getViewTypeCount() {
            return 5;
        }

        /**
         * Types 0 and 2 are the core and normal section headers. Pinning them keeps the current
         * section's title stuck to the top while scrolling.
         */
        @Override
        public boolean isItemViewTypePinned(int viewType) {
            if (viewType == 0 || viewType == 2) {
                return true;
            }
            return false;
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
            int viewType = getItemViewType(position);

            // ListView only hands back a recycled view of the same view type, so the casts below
            // match the view built for that type.
            if (convertView == null) {
                convertView = createViewByItemType(viewType);
            }

            switch (viewType) {
                case CORE_MEMBER_TYPE:
                    setUserAndTopicForConvertView(convertView, position);
                    break;

                case CORE_MEMBER_SECTION_TYPE:
                    ((SectionHeadView) convertView).setHeadIndex("小助手");
                    break;
                case NORMAL_MEMBER_SECTION_TYPE:
                    ((SectionHeadView) convertView).setHeadIndex("已关注校友");
                    break;

                case NORMAL_MEMBER_TYPE:
                    setUserAndTopicForConvertView(convertView, position);
                    break;

            }

            return convertView;
        }

        /**
         * set conver view's user and topic by curretype
         *
         * @param convertView
         * @param position
         */
        private void setUserAndTopicForConvertView(View convertView, int position) {
            // The last row passes true as setUser's third argument and every other row passes
            // false.
            if (position == dataList.size() - 1) {
                ((AtFriendItemView) convertView).setUser(
                        (XYUser) dataList.get(position), topic, true);
            } else {
                ((AtFriendItemView) convertView).setUser(
                        (XYUser) dataList.get(position), topic, false);
            }

            // The listener and selection state are set on every bind, because a recycled view may
            // still show the state of the user it held before.
            switch (currentType) {
                case AT_FOCUS_USERS:
                    boolean isUserSelected = isUserSelected(
                            (XYUser) dataList.get(position));
                    AtFriendItemView atFriendItemView = (AtFriendItemView) convertView;
                    atFriendItemView.setSelectOrUnSelectUserListener(selectOrUnSelectUserListener);
                    atFriendItemView.setCircleImageSelected(isUserSelected);
                    break;
            }
        }

        /**
         * Core and normal members use the same row view, and both header types use
         * SectionHeadView. A type outside 0-3 returns null.
         */
        private View createViewByItemType(int viewType) {
            View convertView = null;

            switch (viewType) {
                case CORE_MEMBER_TYPE:
                    convertView = new AtFriendItemView(MemberManagementActivity.this, true);
                    break;
                case CORE_MEMBER_SECTION_TYPE:
                    convertView = new SectionHeadView(MemberManagementActivity.this);
                    break;
                case NORMAL_MEMBER_SECTION_TYPE:
                    convertView = new SectionHeadView(MemberManagementActivity.this);
                    break;

                case NORMAL_MEMBER_TYPE:
                    convertView = new AtFriendItemView(MemberManagementActivity.this, true);
                    break;
            }

            return convertView;
        }
    }

    /**
     * 搜索人员时对应adapter
     */
    private class SearchMemberAdapter extends BaseAdapter implements
            PinnedSectionListView.PinnedSectionListAdapter {


        @Override
        public int getCount() {
            if (searchUsers == null) {
                return 0;
            }

            return searchUsers.size();
        }

        /**
         * No getItemViewType override exists, so every row reports BaseAdapter's default type 0
         * and is built as an AtFriendItemView.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return false;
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
            if (convertView == null) {
                convertView = new AtFriendItemView(MemberManagementActivity.this, true);
            }

            // Same last-row flag and AT_FOCUS_USERS selection binding as the sectioned adapter,
            // applied to the flat search results.
            if (position == searchUsers.size() - 1) {
                ((AtFriendItemView) convertView).setUser(searchUsers.get(position), topic, true);
            } else {
                ((AtFriendItemView) convertView).setUser(searchUsers.get(position), topic, false);
            }

            switch (currentType) {
                case AT_FOCUS_USERS:
                    boolean isUserSelected = isUserSelected(searchUsers.get(position));
                    AtFriendItemView atFriendItemView = (AtFriendItemView) convertView;
                    atFriendItemView.setSelectOrUnSelectUserListener(selectOrUnSelectUserListener);
                    atFriendItemView.setCircleImageSelected(isUserSelected);
                    break;
            }

            return convertView;
        }
    }

    /**
     * 设置users的ItemType
     *
     * @param users
     * @param type
     */
    private void setUsersItemType(List<XYUser> users, int type) {
        // Changes the type stored on each user object, which is the value getItemViewType later
        // returns for that row.
        for (int i = 0; i < users.size(); i++) {
            XYUser user = users.get(i);
            user.setItemType(type);
        }
    }

    /**
     * 检测user是否被选中
     *
     * @param user
     * @return
     */
    private boolean isUserSelected(XYUser user) {
        // Users are matched by id, so the same person counts as selected even when the search
        // result and the followee list hold different XYUser objects.
        boolean isSelected = false;

        for (int i = 0; i < selectUsers.size(); i++) {
            if (selectUsers.get(i).getId() == user.getId()) {
                isSelected = true;
                break;
            }
        }

        return isSelected;
    }

    // ------------- 网络请求回调 start-----------

    private BaseResponseCallBack<UserData> followersRefreshUserListCallback
            = new BaseResponseCallBack<UserData>(getCallbackPool()) {
        @Override
        public void onResponse(UserData userData) {
            // The flag is set before the null check, so checkIsAllRefreshOperationComplete
            // rebuilds the list even for a null response, which then shows no rows.
            isGetNormalMemberComplete = true;

            followersData = userData;

            // The current user is filtered out before the list is stored, so both followers and
            // the list inside followersData leave that user out.
            if (userData != null) {
                removeUsersByType(userData.getUserList());
                followers = userData.getUserList();
            } else {
                followers = null;
            }
            checkIsAllRefreshOperationComplete();
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            // On error the dialog is dismissed and the error shown; the list is not rebuilt and
            // the pull mode is updated.
            isGetNormalMemberComplete = true;
            followersData = null;
            followers = null;
            showOrDimissDialogInBase(progressDialog, false);
            changeListviewMode();
            UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(errorData.getErrors().get(0)));
        }
    };

    private BaseResponseCallBack<UserData> followersLoadMoreUserListCallback
            = new BaseResponseCallBack<UserData>(getCallbackPool()) {
        @Override
        public void onResponse(UserData userData) {
            // Appended pages skip setUpDatalist, so the type tag is set here and the rows go
            // straight to the end of dataList. The cursor in followersData is advanced for the
            // next pull and for changeListviewMode. A null response appends nothing and keeps the
            // old cursor.
            if (userData != null) {
                removeUsersByType(userData.getUserList());
                setUsersItemType(userData.getUserList(), NORMAL_MEMBER_TYPE);
                // This needs followersData to be non-null, which holds when the pull was allowed,
                // since changeListviewMode disables pulling while it is null.
                followersData.setNextCursor(userData.getNextCursor());
                followersData.addUserList(userData.getUserList());
                dataList.addAll(userData.getUserList());
            }

            pullToRefreshPinnedSectionListView.onRefreshComplete();
            changeListviewMode();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            pullToRefreshPinnedSectionListView.onRefreshComplete();
            UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(errorData.getErrors().get(0)));
        }
    };


    private UserManager.UserDataCallback coreMemberRefreshUserListCallback
            = new UserManager.UserDataCallback() {
        @Override
        public void onResponse(UserData userData) {
            // Stores the core-member page that setUpDatalist puts under the first header when it
            // is not empty.
            isGetCoreMemberComplete = true;

            coreMemberData = userData;
            if (userData != null) {
                removeUsersByType(userData.getUserList());
                coreMemberList = userData.getUserList();
            } else {
                coreMemberList = null;
            }
            checkIsAllRefreshOperationComplete();
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            isGetCoreMemberComplete = true;
        }
    };

    private UserManager.UserDataCallback searchUserListCallback
            = new UserManager.UserDataCallback() {
        @Override
        public void onResponse(UserData userData) {
            // The flag is cleared first, so doSearch accepts a new keyword whether or not this
            // page holds any users.
            isSearching = false;
            // After a first search page the pull mode is recalculated from the new cursor.
            searchUserData = userData;
            if (userData != null) {
                searchUsers = userData.getUserList();
            } else {
                searchUsers = null;
            }
            changeListviewMode();
            searchMemberAdapter.notifyDataSetChanged();
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            isSearching = false;
            pullToRefreshPinnedSectionListView.onRefreshComplete();
            UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(errorData.getErrors().get(0)));
        }
    };

    private UserManager.UserDataCallback loadSearchUserListCallback
            = new UserManager.UserDataCallback() {
        @Override
        public void onResponse(UserData userData) {
            // The new page is merged into searchUserData and its cursor is moved on. The adapter
            // then reads searchUsers again after the refresh.
            if (userData != null) {
                searchUserData.setNextCursor(userData.getNextCursor());
                searchUserData.addUserList(userData.getUserList());
            }

            pullToRefreshPinnedSectionListView.onRefreshComplete();
            changeListviewMode();
            searchMemberAdapter.notifyDataSetChanged();
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            pullToRefreshPinnedSectionListView.onRefreshComplete();
            UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(errorData.getErrors().get(0)));
        }
    };

    private AtFriendItemView.SelectOrUnSelectUserListener selectOrUnSelectUserListener
            = new AtFriendItemView.SelectOrUnSelectUserListener() {
        @Override
        public void onSelect(boolean select, XYUser selectUser) {
            // Any matching entry is removed first, so selecting again does not add a duplicate and
            // deselecting just drops it.
            selectUsers.remove(selectUser);
            if (select) {
                selectUsers.add(selectUser);
            }

            switch (currentType) {
                case AT_FOCUS_USERS:
                    // In AT_FOCUS_USERS mode the OK text shows the count, for example 完成(3) with
                    // three users picked, and it is cleared when none are left.
                    if (selectUsers.size() > 0) {
                        tv_ok.setText("完成(" + String.valueOf(selectUsers.size()) + ")");
                    } else {
                        tv_ok.setText("");
                    }
                    break;
            }
        }
    };

    // ------------- 网络请求回调 end-----------

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
    }

    /**
     * Only a pull at the end reaches here, because the pull mode is never set to allow pulling
     * down. The branch follows the adapter currently shown.
     */
    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> pullToRefreshBase) {
        if (isSearchMode) {
            loadMoreSearchData(query);
        } else {
            loadMoreData();
        }
    }


    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }
}
