/*
 * Hosts a three-page ViewPager fed by HomeMainAdapter and puts a custom title bar, with three tab
 * labels and a search box, into the action bar. Tapping a label and swiping a page both end in
 * selectTab, which enlarges and bolds the chosen label and moves the pager only when it is on
 * another page. That check is what stops the page-change listener, which calls selectTab again,
 * after one round. The refresh methods reach the adapter's page fragments so outside code can
 * reload a single tab; they need getContentView to have run first, since it creates the adapter.
 */
package com.obbera.oneschool.module.News.fragment;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.activity.ActivityLauncher;
import com.obbera.oneschool.base.fragment.BaseActionBarFragment;
import com.obbera.oneschool.base.interfaces.ScrollToTopObject;
import com.obbera.oneschool.base.utils.TopicAndNewsPrivacyUtil;
import com.obbera.oneschool.module.News.adapter.HomeMainAdapter;

public class HomeMainFragment extends BaseActionBarFragment implements ScrollToTopObject {

    private View                contentView;                                                                            //contentView
    private HomeMainFragment    homeFragment;                                                                        //HomeMainFragment
    private ViewPager             viewPager;                                                                            //viewPager
    private FragmentManager              childFragmentManager;
    private HomeMainAdapter pagerAdapter;                                                                            //pagerAdapter

    private View                followMenuView;                                                                        //关注图标
    private View                categoryMenuView;                                                                        //本地图标
    private View                answerMenuView;                                                                        //问答图标
    private TextView            followMenuText;                                                                        //关注TextView
    private TextView            categoryMenuText;                                                                        //本地TextView
    private TextView            answerMenuText;
    private RelativeLayout      searchView;                                                                            //搜索框View

    /**
     * The tab constants double as ViewPager positions, because selectTab passes its index straight
     * to setCurrentItem; labels and pages stay in step only while the adapter orders its pages
     * follow, local, answer.
     */
    private final int TAB_FOLLOW = 0;                                                                            //关注
    private final int TAB_CATEGORY = 1;                                                                            //本地
    private final int TAB_ANSWER = 2;                                                                            //问答

    @Override
    protected View getContentView() {
        // The top padding equals the action bar height, which keeps the pager content from sliding
        // under the action bar that is made transparent just below.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.home_main_fragment, null);
        homeFragment = this;
        //修改contentView的PaddingTop
        int actionbarHeight = getActionBarHeight();
        contentView.setPadding(0, actionbarHeight, 0, 0);
        setActionBarBackgroundColor(getResources().getColor(R.color.transparent));

        initViews();
        return contentView;
    }

