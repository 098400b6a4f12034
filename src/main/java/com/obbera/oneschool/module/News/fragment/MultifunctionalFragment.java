/*
 * Shows a pull-to-refresh list of posts fetched through ExploreManager.getJingxuanPosts with the
 * type answer, ten per request, paged by a cursor kept in newsData. onActivityCreated reads the
 * ciyoid argument and loads the first page, which replaces newsData and the adapter. Pulling up
 * calls loadNextPage, which appends to the same newsData and moves its cursor. After each load,
 * updateRefreshMode decides whether pull-up stays enabled. The list views built in onCreateView
 * have to exist before a first-page response arrives, and the content view is kept across view
 * recreation.
 */
package com.obbera.oneschool.module.News.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.bean.XYNews;
import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.base.data.NewsData;
import com.obbera.oneschool.base.explore.ExploreManager;
import com.obbera.oneschool.base.fragment.BaseFragment;
import com.obbera.oneschool.base.interfaces.BaseResponseCallBack;
import com.obbera.oneschool.base.pulltorefresh.PullToRefreshBase;
import com.obbera.oneschool.base.pulltorefresh.PullToRefreshListView;
import com.obbera.oneschool.base.view.ClearMemoryObject;
import com.obbera.oneschool.module.News.holder.ViewHolderPost;

