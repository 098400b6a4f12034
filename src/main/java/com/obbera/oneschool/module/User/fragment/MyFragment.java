/*
 * Shows the profile of the user whose id is stored under "uid" as a header above a pull-to-refresh
 * list of that user's posts. initViews binds the views, then loadUserInfo fills the header from
 * UserManager while loadNews fetches the first timeline page into a new ListNewsAdapter. Pulling
 * down reloads both; pulling up asks for the next page with the cursor kept in newsData, and
 * updateRefreshMode switches the allowed pull direction after each page. The fetched user is kept
 * in the static currentUser, which the share button and the edit-profile click read, and a
 * broadcast reloads the header after an edit.
 */
package com.obbera.oneschool.module.User.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.activity.ActivityLauncher;
import com.obbera.oneschool.base.bean.XYNews;
import com.obbera.oneschool.base.bean.XYUser;
import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.base.data.NewsData;
import com.obbera.oneschool.base.define.AppSettings;
import com.obbera.oneschool.base.exceptionHandler.Logger;
import com.obbera.oneschool.base.fragment.BaseFragment;
import com.obbera.oneschool.base.image.ImageCacheManager;
import com.obbera.oneschool.base.interfaces.BaseResponseCallBack;
import com.obbera.oneschool.base.pulltorefresh.PullToRefreshBase;
import com.obbera.oneschool.base.pulltorefresh.PullToRefreshListView;
import com.obbera.oneschool.base.tool.ToolUtil;
import com.obbera.oneschool.base.utils.NewsOperateUtil;
import com.obbera.oneschool.base.utils.ThumbnailUtil;
import com.obbera.oneschool.base.utils.UIHelper;
import com.obbera.oneschool.base.view.RoundedImageView;
import com.obbera.oneschool.module.News.manager.NewsManager;
import com.obbera.oneschool.module.News.pop.NewsSharePopupHelper;
import com.obbera.oneschool.module.User.adapter.ListNewsAdapter;
import com.obbera.oneschool.module.User.bean.TagBean;
import com.obbera.oneschool.module.User.manager.UserManager;

import java.util.ArrayList;
import java.util.List;

import labels.LabelsView;

