/*
 * Shows one column's posts in a pull-to-refresh list. The intent's "columnName" sets the title and
 * "columnId" selects which column NewsManager fetches. A refresh asks for cursor "0", and its
 * response replaces newsData and newsList; the adapter draws its rows from newsList. A pull-up
 * requests the next page using the cursor stored in newsData, and after each response that cursor
 * decides whether pull-up stays enabled. Both callbacks are registered in the base class's pool,
 * so onDestroy cancels any that are still pending.
 */
package com.obbera.oneschool.base.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.bean.XYNews;
import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.base.data.NewsData;
import com.obbera.oneschool.base.exceptionHandler.Logger;
import com.obbera.oneschool.base.interfaces.BaseResponseCallBack;
import com.obbera.oneschool.base.pulltorefresh.PullToRefreshBase;
import com.obbera.oneschool.base.pulltorefresh.PullToRefreshListView;
import com.obbera.oneschool.base.utils.NewsOperateUtil;
import com.obbera.oneschool.base.utils.ThumbnailUtil;
import com.obbera.oneschool.base.view.ColumnNewsItemView;
import com.obbera.oneschool.module.News.manager.NewsManager;

import java.util.ArrayList;
import java.util.List;

public class ColumnActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{
    
    private PullToRefreshListView pullToRefreshListView;
    private ListView newsListView;
    private List<XYNews> newsList;
    private ColumnAdapter columnAdapter;
    
    /**
     * Stays empty when the extra is missing; setTitle then ignores it and leaves the title
     * unchanged.
     */
    private String columnName = "";   
    private String columnId = "";
    /**
     * Holds the paging cursor; null until the first refresh response arrives.
     */
    private NewsData newsData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.column_news_list_view);
        
        if (getIntent().hasExtra("columnName")) {
            columnName = getIntent().getStringExtra("columnName");
        }
        
        if (getIntent().hasExtra("columnId")) {
            columnId = getIntent().getStringExtra("columnId");
        }
        
        init();
    }
    
    private void init() {
        
        initViews();
        
        initData();
    }
    
    private void initData() {
        columnAdapter = new ColumnAdapter();
        newsListView.setAdapter(columnAdapter);
        // Puts the list into its refreshing state as soon as the adapter is attached.
        pullToRefreshListView.setRefreshing();
    }
    
    private void initViews() {
        setTitle(columnName);
        pullToRefreshListView = (PullToRefreshListView) this.findViewById(R.id.column_news_listview);
        // Starting with pull-down only means loadMore, which dereferences newsData, cannot run
        // until changeListViewMode enables BOTH after a refresh response has set newsData.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(this);
        newsListView = pullToRefreshListView.getRefreshableView();
    }
    
    /**
     * PullToRefresh监听函数，下拉松开后触发本函数，从网络取数据。(1)刷新列表(2)加载更多
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refresh();
    }
    
    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        loadMore();
    }
    
    private void refresh(){
        // Cursor "0" always requests the first page.
        NewsManager.getInstance().getColumnPosts(columnId, "0", NewsData.DEFAULT_PAGE_COUNT, refreshNewsCallback);
    }
    
    private void loadMore(){
        // Continues from the cursor saved by the last response.
        NewsManager.getInstance().getColumnPosts(columnId, newsData.getNextCursor(), NewsData.DEFAULT_PAGE_COUNT,loadMoreNewsCallback);
    }
    
    /**
     * As a field initializer this runs during construction, before onCreate, and registers the
     * callback in the base class's pool.
     */
    private BaseResponseCallBack<NewsData> refreshNewsCallback = new BaseResponseCallBack<NewsData>(
            getCallbackPool()) {
        
        @Override
        public void onResponse(NewsData newsResponseData) {
            // A null list view means the response has nothing to update, so it returns early.
            if (pullToRefreshListView == null) {
                return;
            }
            
            pullToRefreshListView.onRefreshComplete();
            
            if (newsResponseData != null) {
                newsData = newsResponseData;
                newsList = newsResponseData.getNewsList();
                // Reposts are filtered out and thumbnail URLs are set before the adapter, which
                // reads newsList, is notified.
                NewsOperateUtil.removeRepostNews(newsList);

                newsList = ThumbnailUtil.setNewsThumbnailUrl((ArrayList<XYNews>) newsList);
                
                columnAdapter.notifyDataSetChanged();
                
                changeListViewMode();
            }
        }
        
        @Override
        public void onErrorResponse(ErrorData error) {
            if (pullToRefreshListView == null) {
                return;
            }
            pullToRefreshListView.onRefreshComplete();
            
            Logger.getInstance().error(error);
        }
    };
    
    private BaseResponseCallBack<NewsData> loadMoreNewsCallback = new BaseResponseCallBack<NewsData>(
            getCallbackPool()) {
        
        @Override
        public void onResponse(NewsData newsResponseData) {
            if (pullToRefreshListView == null) {
                return;
            }
            
            pullToRefreshListView.onRefreshComplete();
            
            if (newsResponseData != null) {
                // Load-more appends to the existing newsData and advances its cursor instead of
                // replacing it.
                newsData.setNextCursor(newsResponseData.getNextCursor());
                newsData.addNewsList(ThumbnailUtil.setNewsThumbnailUrl((ArrayList<XYNews>) NewsOperateUtil
                        .removeRepostNews(newsResponseData.getNewsList())));
                columnAdapter.notifyDataSetChanged();
                changeListViewMode();
            }
        }
        
        @Override
        public void onErrorResponse(ErrorData error) {
            if (pullToRefreshListView == null) {
                return;
            }
            pullToRefreshListView.onRefreshComplete();
            
            Logger.getInstance().error(error);
        }
    };
    
    /**
     * 根据是否有更多数据改变列表视图模式
     */
    private void changeListViewMode() {
        // Example: cursor "0" gives PULL_FROM_START and "15" gives BOTH. A null newsData or null
        // cursor leaves the mode unchanged, unlike BaseActivity.changeListViewMode, which resets
        // it.
        if (newsData == null || newsData.getNextCursor() == null) {
            return;
        }
        if ((newsData.getNextCursor()).equals(String.valueOf(0))) {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }
    
    /**
     * Clear-memory broadcasts leave this list untouched, and reLoadAfterMemory accordingly has
     * nothing to restore.
     */
    @Override
    protected void clearMemory() {
    }
    
    private class ColumnAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Row count follows newsList; it is 0 before the first response.
            return newsList == null ? 0 : newsList.size();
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
            if(convertView == null){
                // Recycled rows are reused as ColumnNewsItemView; a new view is created only when
                // there is none to reuse.
                convertView = new ColumnNewsItemView(ColumnActivity.this);
            }
            ((ColumnNewsItemView)convertView).setNews(newsList.get(position));
            return convertView;
        }
    }

    @Override
    protected void reLoadAfterMemory() {
        
    }
}
