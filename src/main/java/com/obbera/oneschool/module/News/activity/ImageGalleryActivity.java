/*
 * Shows a full-screen, swipeable image viewer. Its pages come from one of three sources, picked by
 * the "mode" extra: a serialized news item's photo annotation, a serialized list of gallery
 * entries, or a single url. onCreate builds galleryInfos and finishes at once when the needed
 * extra or list is missing, then initView wires the pager, the page indicator, the save button and
 * the load-original button. onPageSelected keeps the indicator and the load-original button in
 * step with each page and stores that page's photo view in highQualityItemView, which the
 * load-original click and highQualityLoadListener later use. A save is handed to
 * ThreadPoolManager, which reports back through the WeakHandler with a SAVE_COMPLETE or NO_URL
 * message.
 */
package com.obbera.oneschool.module.News.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obbera.oneschool.R;
import com.obbera.oneschool.application.XiaoYouApp;
import com.obbera.oneschool.base.activity.BaseActivity;
import com.obbera.oneschool.base.bean.XYAnnotation;
import com.obbera.oneschool.base.bean.XYNews;
import com.obbera.oneschool.base.image.ImageCacheManager;
import com.obbera.oneschool.base.thread.ThreadPoolManager;
import com.obbera.oneschool.base.tool.ToolUtil;
import com.obbera.oneschool.base.utils.DownloadPicUtil;
import com.obbera.oneschool.base.utils.NewsOperateUtil;
import com.obbera.oneschool.base.utils.SdcardUtils;
import com.obbera.oneschool.base.utils.StringUtil;
import com.obbera.oneschool.base.utils.TopicAndNewsPrivacyUtil;
import com.obbera.oneschool.base.utils.UIHelper;
import com.obbera.oneschool.base.view.ClearMemoryObject;
import com.obbera.oneschool.base.view.GalleryPhotoItemView;
import com.obbera.oneschool.base.view.ProgressDialog;
import com.obbera.oneschool.base.weakHandler.WeakHandler;
import com.obbera.oneschool.module.IM.adapter.HackyViewPager;
import com.obbera.oneschool.module.News.adapter.GalleryAdapter;
import com.obbera.oneschool.module.News.bean.GalleryInfo;
import com.obbera.oneschool.module.News.utils.ZoomOutPageTransformer;

import java.io.File;
import java.util.ArrayList;

