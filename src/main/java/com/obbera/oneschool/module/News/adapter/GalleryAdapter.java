/*
 * Pages through gallery photos in a ViewPager, with one GalleryPhotoItemView per GalleryInfo at
 * the same index. The views are built in the constructor and reused. instantiateItem fills a view
 * from its info, attaches the shared tap listener and loads the picture. destroyItem frees that
 * page's memory with clearMemory(false) before detaching it. releaseViews clears every view with
 * clearMemory(true) and drops the list.
 */
package com.obbera.oneschool.module.News.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.obbera.oneschool.base.view.GalleryPhotoItemView;
import com.obbera.oneschool.module.News.bean.GalleryInfo;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends PagerAdapter {
    private List<GalleryInfo> galleryInfos;
    private List<GalleryPhotoItemView> photoViews;
    private Context context;
    private GalleryPhotoItemView.OnPhotoSingleTapListener tapListener;

    public GalleryAdapter(Context context, List<GalleryInfo> galleryInfos,
                          GalleryPhotoItemView.OnPhotoSingleTapListener tapListener) {
        this.context = context;
        this.galleryInfos = galleryInfos;
        this.tapListener = tapListener;
        photoViews = new ArrayList<>();
        createPhotoViews();
    }

    /**
     * A null or empty list leaves photoViews empty; otherwise its size matches galleryInfos, so
     * index lookups line up.
     */
    private void createPhotoViews() {
        if (galleryInfos != null && galleryInfos.size() > 0) {
            for (int i = 0; i < galleryInfos.size(); i++) {
                GalleryPhotoItemView photoView =
                        new GalleryPhotoItemView(context);
                photoViews.add(photoView);
            }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Pages are keyed by the view itself, since instantiateItem returns the view as its key
        // object.
        return view == o;
    }

    @Override
    public int getCount() {
        return galleryInfos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GalleryPhotoItemView newItemView = photoViews.get(position);
        GalleryInfo info = galleryInfos.get(position);
        // A slot that holds null is rebuilt and stored back, which keeps photoViews and
        // galleryInfos aligned by index.
        if (newItemView == null) {
            newItemView = new GalleryPhotoItemView(context);
            photoViews.set(position, newItemView);
        }
        newItemView.initPhotoViews(info);
        newItemView.setOnPhotoSingleTapListener(tapListener);
        // The flag is read on every instantiation, so a page marked with markLocalQualityPic loads
        // with it the next time the page is created.
        newItemView.loadPicture(info.isHasLocalQualityPic());
        container.addView(newItemView);
        return newItemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof GalleryPhotoItemView) {
            GalleryPhotoItemView photoItemView
                    = (GalleryPhotoItemView) object;
            photoItemView.clearMemory(false);
        }

        container.removeView((View) object);
    }

    /**
     * A null or empty list, or a position outside 0..size-1, is silently ignored.
     */
    public void markLocalQualityPic(int position) {
        if (galleryInfos != null
                && galleryInfos.size() > 0
                && position >= 0
                && position < galleryInfos.size()) {
            GalleryInfo galleryInfo = galleryInfos.get(position);
            galleryInfo.setHasLocalQualityPic(true);
        }
    }

    public void releaseViews() {
        if (photoViews != null && photoViews.size() > 0) {
            for (GalleryPhotoItemView photoView : photoViews) {
                if (photoView != null) {
                    photoView.clearMemory(true);
                }
            }
            photoViews.clear();
            photoViews = null;
        }
    }

    public GalleryInfo getGalleryInfo(int currentIndex) {
        return galleryInfos.get(currentIndex);
    }

    public GalleryPhotoItemView getPhotoView(int currentIndex) {
        return photoViews.get(currentIndex);
    }
}
