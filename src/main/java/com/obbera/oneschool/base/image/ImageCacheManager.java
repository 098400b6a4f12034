/*
 * Wraps Glide 3 behind one singleton. Every load bound to a view starts from with(view), and
 * bitmapRequest builds the shared still-bitmap request with its three drawables. Most public
 * methods add one setting to that request, such as a listener, a source-only disk cache or a
 * thumbnail url, before calling into(imageView). Loads with no view use the application Context,
 * so they are tied to no screen.
 */
package com.obbera.oneschool.base.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.obbera.oneschool.application.XiaoYouApp;
import com.obbera.oneschool.base.utils.ThumbnailUtil;
import com.obbera.oneschool.glide.ImageLoadListener;

import java.io.File;

/**
 * 图片加载，封装 Glide 3。
 * 三个资源参数依次为加载中的占位图、加载失败图、地址为空时的图。
 */
public class ImageCacheManager {

    /**
     * Created lazily by getInstance; the class keeps no other state, so all methods share only
     * Glide's caches.
     */
    private static ImageCacheManager instance;

    public static ImageCacheManager getInstance() {
        if (instance == null) {
            synchronized (ImageCacheManager.class) {
                if (instance == null) {
                    instance = new ImageCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * 释放内存缓存，需在主线程调用
     */
    public static void clearMemory() {
        Glide.get(XiaoYouApp.getAppContext()).clearMemory();
    }

    /**
     * 界面已销毁（请求晚于关闭返回）时改用应用的 Context，不为销毁的 Activity 发起加载
     */
    private static RequestManager with(View view) {
        Context context = view.getContext();
        // A Context that is not an Activity, such as the application Context, always goes to
        // Glide.with unchanged.
        return context instanceof Activity && ((Activity) context).isDestroyed()
                ? Glide.with(context.getApplicationContext()) : Glide.with(context);
    }

    private BitmapRequestBuilder<String, Bitmap> bitmapRequest(String url, ImageView imageView,
                                                               int placeholderRes, int errorRes, int emptyRes) {
        // asBitmap shows a GIF as a single still frame; only the isGif load and
        // getOriginalImageWithGif animate.
        return with(imageView).load(url).asBitmap()
                .placeholder(placeholderRes).error(errorRes).fallback(emptyRes);
    }

    /**
     * url 为 null 或空串时清空图片
     */
    public void getImage(String url, ImageView imageView) {
        with(imageView).load(url).asBitmap().into(imageView);
    }

    public void getImage(String url, ImageView imageView, int placeholderRes, int errorRes, int emptyRes) {
        bitmapRequest(url, imageView, placeholderRes, errorRes, emptyRes).into(imageView);
    }

    public void getImage(int resId, ImageView imageView, int placeholderRes, int errorRes, int emptyRes) {
        with(imageView).load(resId).asBitmap()
                .placeholder(placeholderRes).error(errorRes).fallback(emptyRes).into(imageView);
    }

    public void getImage(String url, ImageView imageView, int placeholderRes, int errorRes, int emptyRes,
                         RequestListener<String, Bitmap> requestListener) {
        // The listener sees the result before the view does; returning true from it keeps Glide
        // from setting the view.
        bitmapRequest(url, imageView, placeholderRes, errorRes, emptyRes).listener(requestListener).into(imageView);
    }

    /**
     * 只取位图，不显示，结果交给 requestListener
     */
    public void getImage(String url, RequestListener<String, Bitmap> requestListener) {
        // The application Context keeps the load going after the calling screen closes, and the
        // empty target throws the bitmap away, so requestListener is the only way to get it;
        // SimpleTarget's default size decodes it at full size.
        Glide.with(XiaoYouApp.getAppContext()).load(url).asBitmap().listener(requestListener)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    }
                });
    }

    public void getImage(String url, ImageView imageView, int width, int height, ImageLoadListener listener) {
        getImage(url, imageView, false, width, height, listener);
    }

    /**
     * 宽高为 -1 时按原图大小加载；gif 按动图加载
     */
    public void getImage(final String url, final ImageView imageView, boolean isGif, int width, int height,
                         final ImageLoadListener listener) {
        if (listener != null) {
            // onStart fires before any request is built, even when the load then fails at once.
            listener.onStart(imageView, url);
        }
        // Any width or height of 0 or less means original size; for example, 300 by -1 asks for
        // 300 wide at the original height.
        int w = width > 0 ? width : Target.SIZE_ORIGINAL;
        int h = height > 0 ? height : Target.SIZE_ORIGINAL;
        // The flag picks the decoder: asGif fails on a source that is not a GIF, and the listener
        // then gets onFailed.
        if (isGif) {
            with(imageView).load(url).asGif().override(w, h)
                    .listener(this.<GifDrawable>loadListener(imageView, url, listener)).into(imageView);
        } else {
            with(imageView).load(url).asBitmap().override(w, h)
                    .listener(this.<Bitmap>loadListener(imageView, url, listener)).into(imageView);
        }
    }

    @SuppressWarnings("unchecked")
    private <R> RequestListener<String, R> loadListener(final ImageView imageView, final String url,
                                                         final ImageLoadListener listener) {
        return new RequestListener<String, R>() {
            @Override
            public boolean onException(Exception e, String model, Target<R> target, boolean isFirstResource) {
                if (listener != null) {
                    listener.onFailed(imageView, url, null);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(R resource, String model, Target<R> target,
                                           boolean isFromMemoryCache, boolean isFirstResource) {
                if (listener != null) {
                    listener.onLoadFinish(resource, imageView, url);
                }
                // Returning false lets Glide still put the resource into imageView after the
                // listener has seen it.
                return false;
            }
        };
    }

    /**
     * 不使用缓存，用于同一路径内容会变的本地图片（如裁剪后的头像）
     */
    public void getImageWithoutCache(String url, ImageView imageView) {
        // Skipping both caches makes every call read the file again, so a file rewritten at the
        // same path shows its new content, at the cost of a full decode each time.
        with(imageView).load(url).asBitmap()
                .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
    }

    /**
     * 巨图：下载到文件后交给 listener
     */
    public void getLargeImage(final String url, final SubsamplingScaleImageView imageView,
                              final ImageLoadListener<File, SubsamplingScaleImageView> listener) {
        // The listener is used with no null check, unlike the ImageView variant, so it must not be
        // null.
        listener.onStart(imageView, url);
        // downloadOnly keeps the original bytes in Glide's disk cache and hands back that file,
        // which SubsamplingScaleImageView can decode in tiles instead of as one large bitmap.
        with(imageView).load(url).downloadOnly(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                listener.onLoadFinish(resource, imageView, url);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                listener.onFailed(imageView, url, errorDrawable);
            }
        });
    }

    /**
     * 原图（静态显示），磁盘缓存原始数据
     */
    public void getOriginalImage(String url, ImageView imageView, int placeholderRes, int errorRes, int emptyRes) {
        // SOURCE caches only the downloaded bytes, not the resized result, so the same url shown
        // later at another size reuses the download.
        bitmapRequest(url, imageView, placeholderRes, errorRes, emptyRes)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
    }

    /**
     * 帖子详情的原图；imageView 本身是 RequestListener 时用它接收结果
     */
    @SuppressWarnings("unchecked")
    public void getOriginalImageForNewsDetail(String url, ImageView imageView, int placeholderRes, int errorRes, int emptyRes) {
        BitmapRequestBuilder<String, Bitmap> request = bitmapRequest(url, imageView, placeholderRes, errorRes, emptyRes)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE);
        // Only an imageView that is also a RequestListener receives the result events; the cast
        // does not check type arguments, so a mismatch shows up only when the listener is called.
        if (imageView instanceof RequestListener) {
            request = request.listener((RequestListener<String, Bitmap>) imageView);
        }
        request.into(imageView);
    }

    /**
     * 原图，gif 以动图显示
     */
    public void getOriginalImageWithGif(String url, ImageView imageView, int placeholderRes, int errorRes, int emptyRes) {
        // With neither asBitmap nor asGif, Glide picks by content, so a GIF animates and other
        // images stay still.
        with(imageView).load(url).placeholder(placeholderRes).error(errorRes)
                .fallback(emptyRes).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
    }

    /**
     * 本地拍摄或选择的图片
     */
    public void getTakePhotoImage(String path, ImageView imageView, int placeholderRes, int errorRes, int emptyRes) {
        // The path is used as the model string, so a local file path loads the same way a link
        // does.
        bitmapRequest(path, imageView, placeholderRes, errorRes, emptyRes).into(imageView);
    }

    /**
     * 按宽高取七牛缩略图
     */
    public void getThumbnailImageByWidthAndHeight(String url, int width, int height, ImageView imageView,
                                                  int placeholderRes, int errorRes, int emptyRes) {
        // The thumbnail url is both the model and the cache key, so each width and height pair is
        // downloaded and cached separately.
        bitmapRequest(ThumbnailUtil.getThumbnailUrl(url, width, height), imageView, placeholderRes, errorRes, emptyRes)
                .into(imageView);
    }
}
