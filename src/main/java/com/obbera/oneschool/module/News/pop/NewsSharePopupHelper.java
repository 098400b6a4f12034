/*
 * Drives a bottom sheet of share and manage actions for either one post or one user profile, and
 * carries out whichever action the sheet reports back. A showPopup overload stores the target in
 * the news or user field, clears the other, and opens the sheet. Every share, copy, report and
 * block handler then branches on which of the two is set: a post link is built from the post id, a
 * profile link from the user id. Stick, announce, delete and favourite act on the post through
 * NewsManager, and blocking goes through UserManager. Results come back as toasts, broadcasts and
 * the callbacks the caller sets through the setters.
 */
package com.obbera.oneschool.module.News.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.google.gson.JsonObject;
import com.obbera.onekeyshare.OnekeyShare;
import com.obbera.oneschool.R;
import com.obbera.oneschool.base.bean.XYNews;
import com.obbera.oneschool.base.bean.XYUser;
import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.base.define.AppSettings;
import com.obbera.oneschool.base.dialog.AlertDialogHelper;
import com.obbera.oneschool.base.exceptionHandler.Logger;
import com.obbera.oneschool.base.helper.ShareHelper;
import com.obbera.oneschool.base.interfaces.BaseResponseCallBack;
import com.obbera.oneschool.base.interfaces.BaseResponseJsonCallBack;
import com.obbera.oneschool.base.tool.ToolUtil;
import com.obbera.oneschool.base.utils.BroadCastUtil;
import com.obbera.oneschool.base.utils.NewsOperateUtil;
import com.obbera.oneschool.base.utils.StringUtil;
import com.obbera.oneschool.base.utils.UIHelper;
import com.obbera.oneschool.base.view.ProgressDialog;
import com.obbera.oneschool.module.News.callback.NewsActionListener;
import com.obbera.oneschool.module.News.callback.ShareActionListener;
import com.obbera.oneschool.module.News.manager.NewsManager;
import com.obbera.oneschool.module.User.manager.UserManager;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装帖子顶部类的弹出
 */
public class NewsSharePopupHelper implements NewsActionListener, ShareActionListener{

    /**
     * The Activity passed to the constructor; dialogs, broadcasts and clipboard toasts use it, and
     * onDelete casts it back to Activity to finish the screen.
     */
    private Context context;

    /**
     * The sheet opened by both showPopup overloads; it calls back into this object through
     * ShareActionListener and NewsActionListener, so each onX handler below runs when an item in
     * it is tapped.
     */
    private BottomNewsSharePop bottomNewsSharePop;

    private ShareHelper shareHelper;

    private ProgressDialog progressDialog;

    /**
     * Passed to NewsManager.announcePost when the announce dialog is confirmed; stays null unless
     * the caller sets it.
     */
    private NewsManager.StickCallback announceCallback;

    /**
     * Shared by stickPost and unstickPost, so one callback receives both directions.
     */
    private NewsManager.StickCallback stickCallback;

    /**
     * Told the new favourite state (true after add, false after remove) together with the post,
     * and only on success.
     */
    private NewsManager.NewsResultCallback favouriteCallback;

    /**
     * After a showPopup call gets past its null check, exactly one of user and news is non-null;
     * the handlers pick the profile or post branch from which one is set and do nothing when
     * neither is.
     */
    private XYUser user;

    private XYNews news;

    /**
     * Set by a screen that shows only this post: a successful delete then closes it.
     */
    private boolean needCloseActivityAfterDelete = false;

    /**
     * Receives the block result or error from onDefriend, after the local blocked flag has been
     * updated.
     */
    private UserManager.PostBlackCallback blackCallback;

