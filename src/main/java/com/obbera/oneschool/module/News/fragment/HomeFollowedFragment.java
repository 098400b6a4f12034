/*
 * Shows a followed timeline in a pull-to-refresh list, or a login tip when
 * ToolUtil.isAlreadyLogin() is false. onCreateView reuses one inflated root and rebinds views. It
 * then either requests the first page of 20 or wires the login button to open
 * RegisterAndLoginActivity. A first-page response replaces newsData and creates a fresh
 * FollowedAdapter. Load-more asks for 10 items from newsData's next cursor and appends them into
 * that same NewsData, so the adapter reads one growing list. updatePullMode turns pull-up off once
 * the cursor is "0".
 */
package com.obbera.oneschool.module.News.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.base.data.NewsData;
import com.obbera.oneschool.base.fragment.BaseFragment;
import com.obbera.oneschool.base.interfaces.BaseResponseCallBack;
import com.obbera.oneschool.base.pulltorefresh.PullToRefreshBase;
import com.obbera.oneschool.base.pulltorefresh.PullToRefreshListView;
import com.obbera.oneschool.base.tool.ToolUtil;
import com.obbera.oneschool.base.view.ClearMemoryObject;
import com.obbera.oneschool.module.News.holder.ViewHolderPost;
import com.obbera.oneschool.module.News.manager.NewsManager;
import com.obbera.oneschool.module.User.login.RegisterAndLoginActivity;

