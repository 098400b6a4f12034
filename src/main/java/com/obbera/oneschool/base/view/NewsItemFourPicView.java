/*
 * Builds a fixed 2x2 grid of SelectorImageview cells once in the constructor. setPictures then
 * fills each cell by index from a picture list and its news item, marks it and sets its click
 * handler. clearMemory releases the images of all cells.
 */
package com.obbera.oneschool.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.bean.XYNews;
import com.obbera.oneschool.base.define.Define;
import com.obbera.oneschool.base.image.ImageCacheManager;
import com.obbera.oneschool.base.interfaces.HasNewsClickListener;
import com.obbera.oneschool.base.utils.NewsOperateUtil;
import com.obbera.oneschool.base.utils.UIHelper;
import com.obbera.oneschool.module.News.view.SelectorImageview;

import java.util.ArrayList;
import java.util.List;

/**
 * 四图帖子的两行两列图片，格子与九图的格子一样大。
 */
public class NewsItemFourPicView extends LinearLayout implements ClearMemoryObject {

    /**
     * The order is top-left, top-right, bottom-left, bottom-right, so index i matches picture i
     * and the index given to the gif check and the click listener.
     */
    private final List<SelectorImageview> imageViews = new ArrayList<SelectorImageview>();
    private Context context;

    public NewsItemFourPicView(Context context) {
        this(context, null);
    }

    public NewsItemFourPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(VERTICAL);
        // 与 NewsItmeNinePicView 相同：屏幕宽度减去 89dp 和两个 5dp 间隔后的三分之一
        int imageWidth = (UIHelper.getScreenWidthPix(context) - (int) (89 * Define.DENSITY) - (int) (5 * 2 * Define.DENSITY)) / 3;
        // Example with a 1080px screen and Define.DENSITY 3: (1080 - 267 - 30) / 3 = 261px cells,
        // separated by this 15px gap.
        int gap = (int) (5 * Define.DENSITY);
        for (int row = 0; row < 2; row++) {
            LinearLayout rowLayout = new LinearLayout(context);
            LayoutParams rowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Only the second row and the second column get a gap margin, so each direction holds
            // exactly two cells and one gap.
            rowParams.topMargin = row == 0 ? 0 : gap;
            addView(rowLayout, rowParams);
            for (int column = 0; column < 2; column++) {
                SelectorImageview imageView = new SelectorImageview(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LayoutParams params = new LayoutParams(imageWidth, imageWidth);
                params.leftMargin = column == 0 ? 0 : gap;
                rowLayout.addView(imageView, params);
                imageViews.add(imageView);
            }
        }
    }

    /**
     * 按顺序显示前四张图，多余的格子隐藏；点击某张图打开该图。
     */
    public void setPictures(List<String> pictureUrls, XYNews news) {
        for (int i = 0; i < imageViews.size(); i++) {
            SelectorImageview imageView = imageViews.get(i);
            // Cells past the end of the list are hidden, and pictures after the fourth are never
            // shown. pictureUrls must not be null.
            if (i < pictureUrls.size()) {
                if (NewsOperateUtil.isGif(news, i)) {
                    UIHelper.showDrawableForSelectorImageview(true, imageView, SelectorImageview.GIF_SHAPE_TEXT_DRAWABLE, 1004);
                } else {
                    UIHelper.showDrawableForSelectorImageview(false, imageView, null, 1000);
                }
                imageView.setVisibility(VISIBLE);
                imageView.setOnClickListener(new HasNewsClickListener(news, pictureUrls.get(i), context, false, 0, i));
                ImageCacheManager.getInstance().getImage(pictureUrls.get(i), imageView, R.color.gray, R.color.gray, R.color.gray);
            } else {
                // Loading null with transparent placeholders clears any image the cell showed from
                // an earlier call before it is hidden.
                ImageCacheManager.getInstance().getImage(null, imageView, R.color.transparent, R.color.transparent, R.color.transparent);
                imageView.setVisibility(GONE);
            }
        }
    }

    @Override
    public void clearMemory(boolean onlyClearHiddenObject) {
        // The flag is ignored; all four cells are cleared whether they are visible or not.
        for (int i = 0; i < imageViews.size(); i++) {
            UIHelper.clearImageViewMemory(imageViews.get(i));
        }
    }
}
