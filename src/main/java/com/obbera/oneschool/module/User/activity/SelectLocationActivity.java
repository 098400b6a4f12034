/*
 * Lets the user pick a place from a pinned-section list read from an asset text file, or find one
 * by keyword search, and returns the choice to the caller as the "hometown" extra. The mode extra
 * chooses which asset is read and which section names exist. onCreate builds the views before the
 * lists, because initAdapters binds adapters to the list views that initViews looks up. Asset
 * lines that equal a section name become pinned headers and every other line becomes a selectable
 * row. Rows in both the full list and the search result list report taps to onClick through
 * SimpleTextView's callback, which finds the row's section by walking backwards and finishes with
 * RESULT_OK.
 */
package com.obbera.oneschool.module.User.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.activity.BaseActivity;
import com.obbera.oneschool.base.exceptionHandler.Logger;
import com.obbera.oneschool.base.pulltorefresh.PullToRefreshBase;
import com.obbera.oneschool.base.pulltorefresh.PullToRefreshPinnedSectionListView;
import com.obbera.oneschool.base.utils.FirstLetterUtil;
import com.obbera.oneschool.base.utils.SearchViewAnimaUtil;
import com.obbera.oneschool.base.view.PinnedSectionListView;
import com.obbera.oneschool.base.view.SearchView;
import com.obbera.oneschool.base.view.SectionHeadView;
import com.obbera.oneschool.base.view.SimpleTextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements SimpleTextView.ClickCallback so every row view, in either list, reports its text back
 * to onClick.
 */
public class SelectLocationActivity extends BaseActivity implements SimpleTextView.ClickCallback
{
    private SearchView searchView;
    private LinearLayout noResultTips;
    private View maskView;
    private View areaHeaderView;
    private ImageView backButton;
    private TextView presentLocationText;

    private RelativeLayout searchContent;
    private PullToRefreshPinnedSectionListView pullToRefreshList;
    private LocationListAdapter locationAdapter;

    private ListView listView;

    private ListView searchListView;
    private SearchResultAdapter searchAdapter;

    /**
     * Every asset line longer or shorter than one character, in file order, with headers and rows
     * mixed. Adapter positions index this list directly, and the backward search in onClick relies
     * on headers preceding their rows.
     */
    private List<String> locationList = new ArrayList<String>();
    /**
     * Strings that mark header rows. It is filled once by fillSectionNames and only tested with
     * equals, so a row whose text is identical to one of these is drawn and treated as a header.
     */
    private List<String> sectionNames = new ArrayList<String>();
    /**
     * Rows matching the current keyword. It is cleared at the start of each doSearch and in
     * stopSearch, and read by SearchResultAdapter.
     */
    private List<String> searchResults = new ArrayList<String>();

    /**
     * 模式，指定为出生地，还是所在地
     */
    private int mode = 17;

