/*
 * Shows an introduction pager with three pages built up front and one indicator dot per page.
 * Selecting a page turns its dot blue and the rest gray, and shows the enter button only on index
 * 2. Tapping enter starts XiaoyouMainActivity when needStartLycheeActivity is true, passing on the
 * recommend-topic flag, and then always finishes. Dot and button spacing are scaled from the
 * screen height.
 */
package com.obbera.oneschool.module.News.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.activity.BaseActivity;
import com.obbera.oneschool.base.define.Define;
import com.obbera.oneschool.base.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:App介绍页
 */
public class IntroduceActivity extends BaseActivity {
    private ViewPager viewPager;

    private TextView enterButton;

    private LinearLayout dotContainer;

    private IntroPagerAdapter pagerAdapter;

    /**
     * The page count comes from this array's length; the dots, the views and the index-2 check in
     * onPageSelected all depend on it being 3.
     */
    private int[] pageLayouts = new int[3];

    private List<View> pageViews = new ArrayList<>();

    private boolean needStartLycheeActivity = true; // 启动完了之后是否需要跳转到主页面

    /**
     * Passed on unchanged to XiaoyouMainActivity when enter is tapped.
     */
    private boolean needOpenRecommendTopic = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read with getSerializableExtra and cast, so the extra must be a Boolean; when absent the
        // default true is kept.
        if(getIntent().hasExtra("isNeedStartLycheeActivity")) {
            needStartLycheeActivity =
                    (Boolean) getIntent().getSerializableExtra("isNeedStartLycheeActivity");
        }
        if(getIntent().hasExtra("isNeedOpenRecommendTopicActivity")) {
            needOpenRecommendTopic = getIntent().getBooleanExtra("isNeedOpenRecommendTopicActivity",false);
        }
        setContentView(R.layout.introduce_view);

        init();
    }

    private void init() {
        setupViews();
    }

    private void setupViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        enterButton = (TextView) findViewById(R.id.tv_enter);
        dotContainer = (LinearLayout) findViewById(R.id.ll_dot);
        RelativeLayout.LayoutParams dotParams = (RelativeLayout.LayoutParams) dotContainer.getLayoutParams();
        // Margins are 2.75% of screen height: on a 1920 px screen each is (int) 52.8 = 52 px.
        dotParams.topMargin =(int) (UIHelper.getScreenHeightPix(this) * 0.0275F);
        dotParams.bottomMargin =(int) (UIHelper.getScreenHeightPix(this) * 0.0275F);
        dotContainer.setLayoutParams(dotParams);
        LinearLayout.LayoutParams enterParams = (LinearLayout.LayoutParams) enterButton.getLayoutParams();
        // Button height and bottom margin are 6.8% of screen height: 1920 × 0.068 = 130.56, stored
        // as 130 px.
        enterParams.height =(int) (UIHelper.getScreenHeightPix(this) * 0.068F);
        enterParams.bottomMargin =(int) (UIHelper.getScreenHeightPix(this) * 0.068F);
        enterButton.setLayoutParams(enterParams);
        // All three slots use the same layout, so each page inflates identical content.
        pageLayouts[0] = R.layout.introduce_view_first;
        pageLayouts[1] = R.layout.introduce_view_first;
        pageLayouts[2] = R.layout.introduce_view_first;

        for (int i = 0; i < pageLayouts.length; i++) {
            // Views are inflated once with no parent and kept in pageViews, so the adapter adds
            // and removes the same instances.
            View view = LayoutInflater.from(this).inflate(pageLayouts[i], null);
            pageViews.add(view);

            ImageView dot = new ImageView(this);
            // Only the first dot starts blue, matching page 0, which the pager shows first.
            if (i == 0) {
                dot.setImageDrawable(getResources().getDrawable(R.drawable.blue_dot));
            } else {
                dot.setImageDrawable(getResources().getDrawable(R.drawable.gray_dot_shape));
            }

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (6 * Define.DENSITY), (int) (6 * Define.DENSITY));
            lp.leftMargin = (int) (10 * Define.DENSITY);
            lp.rightMargin = (int) (10 * Define.DENSITY);
            dotContainer.addView(dot, lp);
        }

        // With one page the button would show at once; with three it starts GONE and is later
        // switched between VISIBLE and INVISIBLE.
        if (pageLayouts.length == 1) {
            enterButton.setVisibility(View.VISIBLE);
        } else {
            enterButton.setVisibility(View.GONE);
        }
        pagerAdapter = new IntroPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                Log.i("onPageSelected", String.valueOf(position));
                // getChildAt(position) relies on the dots being added in page order, one per page.
                resetDots();
                ((ImageView) dotContainer.getChildAt(position)).setImageDrawable(getResources().getDrawable(R.drawable.blue_dot));
                if (position == 2) {
                    enterButton.setVisibility(View.VISIBLE);
                } else {
                    enterButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        enterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // finish runs whether or not the main screen is started.
                if(needStartLycheeActivity) {
                    Intent intent = new Intent(IntroduceActivity.this, XiaoyouMainActivity.class);
                    intent.putExtra("isNeedOpenRecommendTopicActivity", needOpenRecommendTopic);
                    startActivity(intent);
                }
                finish();
            }
        });
        setStatusBarTintColor(getResources().getColor(R.color.ciyuan_blue));
    }

    private void resetDots() {
        for (int i = 0; i < dotContainer.getChildCount(); i++) {
            ((ImageView) dotContainer.getChildAt(i)).setImageDrawable(getResources().getDrawable(R.drawable.gray_dot_shape));
        }
    }

    @Override
    protected void reLoadAfterMemory() {
    }

    @Override
    protected void clearMemory() {
    }

    /**
     * Serves the prebuilt views; each view is its own page key, so isViewFromObject compares
     * identity and destroyItem removes the same instance that instantiateItem added.
     */
    private class IntroPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return (arg0 == arg1);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position));

            return pageViews.get(position);
        }
    }
}