    public NewsSharePopupHelper(Activity activity){
        context = activity;
        // The ShareHelper bound here is reused by every share handler.
        shareHelper = ShareHelper.init(activity);

        progressDialog = new ProgressDialog(activity);
        bottomNewsSharePop = new BottomNewsSharePop(activity);
        // Registered for both interfaces, so the share row and the operate row of the sheet both
        // land on this one object.
        bottomNewsSharePop.setShareCallBack(this);
        bottomNewsSharePop.setOperateCallBack(this);
    }


    /**
     * Shows the sheet for a post; a null post is ignored and leaves the current target unchanged.
     */
    public void showPopup(XYNews news){
        if(null == news){
            return;
        }

        this.news = news;
        // Clearing user makes the share, copy, report and block handlers take their post branches.
        this.user = null;
        // A post with id 0 is still stored as the target, but the sheet is not shown.
        if(news.getId() == 0){
            return;
        }
        // The login state is passed through so the sheet can choose which actions to offer; no
        // user list is given from here.
        if(ToolUtil.isAlreadyLogin()){
            showPopupWithNews(news,null, true);
        }else{
            showPopupWithNews(news,null ,false);
        }

    }

    /**
     * Users may be null, as the only caller passes; the sheet is filled before it is shown.
     */
    private void showPopupWithNews(XYNews news, @Nullable List<XYUser> users, boolean loggedIn){
        bottomNewsSharePop.setNews(news,users,loggedIn);
        bottomNewsSharePop.showPopupWindow();
    }

    /**
     * 分享用户
     */
    public void showPopup(XYUser user) {
        if (null == user) {
            return;
        }
        this.user = user;
        // Clearing news makes the handlers take their profile branches; onFavourite then refuses
        // to run.
        this.news = null;

        // Logged-in viewers get report and block on other users' profiles, not on their own. A uid
        // of -1 is the default when none is stored.
        if (ToolUtil.isAlreadyLogin()) {
            long myUid = AppSettings.loadLongPreferenceByKey("uid", -1L);
            boolean isMe = user != null && user.getId() == myUid;
            if (isMe) {
                showPopupWithUser(this.user, false);
            } else {
                showPopupWithUser(this.user, true);
            }
        } else {
            showPopupWithUser(this.user, false);
        }

    }

    /**
     * loggedIn is true here only for a logged-in viewer on someone else's profile, as decided in
     * showPopup(XYUser).
     */
    private void showPopupWithUser(XYUser user, boolean loggedIn){
        bottomNewsSharePop.setUser(user,loggedIn);
        bottomNewsSharePop.showPopupWindow();
    }

    @Override
    public void onShareInCiyo() {

    }

    /**
     * 分享到手机通讯录
     */
    @Override
    public void onShareToContacts() {

    }

    /**
     * 分享到QQ
     */
    @Override
    public void onShareToQQFriend() {
        sendPostMobclick("QQ");
        // ShareSDK is initialised with the context before the QQ share is built.
        ShareSDK.initSDK(context);
        if(null != news && null == user){
            String titleUrl = news.getTopicName();
            String shareUrl = StringUtil.format("http://app.example/posts/%s/share",news.getId() + "");
            shareHelper.shareWithOks(news,titleUrl,news.getText(),getShareImageUrlFromPost(news, null),"\u793a\u4f8b\u7ad9",shareUrl,QQ.NAME,true,true);
        }
        // Profile share: the title is the nickname, the text is the signature, the image is the
        // avatar and the link ends in the user id; news is null in this branch.
        if(null == news && null != user){
            String titleUrl = user.getNickName();
            String shareUrl = "http://www.app.example/posts/homeshare/" + String.valueOf(user.getId());
            shareHelper.shareWithOks(news,titleUrl,user.getSignature(),getShareImageUrlFromPost(null, user),"\u793a\u4f8b\u7ad9",shareUrl,QQ.NAME,true,true);
        }
    }

    private void sendPostMobclick(String type){
        HashMap<String,String> map = new HashMap<>();
        map.put("type",type);
    }

