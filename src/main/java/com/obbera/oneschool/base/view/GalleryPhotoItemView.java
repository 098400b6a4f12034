/*
 * Shows one gallery image, choosing the viewer from the size in GalleryInfo: a zoomable PhotoView
 * for images up to 4096 pixels per side, a tiling SubsamplingScaleImageView above that, with a
 * CircleProgressView stacked on top. initPhotoViews must run before loadPicture, which reads
 * galleryInfo and the views it builds. loadPicture adds a quality suffix to URLs that
 * ImageUtil.isFromQiniu accepts, then routes to one of four loaders through ImageCacheManager.
 * Their callbacks share the loaded and quality flags, drive the progress view and its retry click,
 * and notify the tap and completion listeners; clearMemory and setImageBitmapNull release images
 * and reset the loaded flag.
 */
package com.obbera.oneschool.base.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.obbera.oneschool.R;
import com.obbera.oneschool.application.XiaoYouApp;
import com.obbera.oneschool.base.exceptionHandler.Logger;
import com.obbera.oneschool.base.image.ImageCacheManager;
import com.obbera.oneschool.base.utils.ImageUtil;
import com.obbera.oneschool.base.utils.UIHelper;
import com.obbera.oneschool.glide.ImageLoadListener;
import com.obbera.oneschool.module.News.bean.GalleryInfo;
import com.obbera.photoview.PhotoView;

import java.io.File;

/**
 * 显示图片的视图，按图片尺寸选择普通控件或巨图控件加载
 */

public class GalleryPhotoItemView extends RelativeLayout implements ClearMemoryObject {

    /**
     * Tag for the info and debug logs written by this view.
     */
    private static final String TAG = "GalleryPhotoItemView";
    /**
     * Initial scale given to the tiling view in every ImageViewState here, and the reference value
     * onReady compares against when it picks the double-tap zoom scale.
     */
    private final float largeDoubleImageScale = 0.1f;
    private boolean isGif;// 标记是否为gif图
    private boolean hasAlreadyLoadHighQuality = false;// 标记是否已经加载高清图
    private OnLoadHighQualityPicComepleteListener onLoadHighQualityPicComepleteListener;
    private OnPhotoSingleTapListener onPhotoSingleTapListener;
    private PhotoView photoView;
    /**
     * Set true by any successful load and cleared by failures and setImageBitmapNull; loadPicture
     * skips work while it is true and the quality is unchanged, and the onStart callbacks use it
     * to decide whether to restart the progress view.
     */
    private boolean hasAlreadLoad = false;
    /**
     * Quality of the latest loadPicture call; each retry click reads it when clicked, so a retry
     * repeats the latest requested quality.
     */
    private boolean loadHighQuality = false;
    private GalleryInfo galleryInfo;
    private CircleProgressView progressView;
    /**
     * Set by onReady after the first zoom animation on the tiling view; cleared on a quality
     * change and by clearMemory so that animation runs again on the next onReady.
     */
    private boolean isLoadedLargeImage;
    private boolean isWantToLoadHighQuality;// 切换清晰度后，等待加载完成时为true
    private boolean isLargeImage;// 标记是否是大图

    // 巨图控件
    private SubsamplingScaleImageView largeImageView;

    /**
     * Builds an empty container; no image or progress view exists until initPhotoViews runs.
     */
    public GalleryPhotoItemView(Context context) {
        super(context);
    }

    /**
     * Must be called before loadPicture. It can be called again with new info: the viewer matching
     * the new size is created or re-attached, and the other viewer type is removed from the
     * layout.
     */
    public void initPhotoViews(@NonNull GalleryInfo galleryInfo) {
        this.galleryInfo = galleryInfo;
        // Strictly greater than 4096: a 4096x4096 image uses PhotoView, while a 5000x3000 image
        // uses the tiling view.
        isLargeImage = galleryInfo.getImageWidth() > 4096 || galleryInfo.getImageHeight() > 4096;
        isGif = galleryInfo.isGif();
        if (isLargeImage) {
            createLargeImageView();
        } else {
            createNormalImageView();
        }
        // The image view is inserted below the progress view, so the progress view draws on top.
        // It is created once and kept when initPhotoViews runs again.
        if (progressView == null) {
            // Inflated without a parent, so the 80dp square params built on the next lines are the
            // ones that apply.
            progressView = (CircleProgressView) LayoutInflater.from(getContext()).inflate(R.layout.ciyuan_circleprogress, null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UIHelper.dipToPx(80f), UIHelper.dipToPx(80f));
            params.addRule(CENTER_IN_PARENT);
            addView(progressView, params);
        }
    }