    private String currentArea;
    private String locatedCity;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Falls back to 17 when the caller passes no mode, the same value as the field
        // initializer.
        mode = getIntent().getIntExtra("mode", 17);
        currentArea = getIntent().getStringExtra("area");
        rootView = LayoutInflater.from(SelectLocationActivity.this).inflate(
                R.layout.selec_location_view, null);
        setContentView(rootView);
        init();
    }

    private void init()
    {
        initViews();
        initAdapters();
    }

    private void initAdapters()
    {
        // Section names must exist before any adapter is bound, because getItemViewType and the
        // search filter both test membership in sectionNames.
        fillSectionNames();
        loadLocations();
        searchAdapter = new SearchResultAdapter();
        searchListView.setAdapter(searchAdapter);
        locationAdapter = new LocationListAdapter();
        listView.setAdapter(locationAdapter);

    }

    private void fillSectionNames()
    {

        sectionNames.add("所在家乡");
        // Mode 17 gets four separate municipality sections and mode 16 one combined section. Any
        // other mode gets neither, and loadLocations then opens no file, so the list stays empty.
        switch (mode) {
            case 17:
                sectionNames.add("北京市");
                sectionNames.add("上海市");
                sectionNames.add("天津市");
                sectionNames.add("重庆市");
                break;
            case 16:
                sectionNames.add("直辖市");
                break;
            default:
                break;
        }
        sectionNames.add("河北省");
        sectionNames.add("山西省");
        sectionNames.add("内蒙古自治区");
        sectionNames.add("辽宁省");
        sectionNames.add("吉林省");
        sectionNames.add("黑龙江省");
        sectionNames.add("江苏省");
        sectionNames.add("浙江省");
        sectionNames.add("安徽省");
        sectionNames.add("福建省");
        sectionNames.add("江西省");
        sectionNames.add("山东省");
        sectionNames.add("河南省");
        sectionNames.add("湖北省");
        sectionNames.add("湖南省");
        sectionNames.add("广东省");
        sectionNames.add("广西壮族自治区");
        sectionNames.add("海南省");
        sectionNames.add("四川省");
        sectionNames.add("贵州省");
        sectionNames.add("云南省");
        sectionNames.add("西藏自治区");
        sectionNames.add("陕西省");
        sectionNames.add("甘肃省");
        sectionNames.add("青海省");
        sectionNames.add("宁夏回族自治区");
        sectionNames.add("新疆维吾尔自治区");
        sectionNames.add("港澳台");
        sectionNames.add("海外");
    }

    /**
     * Linear scan with equals over sectionNames (34 entries in mode 17, 31 in mode 16). It runs
     * for every row in each getItemViewType call and for every row on each doSearch.
     */
    private boolean isSectionName(String data)
    {
        for (int i = 0; i < sectionNames.size(); i++) {
            if (sectionNames.get(i).equals(data)) {
                return true;
            }
        }
        return false;
    }

    private void loadLocations()
    {
        InputStream input = null;

        try {
            // Any mode other than 17 or 16 leaves input null, and the read below is skipped.
            if (mode == 17) {
                input = getResources().getAssets().open("location_born.txt");
            } else if (mode == 16) {
                input = getResources().getAssets().open("location_activity.txt");
            }
            if (input != null) {

                InputStreamReader inputStreamReader = new InputStreamReader(input);
                BufferedReader reader = new BufferedReader(inputStreamReader);
                String data = null;
                while ((data = reader.readLine()) != null) {
                    // single-character lines are skipped
                    if (data.length() != 1) {
                        locationList.add(data);
                    }
                }
                input.close();
            }

        } catch (IOException e) {

        }
    }

    private void initViews()
    {
        backButton = (ImageView) findViewById(R.id.editting_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });
        searchListView = (ListView)findViewById(R.id.lv_searshlistview);
        noResultTips = (LinearLayout)findViewById(R.id.ll_no_search_tips);
        searchContent = (RelativeLayout)findViewById(R.id.search_content);
        maskView = findViewById(R.id.mask);
        pullToRefreshList = (PullToRefreshPinnedSectionListView)findViewById(R.id.lv_select_location);
        pullToRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Header views added below go into this inner ListView, so its positions are offset by two
        // from locationList. The adapter itself still receives unshifted positions.
        listView = pullToRefreshList.getRefreshableView();
        searchHeaderView = LayoutInflater.from(SelectLocationActivity.this).inflate(
                R.layout.search_view_with_background,null);
        searchView = (SearchView)searchHeaderView.findViewById(R.id.search_bar_view);
        searchView.setNeedCancleChange(5);
        searchView.setTheSearchTextCenter();
        searchView.setHintText("搜索城市名或者拼音查询");
        // Added before the area header, so the search bar sits at the very top of the list and
        // scrolls with it.
        listView.addHeaderView(searchHeaderView);
        areaHeaderView = LayoutInflater.from(SelectLocationActivity.this).inflate(
                R.layout.search_view_with_pretent_area,null);
        presentLocationText = (TextView)areaHeaderView.findViewById(R.id.present_location);
        // Shows a placeholder when the caller passed no "area" extra or an empty one.
        if(currentArea==null || TextUtils.isEmpty(currentArea) ){
            presentLocationText.setText("无");
        }else{
            presentLocationText.setText(currentArea);
        }
        listView.addHeaderView(areaHeaderView);
        searchView.setOnSearchListener(new SearchView.OnSearchListener(){

            @Override
            public void stopSearch()
            {
                // Hides and empties the results so the next search starts fresh, then animates the
                // title bar and list back to their normal layout.
                searchListView.setVisibility(View.GONE);
                noResultTips.setVisibility(View.INVISIBLE);
                searchResults.clear();
                searchAdapter.notifyDataSetChanged();
                SearchViewAnimaUtil.startExpanAnimaWith(searchContent, titleBar, maskView);
            }

            @Override
            public void startSearch()
            {
                // Uses the search header's current height as the margin. getHeight is 0 if the
                // header has not been laid out yet.
                SearchViewAnimaUtil.startCloseAnimaWithMargin(searchContent, titleBar, maskView, searchHeaderView.getHeight());
            }

            @Override
            public void doSearch(String keyWord)
            {
                // Results are rebuilt from scratch on every call, never narrowed from the previous
                // keyword.
                searchResults.clear();
                // An empty keyword leaves searchResults empty, so updateSearchVisibility shows the
                // no-result tips rather than the list.
                if(TextUtils.isEmpty(keyWord)){
                    searchAdapter.notifyDataSetChanged();
                    updateSearchVisibility();
                    return;
                }
                // A row matches either by plain substring or when its FirstLetterUtil output
                // contains the keyword's, both uppercased so letter case is ignored. Headers are
                // excluded from both tests. The else-if adds a row only once when both tests hold.
                for(int i=0;i<locationList.size();i++)
                {
                    boolean isSectionName = isSectionName(locationList.get(i));
                    if(locationList.get(i).contains(keyWord) && !isSectionName){
                        searchResults.add(locationList.get(i));
                    }else if ((FirstLetterUtil.getFirstLetter(locationList.get(i))).toUpperCase().contains((FirstLetterUtil.getFirstLetter(keyWord)).toUpperCase()) && !isSectionName){
                        searchResults.add(locationList.get(i));
                    }
                }
                updateSearchVisibility();
                searchAdapter.notifyDataSetChanged();
            }


        });
    }

    /**
     * Hides the dim mask once results change, then places either the no-result tips or the result
     * list just below the search header by setting its topMargin to the header's height. Both
     * branches cast the layout params to RelativeLayout.LayoutParams, so each view's parent must
     * be a RelativeLayout.
     */
    private void updateSearchVisibility(){
        if(maskView.getAlpha()>0){
            maskView.setAlpha(0);
            maskView.setVisibility(View.GONE);
        }
        int headerheight = searchHeaderView.getHeight();
        if(searchResults.size()==0){
            searchListView.setBackgroundColor(getResources().getColor(R.color.translucent_black));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) noResultTips.getLayoutParams();
            layoutParams.topMargin = headerheight;
            noResultTips.setLayoutParams(layoutParams);
            noResultTips.setVisibility(View.VISIBLE);
            // An empty click listener makes the tips view clickable, so it consumes taps instead
            // of passing them to the list underneath.
            noResultTips.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v)
                {
                    
                }});
        }else{
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) searchListView.getLayoutParams();
            layoutParams.topMargin = headerheight;
            searchListView.setLayoutParams(layoutParams);
            searchListView.setVisibility(View.VISIBLE);
            searchListView.setBackgroundColor(getResources().getColor(R.color.white));
            noResultTips.setVisibility(View.GONE);
            noResultTips.setOnClickListener(null);
        }
    }

    /**
     * Draws searchResults as plain SimpleTextView rows. getItem and getItemId return null and 0,
     * and rows read searchResults directly by position.
     */
    private class SearchResultAdapter extends BaseAdapter{

        @Override
        public int getCount()
        {
            return searchResults.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = null;
            if(convertView==null){
                view = createItemView();
            }else {
                view = convertView;
            }
            // The callback is set on every bind, so a recycled view reports to this activity with
            // its new text.
            String locaiton = searchResults.get(position);
            ((SimpleTextView)view).setContent(locaiton,false);
            ((SimpleTextView)view).setClickCallback(SelectLocationActivity.this);
            return view;
        }
        private View createItemView()
        {
            return new SimpleTextView(SelectLocationActivity.this);
        }
    }
    /**
     * Uses two view types: 0 for section headers, which PinnedSectionListView pins while
     * scrolling, and 1 for selectable rows. The type comes from whether the row text is in
     * sectionNames.
     */
    private class LocationListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter
    {

        /**
         * Only 0 and 1 are produced by getItemViewType, so the null branch is not reached from
         * getView.
         */
        public View createItemView(int itemType)
        {
            switch (itemType) {
                case 0:
                    return new SectionHeadView(SelectLocationActivity.this);
                case 1:
                    return new SimpleTextView(SelectLocationActivity.this);
                default:
                    return null;
            }
        }

        @Override
        public int getCount()
        {
            return locationList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public int getViewTypeCount()
        {

            // Must cover both types getItemViewType returns, because ListView keeps a separate
            // recycle pool per type.
            return 2;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType)
        {
            if (viewType == 0) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public int getItemViewType(int position)
        {
            String location = locationList.get(position);
            if (isSectionName(location)) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = null;
            // The type is computed before reuse, so a convertView, which ListView supplies from
            // the same type's pool, can be cast to the matching class below.
            int itemType = getItemViewType(position);
            if (convertView == null) {
                view = createItemView(itemType);
            } else {
                view = convertView;
            }
            // For example, a row whose text is a section name gets type 0 and is drawn as a
            // SectionHeadView with that heading. Any other row gets type 1 and becomes a tappable
            // SimpleTextView.
            switch (itemType) {
                case 0:
                    ((SectionHeadView)view).setHeadIndex(locationList.get(position));
                    break;
                case 1:
                    String location = locationList.get(position);
                    ((SimpleTextView)view).setContent(location, false);
                    ((SimpleTextView)view).setClickCallback(SelectLocationActivity.this);
                default:
                    break;
            }
            return view;
        }
    }

    private View rootView;

    private View searchHeaderView;


    /**
     * Resolves a tapped row's section by walking from its first occurrence in locationList back to
     * the nearest header. For example, with [header A, x, y, header B, z], tapping z gives index
     * 4, and the walk stops at header B at index 3. indexOf returns the first match, so a row text
     * repeated under two headers always resolves to the earlier one. A text not found gives -1,
     * the loop does not run, and province stays empty.
     */
    @Override
    public void onClick(String content)
    {
        // Taps on the placeholder text are ignored and the screen stays open.
        if (content.equals("正在定位")) {
            return;
        } else {
            String province = "";
            int position = locationList.indexOf(content);
            for (int i = position; i >= 0; i--) {
                if (isSectionName(locationList.get(i))) {
                    province = locationList.get(i);
                    break;
                } else {
                    continue;
                }
            }
            // The header text is replaced by locatedCity only when a city is known; otherwise the
            // header text is kept.
            if (province.equals("自动定位")) {
                if (!TextUtils.isEmpty(locatedCity)) {
                    province = locatedCity;
                }
            }
            String area = null;
            // Mode 17 returns "<section> <row>", so header H and row R give "H R". Mode 16 returns
            // the row alone. Any other mode puts a null area into the result.
            if (mode == 17) {
                area = province + " " + content;
            } else if (mode == 16) {
                area = content;
            }
            Intent data = new Intent();
            data.putExtra("hometown", area);
            setResult(RESULT_OK, data);
            resetState();
            finish();
            Logger.getInstance().info("index", String.valueOf(position) + "---" + "地:" + content
                    + "---" + "省:" + province);
        }
    }

    private void resetState()
    {

    }

    @Override
    protected void clearMemory()
    {

    }

    @Override
    protected void reLoadAfterMemory()
    {

    }
}
