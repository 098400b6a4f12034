/*
 * Supplies the shared base for pull-to-refresh feed fragments that show news entries in a
 * ListView. Subclasses build the view and start requests. Responses reach the three callback
 * objects here. These fill newsData and newsList, set one loaded flag per source, and call
 * updateIfReady. Once the news, recommend and filter flags are all true, updateIfReady wraps items
 * into exploreList, ends the spinner, picks the pull mode from the next cursor and notifies the
 * adapter. setupListView must have stored pullToRefreshView before any callback or visibility
 * refresh runs, because they call it directly. A seven-minute staleness check refreshes on
 * becoming visible, and clearMemory defers an adapter refresh until resume or visibility.
 */
package com.obbera.oneschool.module.News.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obbera.oneschool.base.bean.XYNews;
import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.base.data.NewsData;
import com.obbera.oneschool.base.exceptionHandler.Logger;
import com.obbera.oneschool.base.explore.XYExplore;
import com.obbera.oneschool.base.fragment.BaseFragment;
import com.obbera.oneschool.base.interfaces.BaseResponseCallBack;
import com.obbera.oneschool.base.interfaces.ScrollToTopObject;
import com.obbera.oneschool.base.pulltorefresh.PullToRefreshBase;
import com.obbera.oneschool.base.pulltorefresh.PullToRefreshListView;
import com.obbera.oneschool.base.tool.ToolUtil;
import com.obbera.oneschool.base.utils.UIHelper;
import com.obbera.oneschool.base.view.ClearMemoryObject;
import com.obbera.oneschool.module.Active.videoplayer.JZVideoPlayer;
import com.obbera.oneschool.module.News.adapter.ExploreListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseMainFragment extends BaseFragment
        implements ScrollToTopObject, PullToRefreshBase.OnRefreshListener2<ListView> {

    public ListView contentList;
    protected String tag;

    /**
     * Latest page response. Refresh and load-more both replace it whole, so its next cursor is
     * that of the last page received. updatePullMode and subclass next-page requests rely on that
     * cursor.
     */
    protected NewsData newsData;
    /**
     * Recommended items from recommendCallback, each tagged with timeline type 17. They are
     * cleared and refilled on every non-null recommend response.
     */
    protected List<XYNews> newsList;
    /**
     * Rows handed to the adapter, each XYExplore wrapping one XYNews. updateExploreList builds
     * them from newsData's list only, never from newsList.
     */
    protected List<XYExplore> exploreList = new ArrayList<>();

    protected ExploreListAdapter adapter;
    protected PullToRefreshListView pullToRefreshView;

    protected View rootView;
    public RelativeLayout emptyView;
    protected Context context;

    /**
     * True between a manual pull-down and the next updatePullMode.
     */
    private boolean pullingDown;
    /**
     * Readiness gates for updateIfReady. filterLoaded changes only through setFilterLoaded, and
     * until it is true a refresh response stores data but shows nothing.
     */
    private boolean newsLoaded, recommendLoaded, filterLoaded;

    protected boolean needsRefresh = false;
    /**
     * Milliseconds since the epoch of the last non-empty refresh. 0 means never refreshed, which
     * isRefreshExpired treats as not expired.
     */
    protected long lastRefreshTime;

    /**
     * Holds -1 until the scroll listener installed by setupListView first writes it.
     */
    int firstVisibleItem = -1;

    private boolean needsRefreshOnResume = false; // clearMemory后先标记，等到onResume或可见时再刷新列表
    private boolean filterDuplicates = false;

    private static final List<Integer> newsTypesFirst, newsTypesSecond;

    static {
        newsTypesFirst = new ArrayList<>();
        newsTypesFirst.add(1);
        newsTypesFirst.add(11);

        newsTypesSecond = new ArrayList<>();
        newsTypesSecond.add(3);
        newsTypesSecond.add(8);
        newsTypesSecond.add(13);
        newsTypesSecond.add(18);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is cached as the Context. onAttach and onCreateView also fill it if it
        // is still null.
        context = getActivity();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set by clearMemory. Notifying here rebinds rows whose views were cleared while the
        // fragment was away.
        if (needsRefreshOnResume) {
            refreshAdapter();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        JZVideoPlayer.releaseAllVideos();
        // Relies on setupListView having stored pullToRefreshView before the fragment is
        // destroyed.
        pullToRefreshView.onRefreshComplete();
    }

    /**
     * 更新列表
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Clearing the flag here stops onResume and handleVisibility from repeating the notify.
        needsRefreshOnResume = false;
    }

    /**
     * 下面是fragment本身的生命周期的控制
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        handleVisibility(isVisibleToUser);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (context == null) {
            context = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (context == null) {
            context = getActivity();
        }

        // rootView is kept for the life of the instance, so inflation and initViews run only on
        // the first onCreateView.
        if (rootView == null) {
            rootView = createContentView(inflater, container);
            initViews();
        }

        // initData runs again while setupListView has not stored both list and adapter, or while
        // no response has filled newsData. An empty first response therefore leads to initData on
        // every later onCreateView.
        if (pullToRefreshView == null || adapter == null || newsData == null) {
            initData();
        }

        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 处理可见状态
     * @param visible
     */
    protected void handleVisibility(boolean visible) {
        if (visible) {
            // An auto-refresh needs a prior refresh at least seven minutes old and no manual pull
            // in progress. Otherwise a pending post-clearMemory refresh is replayed instead.
            if (isRefreshExpired() && !pullingDown) {
                refreshData(pullToRefreshView);
                Logger.getInstance().info(tag, "执行了自动刷新");
            } else if (needsRefreshOnResume) {
                refreshAdapter();
            }
        }
    }

    public boolean isRefreshExpired() {
        // A lastRefreshTime of 0 never counts as expired, so becoming visible never triggers the
        // first load. 420000 ms is 7 minutes: a refresh at t=1,000,000 ms becomes expired at
        // t=1,420,000.
        return lastRefreshTime != 0 && System.currentTimeMillis() - lastRefreshTime >= 420000L;
    }

    @Override
    public void clearMemory(boolean selfDefined) {
        Logger.getInstance().debug("clearFrag", getClass().getSimpleName());
        // The flag is set before the early return, so the adapter is refreshed later even when no
        // list is set up yet.
        needsRefreshOnResume = true;

        if (pullToRefreshView == null) {
            return;
        }

        // Only rows currently attached as children are visited. Each one implementing
        // ClearMemoryObject clears itself with the same selfDefined flag.
        ListView listView = pullToRefreshView.getRefreshableView();
        if (listView != null && listView.getChildCount() > 0) {
            Logger.getInstance().info(tag, tag + "   has list " + "child count >>>  " + listView.getChildCount());
            for (int i = 0; i < listView.getChildCount(); i++) {
                Logger.getInstance().info(tag, tag + "   清理了第" + i + "个View");
                View item = listView.getChildAt(i);
                if (item != null && item instanceof ClearMemoryObject) {
                    ((ClearMemoryObject) item).clearMemory(selfDefined);
                }

            }
        }
    }

    @Override
    public void reloadMemoryOnResume() {

    }

    @Override
    public void releaseMemoryOnPause() {

    }

    /**
     * 设置list view
     * 并把list view和adapter绑定
     *
     * @param pullToRefreshView
     * @param adapter
     * @param mode
     * @param headers
     */
    protected void setupListView(final PullToRefreshListView pullToRefreshView, ExploreListAdapter adapter, PullToRefreshBase.Mode mode, View... headers) {
        // If either argument is null, the method returns before storing anything, leaving the
        // fields and mode unchanged.
        if (pullToRefreshView == null || adapter == null) {
            return;
        }

        pullToRefreshView.setMode(mode);
        // This fragment is registered so that pulls reach onPullDownToRefresh and
        // onPullUpToLoadMore.
        pullToRefreshView.setOnRefreshListener(this);

        this.pullToRefreshView = pullToRefreshView;
        this.adapter = adapter;

        ListView listView = pullToRefreshView.getRefreshableView();

        // Headers are added before setAdapter, and null entries in the varargs are skipped.
        if (headers != null && headers.length > 0) {
            for (View header : headers) {
                if (header != null)
                    listView.addHeaderView(header);
            }
        }

        listView.setAdapter(adapter);
        // A ListView keeps a single scroll listener, so any later setOnScrollListener on this same
        // list replaces this one.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, final int visibleItemCount, int totalItemCount) {
                BaseMainFragment.this.firstVisibleItem = visibleItemCount;
            }
        });
    }

    /**
     * 下面的都是PullToRefreshListView需要的方法
     *
     * @param refreshView
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Marks a manual pull, so handleVisibility does not start a second refresh until
        // updatePullMode clears it.
        pullingDown = true;

        refreshData(refreshView);
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        loadMoreData(refreshView);
    }

    /**
     * 子类需要实现的三个方法
     */
    public abstract View createContentView(LayoutInflater inflater, ViewGroup container);

    public abstract void refreshData(PullToRefreshBase<ListView> refreshView);

    public abstract void loadMoreData(PullToRefreshBase<ListView> refreshView);

    /**
     * 子类如果需要在initViews或者initData里使用多数据，
     * 应该覆写下面初始化方法的initViews和initData
     */
    protected abstract void initViews();

    public abstract void initData();

    /**
     * Because of erasure the cast to V is unchecked here. A mismatched view type shows up as
     * ClassCastException where the caller assigns the result. Returns null while rootView is not
     * yet created.
     */
    public <V extends View> V findView(int id) {
        try {
            if (rootView != null) {
                return (V) rootView.findViewById(id);
            }
        } catch (ClassCastException cce) {
            Logger.getInstance().error(tag, "无法强转");
            cce.printStackTrace();
        } catch (NullPointerException npe) {
            Logger.getInstance().error(tag, "root view 为空");
            npe.printStackTrace();

        }
        return null;
    }

    /**
     * 下面为一些callback
     */
    protected BaseResponseCallBack<NewsData> getNewsRefreshCallback() {
        // Returns one shared instance, so every refresh request a subclass makes reports to the
        // same object and the same loaded flag.
        return newsRefreshCallback;
    }

    protected BaseResponseCallBack<NewsData> getNewsLoadMoreCallback() {
        return newsLoadMoreCallback;
    }

    /**
     * Each start, cancel or error clears newsLoaded, so an in-flight refresh blocks updateIfReady
     * until a non-empty response arrives.
     */
    private BaseResponseCallBack<NewsData> newsRefreshCallback  = new BaseResponseCallBack<NewsData>(getCallbackPool()) {
        @Override
        public void onResponse(NewsData response) {
            handleRefresh(response);
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            super.onErrorResponse(error);
            setNewsLoaded(false);
            // Ends the spinner on error. With the flag false, no partial list is shown.
            pullToRefreshView.onRefreshComplete();
        }

        @Override
        public void onStart() {
            super.onStart();
            setNewsLoaded(false);
        }

        @Override
        public void onCancel() {
            super.onCancel();
            setNewsLoaded(false);
        }

        public void handleRefresh(NewsData data) {
            // An empty or missing result shows the empty view, ends the spinner and returns
            // without touching the loaded flag.
            if (data == null || data.getNewsList() == null || data.getNewsList().size() == 0) {
                if ((emptyView != null)) emptyView.setVisibility(View.VISIBLE);
                pullToRefreshView.onRefreshComplete();
                return;
            } else {
                if ((emptyView != null)) emptyView.setVisibility(View.GONE);
            }
            newsData = data;
            // Only a non-empty response moves the refresh time, so an empty result keeps the old
            // staleness clock running.
            setLastRefreshTime(System.currentTimeMillis());
            for (XYNews news : newsData.getNewsList()){
                // Type 16 marks main-feed entries, keeping them apart from the type 17 set on
                // recommendations.
                news.setExploreTimeLineType(16);
            }
            setNewsLoaded(true);
            // Passing true makes updateExploreList replace exploreList instead of appending to it.
            updateIfReady(true);
        }
    };
    private BaseResponseCallBack<NewsData> newsLoadMoreCallback = new BaseResponseCallBack<NewsData>(getCallbackPool()) {
        @Override
        public void onResponse(NewsData response) {
            handleLoadMore(response);
        }

        // Load-more bypasses the readiness flags. It appends at once and leaves lastRefreshTime
        // untouched, so paging does not delay the seven-minute auto-refresh.
        public void handleLoadMore(NewsData data){
            if (data == null) return;
            pullToRefreshView.onRefreshComplete();
            // Replacing newsData swaps in the new page's cursor. Earlier pages now survive only as
            // rows in exploreList.
            newsData = data;
            for (XYNews news : newsData.getNewsList()){
                news.setExploreTimeLineType(16);
            }
            updateExploreList(false);
            updatePullMode();
            refreshAdapter();
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            super.onErrorResponse(error);
            pullToRefreshView.onRefreshComplete();
        }
    };
    /**
     * Fills newsList for subclasses. Its items are not wrapped into exploreList here, but its flag
     * still gates updateIfReady.
     */
    private BaseResponseCallBack<XYNews[]> recommendCallback  = new BaseResponseCallBack<XYNews[]>(getCallbackPool()) {
        @Override
        public void onResponse(XYNews[] response) {
            handleRecommend(response);
        }

        @Override
        public void onStart() {
            super.onStart();
            setRecommendLoaded(false);
        }


        public void handleRecommend(XYNews[] data){
            if (data == null) return;
            for( XYNews xyNews : data){
                xyNews.setExploreTimeLineType(17);
            }
            if(newsList == null){
                newsList = new ArrayList<>();
            }
            // Each response replaces the previous recommendations rather than adding to them.
            newsList.clear();
            newsList.addAll(Arrays.asList(data));
            setRecommendLoaded(true);
            updateIfReady(true);
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            super.onErrorResponse(error);
            setRecommendLoaded(false);
            pullToRefreshView.onRefreshComplete();
        }
    };

    /**
     * Whichever source finishes last triggers the display step, and earlier callers do nothing.
     * Example: news arrives first with recommend still false, so nothing happens. When recommend
     * then arrives and filterLoaded is true, the list is rebuilt, the spinner ends and the adapter
     * is notified.
     */
    protected void updateIfReady(boolean update) {
        if (isAllLoaded()) {
            updateExploreList(update);
            pullToRefreshView.onRefreshComplete();
            updatePullMode();
            refreshAdapter();
        }
    }

    protected boolean isAllLoaded() {
        return newsLoaded && recommendLoaded && filterLoaded;
    }

    /**
     * Wraps each XYNews of the current page in a new XYExplore. A null or empty page leaves
     * exploreList untouched. Example: exploreList holds 10 rows and a 10-item page arrives. With
     * clearExisting it ends with exactly those 10; otherwise it grows to 20, or fewer if
     * removeDuplicates drops matches.
     */
    protected void updateExploreList(boolean clearExisting) {
        if (newsData == null || ToolUtil.isListEmpty(newsData.getNewsList())) return;

        List<XYNews> list = newsData.getNewsList();
        List<XYExplore> temp = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            XYExplore explore = new XYExplore();
            explore.setXYNews(list.get(i));
            temp.add(explore);
        }

        if (clearExisting) {
            exploreList.clear();
            exploreList.addAll(temp);
        } else {
            // removeDuplicates filters temp in place before it is appended.
            removeDuplicates(exploreList, temp);
            exploreList.addAll(temp);
        }
    }

    /**
     * 更新mode
     */
    protected void updatePullMode() {
        // Clears the manual-pull state. A null cursor or "0" allows only pull-down, and any other
        // cursor also enables pull-up. Example: "0" gives PULL_FROM_START, while "1520" gives
        // BOTH.
        pullingDown = false;
        if (newsData == null || newsData.getNextCursor() == null) {
            pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            if (newsData.getNextCursor().equals("0")) {
                pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        }
    }

    /**
     * Keeps only the items in news whose XYNews matches no row in old under isEqualsInNormal, and
     * leaves old unchanged. Each new item is compared against every old row. It returns without
     * filtering when news is empty or filterDuplicates is false.
     */
    private void removeDuplicates(List<XYExplore> old, List<XYExplore> news) {
        if (ToolUtil.isListEmpty(news) || !filterDuplicates) {
            return;
        }

        List<XYExplore> temp = new ArrayList<>();
        boolean duplicated;

        for (XYExplore n : news) {
            duplicated = false;
            for (XYExplore o : old) {
                if (n.isEqualsInNormal(o.getXYNews())) {
                    duplicated = true;
                    break;
                }
            }
            if (!duplicated) {
                temp.add(n);
            } else {
                Logger.getInstance().info(tag, "发现重复，不添加");
            }
        }
        news.clear();
        news.addAll(temp);
    }

    protected void setLastRefreshTime(long time) {
        this.lastRefreshTime = time;
    }

    @Override
    public void scrollToTop() {
        UIHelper.scrollToTop(pullToRefreshView);
    }

    protected void setNewsLoaded(boolean newsLoaded) {
        this.newsLoaded = newsLoaded;
    }

    protected void setRecommendLoaded(boolean recommendLoaded) {
        this.recommendLoaded = recommendLoaded;
    }

    protected void setFilterLoaded(boolean filterLoaded) {
        this.filterLoaded = filterLoaded;
    }

}
