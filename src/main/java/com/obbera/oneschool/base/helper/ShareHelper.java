/*
 * Sends share content out of the app along three paths: an ACTION_SEND chooser for a log file, the
 * OnekeyShare dialog for third-party platforms, and direct WeChat requests built around a
 * WXMediaMessage. Each instance made by init registers one IWXAPI and initialises ShareSDK. Every
 * WeChat method sends a SendMessageToWX.Req, picking the session or timeline scene from
 * isTimeLine. OnekeyShare results come back through one shared PlatformActionListener, which posts
 * codes to a Handler that shows toasts; clearMemory drops pending ones. shareWithImg resolves the
 * image first, falling back to a bundled drawable saved to a temp file.
 */
package com.obbera.oneschool.base.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obbera.onekeyshare.OnekeyShare;
import com.obbera.oneschool.R;
import com.obbera.oneschool.base.bean.XYNews;
import com.obbera.oneschool.base.image.ImageCacheManager;
import com.obbera.oneschool.base.utils.ImageUtil;
import com.obbera.oneschool.base.utils.SdcardUtils;
import com.obbera.oneschool.base.utils.StringUtil;
import com.obbera.oneschool.base.utils.UIHelper;
import com.obbera.oneschool.base.view.ClearMemoryObject;
import com.obbera.oneschool.module.News.manager.TopicManager;

import java.io.File;
import java.util.HashMap;

public class ShareHelper implements ClearMemoryObject {

    /**
     * Receives the resolved image: a Bitmap from shareWithBitmap, or a URL or file path string
     * from shareWithImg.
     */
    public interface OnNetImageLoadListener<T> {
        void onLoadImgCompelete(T t);
    }

    /**
     * Edge length in pixels of the square thumbnail made by addThumbToMsg; a bitmap of any aspect
     * ratio is stretched to 180x180.
     */
    private static final int WX_THUMB_IMG_SIZE = 180; // 微信分享缩略图的大小

    private IWXAPI wechatApi;
    private Context context;

    /**
     * Registers the WeChat API and initialises ShareSDK up front, so later sends, install checks
     * and OnekeyShare calls find both ready.
     */
    private ShareHelper(Context context) {
        this.context = context;
        wechatApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        wechatApi.registerApp("YOUR_WECHAT_APP_ID");
        ShareSDK.initSDK(context);
    }

    /**
     * Each call builds a new instance and repeats the registration; nothing is cached.
     */
    public static ShareHelper init(Context context) {
        return new ShareHelper(context);
    }

    /**
     * 分享错误日志文件
     *
     * @param context
     * @param filePath
     * @param title
     */
    public static void uploadErrorLog(@NonNull Context context, @NonNull String filePath, String title) {
        File f = new File(filePath);
        // A missing file only shows a toast and nothing is sent.
        if (!f.exists()) {
            UIHelper.ToastBadMessage("日志为空");
        } else {
            Uri uri = Uri.parse("file:///" + filePath);
            Intent it = new Intent(Intent.ACTION_SEND);
            it.putExtra(Intent.EXTRA_STREAM, uri);
            // The wildcard MIME type lets any app that accepts a stream appear in the chooser,
            // which is titled with the given title.
            it.setType("*/*");
            context.startActivity(Intent.createChooser(it, title));
        }
    }