    /**
     * Picks the share image. With a user it returns the avatar. Otherwise it uses the post's video
     * cover when the post is a video with a cover, falls back to the post image when that cover
     * string is empty, and returns an empty string when both arguments are null.
     */
    private String getShareImageUrlFromPost(XYNews post, XYUser user){
        if(null == user){
            String imageUrl = "";
            if(null == post){
                return "";
            }
            // Both checks must pass; a video post without a cover uses the plain post image.
            if (NewsOperateUtil.isVideoPost(post) && NewsOperateUtil.hasVideoCover(post)) {
                imageUrl = post.getAnnotation().getVideoCover();
                if (TextUtils.isEmpty(imageUrl)) {
                    imageUrl = post.getImageUrl();
                }
            } else {
                imageUrl = post.getImageUrl();
            }
            return imageUrl;

        }else{
            return user.getAvatarUrl();
        }


    }

    /**
     * 分享到QQ空间
     */
    @Override
    public void onShareToQZone() {
        // Same post and profile branches as the QQ share, sent to the QZone platform; this method
        // does not call ShareSDK.initSDK itself.
        sendPostMobclick("QZone");
        if(null != news && null == user){
            String titleUrl = news.getTopicName();
            String shareUrl = StringUtil.format("http://app.example/posts/%s/share",news.getId() + "");
            shareHelper.shareWithOks(news,titleUrl,news.getText(),getShareImageUrlFromPost(news, null),"\u793a\u4f8b\u7ad9",shareUrl,QZone.NAME,true,true);
        }
        if(null == news && null != user){
            String titleUrl = user.getNickName();
            String shareUrl = "http://www.app.example/posts/homeshare/" + String.valueOf(user.getId());
            shareHelper.shareWithOks(news,titleUrl,user.getSignature(),getShareImageUrlFromPost(null, user),"\u793a\u4f8b\u7ad9",shareUrl,QZone.NAME,true,true);
        }
    }

    /**
     * 分享到微信好友
     */
    @Override
    public void onShareToWeChatFriend() {
        // Stops with a failure toast only when WeChat is both not installed and not supported; in
        // every other case the share goes ahead.
        if(!shareHelper.isWXInstalled() && !shareHelper.isWXSupported()){
            UIHelper.ToastBadMessage(StringUtil.getResourceString(R.string.wechat_fail));
            return;
        }
        if(null != news && null == user){
            // The bitmap is loaded from the image URL first, and the WeChat web share is sent from
            // the listener. The final argument is false here and true in onShareToWeChatCircle,
            // the only difference between the two senders.
            shareHelper.shareWithBitmap(news, getShareImageUrlFromPost(news, null), new ShareHelper.OnNetImageLoadListener<Bitmap>() {
                @Override
                public void onLoadImgCompelete(Bitmap bitmap) {
                    // The link is built inside the listener from the news field as it stands when
                    // the image arrives.
                    String shareUrl = StringUtil.format("http://app.example/posts/%s/share",news.getId() + "");
                    String title = news.getTopicName();
                    String desc = news.getText();
                    shareHelper.shareWXWeb(shareUrl,title,desc,bitmap,false);
                }
            });
        }
        if(null == news && null != user){
            shareHelper.shareWithBitmap(null, getShareImageUrlFromPost(null, user), new ShareHelper.OnNetImageLoadListener<Bitmap>() {
                @Override
                public void onLoadImgCompelete(Bitmap bitmap) {
                    String shareUrl = "http://www.app.example/posts/homeshare/" + String.valueOf(user.getId());
                    String title = user.getNickName();
                    String desc = user.getSignature();
                    shareHelper.shareWXWeb(shareUrl,title,desc,bitmap,false);
                }
            });
        }
    }