public class HomeFollowedFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Inflated once and reused across onCreateView calls. It is detached from any old parent
     * before being returned again.
     */
    private View rootView;
    private Context context;

    private ListView refreshableList;
    private PullToRefreshListView listView;

    private RelativeLayout loginTipLayout;
    private TextView loginButton;

    /**
     * Holds every page loaded since the last first-page load. While it is null, loadMoreFollowed
     * only ends the spinner.
     */
    private NewsData newsData;
    private FollowedAdapter adapter;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        if (rootView == null) {
            // Inflated without a parent, so layout params on the layout's root tag are not
            // applied.
            rootView = LayoutInflater.from(context).inflate(R.layout.xiaoyou_multifunctionl_layout, null);
        }
        // A view can have only one parent. Returning a reused rootView still attached to the old
        // container would fail when the fragment adds it again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        // Views are looked up on every onCreateView, which also resets the refresh listener and
        // sets the mode back to BOTH.
        initViews();

        loadOrShowLogin();

        return rootView;
    }

    private void initViews() {
        bindViews();
    }

    private void bindViews() {
        listView = (PullToRefreshListView) rootView.findViewById(R.id.ciyo_pull_to_refreshview);
        listView.setOnRefreshListener(this);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshableList = listView.getRefreshableView();
        loginTipLayout = (RelativeLayout) rootView.findViewById(R.id.layout_tip_login);
        loginButton = (TextView) rootView.findViewById(R.id.follow_login);
    }

    private void loadOrShowLogin() {
        if (ToolUtil.isAlreadyLogin()) {
            loadFollowedNews();
        } else {
            loginTipLayout.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.VISIBLE);
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, RegisterAndLoginActivity.class);
                    context.startActivity(intent);
                }
            });

        }
    }

    private void loadFollowedNews() {
        NewsManager
                .getInstance()
                .getFollowingTimeline("0", 20, "user", new BaseResponseCallBack<NewsData>(getCallbackPool()) {
                    @Override
                    public void onResponse(NewsData response) {
                        handleResponse(response);
                    }

                    public void handleResponse(NewsData data){
                        if (data == null) {
                            return;
                        }

                        newsData = data;
                        // A new adapter is created per first-page response and bound before the
                        // spinner ends, so the list shows only the fresh data.
                        adapter = new FollowedAdapter();
                        refreshableList.setAdapter(adapter);
                        listView.onRefreshComplete();
                        adapter.notifyDataSetInvalidated();
                        updatePullMode();
                    }

                    @Override
                    public void onErrorResponse(ErrorData error) {
                        super.onErrorResponse(error);
                        listView.onRefreshComplete();
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void clearMemory(boolean selfDefined) {
        releaseViews();
    }

    private void releaseViews() {
        detachRootView();
        clearContext();
    }

    /**
     * Clears child focus held under rootView and drops the list reference. bindViews must run
     * again before listView is used.
     */
    private void detachRootView() {
        ViewParent viewParent = (ViewParent) rootView.getRootView();
        viewParent.clearChildFocus(rootView);
        if (listView != null) {
            listView = null;
        }
    }

    private void clearContext() {
        // After clearMemory, context stays null until the next onCreateView. The login click
        // handler and newly created rows use it in between.
        context = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void reloadMemoryOnResume() {
    }

    @Override
    public void releaseMemoryOnPause() {
        // Only attached rows are visited. Each one implementing ClearMemoryObject clears itself
        // with selfDefined set to true.
        if (refreshableList != null && refreshableList.getChildCount() > 0) {
            for (int i = 0; i < refreshableList.getChildCount(); i++) {
                View item = refreshableList.getChildAt(i);
                if (item instanceof ClearMemoryObject) {
                    ((ClearMemoryObject) item).clearMemory(true);
                }
            }
        }
    }



    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down reloads from the first page, discarding all appended pages along with the old
        // adapter.
        loadFollowedNews();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        loadMoreFollowed();
    }


    public void loadMoreFollowed() {
        if (newsData == null) {
            listView.onRefreshComplete();
            return;
        }
        NewsManager
                .getInstance()
                .getFollowingTimeline(newsData.getNextCursor(), 10, "user", new BaseResponseCallBack<NewsData>() {
                    @Override
                    public void onResponse(NewsData response) {
                        handleMoreResponse(response);
                    }

                    public void handleMoreResponse(NewsData data){
                        if (data == null) {
                            return;
                        }

                        // The new cursor is stored before appending, so the next load-more
                        // continues after this page. The existing adapter sees the larger list
                        // through newsData.
                        newsData.setNextCursor(data.getNextCursor());

                        newsData.addNewsList(data.getNewsList());

                        listView.onRefreshComplete();
                        adapter.notifyDataSetInvalidated();
                        updatePullMode();
                    }

                    @Override
                    public void onErrorResponse(ErrorData error) {
                        super.onErrorResponse(error);
                        listView.onRefreshComplete();
                    }
                });
    }


    /**
     * Reads newsData directly, so it is only created after newsData is set. getItem and getItemId
     * return null and 0, so position alone identifies a row.
     */
    private class FollowedAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return newsData.getNewsList() != null ? newsData.getNewsList().size() : 0;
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
            // New rows take their view from a fresh ViewHolderPost. Every row, new or recycled, is
            // then bound through the holder read from the view's tag.
            if (convertView == null) {
                ViewHolderPost holder = new ViewHolderPost(context);
                convertView = holder.itemView;
            }

            ViewHolderPost holder = (ViewHolderPost) convertView.getTag();
            holder.bindPost(newsData.getNewsList().get(position));

            return convertView;
        }
    }

    /**
     * Shows or hides the login tip and button. When signed in, setRefreshing puts the list into
     * its refreshing state.
     */
    public void updateLoginState() {
        if (!ToolUtil.isAlreadyLogin()) {
            loginTipLayout.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.VISIBLE);
        } else {
            loginTipLayout.setVisibility(View.GONE);
            loginButton.setVisibility(View.GONE);
            listView.setRefreshing();
        }
    }

    /**
     * A cursor of "0" allows only pull-down, and any other cursor allows both directions. A null
     * newsData also gives PULL_FROM_START.
     */
    private void updatePullMode() {
        if (newsData == null) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            if (newsData.getNextCursor().equals("0")) {
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        }
    }
}