public class MultifunctionalFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private Context context;
    private String ciyoId;
    private View contentView;
    //ClearMemory初始化
    private int scrollPosition = 0;

    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    private NewsListAdapter newsAdapter;
    private NewsData newsData;

    /**
     * The id travels in the arguments bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static MultifunctionalFragment newInstance(String ciyoid) {
        Bundle bundle = new Bundle();
        bundle.putString("ciyoid", ciyoid);
        MultifunctionalFragment fragment = new MultifunctionalFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = this.getArguments();
        // Runs after onCreateView, so listView and pullToRefreshListView already exist when
        // loadData starts the request.
        ciyoId = bundle.getString("ciyoid");
        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = this.getActivity();
        // contentView lives in a field and is reused when the fragment's view is created again.
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.xiaoyou_multifunctionl_layout, null);
        }

        // A view can have only one parent, so the cached view is detached from its old container;
        // attaching it while still attached would throw IllegalStateException.
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }

        setupViews();
        return contentView;
    }

    private void setupViews() {
        initListView();
    }

    private void initListView()
    {
        this.pullToRefreshListView = (PullToRefreshListView) contentView.findViewById(R.id.ciyo_pull_to_refreshview);
        this.pullToRefreshListView.setOnRefreshListener(this);
        this.pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        this.listView = this.pullToRefreshListView.getRefreshableView();
    }
    private void loadData() {
        this.loadFirstPage();
    }

    public void loadFirstPage() {
        // ciyoId only gates the request: with no id nothing loads, and the id itself is not part
        // of the call.
        if (ciyoId == null || TextUtils.isEmpty(ciyoId)) {
            return;
        }
        // The first page uses Long.MAX_VALUE as a string for its cursor; later pages use the
        // cursor the server returned.
        ExploreManager.getInstance().getJingxuanPosts("answer", Long.MAX_VALUE + "", 10, null ,new BaseResponseCallBack(getCallbackPool()) {
            @Override
            public void onResponse(Object response) {
                handleNewsData((NewsData) response);
            }

            public void handleNewsData(NewsData newsData) {
                if (newsData == null) {
                    return;
                }
                // A first page replaces the whole data set and the adapter, so rows appended by
                // earlier pull-ups are dropped and the list jumps to scrollPosition.
                MultifunctionalFragment.this.newsData = newsData;
                MultifunctionalFragment.this.newsAdapter = new NewsListAdapter();
                MultifunctionalFragment.this.listView.setAdapter(MultifunctionalFragment.this.newsAdapter);
                MultifunctionalFragment.this.pullToRefreshListView.onRefreshComplete();
                MultifunctionalFragment.this.newsAdapter.notifyDataSetChanged();
                MultifunctionalFragment.this.listView.setSelection(scrollPosition);
                MultifunctionalFragment.this.updateRefreshMode();
            }

            @Override
            public void onErrorResponse(ErrorData error) {
                super.onErrorResponse(error);
                MultifunctionalFragment.this.pullToRefreshListView.onRefreshComplete();
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }
    @Override
    public void clearMemory(boolean isFragmentCacheLimit) {
        releaseViews();
    }

    private void releaseViews() {
        unbindContentView();
        releaseContext();
    }

    private void unbindContentView() {
        // Clears focus held under the content view's root, then drops the refresh-list reference
        // while listView and contentView are still held.
        ViewParent parent = (ViewParent) contentView.getRootView();
        parent.clearChildFocus(contentView);

        if (pullToRefreshListView != null) {
            pullToRefreshListView = null;
        }
    }

    private void releaseContext() {
        context = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void releaseMemoryOnPause() {
        // getChildCount counts the rows attached to the ListView, not the adapter's items, so only
        // those rows are asked to free memory, and only when they implement ClearMemoryObject.
        if (listView != null && listView.getChildCount() > 0) {
            for (int i = 0; i < listView.getChildCount(); i++) {
                View childView = listView.getChildAt(i);
                if (childView instanceof ClearMemoryObject) {
                    ((ClearMemoryObject) childView).clearMemory(true);
                }
            }
        }
    }

    @Override
    public void reloadMemoryOnResume() {

    }
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> view) {
        this.loadFirstPage();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> view) {
        this.loadNextPage();
    }

    public void loadNextPage() {
        // With no first page there is no cursor to page from, so the pull-up is simply ended.
        if (this.newsData == null) {
            this.pullToRefreshListView.onRefreshComplete();
            return;
        }
        ExploreManager.getInstance().getJingxuanPosts("answer", this.newsData.getNextCursor(), 10, null ,new BaseResponseCallBack(getCallbackPool()) {
            @Override
            public void onResponse(Object response) {
                handleNewsData((NewsData) response);
            }

            public void handleNewsData(NewsData newsData) {
                if (newsData == null) {
                    return;
                }
                // The new cursor and rows are merged into the existing newsData instead of
                // replacing it, so the adapter built for the first page keeps working after
                // notifyDataSetChanged.
                String nextCursor = newsData.getNextCursor();
                MultifunctionalFragment.this.newsData.setNextCursor(nextCursor);   //获取下一页的游标

                MultifunctionalFragment.this.newsData.addNewsList(newsData.getNewsList());   //将新获取的数据插入
                MultifunctionalFragment.this.pullToRefreshListView.onRefreshComplete();
                MultifunctionalFragment.this.newsAdapter.notifyDataSetChanged();
                MultifunctionalFragment.this.updateRefreshMode();
            }

            @Override
            public void onErrorResponse(ErrorData error) {
                super.onErrorResponse(error);
                MultifunctionalFragment.this.pullToRefreshListView.onRefreshComplete();
            }
        });
    }

    private void updateRefreshMode() {
        // A next cursor of "0" marks the last page, and the mode then drops to PULL_FROM_START so
        // only pull-down refresh remains; any other cursor re-enables both directions.
        if (this.newsData == null) {
            this.pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else if ((this.newsData.getNextCursor()).equals("0")) {    //当最后一页不向下刷新
            this.pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            this.pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    private class NewsListAdapter extends BaseAdapter {


        public int getCount() {
            // Returns 0 for a null list; newsData is assigned before this adapter is created.
            return MultifunctionalFragment.this.newsData.getNewsList() != null ? MultifunctionalFragment.this.newsData.getNewsList().size() : 0;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            if(null == convertView){
                // getView reads the holder back from the view's tag, so ViewHolderPost has to
                // store itself as the tag of itemView.
                ViewHolderPost holderPost = new ViewHolderPost(context);
                // Only a fresh row builds a holder; recycled rows reuse the holder stored in their
                // tag and are bound again to the post at this position.
                convertView = holderPost.itemView;
            }
            ViewHolderPost viewHolderPost = (ViewHolderPost) convertView.getTag();
            XYNews xyNews = MultifunctionalFragment.this.newsData.getNewsList().get(position);

            viewHolderPost.bindPost(xyNews);
            return convertView;
        }
    }
}