    /**
     * 分享到微信朋友圈
     */
    @Override
    public void onShareToWeChatCircle() {
        // Unlike the friend share, only the installed check gates this one.
        if(!shareHelper.isWXInstalled()){
            UIHelper.ToastBadMessage(R.string.wechat_fail);
            return;
        }
        if(null != news && null == user){
            shareHelper.shareWithBitmap(news, getShareImageUrlFromPost(news, null), new ShareHelper.OnNetImageLoadListener<Bitmap>() {
                @Override
                public void onLoadImgCompelete(Bitmap bitmap) {
                    String shareUrl = StringUtil.format("http://app.example/posts/%s/share",news.getId() + "");
                    // Both title and description are the post text here, while the friend share
                    // uses the topic name as the title.
                    String title = news.getText();
                    String desc = news.getText();
                    shareHelper.shareWXWeb(shareUrl,title,desc,bitmap,true);
                }
            });
        }
        if(null == news && null != user){
            shareHelper.shareWithBitmap(null, getShareImageUrlFromPost(null, user), new ShareHelper.OnNetImageLoadListener<Bitmap>() {
                @Override
                public void onLoadImgCompelete(Bitmap bitmap) {
                    String shareUrl = "http://www.app.example/posts/homeshare/" + String.valueOf(user.getId());
                    String title = user.getNickName();
                    String desc = user.getSignature();
                    shareHelper.shareWXWeb(shareUrl,title,desc,bitmap,true);
                }
            });
        }
    }