    private void initViews() {
        viewPager = (ViewPager) contentView.findViewById(R.id.home_pager);
        childFragmentManager = getChildFragmentManager();
        pagerAdapter = new HomeMainAdapter(childFragmentManager);
        viewPager.setAdapter(pagerAdapter);

        //一次性缓存多少页面
        viewPager.setOffscreenPageLimit(5);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Fires for swipes and for setCurrentItem calls alike; in the second case
                // selectTab finds the pager already on this position, only restyles the labels and
                // returns.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });

        View title_menu = LayoutInflater.from(getContext()).inflate(R.layout.view_home_title_menu,null);
        categoryMenuView = title_menu.findViewById(R.id.view_menu_category);
        categoryMenuText = (TextView) categoryMenuView.findViewById(R.id.tv_menu_category);
        followMenuView = title_menu.findViewById(R.id.view_menu_follow);
        followMenuText = (TextView) followMenuView.findViewById(R.id.tv_menu_follow);
        answerMenuView = title_menu.findViewById(R.id.view_menu_answer);
        answerMenuText = (TextView) answerMenuView.findViewById(R.id.tv_menu_answer);
        searchView = (RelativeLayout) title_menu.findViewById(R.id.view_search);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When loginIfVistor returns true the search screen is not opened; only a false
                // result leads on to the explore search activity.
                if (TopicAndNewsPrivacyUtil.loginIfVistor(getActivity())) {
                    return;
                } else {
                    ActivityLauncher.startToExploreSearchActivity(getActivity());
                }
            }
        });
        // Inflated with a null root, title_menu has no layout params of its own, so full width and
        // content height are set explicitly before setActionBarTitleView attaches it.
        title_menu.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));

        //默认显示本地
        selectTab(1);
        //设置 TextView 的点击事件
        followMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A label whose view reports itself selected ignores the tap; otherwise selectTab
                // restyles the labels and switches the pager, which fires onPageSelected in turn.
                if (view.isSelected()) {
                    return;
                }
                selectTab(TAB_FOLLOW);
            }
        });
        categoryMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.isSelected()) {
                    return;
                }
                selectTab(TAB_CATEGORY);
            }
        });

        answerMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.isSelected()) {
                    return;
                }
                selectTab(TAB_ANSWER);
            }
        });



        setActionBarTitleView(title_menu);

    }

    /**
     * The chosen label gets 20sp and fake bold while the other two drop to 17sp and normal weight,
     * and only then does the pager move. Example: with the pager on page 1, tapping the follow
     * label runs selectTab(0), the follow text grows, setCurrentItem(0) fires onPageSelected(0),
     * the second selectTab(0) finds getCurrentItem equal to 0 and returns. An index outside 0 to 2
     * matches no case and leaves the styles as they were.
     */
    private void selectTab(int index)
    {
        switch (index) {
            case TAB_FOLLOW:
                categoryMenuText.setTextSize(17);   //默认大小
                answerMenuText.setTextSize(17);
                followMenuText.setTextSize(20);


                categoryMenuText.getPaint().setFakeBoldText(false); //本地不加粗
                answerMenuText.getPaint().setFakeBoldText(false);//答疑不加粗

                answerMenuText.getPaint().setFakeBoldText(false);


                followMenuText.getPaint().setFakeBoldText(true); //关注加粗
                break;
            case TAB_CATEGORY:
                categoryMenuText.setTextSize(20);
                followMenuText.setTextSize(17);
                answerMenuText.setTextSize(17);

                categoryMenuText.getPaint().setFakeBoldText(true); //本地加粗
                followMenuText.getPaint().setFakeBoldText(false);   //关注不加粗
                answerMenuText.getPaint().setFakeBoldText(false);//答疑不加粗

                answerMenuText.getPaint().setFakeBoldText(false);

                break;
            case TAB_ANSWER:
                followMenuText.setTextSize(17);   //默认大小
                categoryMenuText.setTextSize(17);
                answerMenuText.setTextSize(20);


                followMenuText.getPaint().setFakeBoldText(false); //关注不加粗
                categoryMenuText.getPaint().setFakeBoldText(false);
                answerMenuText.getPaint().setFakeBoldText(false);//答疑不加粗

                answerMenuText.getPaint().setFakeBoldText(true);
        }

        if (viewPager.getCurrentItem() == index) {
            return;
        }
        viewPager.setCurrentItem(index);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    //刷新“关注”
    public void refreshFollowPage() {
        // Asks the live follow page, found through the adapter, to re-check the login state.
        HomeFollowedFragment fragment = pagerAdapter.getFollowedFragment();
        fragment.updateLoginState();
    }
    //刷新“本地”
    public void refreshCategoryPage() {
        // Asks the local list page to load its filter options again.
        HomeListFragment fragment = pagerAdapter.getListFragment();
        fragment.loadFilterOptions();
    }
    public void refreshAnswerPage()
    {
        // Reloads the answer page from its first page, which replaces the data it was showing.
        MultifunctionalFragment fragment = pagerAdapter.getMultifunctionalFragment();
        fragment.loadFirstPage();
    }

    @Override
    public void clearMemory(boolean init) {
    }

    @Override
    public void releaseMemoryOnPause() {

    }

    @Override
    public void reloadMemoryOnResume() {

    }

    @Override
    public void scrollToTop() {

    }
}
