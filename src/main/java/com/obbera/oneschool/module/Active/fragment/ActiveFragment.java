/*
 * Shows a pull-to-refresh list of posts fetched from ExploreManager with the "act" category, paged
 * by a string cursor. A pull-down, and the first load after the activity is created, requests the
 * page that starts at the largest long value and replaces newsData and the adapter. A pull-up asks
 * for the page after newsData's cursor and appends it to the same NewsData. After each successful
 * page, updateRefreshMode turns pull-up off once the cursor is "0". The content view is inflated
 * once and reused, and clearMemory and releaseMemoryOnPause drop references or let visible item
 * views free their own memory.
 */
package com.obbera.oneschool.module.Active.fragment;

import android.content.Context;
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
import com.obbera.oneschool.base.explore.ExploreManager;
import com.obbera.oneschool.base.fragment.BaseActionBarFragment;
import com.obbera.oneschool.base.interfaces.BaseResponseCallBack;
import com.obbera.oneschool.base.pulltorefresh.PullToRefreshBase;
import com.obbera.oneschool.base.pulltorefresh.PullToRefreshListView;
import com.obbera.oneschool.base.view.ClearMemoryObject;
import com.obbera.oneschool.module.News.holder.ViewHolderPost;

public class ActiveFragment extends BaseActionBarFragment implements PullToRefreshBase.OnRefreshListener2<ListView>{