    /**
     * 分享到微博
     */
    @Override
    public void onShareToWeibo() {
        sendPostMobclick("Sina");
        if(null != news && null == user){

            // shareWithImg hands back an image path string rather than a bitmap, and the Weibo
            // text is assembled in its listener.
            shareHelper.shareWithImg(news, getShareImageUrlFromPost(news, null), new ShareHelper.OnNetImageLoadListener<String>() {
                @Override
                public void onLoadImgCompelete(String imgUrl) {
                    // Before each Weibo share, ShareSDK is initialised with an app key and given
                    // the Weibo developer settings from ToolUtil.
                    ShareSDK.initSDK(context, "YOUR_SHARESDK_APP_KEY");
                    HashMap<String,Object> weiboShareParams = ToolUtil.getSinaShareParams();
                    ShareSDK.setPlatformDevInfo(SinaWeibo.NAME, weiboShareParams);
                    //微博分享整合
                    OnekeyShare shareSina = new OnekeyShare();
                    shareSina.setPlatform(SinaWeibo.NAME);
                    if(!TextUtils.isEmpty(imgUrl)){
                        shareSina.setImagePath(imgUrl);
                    }
                    String desc = news.getText();
                    String shareUrl = StringUtil.format("http://app.example/posts/%s/share",news.getId() + "");
                    // The body is first cut to at most 30 characters.
                    int postTextWordsMax = 30;
                    if(desc.length() > postTextWordsMax ){
                        desc = desc.substring(0,postTextWordsMax);
                    }
                    // 3为省略号长度，9为话题标签长度
                    int lengthCount = desc.length() + 3 + shareUrl.length() + 9;
                    // Worked example: a 30-character body with post id 42 gives a 33-character
                    // link, so lengthCount is 30 + 3 + 33 + 9 = 75. That is under 140, so
                    // subStartIndex stays 0 and the whole body is kept.
                    int subStartIndex = 0;
                    // Only past 140 does subStartIndex become the overflow, capped at 30; any
                    // positive value cuts the body to that many characters.
                    if (lengthCount > 140){
                        subStartIndex = lengthCount - 140;
                        if(subStartIndex > postTextWordsMax){
                            subStartIndex = postTextWordsMax;
                        }
                    }
                    String sharedDesc = desc;
                    if(subStartIndex > 0) {
                        sharedDesc = desc.substring(0, subStartIndex);
                    }
                    // The posted text is the body, an ellipsis, the link and a topic tag.
                    sharedDesc += "..." + shareUrl + " #\u793a\u4f8b\u7ad9APP#";
                    // The title is empty and both trailing flags are false, where the QQ and QZone
                    // shares pass true.
                    shareHelper.shareWithOks(news,"",sharedDesc,news.getImageUrl(),"\u793a\u4f8b\u7ad9",shareUrl,SinaWeibo.NAME,false,false);
                }

            });
        }
        if(null == news && null != user){

            shareHelper.shareWithImg(news, getShareImageUrlFromPost(null, user), new ShareHelper.OnNetImageLoadListener<String>() {
                @Override
                public void onLoadImgCompelete(String imgUrl) {
                    ShareSDK.initSDK(context, "YOUR_SHARESDK_APP_KEY");
                    HashMap<String,Object> weiboShareParams = ToolUtil.getSinaShareParams();
                    ShareSDK.setPlatformDevInfo(SinaWeibo.NAME, weiboShareParams);
                    //微博分享整合
                    OnekeyShare shareSina = new OnekeyShare();
                    shareSina.setPlatform(SinaWeibo.NAME);
                    if(!TextUtils.isEmpty(imgUrl)){
                        shareSina.setImagePath(imgUrl);
                    }
                    // Profile variant: the signature is the body and the homeshare link is
                    // appended, with the same 30-character cap and 140 check.
                    String desc = user.getSignature();
                    String shareUrl = "http://www.app.example/posts/homeshare/" + String.valueOf(user.getId());
                    int postTextWordsMax = 30;
                    if(desc.length() > postTextWordsMax ){
                        desc = desc.substring(0,postTextWordsMax);
                    }
                    // 3为省略号长度，9为话题标签长度
                    int lengthCount = desc.length() + 3 + shareUrl.length() + 9;
                    // Worked example: user id 7 gives a 40-character homeshare link, so a
                    // 30-character signature yields 30 + 3 + 40 + 9 = 82. That is under 140, so
                    // the signature is kept whole.
                    int subStartIndex = 0;
                    if (lengthCount > 140){
                        subStartIndex = lengthCount - 140;
                        if(subStartIndex > postTextWordsMax){
                            subStartIndex = postTextWordsMax;
                        }
                    }
                    String sharedDesc = desc;
                    if(subStartIndex > 0) {
                        sharedDesc = desc.substring(0, subStartIndex);
                    }
                    sharedDesc += "..." + shareUrl + " #\u793a\u4f8b\u7ad9APP#";
                    // The avatar URL is passed straight through as the image.
                    shareHelper.shareWithOks(news,"",sharedDesc,user.getAvatarUrl(),"\u793a\u4f8b\u7ad9",shareUrl,SinaWeibo.NAME,false,false);
                }

            });
        }
    }

    @Override
    public void onCopyLink() {
        // Copies the same link the share handlers build and confirms with a toast; nothing is
        // copied when neither target is set.
        if(null != news && null == user){
            String linkUrl = StringUtil.format("http://app.example/posts/%s/share",news.getId() + "");
            ToolUtil.copyToClipboard(linkUrl);
            UIHelper.ToastGoodMessage(R.string.toast_copy_success);
        }
        if(null == news && null != user){
            String linkUrl = "http://www.app.example/posts/homeshare/" + String.valueOf(user.getId());
            ToolUtil.copyToClipboard(linkUrl);
            UIHelper.ToastGoodMessage(R.string.toast_copy_success);
        }
    }

