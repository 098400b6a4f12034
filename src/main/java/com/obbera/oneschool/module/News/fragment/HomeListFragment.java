/*
 * Loads a filtered post list whose requests carry a JSON filter of tag, hometown, status and
 * school, each starting as "全部". Refresh and load-more both serialize the four current values
 * through the shared FilterBean singleton. They ask ExploreManager for 10 "talk" posts, reporting
 * to the inherited refresh and load-more callbacks. Filter and school change callbacks update the
 * fields and reload from the top.
 */
package com.obbera.oneschool.module.News.fragment;

import android.util.Log;
import android.widget.AbsListView;
import android.widget.ListView;

import com.obbera.oneschool.base.explore.ExploreManager;
import com.obbera.oneschool.base.pulltorefresh.PullToRefreshBase;
import com.obbera.oneschool.base.utils.GSONUtil;
import com.obbera.oneschool.module.Active.videoplayer.JZVideoPlayer;
import com.obbera.oneschool.module.News.bean.FilterBean;
import com.obbera.oneschool.module.News.utils.FilterUtil;

public class HomeListFragment extends MainFragment
        implements AbsListView.OnScrollListener,MainFragment.TagSelectCallback, FilterUtil.SchoolChangeCallback {

    /**
     * Current filter values, kept in step with FilterBean by buildFilterJson.
     */
    private String tag2 = "全部";
    private String hometown = "全部";
    private String status = "全部";
    private String school = "全部";


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void initData() {
        super.initData();
        setTagSelectCallback(this);
        FilterUtil.getInstance().setCallback(this);
        // contentList must be non-null by the time super.initData() returns.
        contentList.setOnScrollListener(this);
    }

    @Override
    public void refreshData(PullToRefreshBase<ListView> refreshView) {
      loadTopPosts(buildFilterJson(tag2,hometown,status,school));
      initViews();
    }

    public void loadFilterOptions() {
        pullToRefreshView.setRefreshing();
    }
    @Override
    public void loadMoreData(PullToRefreshBase<ListView> refreshView) {
        loadMorePosts(buildFilterJson(tag2,hometown,status,school));
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * The cursor string equals Long.MAX_VALUE, the largest signed 64-bit value.
     */
    public void loadTopPosts(String jsonFilter) {
        // 刷新时从最大游标开始取
        ExploreManager
                .getInstance()
                .getJingxuanPosts("talk", "9223372036854775807", 10, jsonFilter, getNewsRefreshCallback());
    }

    private void loadMorePosts(String jsonFilter) {
        ExploreManager
                .getInstance()
                .getJingxuanPosts("talk", newsData.getNextCursor(), 10, jsonFilter, getNewsLoadMoreCallback());
    }

    @Override
    public void releaseMemoryOnPause() {

    }

    @Override
    public void reloadMemoryOnResume() {

    }

    @Override
    public void clearMemory(boolean selfDefined) {

    }

    @Override
    public void scrollToTop() {

    }

    /**
     * 筛选条件改变时重新加载
     * @param  status,hometown,tag
     */
    @Override
    public void onFilterChanged(String status, String hometown, String tag) {
        this.status = status;
        this.hometown =hometown;
        this.tag2 = tag;
        // School is not a parameter, so it is read back from FilterBean, where the last
        // buildFilterJson stored it.
        school = FilterBean.getInstance().getSchool();
        loadTopPosts(buildFilterJson(tag2,this.hometown,this.status,school));
        Log.d("afsdsfdsaf","11111:"+tag2+hometown+status+school);
    }

    @Override
    public void onSchoolChanged(String school) {
        // The other three values come from FilterBean, which buildFilterJson last filled with the
        // fields in use.
        tag2 = FilterBean.getInstance().getTag();
        hometown = FilterBean.getInstance().getHometown();
        status = FilterBean.getInstance().getStatus();
        this.school = school;
        loadTopPosts(buildFilterJson(tag2,hometown,status,this.school));
        Log.d("afsdsfdsaf","2222"+tag2+hometown+status+this.school);
    }
    //method to build the filter json based on the attributes
    public String buildFilterJson(String tag, String hometown, String status, String school){
        FilterBean.getInstance().setTag(tag);
        FilterBean.getInstance().setHometown(hometown);
        FilterBean.getInstance().setStatus(status);
        FilterBean.getInstance().setSchool(school);
        return GSONUtil.INSTANCE.toString(FilterBean.getInstance());
    }
}