    /**
     * Set from getActivity() in getContentView, used by the adapter to build item views, and
     * nulled in clearContext.
     */
    private Context context;
    private View contentView;
    private TextView titleView;
    private PullToRefreshListView pullToRefreshList;
    private ListView listView;
    private NewsAdapter adapter;
    /**
     * Holds every loaded post plus the cursor for the next page; it is null until the first page
     * succeeds, which loadNextPage and updateRefreshMode check.
     */
    private NewsData newsData;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs the first fetch here; its callbacks use listView and pullToRefreshList, which
        // initViews sets.
        loadInitialData();
    }

    @Override
    protected View getContentView() {
        context = getActivity();
        // Inflated only once, so the same view and its list survive repeated calls.
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.active_layout, null);
        }
        ViewGroup parent = (ViewGroup) contentView.getParent();
        // An Android view can have only one parent, so the reused view is detached from any
        // earlier container before it is returned again.
        if (parent != null) {
            parent.removeView(contentView);
        }
        int actionBarHeight = getActionBarHeight();
        // Top padding equal to the action bar height keeps the list from starting under the bar.
        contentView.setPadding(0, actionBarHeight, 0, 0);
        setupViews();
        return contentView;
    }

    private void setupViews() {
        initViews();
    }

    private void initViews() {
        //初始化自定义TitleView
        View customTitleView = LayoutInflater.from(getContext()).inflate(R.layout.view_title_menu, null);
        titleView = (TextView) customTitleView.findViewById(R.id.tv_title);
        titleView.setText("活动");
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        customTitleView.setLayoutParams(lp);
        setActionBarTitleView(customTitleView);

        pullToRefreshList = (PullToRefreshListView) contentView.findViewById(R.id.pull_to_refreshview);
        pullToRefreshList.setOnRefreshListener(this);
        // Both pulls stay enabled until a loaded page lets updateRefreshMode decide whether more
        // pages exist.
        pullToRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
        listView = pullToRefreshList.getRefreshableView();
    }

    private void loadInitialData() {
        loadFirstPage();
    }

    public void loadFirstPage() {
        // The cursor 9223372036854775807 is Long.MAX_VALUE written as text and marks the first
        // page; each request asks for 10 posts. Pull-down refresh makes the same call.
        ExploreManager.getInstance().getJingxuanPosts("act", "9223372036854775807", 10, null, new BaseResponseCallBack(getCallbackPool()){
            @Override
            public void onResponse(Object response) {
                handleFirstPage((NewsData) response);
            }

            @Override
            public void onErrorResponse(ErrorData error) {
                super.onErrorResponse(error);
                // Ends the pull animation on failure so the list does not stay in the refreshing
                // state.
                pullToRefreshList.onRefreshComplete();
            }

            private void handleFirstPage(NewsData newsData){
                if (newsData == null){
                    return;
                }
                // A refresh replaces all loaded posts rather than merging them, and a new adapter
                // is set so the list restarts from the new data.
                ActiveFragment.this.newsData = newsData;
                adapter = new NewsAdapter();
                listView.setAdapter(adapter);
                pullToRefreshList.onRefreshComplete();
                adapter.notifyDataSetChanged();
                updateRefreshMode();
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void clearMemory(boolean recreate) {
        releaseViews();
    }

    /**
     * 释放所有View
     */
    private void releaseViews() {
        clearViewReferences();
        clearContext();
    }

    private void clearViewReferences(){
        View rootView = contentView.getRootView();
        ViewParent contentParent = (ViewParent) rootView;
        contentParent.clearChildFocus(contentView);
        if (pullToRefreshList != null) {
            pullToRefreshList = null;
        }
    }

    private void clearContext(){
        context = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void releaseMemoryOnPause(){
        // getChildCount counts only the item views currently laid out, so recycled off-screen
        // views are not asked to release memory; each visible child that implements
        // ClearMemoryObject gets clearMemory(true).
        if (listView != null && listView.getChildCount() > 0) {
            for (int i = 0; i < listView.getChildCount(); i++) {
                View child = listView.getChildAt(i);
                if (child instanceof ClearMemoryObject) {
                    ((ClearMemoryObject) child).clearMemory(true);
                }
            }
        }
    }

    @Override
    public void reloadMemoryOnResume(){

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadFirstPage();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        loadNextPage();
    }

    public void loadNextPage() {
        // Depends on newsData having been set by a successful first page; before that the pull-up
        // is simply ended.
        if (newsData == null) {
            pullToRefreshList.onRefreshComplete();
            return;
        }
        // Continues from the cursor of the last loaded page, again asking for 10 posts.
        ExploreManager.getInstance().getJingxuanPosts("act", newsData.getNextCursor(), 10, null, new BaseResponseCallBack(getCallbackPool()){
            @Override
            public void onResponse(Object response) {
                handleNextPage((NewsData) response);
            }

            @Override
            public void onErrorResponse(ErrorData error) {
                super.onErrorResponse(error);
                pullToRefreshList.onRefreshComplete();
            }

            private void handleNextPage(NewsData newsData){
                if (newsData == null){
                    return;
                }
                // Merges into the existing NewsData instead of replacing it: the cursor advances
                // and the new posts are appended, so the current adapter only needs
                // notifyDataSetChanged.
                ActiveFragment.this.newsData.setNextCursor(newsData.getNextCursor());
                ActiveFragment.this.newsData.addNewsList(newsData.getNewsList());
                pullToRefreshList.onRefreshComplete();
                adapter.notifyDataSetChanged();
                updateRefreshMode();
            }
        });

    }

    /**
     * Example: a page whose next cursor is "0" leaves only pull-down enabled, while any other
     * cursor, such as "12345", keeps pull-up available for loadNextPage.
     */
    private void updateRefreshMode() {
        // With no data there is nothing to page from, so only pull-down is allowed.
        if (newsData == null) {
            pullToRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            return;
        }
        if (newsData.getNextCursor().equals("0")) {
            pullToRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            pullToRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    /**
     * 帖子适配器
     */
    private class NewsAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // A NewsData without a list shows as an empty list instead of failing.
            if(newsData.getNewsList() != null){
                return newsData.getNewsList().size();
            }else{
                return 0;
            }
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
            // Reuses a recycled row when the list offers one; otherwise ViewHolderPost builds a
            // new item view.
            View itemView = convertView;
            if (convertView == null) {
                ViewHolderPost viewHolderPost = new ViewHolderPost(context);
                itemView = viewHolderPost.itemView;
            }
            // The holder is read back from the view's tag, so getView requires every item view to
            // carry its ViewHolderPost there.
            ViewHolderPost holder = (ViewHolderPost) itemView.getTag();
            holder.bindPost(newsData.getNewsList().get(position));
            return itemView;
        }

    }

}