    @Override
    public void onReport() {
        if(null != news && null == user){
            // The outcome is read with optBoolean, so a null response or a missing "result" key
            // counts as failure and shows the failure toast.
            NewsManager.getInstance().reportPost(String.valueOf(news.getId()), new BaseResponseJsonCallBack<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    boolean success = false;
                    if (jsonObject != null && jsonObject.has("result")) {
                        success = jsonObject.optBoolean("result");
                    }
                    String message = success ? "举报成功" : "举报失败";
                    if (success){
                        UIHelper.ToastGoodMessage(message);
                    }else{
                        UIHelper.ToastBadMessage(message);
                    }
                }
            });
        }
        if(null == news && null != user){
            // Same handling as the post report, sent against the user id.
            NewsManager.getInstance().reportUser(String.valueOf(user.getId()), new BaseResponseJsonCallBack<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    boolean success = false;
                    if (jsonObject != null && jsonObject.has("result")) {
                        success = jsonObject.optBoolean("result");
                    }
                    String message = success ? "举报成功" : "举报失败";
                    if (success){
                        UIHelper.ToastGoodMessage(message);
                    }else{
                        UIHelper.ToastBadMessage(message);
                    }
                }
            });
        }

    }

    @Override
    public void onStick(boolean isSticked) {
        // isSticked is the post's current state: false asks to stick and true asks to unstick.
        // Both paths confirm first and need a post target, since they read news.getId().
        if(!isSticked){
            AlertDialogHelper dialog = new AlertDialogHelper(context, StringUtil.getResourceString(R.string.app_name), "确定置顶帖子?", 0, new AlertDialogHelper.DialogCallback() {
                @Override
                public void onPositiveClick() {
                    // news is read when the button is tapped, so the request uses the target as it
                    // is at that moment.
                    NewsManager.getInstance().stickPost(String.valueOf(news.getId()),stickCallback);
                }

                @Override
                public void onNegativeClick() {

                }
            });
            dialog.setNegativeText("取消");
            dialog.setPositiveText("确定");
            dialog.show();
        }else{
            AlertDialogHelper dialog = new AlertDialogHelper(context, StringUtil.getResourceString(R.string.app_name), "确定取消置顶?", 0, new AlertDialogHelper.DialogCallback() {
                @Override
                public void onPositiveClick() {
                    // Unsticking reports through the same stickCallback as sticking.
                    NewsManager.getInstance().unstickPost(String.valueOf(news.getId()),stickCallback);
                }

                @Override
                public void onNegativeClick() {

                }
            });
            dialog.setNegativeText("取消");
            dialog.setPositiveText("确定");
            dialog.show();
        }

    }

    @Override
    public void onAnnounce() {
        // Asks before announcing the post to all members; confirming sends the post id with
        // announceCallback. It needs a post target.
        AlertDialogHelper dialog = new AlertDialogHelper(context, StringUtil.getResourceString(R.string.app_name), "是否向全体成员发布公告", 0, new AlertDialogHelper.DialogCallback() {
            @Override
            public void onPositiveClick() {
                NewsManager.getInstance().announcePost(news.getId() + "",announceCallback);
            }

            @Override
            public void onNegativeClick() {

            }
        });
        dialog.setNegativeText("取消");
        dialog.setPositiveText("发布");
        dialog.show();
    }

    @Override
    public void onDelete() {
        // Confirms with the delete tips string before calling deletePost with the post id.
        AlertDialogHelper dialog = new AlertDialogHelper(context, StringUtil.getResourceString(R.string.app_name), StringUtil.getResourceString(R.string.delete_post_tips), 0, new AlertDialogHelper.DialogCallback() {
            @Override
            public void onPositiveClick() {
                NewsManager.getInstance().deletePost(news.getId(), new BaseResponseJsonCallBack<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        boolean result = false;
                        try {
                            // has() covers a missing key; getBoolean can still throw on a
                            // non-boolean value, which is logged and left as failure.
                            result = response.has("result") && response.getBoolean("result");
                        }catch (JSONException e){
                            Logger.getInstance().error(e);
                        }
                        if (result){
                            // On success the delete is broadcast so other screens refresh, and the
                            // sheet is dismissed before the optional finish.
                            BroadCastUtil.refreshDeleteTopic(context);
                            UIHelper.ToastGoodMessage(R.string.toast_delete_success);
                            bottomNewsSharePop.dismiss();

                            // The cast holds because the constructor only ever receives an
                            // Activity.
                            if (needCloseActivityAfterDelete) {
                                ((Activity) context).finish();
                            }
                        }else{
                            UIHelper.ToastBadMessage(R.string.toast_delete_failed);
                        }

                    }

                    @Override
                    public void onErrorResponse(ErrorData errorData) {
                        // Network or server errors get the same failure toast as a false result.
                        UIHelper.ToastBadMessage(R.string.toast_delete_failed);
                    }
                });
            }

            @Override
            public void onNegativeClick() {

            }
        });
        dialog.show();
    }

    @Override
    public void onFavourite() {
        // Favouriting has no profile branch; with only a user target it shows a toast and stops.
        if (news == null){
            UIHelper.ToastBadMessage("帖子为空");
            return;
        }

        // Toggles from the post's current flag: a favourited post is removed, any other post is
        // added.
        if ( news.isFavorited()){
            NewsManager.getInstance().removeFavoritePost(news.getId(), new BaseResponseCallBack<JsonObject>() {
                @Override
                public void onResponse(JsonObject jsonObject) {
                    boolean success = false;
                    if (jsonObject != null && jsonObject.has("result")) {
                        // Gson's getAsBoolean reads the value; a null response or a missing key
                        // counts as failure.
                        success = jsonObject.get("result").getAsBoolean();
                    }
                    String message = success ? "取消收藏成功" : "取消收藏失败";
                    if (success){
                        BroadCastUtil.refreshCollectStatus(context);
                        UIHelper.ToastGoodMessage(message);
                        // The local flag changes only after the server confirms, so the callback
                        // below receives the post already updated.
                        if(null != news){
                            news.setFavorited(false);
                        }
                        if(null != favouriteCallback && null != news){
                            favouriteCallback.onNewsResult(false,news);
                        }
                    }else{
                        UIHelper.ToastBadMessage(message);
                    }
                }
            });
        } else{
            NewsManager.getInstance().addFavoritePost(news.getId(), new BaseResponseCallBack<JsonObject>() {
                @Override
                public void onResponse(JsonObject jsonObject) {
                    boolean success = false;
                    if (jsonObject != null && jsonObject.has("result")) {
                        // Mirror of the remove path, with the flag set to true and true passed to
                        // the callback.
                        success = jsonObject.get("result").getAsBoolean();
                    }
                    String message = success ? "收藏成功" : "收藏失败";
                    if (success){
                        BroadCastUtil.refreshCollectStatus(context);
                        UIHelper.ToastGoodMessage(message);
                        if(null != news){
                            news.setFavorited(true);
                        }
                        if(null != favouriteCallback && null != news){
                            favouriteCallback.onNewsResult(true,news);
                        }
                    }else{
                        UIHelper.ToastBadMessage(message);
                    }
                }
            });
        }
    }

    @Override
    public void onDefriend() {
        //处理拉黑
        if(null != news && null == user){        //动态中的拉黑
            // Post branch: blocks or unblocks the post's author depending on the author's current
            // blocked flag, so it expects the post to carry its author.
            if(!news.getUser().isBlocked()){
                UserManager.getInstance().addToBlacklist(String.valueOf(news.getUser().getId()), new UserManager.PostBlackCallback() {

                    @Override
                    public void onBlackCallback(boolean blocked) {
                        // The blocked value reported by UserManager is stored on the author and
                        // then forwarded to blackCallback.
                        if(null != news.getUser()){
                            news.getUser().setBlocked(blocked);
                        }
                        if(blackCallback != null){
                            blackCallback.onBlackCallback(blocked);
                        }
                        UIHelper.ToastGoodMessage("拉黑成功");
                    }

                    @Override
                    public void onErrorResponse(ErrorData errorData) {
                        if(blackCallback != null){
                            blackCallback.onErrorResponse(errorData);
                        }
                        // On failure it only forwards the error and shows a toast; the author's
                        // blocked flag is left as it was.
                        UIHelper.ToastBadMessage("拉黑失败");
                    }
                });
            }else{
                // Unblocking follows the same pattern; the flag stored is whatever UserManager
                // reports.
                UserManager.getInstance().removeFromBlacklist(String.valueOf(news.getUser().getId()), new UserManager.PostBlackCallback() {
                    @Override
                    public void onBlackCallback(boolean blocked) {
                        if(null != news.getUser()){
                            news.getUser().setBlocked(blocked);
                        }
                        if(blackCallback != null){
                            blackCallback.onBlackCallback(blocked);
                        }
                        UIHelper.ToastGoodMessage("取消拉黑成功");
                    }

                    @Override
                    public void onErrorResponse(ErrorData errorData) {
                        if(blackCallback != null){
                            blackCallback.onErrorResponse(errorData);
                        }
                        UIHelper.ToastBadMessage("取消拉黑失败");
                    }
                });
            }
        }
        if(null == news && null != user){       //用户主页中的拉黑
            // Profile branch: does the same toggle against the shown user, whose flag is updated
            // in place.
            if(!user.isBlocked()){
                UserManager.getInstance().addToBlacklist(String.valueOf(user.getId()), new UserManager.PostBlackCallback() {

                    @Override
                    public void onBlackCallback(boolean blocked) {
                        if(null != user){
                            user.setBlocked(blocked);
                        }
                        if(blackCallback != null){
                            blackCallback.onBlackCallback(blocked);
                        }
                        UIHelper.ToastGoodMessage("拉黑成功");
                    }

                    @Override
                    public void onErrorResponse(ErrorData errorData) {
                        if(blackCallback != null){
                            blackCallback.onErrorResponse(errorData);
                        }
                        UIHelper.ToastBadMessage("拉黑失败");
                    }
                });
            }else{
                UserManager.getInstance().removeFromBlacklist(String.valueOf(user.getId()), new UserManager.PostBlackCallback() {
                    @Override
                    public void onBlackCallback(boolean blocked) {
                        // user is read when the response arrives, so it refers to whatever target
                        // is current at that time.
                        if(null != user){
                            user.setBlocked(blocked);
                        }
                        if(blackCallback != null){
                            blackCallback.onBlackCallback(blocked);
                        }
                        UIHelper.ToastGoodMessage("取消拉黑成功");
                    }

                    @Override
                    public void onErrorResponse(ErrorData errorData) {
                            if(blackCallback != null){
                                blackCallback.onErrorResponse(errorData);
                            }
                            UIHelper.ToastBadMessage("取消拉黑失败");
                    }
                });
            }
        }
    }


    public NewsManager.StickCallback getAnnounceCallback() {
        return announceCallback;
    }

    public void setAnnounceCallback(NewsManager.StickCallback announceCallback) {
        this.announceCallback = announceCallback;
    }

    public NewsManager.StickCallback getStickCallback() {
        return stickCallback;
    }

    public void setStickCallback(NewsManager.StickCallback stickCallback) {
        this.stickCallback = stickCallback;
    }

    public NewsManager.NewsResultCallback getFavouriteCallback() {
        return favouriteCallback;
    }

    public void setFavouriteCallback(NewsManager.NewsResultCallback favouriteCallback) {
        this.favouriteCallback = favouriteCallback;
    }

    /**
     * Read only in the success path of onDelete.
     */
    public boolean isNeedCloseActivityAfterDelete() {
        return needCloseActivityAfterDelete;
    }

    public void setNeedCloseActivityAfterDelete(boolean needCloseActivityAfterDelete) {
        this.needCloseActivityAfterDelete = needCloseActivityAfterDelete;
    }

    /**
     * No getter; while this is null, block results only produce toasts.
     */
    public void setBlackCallback(UserManager.PostBlackCallback callback){
        this.blackCallback =  callback;
    }

}
