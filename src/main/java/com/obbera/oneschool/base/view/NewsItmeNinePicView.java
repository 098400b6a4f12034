/*
 * Shows up to nine pictures as a grid of three rows of three square images, built from an inflated
 * layout. The constructor sizes every slot to one square width from the screen width. setPictures
 * binds slot i to URL i, loading each picture through ImageCacheManager, marking GIFs and giving
 * each slot a click listener that carries the news, URL and slot index. Slots without a URL are
 * emptied and hidden, and the rows are shown according to the count. setVisitorClickListener
 * replaces those listeners, so it must be called after setPictures to take effect.
 */
package com.obbera.oneschool.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.activity.ActivityLauncher;
import com.obbera.oneschool.base.bean.XYNews;
import com.obbera.oneschool.base.define.Define;
import com.obbera.oneschool.base.image.ImageCacheManager;
import com.obbera.oneschool.base.interfaces.HasNewsClickListener;
import com.obbera.oneschool.base.utils.NewsOperateUtil;
import com.obbera.oneschool.base.utils.UIHelper;
import com.obbera.oneschool.module.News.view.SelectorImageview;

import java.util.ArrayList;
import java.util.List;

public class NewsItmeNinePicView extends LinearLayout implements ClearMemoryObject {

    private LinearLayout              firstLinearLayout;
    private LinearLayout              secondLinearLayout;
    private LinearLayout              thirdLinearLayout;
    private ImageView                 oneImageView;
    private ImageView                 twoImageView;
    private ImageView                 threeImageView;
    private ImageView                 fourImageView;
    private ImageView                 fiveImageView;
    private ImageView                 sixImageView;
    private ImageView                 sevenImageView;
    private ImageView                 eightImageView;
    private ImageView                 nineImageView;
    /**
     * List position is the slot index, so the add order in initViews must run one to nine for URL
     * i to land in slot i.
     */
    private List<ImageView>           imageViews = new ArrayList<ImageView>();
    private Context                   context;
    private XYNews                    news;

    public NewsItmeNinePicView(Context context) {
        this(context, null);
    }