public class ImageGalleryActivity extends BaseActivity implements
ViewPager.OnPageChangeListener {

    /**
     * Values of the "mode" extra; news mode is used when the extra is absent.
     */
    private static final int MODE_FROM_NEWS = 16;

    private static final int MODE_FROM_INTENT = 17;

    private static final int MODE_FROM_INTENT_PHOTO_DETAIL = 18;

    private int mode;
    private ArrayList<GalleryInfo> galleryInfos;
    private String url;
    private XYNews news;

    private GalleryViewHolder galleryViews;
    private GalleryAdapter adapter;

    /**
     * Page index at the moment load-original was tapped, so the completion listener marks that
     * entry even if the user has since swiped away.
     */
    private int currentPosition = 0;
    /**
     * Photo view of the page last reached through onPageSelected, or taken from the adapter on the
     * first load-original tap when no page change has fired yet.
     */
    private GalleryPhotoItemView highQualityItemView;
    /**
     * Created once in initView and reused for every save; it is shown when a save starts and
     * dismissed by the handler.
     */
    private ProgressDialog saveDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = getIntent().getIntExtra("mode", MODE_FROM_NEWS);
        news = (XYNews) getIntent().getSerializableExtra("news");
        url = getIntent().getStringExtra("url");
        // Each guard applies only to the mode that needs that extra: a missing news item ends news
        // mode, and an empty url ends photo-detail mode.
        if (news == null && mode == MODE_FROM_NEWS) {
            // 新闻为空，退出
            finish();
            return;
        }
        if (TextUtils.isEmpty(url) && mode == MODE_FROM_INTENT_PHOTO_DETAIL) {
            finish();
            return;
        }
        switch (mode) {
            case MODE_FROM_NEWS:
                // The list can be empty when the news has neither a multi-photo list nor an image
                // url.
                galleryInfos = buildInfosFromNews(news);
                if (galleryInfos.size() == 0) {
                    finish();
                    return;
                }
                // clickpos defaults to 0, the first picture, in every mode.
                initView(getIntent().getIntExtra("clickpos", 0));
                break;
            case MODE_FROM_INTENT:
                // Unchecked cast: the extra must hold an ArrayList of GalleryInfo, or null, which
                // the emptiness check below then handles.
                galleryInfos = (ArrayList<GalleryInfo>) getIntent().getSerializableExtra("galleryInfoList");
                if (ToolUtil.isListEmpty(galleryInfos)) {
                    // 列表为空，退出
                    finish();
                    return;
                }
                initView(getIntent().getIntExtra("clickpos", 0));
                break;
            case MODE_FROM_INTENT_PHOTO_DETAIL:
                galleryInfos = buildInfosFromUrl(url);
                if (ToolUtil.isListEmpty(galleryInfos)) {
                    // 图片地址为空，退出
                    finish();
                    return;
                }
                initView(getIntent().getIntExtra("clickpos", 0));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds one entry per multi-photo url, with its gif flag, width and height. Original-quality
     * urls are attached only when the originals list has exactly as many items as the photos list,
     * so index i pairs the two. With 3 photos and 2 originals, hasOriginUrls stays false and no
     * entry gets a high-quality url. With no multi-photo list, it falls back to a single entry for
     * news.getImageUrl().
     */
    private ArrayList<GalleryInfo> buildInfosFromNews(XYNews news) {
        ArrayList<GalleryInfo> galleryInfos = new ArrayList<GalleryInfo>();
        boolean hasOriginUrls = false;
        XYAnnotation annotation = news.getAnnotation();
        if (annotation != null && annotation.getMultiPhotos() != null) {
            // 多图列表
            if (annotation.getMultiOriginalPhotos() != null) {
                if (annotation.getMultiPhotos().size() == annotation
                        .getMultiOriginalPhotos().size())
                    hasOriginUrls = true;
            }
            for (int i = 0; i < annotation.getMultiPhotos().size(); i++) {
                GalleryInfo galleryInfo = new GalleryInfo();
                galleryInfo.setPictureUrl(annotation.getMultiPhotos().get(i));
                galleryInfo.setIsGif(NewsOperateUtil.isGif(news, i));
                // Precondition: a non-empty widths or heights list must be at least as long as the
                // photos list, because get(i) is called for every photo.
                if (!ToolUtil.isListEmpty(annotation.getMultiPhotosWidths())) {
                    galleryInfo.setImageWidth(annotation.getMultiPhotosWidths()
                            .get(i));
                }
                if (!ToolUtil
                        .isListEmpty(annotation.getMultiPhotosHeights())) {
                    galleryInfo
                            .setImageHeight(annotation.getMultiPhotosHeights()
                                    .get(i));
                }
                if (hasOriginUrls) {
                    String highQuliatyUrl = annotation
                            .getMultiOriginalPhotos().get(i);
                    // Empty original urls are skipped, so only that entry misses a high-quality
                    // url while the others keep theirs.
                    if (!TextUtils.isEmpty(highQuliatyUrl)) {
                        galleryInfo.setHighQualitypicturesUrl(highQuliatyUrl);
                        if (hasLocalPic(highQuliatyUrl)) {
                            galleryInfo.setHasLocalQualityPic(true);
                        }
                    }
                }
                galleryInfos.add(galleryInfo);
            }
        } else if (!TextUtils.isEmpty(news.getImageUrl())) {
            // 单图新闻
            GalleryInfo galleryInfo = new GalleryInfo();
            galleryInfo.setPictureUrl(news.getImageUrl());
            galleryInfos.add(galleryInfo);
        }

        return galleryInfos;
    }

    /**
     * Single-entry list for photo-detail mode, where the picture is flagged as already having its
     * local quality version.
     */
    private ArrayList<GalleryInfo> buildInfosFromUrl(String url) {
        ArrayList<GalleryInfo> galleryInfos = new ArrayList<GalleryInfo>();
        GalleryInfo galleryInfo = new GalleryInfo();
        galleryInfo.setPictureUrl(url);
        galleryInfo.setHasLocalQualityPic(true);
        galleryInfos.add(galleryInfo);

        return galleryInfos;
    }

    /**
     * Must run after galleryInfos is set and non-empty, because the adapter, indicator and button
     * state all read it.
     */
    private void initView(int position) {
        if (getTintManager() != null) {
            // 导航栏透明
            getTintManager().setNavigationBarAlpha(0);
        }
        setContentView(R.layout.activity_image_gallery);
        setStatusBarTintColor(getResources().getColor(android.R.color.transparent));
        // The holder finds its views in the decor view, so setContentView above must run first.
        galleryViews = new GalleryViewHolder(getWindow().getDecorView());
        adapter = new GalleryAdapter(this, galleryInfos, photoSingleTapListener);
        galleryViews.viewPager.setOnPageChangeListener(this);
        galleryViews.viewPager.setAdapter(adapter);
        galleryViews.viewPager.setPageTransformer(false,
                new ZoomOutPageTransformer());
        if (mode == MODE_FROM_INTENT) {
            // 隐藏原图按钮
            galleryViews.loadOriginButton.setVisibility(View.GONE);
        }
        if (mode == MODE_FROM_INTENT_PHOTO_DETAIL) {
            // 图片详情原图已加载，隐藏“下载原图”按钮，隐藏角标
            galleryViews.loadOriginButton.setVisibility(View.GONE);
            galleryViews.indicatorText.setVisibility(View.GONE);
        }
        // The indicator is 1-based: position 2 in a 5-picture gallery reads "3/5".
        galleryViews.indicatorText.setText(String.format("%1$s/%2$s",
                String.valueOf(position + 1),
                String.valueOf(galleryInfos.size())));
        // In news mode this follows the clicked item; the other modes keep it hidden as set above.
        // onPageSelected recomputes visibility for each page the user reaches.
        if (mode == MODE_FROM_NEWS && galleryInfos.get(position).isHasHighQualityPic()) {
            galleryViews.loadOriginButton.setVisibility(View.VISIBLE);
        } else {
            galleryViews.loadOriginButton.setVisibility(View.GONE);
        }
        // Opens on the tapped picture; later pages are handled by onPageSelected.
        galleryViews.viewPager.setCurrentItem(position);

        saveDialog = new ProgressDialog(this);
        saveDialog.setMode(101);
        saveDialog.setMessage("正在保存图片...");

        galleryViews.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visitors are sent to login and the save stops there.
                if(TopicAndNewsPrivacyUtil.loginIfVistor(ImageGalleryActivity.this)) {
                    return;
                }

                // The url is checked here on the click so the user gets an immediate message; the
                // save job reads it again because the page may change meanwhile.
                String url = getCurrentPicUrl();
                if (TextUtils.isEmpty(url)) {
                    UIHelper.ToastBadMessage("获取图片失败");
                } else {
                    savePicture();
                }
            }
        });

        galleryViews.loadOriginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Covers the case where the user taps before any page change has filled
                // highQualityItemView, e.g. on the first page shown.
                if (highQualityItemView == null) {
                    highQualityItemView = adapter.getPhotoView(galleryViews.viewPager.getCurrentItem());
                }
                if (highQualityItemView != null) {
                    highQualityItemView.setOnLoadHighQualityPicComepleteListener(highQualityLoadListener);
                    // 手动调用加载原图
                    highQualityItemView.loadPicture(true);
                    // Recorded so highQualityLoadListener marks the page whose load was started.
                    currentPosition = galleryViews.viewPager.getCurrentItem();
                }
            }
        });

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // The button shows only when the entry has a high-quality url, this view has not yet
        // loaded it, and the picture is not a gif.
        GalleryInfo info = adapter.getGalleryInfo(arg0);
        highQualityItemView = adapter.getPhotoView(arg0);
        setLoadOriginVisible(info.isHasHighQualityPic()
                && !highQualityItemView.isHasAlreadyLoadHighQuality()
                && !info.isGif());
        galleryViews.indicatorText.setText(String.format("%1$s/%2$s",
                String.valueOf(arg0 + 1), String.valueOf(galleryInfos.size())));
    }

    /**
     * Shows the dialog, then on the pool downloads the current picture to a new file and posts the
     * outcome to handler.
     */
    private void savePicture() {
        saveDialog.show();
        saveDialog.setStart();
        ThreadPoolManager.execute(new Runnable() {

            @Override
            public void run() {
                // The current time in milliseconds is the file name, so each save gets its own
                // path under the save directory.
                final String tag = String.valueOf(System.currentTimeMillis());
                final String tempPath = SdcardUtils.getInstance().getSavePicPath() + tag;
                String url = getCurrentPicUrl();
                if (StringUtil.noEmpty(url)) {
                    DownloadPicUtil.newDownLoadPic(url, tempPath,
                            new DownloadPicUtil.DownloadZipProgress() {
                                @Override
                                public void onProgress(int progress) {
                                    saveDialog.setProgress(progress);
                                }

                                @Override
                                public void onComplete(boolean isSuccess, String path) {
                                    // Both the result and the path go to the UI side in a Bundle;
                                    // the dialog is dismissed there in both success and failure
                                    // cases.
                                    saveDialog.setFinish();
                                    // Only the first argument is used, so the downloaded path is
                                    // what gets scanned.
                                    scanMediaFile(path, path);
                                    Message msg = Message.obtain();
                                    msg.what = SAVE_COMPLETE;
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("isSuccess", isSuccess);
                                    bundle.putString("path", path);
                                    msg.setData(bundle);
                                    handler.sendMessage(msg);
                                }
                            });
                } else {
                    handler.sendEmptyMessage(NO_URL);
                }
            }
        });
    }

    /**
     * Reads the entry at the pager's current item and returns its download url, or "" when that
     * entry is null.
     */
    private String getCurrentPicUrl() {
        GalleryInfo info = galleryInfos.get(galleryViews.viewPager.getCurrentItem());
        if (info != null) {
            return info.getDownloadImgUrl();
        }
        return "";
    }

    private void setLoadOriginVisible(boolean visible) {
        galleryViews.loadOriginButton.setVisibility(visible ? View.VISIBLE
                : View.GONE);
    }

    /**
     * 通知系统相册扫描图片
     *
     * @param tempPath
     * @param savePicPath
     */
    public void scanMediaFile(String tempPath, String savePicPath) {
        // The scanner broadcast with the file uri makes the saved image appear in the system
        // gallery; on OutOfMemoryError an app-wide "clearFragment" broadcast is sent instead.
        try {
            Intent mediaScanIntent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File file = new File(tempPath);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            // 通知系统相册，图片路径
            sendBroadcast(mediaScanIntent);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            // 内存不足时广播清理Fragment
            Intent i = new Intent();
            i.setAction("clearFragment");
            XiaoYouApp.getInstance().sendBroadcast(i);
        }
    }

    @Override
    public void onBackPressed() {
        // finish is overridden below, so this path also plays the scale-out exit animation.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void reLoadAfterMemory() {
    }

    /**
     * Pending handler messages are dropped first, so no toast or dialog call runs after release.
     * The NullPointerException catch covers an activity that finished in onCreate before initView,
     * when galleryViews and adapter are still null.
     */
    @Override
    protected void clearMemory() {
        try {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            galleryViews.clearMemory(true);
            adapter.releaseViews();
            ImageCacheManager.clearMemory();
            System.gc();
        } catch (NullPointerException e) {
            System.gc();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Exit animation for every finish path: back press, single tap and early exits from
        // onCreate.
        overridePendingTransition(R.anim.no_translate,
                R.anim.scale_out_center_with_alpha);
    }

    private boolean hasLocalPic(String url) {
        return false;
    }

    /**
     * Message codes compared only against msg.what in handler; they share values with the mode
     * constants but are never mixed with them.
     */
    private final static int SAVE_COMPLETE = 16;

    private final static int NO_URL = 17;

    /**
     * Receives the save job's messages: on success it shows a toast, then it always closes a
     * showing dialog; NO_URL reports an empty download url.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case SAVE_COMPLETE:
                        Bundle bundle = msg.getData();
                        boolean isSuccess = bundle.getBoolean("isSuccess");
                        String path = bundle.getString("path");
                        if (isSuccess) {
                            Toast.makeText(ImageGalleryActivity.this, "图片已保存到相册", Toast.LENGTH_SHORT).show();
                        }
                        if (saveDialog != null && saveDialog.isShowing()) {
                            saveDialog.dismiss();
                        }
                        break;
                    case NO_URL:
                        UIHelper.ToastBadMessage("下载图片地址为空，请关闭页面后重试");
                        break;
                }
            }
            return true;
        }
    });

    /**
     * A single tap on any photo closes the gallery.
     */
    private GalleryPhotoItemView.OnPhotoSingleTapListener photoSingleTapListener = new GalleryPhotoItemView.OnPhotoSingleTapListener() {
        @Override
        public void onSingleTap(View view, float x, float y) {
            finish();
        }
    };

    /**
     * Marks the entry at currentPosition as having its local quality picture and hides the button
     * only if that page is still on screen; other pages update on their next onPageSelected.
     */
    private GalleryPhotoItemView.OnLoadHighQualityPicComepleteListener highQualityLoadListener = new GalleryPhotoItemView.OnLoadHighQualityPicComepleteListener() {
        @Override
        public void onLoadHighQualityComplete(String url) {
            adapter.markLocalQualityPic(currentPosition);
            if (galleryViews.viewPager.getCurrentItem() == currentPosition) {
                setLoadOriginVisible(false);
            }
        }
    };

    /**
     * Holds the views looked up from the root. clearMemory(true) empties the pager and drops every
     * reference, so the holder cannot be used afterwards; clearMemory(false) only empties the
     * pager.
     */
    static class GalleryViewHolder implements ClearMemoryObject {

        public HackyViewPager viewPager;
        public ProgressBar loadingBar;
        public TextView loadOriginButton;
        public TextView saveButton;
        public TextView indicatorText;
        public View rootView;

        public GalleryViewHolder(View root) {
            this.rootView = root;
            this.viewPager = (HackyViewPager) rootView
                    .findViewById(R.id.viewPager);
            this.loadingBar = (ProgressBar) rootView
                    .findViewById(R.id.pb_loading);
            this.loadOriginButton = (TextView) rootView
                    .findViewById(R.id.image_load_origin_img);
            this.saveButton = (TextView) rootView
                    .findViewById(R.id.image_save);
            this.indicatorText = (TextView) rootView
                    .findViewById(R.id.image_indicator);
        }

        @Override
        public void clearMemory(boolean isFinish) {
            if (isFinish) {
                rootView = null;
                this.viewPager.removeAllViewsInLayout();
                viewPager = null;
                this.loadingBar = null;
                this.loadOriginButton = null;
                this.saveButton = null;
                this.indicatorText = null;
            } else {
                this.viewPager.removeAllViewsInLayout();
            }
        }

    }

}