    /**
     * 创建普通图片控件(宽高不超过4096)
     */
    private void createNormalImageView() {
        // Takes any tiling view out of the layout; the field keeps its reference, so switching
        // back re-attaches the same instance.
        checkAndRemoveExistView(SubsamplingScaleImageView.class);
        if (photoView == null) {
            photoView = new PhotoView(getContext());
            // Further zoom limits: maximum 10x, medium 3x, with a 500 ms zoom animation, which the
            // double-tap handler below relies on.
            photoView.setCleanOnDetachedFromWindow(false);
            photoView.setMaximumScale(10.0f);
            photoView.setMediumScale(3.0f);
            photoView.setZoomTransitionDuration(500);
            photoView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                // A confirmed single tap goes to the tap listener with the touch position and is
                // consumed only when a listener is set.
                @Override
                public boolean onSingleTapConfirmed(MotionEvent event) {
                    if (onPhotoSingleTapListener != null) {
                        onPhotoSingleTapListener.onSingleTap(photoView, event.getX(), event.getY());
                        return true;
                    }
                    return false;
                }

                // Toggles between two zoom levels at the tap point: any scale above 0 and below
                // the medium 3.0 zooms to 3.0, and 3.0 or more returns to 1. For example, at scale
                // 1 a double tap gives 3, and at scale 5 it gives 1.
                @Override
                public boolean onDoubleTap(MotionEvent event) {
                    if (photoView.getScale() > 0f && photoView.getScale() < photoView.getMediumScale()) {
                        photoView.setScale(photoView.getMediumScale(), event.getX(), event.getY(), true);
                        return true;
                    } else if (photoView.getScale() >= photoView.getMediumScale()) {
                        photoView.setScale(1f, event.getX(), event.getY(), true);
                        return true;
                    }
                    // Only reached for a scale of 0 or less; returning false leaves the event
                    // unhandled.
                    return false;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent event) {
                    return false;
                }
            });
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(photoView, 0, params);
        } else {
            // An existing PhotoView is re-added at index 0 only when it has no parent, e.g. after
            // a large image removed it.
            if (photoView.getParent() == null) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                addView(photoView, 0, params);
            }
        }
    }

    /**
     * 创建巨图控件
     */
    private void createLargeImageView() {
        // Removes any PhotoView child so only one viewer type sits under the progress view.
        checkAndRemoveExistView(PhotoView.class);
        if (largeImageView == null) {
            largeImageView = new SubsamplingScaleImageView(getContext());
            largeImageView.setMaxScale(4.0f);
            largeImageView.setMaximumDpi(320);
            // 按屏幕dpi计算最小分块dpi
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Tile density from the screen's average-weighted dpi: xdpi and ydpi of 420 each give
            // 840 / 3 = 280.
            float dpi = (dm.xdpi + dm.ydpi) / 3.0f;
            Logger.getInstance().info(TAG, "" + dpi);
            largeImageView.setMinimumTileDpi((int) dpi);
            largeImageView.setDoubleTapZoomStyle(SubsamplingScaleImageView.ZOOM_FOCUS_CENTER);
            // onImageEventListener handles the ready and error events; progress finishing and the
            // first zoom animation happen there, not in the loader callbacks.
            largeImageView.setOnImageEventListener(onImageEventListener);
            // A plain click carries no coordinates, so the tap listener receives the photoView
            // field and 0, 0 instead of a touch position.
            largeImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onPhotoSingleTapListener != null) {
                        onPhotoSingleTapListener.onSingleTap(photoView, 0, 0);
                    }
                }
            });
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Index 0 keeps the tiling view below the progress view, matching the normal viewer.
            addView(largeImageView, 0, params);
        } else {
            if (largeImageView.getParent() == null) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                addView(largeImageView, 0, params);
            }
        }
    }

    /**
     * Scans the children present at call time and removes those that are instances of T.
     */
    private void checkAndRemoveExistView(Class<?> T) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            if (childAt != null && T.isInstance(childAt)) {
                removeView(childAt);
            }
        }
    }

    /**
     * 加载网络图片
     */
    public void loadPicture(boolean loadHighQuality) {
        // Repeating a call with the same quality after a successful load does nothing;
        // setImageBitmapNull or a failure clears hasAlreadLoad so the next call loads again.
        if (hasAlreadLoad && this.loadHighQuality == loadHighQuality) {
            return;
        }
        // 清晰度发生变化，重新标记加载状态
        if (this.loadHighQuality != loadHighQuality) {
            // A quality switch marks the load as pending, which lets the high-quality onStart
            // callbacks restart the progress view, and clears isLoadedLargeImage so onReady
            // replays the first zoom animation.
            isWantToLoadHighQuality = true;
            isLoadedLargeImage = false;
        }

        this.loadHighQuality = loadHighQuality;
        final String pictureUrl = galleryInfo.getPictureUrl();
        // Non-matching URLs and GIFs keep the URL unchanged.
        String qiniuUrl = pictureUrl;
        // 判断七牛图片，非七牛图片不做任何处理
        if (ImageUtil.isFromQiniu(pictureUrl) && !isGif) {
            // Suffix choice per the comments below: no high-quality version, one normal-quality
            // suffix; high quality requested, the full-quality suffix; otherwise a normal-quality
            // suffix for large images and a shrunk, normal-quality suffix for smaller ones.
            if (!galleryInfo.isHasHighQualityPic()) {// 没有高清图，加载普清
                qiniuUrl += "?imageMogr2/quality/60";
            } else {
                if (loadHighQuality) {// 需要用到高清图 -- 原图
                    qiniuUrl += "?imageMogr2/quality/100";
                } else {// 如果是巨图，显示和原图相同尺寸的普清
                    if (isLargeImage) {
                        qiniuUrl += "?imageMogr2/quality/50";
                    } else {// 不是巨图，显示缩小到60%的普清
                        qiniuUrl += "?imageMogr2/thumbnail/!60p/quality/70";
                    }
                }
            }
        }
        // The quality flag picks the loader pair and the isLargeImage and isGif flags pick the
        // viewer inside each pair.
        if (loadHighQuality) {
            loadHighQualityPicture(qiniuUrl);
        } else {
            loadNormalQualityPicture(qiniuUrl);
        }
    }

    // 加载普清图
    private void loadNormalQualityPicture(String pictureUrl) {
        // GIFs always go to PhotoView, even when their size marks them as large.
        if (isLargeImage && !isGif) {// 加载巨图
            Logger.getInstance().info(TAG, "用巨图控件加载(普清)   >>>  " + pictureUrl);
            loadNormalQualityPicByLargeImageView(pictureUrl);
        } else {
            Logger.getInstance().info(TAG, "用PhotoView控件加载(普清)   >>>  " + pictureUrl);
            loadNormalQualityPicByPhotoView(pictureUrl);
        }
    }

    // 加载高清图
    private void loadHighQualityPicture(String pictureUrl) {
        if (isLargeImage && !isGif) {// 加载巨图
            Logger.getInstance().info(TAG, "用巨图控件加载(高清)   >>>  " + pictureUrl);
            loadHighQualityPicByLargeImageView(pictureUrl);
        } else {
            Logger.getInstance().info(TAG, "用PhotoView控件加载(高清)   >>>  " + pictureUrl);
            loadHighQualityPicByPhotoView(pictureUrl);
        }
    }

    // PhotoView加载普清图
    private void loadNormalQualityPicByPhotoView(String pictureUrl) {
        try {
            // The requested width and height are passed as -1 here, unlike the high-quality path,
            // which passes twice the screen size.
            ImageCacheManager.getInstance().getImage(pictureUrl, photoView, isGif, -1, -1, new ImageLoadListener() {

                @Override
                public void onStart(View v, String url) {
                    // Once an image is shown, a reload does not restart the progress view unless
                    // it is showing a failure.
                    if (!hasAlreadLoad || progressView.isFailed()) {
                        progressView.setStart();
                    }
                }

                @Override
                public void onLoading(View v, String url, long current,
                                      long total) {
                    // Percentage of bytes received, e.g. 512 of 2048 gives 25. A total of 0 gives
                    // a float infinity or NaN, which the int cast turns into Integer.MAX_VALUE or
                    // 0.
                    progressView.setCurrentPresent((int) (current * 100.0f
                            / total));
                }

                @Override
                public void onFailed(View v, String url,
                                     Drawable failedDrawable) {
                    // Clearing the flag lets the retry below pass the early return in loadPicture.
                    hasAlreadLoad = false;
                    // gif加载失败时按普通图片重新加载
                    if (isGif) {
                        // The GIF retry happens once: with isGif now false, loadPicture recomputes
                        // the URL with a quality suffix and may route to the tiling view if the
                        // image is large.
                        isGif = false;
                        loadPicture(loadHighQuality);
                    } else {
                        // Shows the failure state, makes it clickable to retry at the current
                        // quality, then clears the image cache memory and requests a garbage
                        // collection.
                        progressView.setFailed();
                        progressView.setOnFailedClickListener(new CircleProgressView.OnFailedClickListener() {
                            @Override
                            public void onFailedClick(View iView) {
                                loadPicture(loadHighQuality);
                            }
                        });
                        ImageCacheManager.clearMemory();
                        System.gc();
                    }
                }

                @Override
                public void onLoadFinish(Object realSource, View v,
                                         String url) {// 加载普清图成功
                    // Passes true only for the first successful load since the flag was last
                    // cleared.
                    progressView.setFinish(!hasAlreadLoad);
                    hasAlreadLoad = true;
                    // A normal-quality image now replaces any high-quality one, so the
                    // high-quality flag is reset.
                    hasAlreadyLoadHighQuality = false;
                }
            });
        } catch (OutOfMemoryError e) {
            // On out-of-memory, broadcasts the "clearFragment" action through the application,
            // requests a garbage collection and shows the failure state with a retry click.
            Intent intent = new Intent();
            intent.setAction("clearFragment");
            XiaoYouApp.getInstance().sendBroadcast(intent);
            System.gc();
            progressView.setFailed();
            progressView.setOnFailedClickListener(new CircleProgressView.OnFailedClickListener() {

                @Override
                public void onFailedClick(View iView) {
                    loadPicture(loadHighQuality);
                }
            });
        } catch (RuntimeException e) {
            // Other runtime exceptions are only logged; the progress view and flags keep their
            // state.
            Logger.getInstance().info("BaseActivity", "捕获runtim");
        }
    }

    // PhotoView加载高清图
    private void loadHighQualityPicByPhotoView(String pictureUrl) {
        if (photoView != null) {
            photoView.prepareForHighQuality();
        }
        try {
            ImageCacheManager.getInstance().getImage(pictureUrl,
                    photoView, isGif, UIHelper.getScreenWidthPix(getContext()) * 2, UIHelper.getScreenHeightPix(getContext()) * 2, new ImageLoadListener() {

                        @Override
                        public void onStart(View v, String url) {
                            // Unlike the normal path, a pending quality switch also restarts the
                            // progress view when an image is already shown.
                            if (isWantToLoadHighQuality || progressView.isFailed()
                                    || !hasAlreadLoad) {
                                progressView.setStart();
                            }
                        }

                        @Override
                        public void onLoading(View v, String url,
                                              long current, long total) {
                            progressView.setCurrentPresent((int) (current * 100.0f / total));

                        }

                        @Override
                        public void onFailed(View v, String url,
                                             Drawable failedDrawable) {
                            hasAlreadLoad = false;
                            // Ends the pending quality switch so a later onStart does not restart
                            // progress for it.
                            isWantToLoadHighQuality = false;
                            // gif加载失败时按普通图片重新加载
                            if (isGif) {
                                isGif = false;
                                loadPicture(loadHighQuality);
                            } else {
                                progressView.setFailed();
                                progressView.setOnFailedClickListener(new CircleProgressView.OnFailedClickListener() {

                                    @Override
                                    public void onFailedClick(View iView) {
                                        loadPicture(loadHighQuality);
                                    }
                                });
                                ImageCacheManager.clearMemory();
                                System.gc();
                            }
                        }

                        @Override
                        public void onLoadFinish(Object realSource,
                                                 View v, String url) {// 加载高清图片成功，显示
                            // Records the high-quality state before telling PhotoView and the
                            // completion listener, which receives the url given to this callback.
                            hasAlreadyLoadHighQuality = true;
                            isWantToLoadHighQuality = false;
                            photoView.onHighQualityLoaded();
                            progressView.setFinish(!hasAlreadLoad);
                            hasAlreadLoad = true;
                            if (onLoadHighQualityPicComepleteListener != null) {
                                onLoadHighQualityPicComepleteListener.onLoadHighQualityComplete(url);
                            }
                        }
                    });
        } catch (OutOfMemoryError e) {
            Intent intent = new Intent();
            intent.setAction("clearFragment");
            XiaoYouApp.getInstance().sendBroadcast(intent);
            System.gc();
            progressView.setFailed();
            progressView.setOnFailedClickListener(new CircleProgressView.OnFailedClickListener() {

                @Override
                public void onFailedClick(View iView) {
                    loadPicture(loadHighQuality);
                }
            });
        } catch (RuntimeException e) {
            Logger.getInstance().info("BaseActivity", "捕获runtim");
        }
    }

    // 巨图加载普清图
    private void loadNormalQualityPicByLargeImageView(String pictureUrl) {
        try {
            // The cache manager delivers a File here; the image is set from that file's path in
            // onLoadFinish.
            ImageCacheManager.getInstance().getLargeImage(pictureUrl, largeImageView, new ImageLoadListener<File, SubsamplingScaleImageView>() {

                @Override
                public void onStart(SubsamplingScaleImageView view, String url) {
                    if (!hasAlreadLoad || progressView.isFailed()) {
                        progressView.setStart();
                    }

                }

                @Override
                public void onLoading(SubsamplingScaleImageView view, String url, long current, long total) {
                    progressView.setCurrentPresent((int) (current * 100.0f
                            / total));
                }

                @Override
                public void onFailed(SubsamplingScaleImageView view, String url, Drawable failedDrawable) {
                    // This path clears image cache memory on failure, while the high-quality
                    // tiling path recycles the view instead.
                    hasAlreadLoad = false;
                    progressView.setFailed();
                    progressView.setOnFailedClickListener(new CircleProgressView.OnFailedClickListener() {
                        @Override
                        public void onFailedClick(View iView) {
                            loadPicture(loadHighQuality);
                        }
                    });
                    ImageCacheManager.clearMemory();
                    System.gc();
                }

                @Override
                public void onLoadFinish(File realSource, SubsamplingScaleImageView view, String url) {
                    // Progress is not finished here; onReady does that once the tiling view has
                    // decoded the file.
                    hasAlreadLoad = true;
                    hasAlreadyLoadHighQuality = false;
                    // 加载成功，设置图片
                    if (realSource != null) {
                        // Starts at scale 0.1 centred on the view's middle with orientation 0;
                        // onReady then animates to the fitted scale on the first load.
                        view.setImage(ImageSource.uri(realSource.getAbsolutePath()), new ImageViewState(largeDoubleImageScale, new PointF(largeImageView.getWidth() / 2, largeImageView.getHeight() / 2), 0));
                    }
                    // The completion listener is called on this normal-quality tiling path as
                    // well, with the callback url.
                    if (onLoadHighQualityPicComepleteListener != null) {
                        onLoadHighQualityPicComepleteListener.onLoadHighQualityComplete(url);
                    }
                }
            });
        } catch (OutOfMemoryError e) {
            Intent intent = new Intent();
            intent.setAction("clearFragment");
            XiaoYouApp.getInstance().sendBroadcast(intent);
            System.gc();
            progressView.setFailed();
            progressView.setOnFailedClickListener(new CircleProgressView.OnFailedClickListener() {

                @Override
                public void onFailedClick(View iView) {
                    loadPicture(loadHighQuality);
                }
            });
        } catch (RuntimeException e) {
            Logger.getInstance().info("BaseActivity", "捕获runtim");
        }
    }

    // 巨图加载高清图
    private void loadHighQualityPicByLargeImageView(String pictureUrl) {
        try {
            ImageCacheManager.getInstance().getLargeImage(pictureUrl, largeImageView, new ImageLoadListener<File, SubsamplingScaleImageView>() {

                @Override
                public void onStart(SubsamplingScaleImageView view, String url) {
                    if (isWantToLoadHighQuality || progressView.isFailed()
                            || !hasAlreadLoad) {
                        progressView.setStart();
                    }
                }

                @Override
                public void onLoading(SubsamplingScaleImageView view, String url, long current, long total) {
                    progressView.setCurrentPresent((int) (current * 100.0f / total));
                }

                @Override
                public void onFailed(SubsamplingScaleImageView view, String url, Drawable failedDrawable) {
                    // Clears all three state flags, so the next loadPicture runs a full load and
                    // the progress restarts.
                    hasAlreadLoad = false;
                    isWantToLoadHighQuality = false;
                    hasAlreadyLoadHighQuality = false;
                    progressView.setFailed();
                    progressView.setOnFailedClickListener(new CircleProgressView.OnFailedClickListener() {
                        @Override
                        public void onFailedClick(View iView) {
                            loadPicture(loadHighQuality);
                        }
                    });
                    // Recycling frees the tiles already decoded by the tiling view.
                    largeImageView.recycle();
                    System.gc();
                }

                @Override
                public void onLoadFinish(File realSource, SubsamplingScaleImageView view, String url) {
                    hasAlreadLoad = true;
                    // Marks both flags; any earlier tiles are replaced by the new file in the
                    // setImage call below.
                    hasAlreadyLoadHighQuality = true;
                    // 加载成功，设置图片
                    if (realSource != null) {
                        view.setImage(ImageSource.uri(realSource.getAbsolutePath()), new ImageViewState(largeDoubleImageScale, new PointF(largeImageView.getWidth() / 2, largeImageView.getHeight() / 2), 0));
                    }
                    if (onLoadHighQualityPicComepleteListener != null) {
                        onLoadHighQualityPicComepleteListener.onLoadHighQualityComplete(url);
                    }
                }
            });
        } catch (OutOfMemoryError e) {
            Intent intent = new Intent();
            intent.setAction("clearFragment");
            XiaoYouApp.getInstance().sendBroadcast(intent);
            System.gc();
            progressView.setFailed();
            progressView.setOnFailedClickListener(new CircleProgressView.OnFailedClickListener() {

                @Override
                public void onFailedClick(View iView) {
                    loadPicture(loadHighQuality);
                }
            });
        } catch (RuntimeException e) {
            Logger.getInstance().info("BaseActivity", "捕获runtim");
        }
    }

    /**
     * Glide.clear cancels any request for photoView before the bitmap and resource are reset.
     * Clearing hasAlreadLoad makes the next loadPicture call load again even at the same quality.
     */
    public void setImageBitmapNull() {
        if (photoView != null) {
            Glide.clear(photoView);
            photoView.setImageBitmap(null);
            photoView.setImageResource(0);
        }
        if (largeImageView != null) {
            largeImageView.recycle();
        }
        hasAlreadLoad = false;
    }

    public PhotoView getPhotoView() {
        return photoView;
    }

    /**
     * True after any successful load, whether normal or high quality.
     */
    public boolean isHasLoaded() {
        return hasAlreadLoad;
    }

    public GalleryInfo getGalleryInfo() {
        return galleryInfo;
    }

    /**
     * With cleanView true both image views are removed and nulled, so initPhotoViews must run
     * again before loadPicture; with false they stay attached and are only emptied.
     */
    @Override
    public void clearMemory(boolean cleanView) {
        setImageBitmapNull();
        if (progressView != null) {
            progressView.clearMemory(cleanView);
        }
        if (cleanView) {
            if (photoView != null) {
                removeView(photoView);
            }
            if (largeImageView != null) {
                removeView(largeImageView);
            }
            photoView = null;
            largeImageView = null;
        }

        // Cleared so onReady replays the first zoom animation after the next load.
        isLoadedLargeImage = false;
    }

    public boolean isHasAlreadyLoadHighQuality() {
        return hasAlreadyLoadHighQuality;
    }

    /**
     * Only the flag changes; no image is loaded or released.
     */
    public void setHasAlreadyLoadHighQuality(boolean hasAlreadyLoadHighQuality) {
        this.hasAlreadyLoadHighQuality = hasAlreadyLoadHighQuality;
    }

    public OnLoadHighQualityPicComepleteListener getOnLoadHighQualityPicComepleteListener() {
        return onLoadHighQualityPicComepleteListener;
    }

    public void setOnLoadHighQualityPicComepleteListener(OnLoadHighQualityPicComepleteListener onLoadHighQualityPicComepleteListener) {
        this.onLoadHighQualityPicComepleteListener = onLoadHighQualityPicComepleteListener;
    }

    /**
     * 图片加载成功后的回调
     */
    public interface OnLoadHighQualityPicComepleteListener {
        void onLoadHighQualityComplete(String url);
    }

    public OnPhotoSingleTapListener getOnPhotoSingleTapListener() {
        return onPhotoSingleTapListener;
    }

    public void setOnPhotoSingleTapListener(OnPhotoSingleTapListener onPhotoSingleTapListener) {
        this.onPhotoSingleTapListener = onPhotoSingleTapListener;
    }

    public interface OnPhotoSingleTapListener {
        /**
         * PhotoView taps report touch coordinates; tiling-view clicks report 0, 0 and pass the
         * photoView field.
         */
        void onSingleTap(View view, float x, float y);
    }

    private SubsamplingScaleImageView.OnImageEventListener onImageEventListener = new SubsamplingScaleImageView.OnImageEventListener() {
        @Override
        public void onReady() {
            // The view may have been nulled by clearMemory(true) before the decode finished.
            if (largeImageView == null) {
                return;
            }
            progressView.setFinish(true);

            int imageWidth = largeImageView.getSWidth();
            int imageHeight = largeImageView.getSHeight();
            // Padding is subtracted so the fit uses the drawable area.
            int viewWidth = largeImageView.getWidth() - largeImageView.getPaddingLeft() - largeImageView.getPaddingRight();
            int viewHeight = largeImageView.getHeight() - largeImageView.getPaddingTop() - largeImageView.getPaddingBottom();

            // Any zero dimension skips the fit and keeps the default scale 0.5, which would
            // otherwise divide by zero.
            boolean invalidSize = false;
            if (imageWidth == 0) {
                invalidSize = true;
            }
            if (imageHeight == 0) {
                invalidSize = true;
            }
            if (viewWidth == 0) {
                invalidSize = true;
            }
            if (viewHeight == 0) {
                invalidSize = true;
            }
            float nowScale = .5f;
            if(!invalidSize) {
                // 图片宽度不大于高度时按宽度计算缩放比例，否则按高度计算
                if (imageWidth <= imageHeight) {
                    nowScale = (1f * viewWidth) / imageWidth * 1f;
                } else {
                    nowScale = (1f * viewHeight) / imageHeight * 1f;
                }
            }
            if (!isLoadedLargeImage && !invalidSize) {// 第一次加载展示大图的时候
                isLoadedLargeImage = true;
                SubsamplingScaleImageView.AnimationBuilder animationBuilder = null;
                // Height over width; above 1.5 the animation centres on the image's top middle, so
                // a 1000x8000 image (ratio 8) opens at its top.
                float imageRatio = (imageHeight * 1f) / imageWidth * 1f;
                // 竖长图显示顶部
                if (imageRatio > 1.5f) {
                    animationBuilder = largeImageView.animateScaleAndCenter(nowScale, new PointF(imageWidth / 2, 0))
                            .withEasing(1);
                } else {
                    // Other images animate to a centre taken from the view's half sizes.
                    animationBuilder = largeImageView.animateScaleAndCenter(nowScale, new PointF(viewWidth / 2, viewHeight / 2))
                            .withEasing(1);
                }
                if (animationBuilder != null) {
                    animationBuilder.start();
                }
            }

            // 与初始缩放比例相差过小时增大双击缩放比例
            if (Math.abs(nowScale - largeDoubleImageScale) < 0.2f) {
                nowScale += 0.2f;
            }

            Logger.getInstance().debug(TAG, "url>>>" + galleryInfo.getPictureUrl() + " size>>>"
                    +"imageSize = [" + imageWidth + "," + imageHeight  + "] viewSize = [" + viewWidth + "," + viewHeight + "] "
                    + "长图双击缩放比 >>> " + nowScale);
            // Set on every onReady, even after the first zoom animation has already run.
            largeImageView.setDoubleTapZoomScale(nowScale);
        }

        @Override
        public void onImageLoaded() {

        }

        @Override
        public void onPreviewLoadError(Exception e) {

        }

        @Override
        public void onImageLoadError(Exception e) {
            // Same reset as the tiling loaders' failure path, so a retry click runs a full load at
            // the current quality.
            hasAlreadLoad = false;
            isWantToLoadHighQuality = false;
            hasAlreadyLoadHighQuality = false;
            progressView.setFailed();
            progressView.setOnFailedClickListener(new CircleProgressView.OnFailedClickListener() {
                @Override
                public void onFailedClick(View iView) {
                    loadPicture(loadHighQuality);
                }
            });
            // Null after clearMemory(true); recycling only when present.
            if (largeImageView != null) {
                largeImageView.recycle();
            }
            System.gc();
        }

        @Override
        public void onTileLoadError(Exception e) {

        }

        @Override
        public void onPreviewReleased() {

        }
    };
}