    public NewsItmeNinePicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The layout is inflated and added before init, because initViews looks up the slots by id
        // inside it.
        addView(LayoutInflater.from(context).inflate(R.layout.news_pic_nine_view, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        firstLinearLayout = (LinearLayout) findViewById(R.id.ll_first);
        secondLinearLayout = (LinearLayout) findViewById(R.id.ll_second);
        thirdLinearLayout = (LinearLayout) findViewById(R.id.ll_third);
        oneImageView = (ImageView) findViewById(R.id.iv_pic_one);
        twoImageView = (ImageView) findViewById(R.id.iv_pic_two);
        threeImageView = (ImageView) findViewById(R.id.iv_pic_three);
        fourImageView = (ImageView) findViewById(R.id.iv_pic_four);
        fiveImageView = (ImageView) findViewById(R.id.iv_pic_five);
        sixImageView = (ImageView) findViewById(R.id.iv_pic_six);
        sevenImageView = (ImageView) findViewById(R.id.iv_pic_seven);
        eightImageView = (ImageView) findViewById(R.id.iv_pic_eight);
        nineImageView = (ImageView) findViewById(R.id.iv_pic_nine);
        imageViews.add(oneImageView);
        imageViews.add(twoImageView);
        imageViews.add(threeImageView);
        imageViews.add(fourImageView);
        imageViews.add(fiveImageView);
        imageViews.add(sixImageView);
        imageViews.add(sevenImageView);
        imageViews.add(eightImageView);
        imageViews.add(nineImageView);

        // Square side is the screen width less 89dp and two 5dp gaps, split three ways; at 1080px
        // and DENSITY 3 that is (1080 - 267 - 30) / 3 = 261px.
        int imageWidth = (UIHelper.getScreenWidthPix(context) - (int) (89 * Define.DENSITY) - (int) (5 * 2 * Define.DENSITY)) / 3;
        for (int i = 0; i < imageViews.size(); i++) {
            // The cast assumes each slot's parent is a LinearLayout, since LayoutParams here means
            // LinearLayout.LayoutParams.
            LayoutParams layoutParams = (LayoutParams) imageViews.get(i).getLayoutParams();
            layoutParams.width = imageWidth;
            layoutParams.height = imageWidth;
            imageViews.get(i).setLayoutParams(layoutParams);
        }

    }

    public void setPictures(List<String> pictureUrls) {
        // Binds with no news, so the click listeners and the GIF check receive null for it.
        setPictures(pictureUrls, null);
    }

    /**
     * pictureUrls must not be null, because its size is read for every slot; URLs past the ninth
     * are ignored.
     */
    public void setPictures(List<String> pictureUrls, XYNews news) {
        this.news = news;
        for (int i = 0; i < imageViews.size(); i++) {
            if (i < pictureUrls.size()) {
                // 显示GIF标识
                if (NewsOperateUtil.isGif(news, i)) {
                    // Both branches call the same helper, the GIF one with true and a marker
                    // drawable and the other with false and none, so a shown slot is set one way
                    // or the other on every bind.
                    UIHelper.showDrawableForSelectorImageview(true, imageViews.get(i), SelectorImageview.GIF_SHAPE_TEXT_DRAWABLE,
                            1004);
                } else {
                    UIHelper.showDrawableForSelectorImageview(false, imageViews.get(i), null, 1000);
                }
                imageViews.get(i).setVisibility(View.VISIBLE);
                // The listener stores the slot index i with its own URL, so a tap reports which
                // picture in the grid was touched.
                imageViews.get(i).setOnClickListener(new HasNewsClickListener(this.news, pictureUrls.get(i), context, false, 0, i));
                ImageCacheManager.getInstance().getImage(pictureUrls.get(i), imageViews.get(i), R.color.gray, R.color.gray, R.color.gray);
            } else {
                // Slots past the URL count are loaded with no URL and transparent placeholders
                // before hiding, so a picture from an earlier bind does not show if the slot is
                // shown again.
                setImageViewTransparentraPicThenGone(imageViews.get(i));
            }
        }

        // Rows follow the count: 4 URLs match the second branch, showing rows one and two. An
        // empty list or more than nine URLs matches no branch, so the rows keep their previous
        // visibility.
        if (pictureUrls.size() > 0 && pictureUrls.size() <= 3) {
            firstLinearLayout.setVisibility(VISIBLE);
            secondLinearLayout.setVisibility(GONE);
            thirdLinearLayout.setVisibility(GONE);
        } else if (pictureUrls.size() > 3 && pictureUrls.size() <= 6) {
            firstLinearLayout.setVisibility(VISIBLE);
            secondLinearLayout.setVisibility(VISIBLE);
            thirdLinearLayout.setVisibility(GONE);
        } else if (pictureUrls.size() > 6 && pictureUrls.size() <= 9) {
            firstLinearLayout.setVisibility(VISIBLE);
            secondLinearLayout.setVisibility(VISIBLE);
            thirdLinearLayout.setVisibility(VISIBLE);
        }
    }

    private void setImageViewTransparentraPicThenGone(ImageView imageView) {
        ImageCacheManager.getInstance().getImage(null, imageView, R.color.transparent, R.color.transparent, R.color.transparent);
        imageView.setVisibility(View.GONE);
    }

    /**
     * Replaces the square size set in the constructor for all nine slots, shown or hidden.
     */
    public void setImageWidth(int width) {
        for (int i = 0; i < imageViews.size(); i++) {
            LayoutParams layoutParams = (LayoutParams) imageViews.get(i).getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = width;
            imageViews.get(i).setLayoutParams(layoutParams);
        }
    }

    /**
     * 描述：访客点击监听
     */
    public void setVisitorClickListener(OnClickListener onClickListener) {
        // This overwrites the per-picture listeners from setPictures, and a later setPictures call
        // puts them back on the shown slots.
        if (null != imageViews && imageViews.size() > 0) {
            for (int i = 0; i < imageViews.size(); i++) {
                imageViews.get(i).setOnClickListener(onClickListener);
            }
        }
    }

    private OnClickListener goToNewsDetailOnClickListener = new OnClickListener() {
                                                              @Override
                                                              public void onClick(View v) {
                                                                  // Does nothing until news is bound and has a user;
                                                                  // otherwise it opens the detail screen by the news
                                                                  // id.
                                                                  if (news == null || news.getUser() == null) {
                                                                      return;
                                                                  }
                                                                  ActivityLauncher.startToNewsDetailActivity(context, news.getId(), false);
                                                              }
                                                          };

    /**
     * 描述：清理ImageView的内存
     */
    @Override
    public void clearMemory(boolean onlyClearHiddenObject) {
        // The flag is not consulted; memory is released for all nine slots, hidden ones included.
        if (null != imageViews && imageViews.size() > 0) {
            for (int i = 0; i < imageViews.size(); i++) {
                UIHelper.clearImageViewMemory(imageViews.get(i));
            }
        }
    }
}
