/*
 * Shows the current user's favourite posts in a pull-to-refresh list and keeps it in step with
 * changes made elsewhere. A pull-down asks NewsManager for cursor "0", and a pull-up asks for the
 * stored cursor. Both responses drop reposts, set thumbnails, give the adapter newsData's list and
 * set the pull mode from the next cursor. A "collectpost" broadcast restarts the refresh, and the
 * adapter's favourite callback can remove a post locally. The receiver is registered in init and
 * unregistered from clearMemory or onDestroy.
 */
package com.obbera.oneschool.module.User.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.activity.BaseActivity;
import com.obbera.oneschool.base.adapter.NormalNewsAdapter;
import com.obbera.oneschool.base.bean.XYNews;
import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.base.data.NewsData;
import com.obbera.oneschool.base.interfaces.BaseResponseCallBack;
import com.obbera.oneschool.base.pulltorefresh.PullToRefreshBase;
import com.obbera.oneschool.base.pulltorefresh.PullToRefreshListView;
import com.obbera.oneschool.base.utils.NewsOperateUtil;
import com.obbera.oneschool.base.utils.ThumbnailUtil;
import com.obbera.oneschool.module.News.manager.NewsManager;

import java.util.ArrayList;
import java.util.List;

public class FavouritePostActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    // 返回按钮
    private ImageView backButton;
    // 收藏的帖子列表
    private PullToRefreshListView pullListView;
    private ListView listView;
    // 监听收藏变化
    private CollectPostReceiver collectReceiver;
    // 收藏的帖子适配器
    private NormalNewsAdapter newsAdapter;
    // 收藏的帖子数据
    private NewsData newsData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTransparent(getResources().getColor(R.color.white));
        setContentView(R.layout.favourite_post_view);
        init();
    }

    /**
     * bindViews must run first, because startRefresh uses pullListView and the response handlers
     * call newsAdapter, both set there.
     */
    private void init() {
        bindViews();
        startRefresh();
        registerCollectReceiver();
    }

    private void registerCollectReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("collectpost");
        collectReceiver = new CollectPostReceiver();
        registerReceiver(collectReceiver, filter);
    }

    private void bindViews() {
        pullListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
        // Starts with pull-up off; updateRefreshMode turns it on once a response brings a next
        // cursor other than "0".
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullListView.setOnRefreshListener(FavouritePostActivity.this);
        listView = pullListView.getRefreshableView();

        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        newsAdapter = new NormalNewsAdapter(this);
        // collectListener is a field initializer, so it already exists when bindViews runs from
        // onCreate.
        newsAdapter.setFavouriteCallback(collectListener);
        listView.setAdapter(newsAdapter);
    }

    private void startRefresh() {
        pullListView.setRefreshing();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        NewsManager.getInstance().getFavoritePosts("0", refreshCallback);
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        // There is nothing to page from before the first successful refresh. Otherwise the stored
        // cursor is sent and the reply goes to loadMoreCallback.
        if (newsData == null) {
            return;
        }
        NewsManager.getInstance().getFavoritePosts(newsData.getCursor(),
                loadMoreCallback);
    }

   private BaseResponseCallBack<NewsData> refreshCallback = new BaseResponseCallBack<NewsData>() {

        @Override
        public void onResponse(NewsData data) {
            handleRefreshResponse(data);
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            super.onErrorResponse(error);
            finishRefresh();
        }

        public void handleRefreshResponse(NewsData data) {
            if (data == null) {
                finishRefresh();
                return;
            }
            // 刷新成功
            // 保存数据
            newsData = data;
           // A refresh replaces the stored data wholesale, dropping earlier pages; reposts are
           // stripped from its list before the adapter gets it.
           NewsOperateUtil.removeRepostNews(newsData.getNewsList());
            // 设置帖子缩略图
            ThumbnailUtil.setNewsThumbnailUrl((ArrayList<XYNews>) newsData.getNewsList());
            newsAdapter.setData(newsData.getNewsList());
            newsAdapter.notifyDataSetChanged();
            // 隐藏正在刷新的状态
            finishRefresh();
            // 更新刷新模式
            updateRefreshMode();
        }
    };

    private BaseResponseCallBack<NewsData> loadMoreCallback = new BaseResponseCallBack<NewsData>() {

        @Override
        public void onResponse(NewsData data) {
            handleMoreResponse(data);
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            super.onErrorResponse(error);
            finishRefresh();
        }

        public void handleMoreResponse(NewsData data) {
            if (data == null) {
                finishRefresh();
                return;
            }
            // 删除转发的帖子
            List<XYNews> newsList = data.getNewsList();
            NewsOperateUtil.removeRepostNews(newsList);
            List<XYNews> list = ThumbnailUtil.setNewsThumbnailUrl((ArrayList<XYNews>) newsList);
            // The cleaned page is appended to the stored data, and only the next cursor is copied
            // from the reply. The adapter is then given newsData's combined list, not just the new
            // page.
            newsData.addNewsList(list);
            // 保存下下次请求数据使用的参数cursor
            newsData.setNextCursor(data.getNextCursor());
            newsAdapter.setData(newsData.getNewsList());
            newsAdapter.notifyDataSetChanged();

            finishRefresh();

            updateRefreshMode();
        }
    };

    private void updateRefreshMode() {
        // The mode is left unchanged when there is no data or no cursor. A next cursor of "0"
        // turns pull-up off; any other value enables both directions.
        if (newsData == null || newsData.getNextCursor() == null) {
            return;
        }

        if (newsData.getNextCursor().equals("0")) {
            pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    private void finishRefresh() {
        // The null check lets the error and empty-reply paths call this without relying on the
        // view being bound.
        if (pullListView != null) {
            pullListView.onRefreshComplete();
        }
    }

    private class CollectPostReceiver extends BroadcastReceiver {

        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any favourite change announced by this action re-fetches from the first page instead
            // of patching rows.
            if (action.equals("collectpost")) {
                pullListView.setRefreshing();
            }
        }

    }

    @Override
    protected void clearMemory() {
        // clearMemory and onDestroy both unregister. Nulling the field makes the second call a
        // no-op, since unregistering a receiver twice throws IllegalArgumentException.
        if (collectReceiver != null) {
            unregisterReceiver(collectReceiver);
            collectReceiver = null;
        }
    }

    @Override
    protected void reLoadAfterMemory() {

    }

    /**
     * Only a false result changes the list: the post is removed with List.remove, which matches by
     * equals, and the adapter is redrawn. A true result leaves the list untouched.
     */
    private NewsManager.NewsResultCallback collectListener = new NewsManager.NewsResultCallback() {
        @Override
        public void onNewsResult(boolean success, XYNews xynews) {
            //在个人中心进行收藏或取消收藏后，列表上显示的数据需要发生变化
            if(success == false && newsData != null && newsData.getNewsList() != null && newsAdapter != null){
                newsData.getNewsList().remove(xynews);
                newsAdapter.setData(newsData.getNewsList());
                newsAdapter.notifyDataSetChanged();
            }

        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (collectReceiver != null) {
            unregisterReceiver(collectReceiver);
            collectReceiver = null;
        }
    }
}