    /**
     * 获取加载网络图片的Bitmap
     *
     * @param news
     * @param imgUrl
     * @param listener
     */
    public void shareWithBitmap(XYNews news, String imgUrl, final OnNetImageLoadListener<Bitmap> listener) {
        // Without a listener there is nowhere to deliver the bitmap, so no load is started.
        if (listener == null) {
            return;
        }

        if (!TextUtils.isEmpty(imgUrl)) {
            // The bitmap arrives asynchronously through Glide's RequestListener; the news argument
            // is not used.
            ImageCacheManager.getInstance().getImage(imgUrl, new RequestListener<String, Bitmap>() {
                @Override
                public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                    // Returning false keeps Glide's default handling; the listener is not called
                    // on a failed load, so the caller gets no result in that case.
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    // A null resource is dropped, so from this branch the listener only ever sees
                    // non-null bitmaps.
                    if (resource != null) {
                        listener.onLoadImgCompelete(resource);
                    }
                    return false;
                }
            });
        } else {
            // With no URL the listener gets null at once, on the caller's thread.
            listener.onLoadImgCompelete(null);
        }
    }

    /**
     * 分享三方  sina, qq, wx等
     *
     * @param news
     * @param title
     * @param text
     * @param imgUrl
     * @param site
     * @param url
     * @param platform
     * @param disableSSO
     * @param silent
     */
    public void shareWithOks(XYNews news, final String title, final String text, String imgUrl, final String site, final String url, final String platform,
                             final boolean disableSSO, final boolean silent) {
        // The dialog is built only once shareWithImg hands back a URL, a saved temp path or an
        // empty string; in every branch shown that happens synchronously.
        shareWithImg(news, imgUrl, new OnNetImageLoadListener<String>() {
            @Override
            public void onLoadImgCompelete(String t) {
                //分享
                OnekeyShare oks = new OnekeyShare();
                oks.setTitle(title);
                oks.setText(text);
                oks.setSite(site);
                oks.setSiteUrl(url);
                oks.setTitleUrl(url);
                // Routes success, error and cancel to the shared listener, so the toasts and the
                // share mission request follow this share.
                oks.setCallback(platformActionListener);
                oks.setPlatform(platform);
                oks.setSilent(silent);
                // An http prefix is treated as a remote image; anything else, including the empty
                // string from a failed temp save, is passed as a local path.
                if (t.startsWith("http") || t.startsWith("https")) {
                    oks.setImageUrl(t);
                } else {
                    oks.setImagePath(t);
                }

                // The disableSSO step runs after setDialogMode(), and show(context) comes last because it
                // starts the share with every option already set.
                oks.setDialogMode();
                if (disableSSO) {
                    oks.disableSSOWhenAuthorize(); //禁用sso
                }
                oks.show(context);
            }
        });
    }

    /**
     * Resolves the image source for a share: a non-empty imgUrl is passed through untouched, while
     * a null or empty one is replaced by the bundled share drawable saved as tempShare.jpg in the
     * picture directory. The listener gets that path only when the save reported success and the
     * file exists, otherwise an empty string. Every fallback call overwrites the same temp file.
     */
    public void shareWithImg(XYNews news, String imgUrl, final OnNetImageLoadListener<String> listener) {
        if (listener == null) {
            return;
        }
        String imgPath = SdcardUtils.getInstance().getPicPath() + "tempShare.jpg";
        if (TextUtils.isEmpty(imgUrl)) {
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.yx_share_to_friend);
            boolean isSaveSuccess = ImageUtil.saveBitmap(imgPath, bmp);

            if (new File(imgPath).exists() && isSaveSuccess) {
                listener.onLoadImgCompelete(imgPath);
            } else {
                listener.onLoadImgCompelete("");
            }
            if (bmp != null) {
                // The decoded bitmap is recycled only after the listener returns; only the saved
                // file path is handed on.
                bmp.recycle();
            }
        } else {
            listener.onLoadImgCompelete(imgUrl);
        }
    }

    /**
     * The caller configures oks first; this adds the image, the shared callback and setSilent(true),
     * then opens the share.
     */
    public void shareWeibo(OnekeyShare oks, String imgUrl) {
        if (oks == null) {
            return;
        }

        // Only the http prefix is checked here, and a null imgUrl goes to setImagePath.
        if (imgUrl != null && imgUrl.startsWith("http")) {
            oks.setImageUrl(imgUrl);
        } else {
            oks.setImagePath(imgUrl);
        }
        oks.setDialogMode();
        oks.setSilent(true);
        oks.setCallback(platformActionListener);
        oks.show(context);
    }

    /**
     * 分享到微信 文字消息
     *
     * @param text
     * @return
     */
    public boolean shareWXText(String shareTitle, String shareContext, String text, boolean isTimeLine) {
        // The text object carries the body, while the title and description from getMediaMsg sit
        // on the enclosing message.
        WXTextObject msg = new WXTextObject();
        msg.text = text;

        WXMediaMessage message = getMediaMsg(shareTitle, shareContext);
        message.mediaObject = msg;

        return sendReq(message, isTimeLine);
    }

    /**
     * 获取微信发送的媒体信息
     *
     * @param title
     * @param description
     * @return
     */
    private WXMediaMessage getMediaMsg(String title, String description) {
        WXMediaMessage message = new WXMediaMessage();
        message.title = title;
        message.description = description;
        return message;
    }

    /**
     * 发送内容到微信
     */
    private boolean sendReq(WXMediaMessage message, boolean isTimeLine) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction string is the current time in milliseconds.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        // True selects the timeline scene; false sends to a chat session.
        req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // Returns the WeChat API's result for the send request.
        return wechatApi.sendReq(req);
    }

    /**
     * 分享到微信图片内容
     *
     * @param shareTitle   分享的标题
     * @param shareContext 分享的内容
     * @param imgUrl       图片地址
     * @param bmp          缩略图的bitmap
     * @param isTimeLine
     * @return
     */
    public boolean shareWXImage(String shareTitle, String shareContext, String imgUrl, Bitmap bmp, boolean isTimeLine) {
        WXMediaMessage message = getMediaMsg(shareTitle, shareContext);

        WXImageObject wechatImg = new WXImageObject();
        // A remote image is sent as the caller's bitmap, and a local one by file path; either way
        // bmp must be non-null, because addThumbToMsg scales it.
        if (imgUrl.startsWith("http://") || imgUrl.startsWith("https://")) {
            wechatImg = new WXImageObject(bmp); // opensdk has no imageUrl: a remote picture goes as the bitmap loaded for it
        } else {
            wechatImg.setImagePath(imgUrl);
        }
        message.mediaObject = wechatImg;

        // The thumbnail is added only after the image object has been built from bmp, because
        // addThumbToMsg recycles bmp.
        addThumbToMsg(message, bmp);

        return sendReq(message, isTimeLine);

    }

    /**
     * 添加缩略图到WXMediaMessage
     * @param message
     * @param bmp
     */
    private void addThumbToMsg(WXMediaMessage message, Bitmap bmp) {
        // Scales with filtering, then recycles the source, so the caller's bitmap is unusable
        // afterwards; bmp must be non-null and not yet recycled.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, WX_THUMB_IMG_SIZE, WX_THUMB_IMG_SIZE, true);
        bmp.recycle();
        // When bmp is already 180x180, createScaledBitmap returns that same object, which the line
        // above has just recycled; this check then skips the thumbnail.
        if (thumbBmp != null && !thumbBmp.isRecycled()) {
            message.setThumbImage(thumbBmp);
        }
    }

    /**
     * 分享到微信音乐内容
     *
     * @param musicUrl     音乐url
     * @param isTimeLine
     * @return
     */
    public boolean shareMusicUrl(String title, String description, String musicUrl, Bitmap bmp, boolean isTimeLine) {
        //init
        WXMediaMessage message = getMediaMsg(title, description);
        WXMusicObject music = new WXMusicObject();
        music.musicUrl = musicUrl;
        message.mediaObject = music;

        // The thumbnail is optional here: a null or recycled bitmap sends the music link without
        // one.
        if (bmp != null && !bmp.isRecycled()) {
            addThumbToMsg(message, bmp);
        }

        return sendReq(message, isTimeLine);
    }

    /**
     * 分享到微信视频内容
     *
     * @param videoUrl     视频url
     * @return
     */
    public boolean shareVideoUrl(String title, String description, String videoUrl, Bitmap bmp, boolean isTimeLine) {
        //init
        WXMediaMessage message = getMediaMsg(title, description);
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = videoUrl;
        message.mediaObject = video;

        // As with music, a missing or recycled bitmap sends the video link without a thumbnail.
        if (bmp != null && !bmp.isRecycled()) {
            addThumbToMsg(message, bmp);
        }
        return sendReq(message, isTimeLine);
    }

    /**
     * Builds its request inline instead of calling sendReq, and discards the send result.
     */
    public void shareWXWeb(String url, String title, String desp, Bitmap bitmap, boolean isTimeLine) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        // An empty or null title falls back to the app name string.
        msg.title = TextUtils.isEmpty(title) ? StringUtil.getResourceString(R.string.app_name) : title;
        msg.description = desp;

        // With no bitmap, the bundled share drawable is decoded for the thumbnail; neither bitmap
        // is recycled here.
        bitmap = bitmap != null ? bitmap : BitmapFactory.decodeResource(context.getResources(),
                R.drawable.yx_share_to_friend);

        // The thumbnail comes from ImageUtil.compressImageToTargetSize with a target of 32, not
        // from the fixed 180-pixel scaling used by addThumbToMsg.
        Bitmap thumbBmp = ImageUtil.compressImageToTargetSize(bitmap, 32);
        msg.setThumbImage(thumbBmp);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        wechatApi.sendReq(req);

    }


    public boolean isWXInstalled() {
        return wechatApi.isWXAppInstalled();
    }

    public boolean isWXSupported() {
        // True only when the installed WeChat reports an API level at least the SDK's timeline
        // constant.
        return wechatApi.getWXAppSupportAPI() >= Build.TIMELINE_SUPPORTED_SDK_INT;
    }

    /**
     * Message codes carried from the PlatformActionListener callbacks to the handler; only their
     * distinctness matters.
     */
    private static final int SHARE_ERROR = 3;
    private static final int SHARE_COMPLETE = 4;
    private static final int SHARE_CANCLE = 5;
    /**
     * A no-argument Handler binds to the looper of the thread that builds this helper, so the
     * toasts run there whatever thread calls the listener.
     */
    private Handler shareTipsHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHARE_COMPLETE:
                    UIHelper.ToastGoodMessage(R.string.toast_share_success);
                    break;
                case SHARE_CANCLE:
                    UIHelper.ToastBadMessage(R.string.toast_share_cancel);
                    break;
                case SHARE_ERROR:
                    // Any share error removes the stored Sina Weibo account, whichever platform
                    // failed.
                    Platform cnPlatform = ShareSDK.getPlatform(SinaWeibo.NAME);
                    if (cnPlatform != null) {
                        cnPlatform.removeAccount();
                    }
                    UIHelper.ToastBadMessage(R.string.toast_share_failed);
                    break;
            }
        }
    };

    /**
     * Shared by shareWithOks and shareWeibo; each callback does little more than post a code to
     * shareTipsHandle.
     */
    private PlatformActionListener platformActionListener = new PlatformActionListener() {

        @Override
        public void onComplete(final Platform platform, final int actionType, final HashMap<String, Object> response) {
            shareTipsHandle.sendEmptyMessage(SHARE_COMPLETE);
            // A completed share also requests the "share" mission from TopicManager.
            TopicManager.getInstance().requestMission("share");
        }

        @Override
        public void onError(final Platform platform, final int actionType, final Throwable throwable) {
            shareTipsHandle.sendEmptyMessage(SHARE_ERROR);
        }

        @Override
        public void onCancel(final Platform platform, final int actionType) {
            shareTipsHandle.sendEmptyMessage(SHARE_CANCLE);
        }
    };

    @Override
    public void clearMemory(boolean isFinishing) {
        // Removes every pending toast message; a share that finishes later can still post new
        // ones.
        shareTipsHandle.removeCallbacksAndMessages(null);
    }
}
