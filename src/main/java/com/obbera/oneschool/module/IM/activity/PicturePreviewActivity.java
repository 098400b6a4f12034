/*
 * Previews the pictures passed under "previewPictures" in a swipeable pager and lets the user
 * toggle each one in or out of a selection that is returned to the caller. onCreate copies every
 * path into selectedPictures, so all pictures start selected. loadPhotos builds one PhotoView per
 * path up front, and PicturePagerAdapter adds those views to the pager and removes them by
 * position. currentIndex, updated by the page listener, links the select button and indicator to
 * the picture on screen. The send button returns selectedPictures as "finalSelectPictures" with
 * RESULT_OK; the back button finishes without setting a result.
 */
package com.obbera.oneschool.module.IM.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.activity.BaseActivity;
import com.obbera.oneschool.base.image.ImageCacheManager;
import com.obbera.oneschool.module.IM.adapter.HackyViewPager;
import com.obbera.photoview.PhotoView;

import java.util.ArrayList;

/**
 * 点击已经选择的的图片进入预览页面的Activity
 */
public class PicturePreviewActivity extends BaseActivity {
    //预览的图片集合
    private ArrayList<String> previewPictures;
    /**
     * Starts as a copy of the preview list and is changed by the select toggle; membership is
     * checked by string equality.
     */
    private ArrayList<String> selectedPictures = new ArrayList<>();
    private HackyViewPager viewPager;
    private PicturePagerAdapter pagerAdapter;
    /**
     * Kept in the same order as previewPictures, so a pager position indexes both lists.
     */
    private ArrayList<PhotoView> photoViews = new ArrayList<>();
    //图片数量指示器
    private TextView indicatorView;
    //标志当前是否已经被选中
    private ImageView selectView;
    //发送按钮
    private TextView sendView;
    private ImageView finishView;
    /**
     * The first argument is the 1-based current page and the second is the total, for example
     * "3/5".
     */
    private String indicatorFormat = "%1$s/%2$s";
    /**
     * Matches the pager's first page, which is the one shown when the activity opens.
     */
    private int currentIndex = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_preview_view);
        previewPictures = getIntent().getStringArrayListExtra("previewPictures");
        // With no extra the activity closes immediately and builds no views.
        if (previewPictures == null) {
            finish();
            return;
        }
        selectedPictures.addAll(previewPictures);
        initViews();
    }

    /**
     * Description:Activity的初始化
     */
    private void initViews() {
        loadPhotos();
        setupWidgets();
    }

    /**
     * Description:加载大图
     */
    private void loadPhotos() {
        try {
            for (int i = 0; i < previewPictures.size(); i++) {
                PhotoView photoView = new PhotoView(this);
                photoView.setCleanOnDetachedFromWindow(false);
                ImageCacheManager.getInstance().getOriginalImageWithGif(previewPictures.get(i),
                        photoView,
                        R.color.hint_color,
                        R.color.hint_color,
                        R.color.hint_color);
                photoViews.add(photoView);
            }
        } catch (OutOfMemoryError e) {
            Intent intent = new Intent();
            intent.setAction("clearFragment");
            this.sendBroadcast(intent);
            System.gc();
            this.finish();
        }

    }


    /**
     * Description:数据操作和加载完成，进行控件初始化工作
     */
    private void setupWidgets() {
        //返回按钮
        finishView = (ImageView) findViewById(R.id.finish_iv);
        finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        //图片数量指示器
        indicatorView = (TextView) findViewById(R.id.image_indicator);
        // The indicator starts at page 1 of the total number of previewed pictures.
        indicatorView.setText(String.format(indicatorFormat, "1",
                String.valueOf(previewPictures.size())));
        //标示当前的图片是否已经被选中
        selectView = (ImageView) findViewById(R.id.iv_select);
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the picture on screen. For example, with 3 pictures all selected, a tap
                // on page 2 removes it and the label becomes "完成(2)".
                final String selectedPicture = previewPictures.get(currentIndex);
                if (selectedPictures.contains(selectedPicture)) {
                    selectedPictures.remove(selectedPicture);
                } else {
                    selectedPictures.add(selectedPicture);
                }
                // 刷新一张图片
                updateSelectState(currentIndex);
                // 更新下方的 action bar
                String actionBarStr = String.format("完成(%1$s)",
                        String.valueOf(selectedPictures.size()));
                sendView.setText(actionBarStr);

            }
        });
        // sendView is assigned here, before any tap can run the select listener that uses it.
        sendView = (TextView) findViewById(R.id.tv_send_picture);
        viewPager = (HackyViewPager) findViewById(R.id.viewPager);
        pagerAdapter = new PicturePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        String actionBarStr = String.format("完成(%1$s)",
                String.valueOf(selectedPictures.size()));
        // The button label shows the size of the selection, initially the number of previewed
        // pictures.
        sendView.setText(actionBarStr);
        //点击发送按钮，返回选中的图片
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putStringArrayListExtra("finalSelectPictures", selectedPictures);
                // The caller receives the current selection, which may be smaller than the list it
                // passed in.
                setResult(RESULT_OK, data);
                finish();

            }
        });
        //监听滑动到下一张的动作，从而改变对应的选中状态。
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Lets the pager's parent intercept touch events again once a new page is
                // selected.
                viewPager.requestDisallowInterceptTouchEvent(false);
                currentIndex = position;
                // Converts the 0-based position to the 1-based number shown, so position 0 reads
                // "1/N".
                indicatorView.setText(String.format(indicatorFormat,
                        String.valueOf(position + 1),
                        previewPictures.size()));
                updateSelectState(currentIndex);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Description:改变照片选中状态
     *
     * @param index 传入index坐标
     */
    private void updateSelectState(int index) {
        // Shows the checked drawable when the picture at this index is in the selection, and the
        // normal drawable otherwise.
        if (selectedPictures.contains(previewPictures.get(index))) {
            selectView.setBackground(getResources().getDrawable(R.drawable.photo_ok));
        } else {
            selectView.setBackground(getResources().getDrawable(R.drawable.photo_normal));
        }
    }

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }

    /**
     * 写入ViewPager的适配器，完成图片加载和滑动工作
     */
    private class PicturePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The page count equals the number of PhotoViews that were built.
            return photoViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its PhotoView, so a view matches only itself.
            return view == object;
        }


        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(photoViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(photoViews.get(position));
            // Returns the same PhotoView that was added, so isViewFromObject can match the page to
            // its view.
            return photoViews.get(position);
        }
    }

}
