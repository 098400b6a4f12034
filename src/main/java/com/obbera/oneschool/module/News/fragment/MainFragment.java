/*
 * Abstract list page that sets up a pull-to-refresh list and a four-tab drop-down filter menu
 * (school, status, area, tag) on the inherited rootView. For a logged-in user, initViews fetches
 * the account's tag and area from a worker thread, fills tagList and hometownList, and posts
 * setupDropDownMenu back to the view; otherwise the menu is built at once with empty area and tag
 * lists. Each menu choice updates the matching selected value, writes it to the FilterBean
 * singleton and reports all three current values through tagSelectCallback. createContentView has
 * to run first, since it creates rootView and both lists.
 */
package com.obbera.oneschool.module.News.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.obbera.oneschool.R;
import com.obbera.oneschool.base.define.AppSettings;
import com.obbera.oneschool.base.pulltorefresh.PullToRefreshBase;
import com.obbera.oneschool.base.pulltorefresh.PullToRefreshListView;
import com.obbera.oneschool.base.tool.ToolUtil;
import com.obbera.oneschool.module.News.adapter.ExploreListAdapter;
import com.obbera.oneschool.module.News.bean.FilterBean;
import com.obbera.oneschool.module.News.bean.TagBean;
import com.obbera.oneschool.module.News.dropdownmenu.DropDownMenu;
import com.obbera.oneschool.module.News.dropdownmenu.ListDropDownAdapter;
import com.obbera.oneschool.module.News.utils.AccountTagLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MainFragment extends BaseMainFragment{

    /**
     * Combined with the base class check in isAllLoaded; while it is true it adds no restriction.
     */
    private boolean loadable = true;                                                                                        //是否可以加载更多

    //下拉菜单选项
    private String[] statusOptions = {"全部", "在校", "已毕业"};
    /**
     * The area and tag adapters wrap these same List objects, so a click position in a menu is
     * also the index into its list, and index 0 holds 全部 once a list is filled.
     */
    private List<String> tagList; //从用户个人信息获取的标签
    private List<String> hometownList; //从用户个人信息获取的地区

    private DropDownMenu dropDownMenu;
    private List<View> dropDownViews = new ArrayList<>();
    private String[] filterTitles = {"学校","状态", "地区", "标签"};


    //下拉菜单适配器
    private ListDropDownAdapter statusAdapter;
    private ListDropDownAdapter hometownAdapter;
    private ListDropDownAdapter tagAdapter;
    /**
     * All three start as 全部, the same text the menus use for no filter, and all three are sent
     * together on every change.
     */
    private String selectedStatus = "全部";
    private String selectedHometown = "全部";
    private String selectedTag = "全部";

    //是否添加下拉菜单中的地区和标签筛选
    private boolean hasHometownFilter = false;
    private boolean hasTagFilter = false;


    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        //加载layout
        rootView = inflater.inflate(R.layout.common_pull_to_refresh_listview, container, false);
        // Created here, before initViews can start the account request that fills them.
        tagList = new ArrayList<>();
        hometownList = new ArrayList<>();
        return rootView;
    }

    @Override
    protected void initViews() {
        // Only a logged-in user triggers the account request; the menu is then built from its
        // callbacks instead of here.
        if (ToolUtil.isAlreadyLogin()){
            loadFilterOptions();
        }else {
            setupDropDownMenu();
        }
    }
    private void loadFilterOptions() {
        // Token and uid come from stored preferences; an empty token or a uid of 0 ends the method
        // before any thread starts.
        final String strAccessToken = AppSettings.loadStringPreferenceByKey("access_token", "");
        final long uid = AppSettings.loadLongPreferenceByKey("uid", 0L);

        if (TextUtils.isEmpty(strAccessToken) || uid == 0)
            return;

        // 获取用户标签
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both callbacks post setupDropDownMenu to rootView rather than touching views
                // directly, since the request is started from a separate thread.
                AccountTagLoader.getInstance().requestAccountTags(String.valueOf(uid), strAccessToken, new AccountTagLoader.TagResponseCallback() {
                    @Override
                    public void onSuccess(String tag) {
                        // A null body is treated as a failure, so the menu still gets built.
                        if (tag == null) {
                            onFailure();
                            return;
                        }
                        // getString throws JSONException when search, tag or area is absent; the
                        // catch then calls onFailure, which builds the menu with whatever the
                        // lists hold at that point.
                        try {
                            // 解析 JSON 数据，信息嵌套在 "search" 对象中
                            JSONObject jsonObject = new JSONObject(tag).getJSONObject("search");

                            // 提取标签和地区信息
                            String strTag = jsonObject.getString("tag");
                            String strArea = jsonObject.getString("area");

                            int tagNum = 0;
                            //处理标签
                            if (!TextUtils.isEmpty(strTag)) {
                                // Gson maps the whole search object onto TagBean, so the tag
                                // entries come from that object, while strTag only decides whether
                                // to parse it. Example: tags a and b give tagList [全部, a, b] and
                                // hasTagFilter true; an empty tag list leaves just [全部] and false.
                                TagBean tagBean = (new Gson()).fromJson(jsonObject.toString(), TagBean.class);
                                tagNum = tagBean.getTagList().size();

                                //清空标签列表并添加“全部”选项
                                if (tagNum >= 0) {
                                    tagList.clear();
                                    tagList.add("全部"); // 在列表的前面插入 "全部"
                                }
                                hasTagFilter = tagNum > 0;

                                //将标签添加到tagList中
                                if (tagBean.getTagList() != null && tagNum > 0) {
                                    for (int i = 0; i < tagNum; i++) {
                                        tagList.add(tagBean.getTagList().get(i));
                                    }
                                }

                            }

                            //处理地区
                            if (!TextUtils.isEmpty(strArea)) {
                                //清空地区列表并添加“全部”选项
                                if (hometownList.size() >= 0) {
                                    // The area is one string, so hometownList ends as [全部, area],
                                    // and because strArea was just checked to be non-empty the
                                    // flag below comes out true.
                                    hometownList.clear();
                                    hometownList.add("全部"); // 在列表的前面插入 "全部"
                                }

                                hasHometownFilter = !TextUtils.isEmpty(strArea);
                                //将地区添加到hometownList中
                                hometownList.add(strArea);

                            }

                            // setupDropDownMenu creates and attaches views, so it has to run on
                            // the UI thread. Posted to the fragment's own view, it is dropped
                            // once the user has left the screen.
                            rootView.post(new Runnable() {
                                @Override
                                public void run() {
                                    setupDropDownMenu();
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                            onFailure();
                        }
                    }

                    @Override
                    public void onFailure() {
                        // 请求失败时也建立菜单，地区和标签为空
                        rootView.post(new Runnable() {
                            @Override
                            public void run() {
                                setupDropDownMenu();
                            }
                        });
                    }
                });
            }
        }).start();
    }
    //初始化pulllist以及页面参数
    @Override
    public void initData() {
        setNewsLoaded(true);
        setFilterLoaded(true);
        setRecommendLoaded(true);

        //空列表视图
        emptyView = (RelativeLayout) rootView.findViewById(R.id.empty_ll);

        //初始化pulllist
        pullToRefreshView = (PullToRefreshListView) rootView.findViewById(R.id.common_pull_to_refreshview);

        //加载下拉
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshView.setOnRefreshListener(this);

        //初始化pulllistView
        pullToRefreshView = (PullToRefreshListView) findView(R.id.common_pull_to_refreshview);
        // 设置适配器
        setupListView(pullToRefreshView, new ExploreListAdapter(context, exploreList), PullToRefreshBase.Mode.PULL_FROM_START);
        // 进入界面loading加载
        pullToRefreshView.setRefreshing();
        // 获取列表视图
        contentList = pullToRefreshView.getRefreshableView();

    }

    @Override
    protected boolean isAllLoaded() {
        return isLoadable() && super.isAllLoaded();
    }

    public boolean isLoadable() {
        return loadable;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * 配置下拉选择
     */
    private void setupDropDownMenu() {
        // Cleared first so a repeated call does not stack panels; afterwards the list holds
        // exactly the four panels added below, in filterTitles order.
        if (dropDownViews != null) {
            dropDownViews.clear();
        }
        dropDownMenu = (DropDownMenu) rootView.findViewById(R.id.dropDownMenu);

        // The school panel is a ListView with no adapter and no click listener, kept so that the
        // panels line up with the four titles.
        ListView listView0 = new ListView(getContext());
        listView0.setDividerHeight(0);

        // 状态下拉菜单
        ListView listView1 = new ListView(getContext());
        listView1.setDividerHeight(0);
        // Arrays.asList wraps statusOptions, so a status position maps straight onto the array
        // used in the click handler.
        statusAdapter = new ListDropDownAdapter(getContext(), Arrays.asList(statusOptions));
        listView1.setAdapter(statusAdapter);
        // 地区下拉菜单
        ListView listView2 = new ListView(getContext());
        listView2.setDividerHeight(0);
        // The area and tag adapters receive the live lists, which are still empty when the user is
        // not logged in or the request failed before filling them.
        hometownAdapter = new ListDropDownAdapter(getContext(), hometownList);
        listView2.setAdapter(hometownAdapter);
        // 以标签为关键词的下拉菜单
        ListView listView3 = new ListView(getContext());
        listView3.setDividerHeight(0);
        tagAdapter = new ListDropDownAdapter(getContext(), tagList);
        listView3.setAdapter(tagAdapter);

        dropDownViews.add(listView0);
        dropDownViews.add(listView1);
        dropDownViews.add(listView2);
        dropDownViews.add(listView3);

        // 状态下拉菜单点击事件
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: position 2 sets selectedStatus to 已毕业 and shows it on the tab, while
                // position 0 sets 全部 and shows the title 状态 again. tagSelectCallback has to be set
                // before the user picks, because it is called directly.
                statusAdapter.setCheckItem(position);
                if (position == 0){
                    selectedStatus = "全部";
                }else {
                    selectedStatus = statusOptions[position];
                }

                FilterBean.getInstance().setStatus(selectedStatus);
                tagSelectCallback.onFilterChanged(selectedStatus, selectedHometown, selectedTag);

                String tabText = position == 0 ? filterTitles[1] : statusOptions[position]; // 如果选择了 "全部" 则显示标题 "状态"，否则显示选项内容
                dropDownMenu.setTabText(tabText);
                dropDownMenu.closeMenu();
            }
        });

        // 地区下拉菜单点击事件
        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 is the account's area from hometownList; position 0 clears the filter
                // and shows the title 地区 again.
                hometownAdapter.setCheckItem(position);
                if (position == 0){
                    selectedHometown = "全部";
                }else {
                    selectedHometown = hometownList.get(position);
                }

                FilterBean.getInstance().setHometown(selectedHometown);
                tagSelectCallback.onFilterChanged(selectedStatus, selectedHometown, selectedTag);

                String tabText = position == 0 ? filterTitles[2] : hometownList.get(position); // 设置选中的地区
                dropDownMenu.setTabText(tabText);
                dropDownMenu.closeMenu();
            }
        });

        // 标签下拉菜单点击事件
        listView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position n above 0 picks tagList.get(n); position 0 clears the filter and shows
                // the title 标签 again.
                tagAdapter.setCheckItem(position);
                if (position == 0){
                    selectedTag = "全部";
                }else {
                    selectedTag = tagList.get(position);
                }

                FilterBean.getInstance().setTag(selectedTag);
                tagSelectCallback.onFilterChanged(selectedStatus, selectedHometown, selectedTag);

                String tabText = position == 0 ? filterTitles[3] : tagList.get(position); // 设置选中的标签
                dropDownMenu.setTabText(tabText);
                dropDownMenu.closeMenu();
            }
        });

        // The two flags tell the menu whether the area and tag lists were filled from account
        // data.
        dropDownMenu.setDropDownMenu(Arrays.asList(filterTitles), dropDownViews, null, hasHometownFilter, hasTagFilter);
    }

    /**
     * 选择状态 标签 地区时间的回调
     */
    TagSelectCallback tagSelectCallback;
    /**
     * Receives status, area and tag together each time any one of them changes.
     */
    interface TagSelectCallback {
        void onFilterChanged(String status, String hometown, String tag);
    }
    //切换页面获取标签
    public void setTagSelectCallback(TagSelectCallback tagSelectCallback) {
        // Replaces any earlier listener, so only one receives filter changes.
        this.tagSelectCallback = tagSelectCallback;
    }
}