public class MyFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Static, so it outlives this fragment and is shared with any caller of getCurrentUser. It
     * stays null until the first successful profile fetch, and a null response leaves the previous
     * user in place.
     */
    public static XYUser currentUser;

    public static XYUser getCurrentUser() {
        return currentUser;
    }

    private View rootView;

    private PullToRefreshListView refreshListView;

    private ListView listView;

    private ListNewsAdapter adapter;

    private NewsData newsData;

    private List<XYNews> newsList;

    private ImageView settingsButton;

    private ImageView locationIcon;//定位小图标
    private ImageView sexView;//性别
    private RoundedImageView avatarView;
    private TextView nameView;
    private TextView localView;
    private TextView ageView;
    private TextView introduceView;
    private TextView fansCountView;//粉丝数
    private TextView followerCountView;//关注数
    private TextView likeCountView;//喜欢数
    private TextView collectCountView;//收藏数
    private TextView locationView;//地点
    private TextView idView;//用户号
    private TextView hometownView;//故乡
    private TextView schoolView;//学校
    private TextView statusView;//学年
    private ImageView vipView;
    private TextView chatView;
    private RelativeLayout isFollowedLayout;
    private RelativeLayout collectLayout;//收藏
    private RelativeLayout likeLayout;//喜欢
    private RelativeLayout fansLayout;//粉丝
    private RelativeLayout careLayout;//关注
    private List<TagBean> tagList = new ArrayList<>();
    private RelativeLayout spaceLayout;//空间
    private RelativeLayout userInfoLayout;//个人信息
    private LabelsView labelsView;//标签

    private TextView titleView;

    private ImageView shareButton;

    /**
     * Read from the "uid" preference. A value of zero or below disables the fans, follow and like
     * shortcuts in onClick and skips the profile fetch.
     */
    private long userId;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout parameters are not applied here.
        // initialize must run after rootView is set, because initViews looks up every view from
        // it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.mine_segment_view_v2, null, false);
        rootView = view;
        initialize();
        // The action string must match the sender's spelling exactly. This registration is paired
        // with unregisterReceiver in onDestroy, which throws IllegalArgumentException for a
        // receiver that was never registered.
        getActivity().registerReceiver(reloadReceiver, new IntentFilter("reloadUsreInfo"));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(reloadReceiver);
    }

    // UserEditActivity sends "reloadUsreInfo" after saving the profile
    private BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the header is refreshed; the post list is left as loaded.
            loadUserInfo();
        }
    };

    @Override
    public void clearMemory(boolean clearPoolCache) {

    }

    @Override
    public void reloadMemoryOnResume() {

    }

    @Override
    public void releaseMemoryOnPause() {

    }

    private void initialize() {
        initViews();
        loadData();
    }

    private void initViews() {
        // Defaults to 0 here, while loadUserInfo rereads the same key with -1. Both defaults are
        // non-positive, so every userId > 0 check treats a missing id the same way.
        userId = AppSettings.loadLongPreferenceByKey("uid", 0L);
        titleView = (TextView) rootView.findViewById(R.id.title_name);

        settingsButton = (ImageView) rootView.findViewById(R.id.iv_settings);
        settingsButton.setOnClickListener(this);

        shareButton = (ImageView) rootView.findViewById(R.id.iv_share);
        shareButton.setOnClickListener(shareClickListener);

        refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.timeline_listview);
        // BOTH lets the first pull go either way; updateRefreshMode narrows this once the first
        // page arrives.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.setOnRefreshListener(this);
        listView = refreshListView.getRefreshableView();
        // The profile block is a list header, so it scrolls with the posts instead of staying
        // fixed.
        View view = View.inflate(getActivity(), R.layout.home_my_headview, null);
        vipView = (ImageView) view.findViewById(R.id.iv_vip_diamond);
        avatarView = (RoundedImageView) view.findViewById(R.id.iv_avatar);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        localView = (TextView) view.findViewById(R.id.local);
        ageView = (TextView) view.findViewById(R.id.age);
        introduceView = (TextView) view.findViewById(R.id.introduce);
        idView = (TextView) view.findViewById(R.id.xiaoyou_id);
        fansLayout = (RelativeLayout) view.findViewById(R.id.fans_layout);// 粉丝跳转列表
        fansLayout.setOnClickListener(this);
        careLayout = (RelativeLayout) view.findViewById(R.id.care_layout);// 关注好友跳转列表
        careLayout.setOnClickListener(this);
        likeLayout = (RelativeLayout) view.findViewById(R.id.like_layout);// 喜欢跳转列表
        likeLayout.setOnClickListener(this);
        fansCountView = (TextView) view.findViewById(R.id.fanscount);
        followerCountView = (TextView) view.findViewById(R.id.tv_follower_count);
        collectLayout = (RelativeLayout) view.findViewById(R.id.collect_layout);// 收藏跳转列表
        collectLayout.setOnClickListener(this);
        collectCountView = (TextView) view.findViewById(R.id.tv_collect_count);
        likeCountView = (TextView) view.findViewById(R.id.likecount);
        sexView = (ImageView) view.findViewById(R.id.sex);
        chatView = (TextView) view.findViewById(R.id.chat);
        isFollowedLayout = (RelativeLayout) view.findViewById(R.id.layout_isfollowed);
        chatView.setVisibility(View.INVISIBLE);
        isFollowedLayout.setVisibility(View.INVISIBLE);
        schoolView = (TextView) view.findViewById(R.id.shcool);// 学校
        statusView = (TextView) view.findViewById(R.id.status);// 学年
        locationIcon = (ImageView) view.findViewById(R.id.location);// 位置
        locationView = (TextView) view.findViewById(R.id.local);// 地点
        hometownView = (TextView) view.findViewById(R.id.hometown_tv);//故乡
        spaceLayout = (RelativeLayout) view.findViewById(R.id.space_layout);// 空间跳转详情
        spaceLayout.setOnClickListener(this);
        userInfoLayout = (RelativeLayout) view.findViewById(R.id.userInfo_layout);// 个人信息跳转详情
        userInfoLayout.setOnClickListener(this);
        labelsView = (LabelsView) view.findViewById(R.id.labels);
        labelsView.setSelectType(LabelsView.SelectType.NONE);
        listView.addHeaderView(view);
        // Doubling the scroll friction makes flings slow down and stop sooner than the platform
        // default.
        listView.setFriction(ViewConfiguration.getScrollFriction() * 2);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The name shows in the title bar only once firstVisibleItem reaches 2, meaning
                // the first two positions, which include the profile header, are above the top. At
                // 0 or 1 it is hidden.
                if (firstVisibleItem > 1) {
                    titleView.setVisibility(View.VISIBLE);
                } else {
                    titleView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void loadData() {
        loadUserInfo();
        loadNews();
    }

    private void loadNews() {
        // Cursor "0" asks for the first page. The answer goes to firstPageCallback, which replaces
        // any pages already shown.
        NewsManager.getInstance().getUserTimeline(userId, String.valueOf(0), NewsData.DEFAULT_PAGE_COUNT, firstPageCallback);
    }

    private void loadUserInfo() {
        // Reread on every call, so a changed stored id is picked up on the next reload.
        userId = AppSettings.loadLongPreferenceByKey("uid", -1L);
        if (userId > 0) {
            UserManager.getInstance().fetchUserById(userId, false, new UserManager.UserCallback() {
                @Override
                public void onResponse(XYUser user) {
                    // A null user leaves the header and currentUser unchanged.
                    if (user == null) {

                        return;
                    }
                    currentUser = user;
                    // The avatar URL is also written to the "im_selficonurl" preference, so other
                    // code can read it without a fetch.
                    AppSettings.saveStringPreferenceByKey("im_selficonurl",currentUser.getAvatarUrl());
                    titleView.setText(currentUser.getNickName());
                    collectCountView.setText(String.valueOf(currentUser.getFavouritesCount()));
                    nameView.setText(currentUser.getNickName());
                    localView.setText(currentUser.getCityName());
                    ageView.setText(String.valueOf(currentUser.getAge()));
                    introduceView.setText(currentUser.getSignature());
                    idView.setText(currentUser.getId() + "");
                    schoolView.setText(currentUser.getSchool()); //学校
                    statusView.setText(currentUser.getSchoolstatus()); //学年
                    String sex = currentUser.getGender();//性别
                    // Only "male" and "female" show the icon; any other value, or null, leaves
                    // sexView as it was.
                    if (sex != null && sex.equals("male")) {
                        sexView.setVisibility(View.VISIBLE);
                        sexView.setImageResource(R.drawable.sex_male);
                    }
                    if (sex != null && sex.equals("female")) {
                        sexView.setVisibility(View.VISIBLE);
                        sexView.setImageResource(R.drawable.sex_famale);
                    }
                    if (currentUser.getHometown() != null){
                        hometownView.setText(currentUser.getHometown()); // 家乡
                    }

                    if (currentUser.isCertificate()) {
                        vipView.setVisibility(View.VISIBLE);
                    }
                    // A null or empty location hides the view instead of showing blank text.
                    if (currentUser.getLocation() != null && !TextUtils.isEmpty(currentUser.getLocation())) {
                        locationView.setText(currentUser.getLocation());// 当前位置
                    }
                    else
                        locationView.setVisibility(View.GONE);
                    int followcount = currentUser.getFriendCount();
                    int fanscount = currentUser.getFollowersCount();
                    int likecount = currentUser.getBelikedcount();
                    // ToolUtil.changeDouble turns the counts into display text. The friend count
                    // goes to the follow view and the followers count to the fans view.
                    followerCountView.setText(ToolUtil.changeDouble(followcount));
                    fansCountView.setText(ToolUtil.changeDouble(fanscount));
                    likeCountView.setText(ToolUtil.changeDouble(likecount));
                    // The label block is filled only when the user has at least one tag. tagList
                    // is cleared first so a reload does not append duplicates. Tags are numbered
                    // from 1, so tags [a, b] become TagBean(a, 1) and TagBean(b, 2).
                    if(currentUser.getTag_list()!=null &&currentUser.getTag_list().size()>0){
                        labelsView.setVisibility(View.VISIBLE);
                        if (tagList != null) {
                            tagList.clear();
                        }
                        for (int i = 0; i < currentUser.getTag_list().size(); i++)
                            tagList.add(new TagBean(currentUser.getTag_list().get(i), i + 1));
                        // LabelsView asks this provider for each label's text, which here is the
                        // tag name.
                        labelsView.setLabels(tagList, new LabelsView.LabelTextProvider<TagBean>() {
                            @Override
                            public CharSequence getLabelText(TextView label, int position, TagBean data) {
                                return data.getName();
                            }
                        });
                    }
                    // The same default drawable is passed for all three image arguments, so every
                    // fallback state looks the same.
                    ImageCacheManager.getInstance().getImage(currentUser.getAvatarUrl(),
                            avatarView, R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);
                    avatarView.setOnClickListener(new View.OnClickListener() {
                                                      @Override
                                                      public void onClick(View v) {
                                                          // Reads currentUser when tapped, so it opens the
                                                          // avatar of the most recently fetched user.
                                                          ActivityLauncher.startToUserFullImageGalleryActivity(getContext(), 0, currentUser.getAvatarUrl());
                                                      }
                                                  }
                    );
                }

                @Override
                public void onErrorResponse(ErrorData error) {
                    // Only the message of the first error entry is logged; the header keeps its
                    // previous contents.
                    Logger.getInstance().error(error.getErrors().get(0).getMesssage());
                }
            });


        }
    }



    /**
     * Tab index 0 reloads only the profile header; any other index reloads the first page of
     * posts.
     */
    public void refresh(int tabIndex) {
        switch (tabIndex) {
            case 0:
                loadUserInfo();
                break;
            default:
                loadNews();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // The like, fans and follow shortcuts need a positive userId; collect, space, profile and
        // settings open regardless. Fans and follow open the same list activity, with 2 and 1 as
        // the last argument.
        switch (view.getId()) {
            case R.id.like_layout:
                if (userId > 0) {
                    ActivityLauncher.startToCiyuanLikeActivity(getActivity());
                }
                break;
            case R.id.fans_layout:
                if (userId > 0) {
                    ActivityLauncher.startToListMyFollowActivity(getContext(), userId, 2);
                }
                break;
            case R.id.care_layout:
                if (userId > 0) {
                    ActivityLauncher.startToListMyFollowActivity(getContext(), userId, 1);
                }
                break;
            case R.id.collect_layout:
                ActivityLauncher.startToFavouritePostActivity(getContext());
                break;
            case R.id.space_layout:
            case R.id.userInfo_layout:
                // Passes currentUser, which is null if no profile has loaded yet.
                ActivityLauncher.startToUserEditActivity(getActivity(), currentUser,false);
                break;

            case R.id.iv_settings:
                ActivityLauncher.startToSettingActivity(getContext());
                break;
        }
    }

    //region callbacks

    private BaseResponseCallBack<NewsData> firstPageCallback = new BaseResponseCallBack<NewsData>(getCallbackPool()) {
        @Override
        public void onResponse(NewsData response) {
            handleFirstPage(response);
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            // Errors end the refresh indicator too and leave the current list unchanged.
            refreshListView.onRefreshComplete();
            Logger.getInstance().error(error);
        }

        // Stops the refresh indicator first, so it ends even when the response is null. A non-null
        // page replaces newsData and gets a brand-new adapter, discarding any pages loaded before.
        private void handleFirstPage(NewsData newsData) {
            refreshListView.onRefreshComplete();
            if (newsData != null) {
                MyFragment.this.newsData = newsData;
                newsList = MyFragment.this.newsData.getNewsList();
                NewsOperateUtil.removeRepostNews(newsList);
                // The cast requires the list to be an ArrayList at runtime, or it throws
                // ClassCastException. handleNextPage runs later pages through the same two utility
                // steps.
                newsList = ThumbnailUtil.setNewsThumbnailUrl((ArrayList<XYNews>) newsList);
                adapter = new ListNewsAdapter(getContext());
                listView.setAdapter(adapter);
                // ListNewsAdapter keeps this list reference as given, so its row count follows
                // this list.
                adapter.setNewsList(newsList);
                updateRefreshMode();
            }
        }
    };

    private BaseResponseCallBack<NewsData> nextPageCallback = new BaseResponseCallBack<NewsData>(getCallbackPool()) {
        @Override
        public void onResponse(NewsData response) {
            handleNextPage(response);
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            refreshListView.onRefreshComplete();
            Logger.getInstance().error(error);
        }

        private void handleNextPage(NewsData newsData) {
            refreshListView.onRefreshComplete();
            if (newsData != null) {
                // The cursor is updated before appending, so the next loadMoreNews continues after
                // this page. New posts go into the existing NewsData rather than a new adapter.
                MyFragment.this.newsData.setNextCursor(newsData.getNextCursor());
                MyFragment.this.newsData.addNewsList(ThumbnailUtil.setNewsThumbnailUrl((ArrayList<XYNews>) NewsOperateUtil.removeRepostNews(newsData.getNewsList())));
                updateRefreshMode();
            }
        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pulling down reloads the profile and restarts the posts from the first page.
        loadUserInfo();
        loadNews();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        loadMoreNews();
    }

    private void loadMoreNews() {
        // With no first page yet there is no cursor to continue from, so load-more falls back to a
        // first-page load.
        if (newsData == null) {
            loadNews();
            return;
        }
        NewsManager.getInstance().getUserTimeline(userId, newsData.getNextCursor(), NewsData.DEFAULT_PAGE_COUNT, nextPageCallback);
    }

    //endregion

    private void updateRefreshMode() {
        // Without data only pull-from-end is allowed, which routes the next pull through
        // loadMoreNews and its first-page fallback.
        if (newsData == null) {
            refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        } else {
            String nextCursor = newsData.getNextCursor();
            // 游标为"0"时只允许下拉刷新
            if (nextCursor.equals("0")) {
                refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                // While more pages remain only pull-from-end works, so pull-down refresh stays off
                // until the cursor comes back as "0".
                refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
        }
    }

    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sharing needs a loaded profile; before the first successful fetch a toast appears
            // instead of the popup.
            if (currentUser == null) {
                UIHelper.ToastBadMessage(R.string.toast_empty_card);
                return;
            }
            new NewsSharePopupHelper(getActivity()).showPopup(currentUser);
        }
    };
}
