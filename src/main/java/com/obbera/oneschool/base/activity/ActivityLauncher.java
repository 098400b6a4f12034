/*
 * Static helpers that each build an explicit Intent for one screen, attach the extras that screen
 * reads by string key, optionally set task flags, and start it from the given Context or Activity.
 * No state is kept between calls, and each method builds and sends its own Intent. Methods ending
 * in WithResult take an Activity and use startActivityForResult, so the outcome arrives in that
 * activity's onActivityResult under the passed request code. The extra keys are plain string
 * literals, so renaming a key here means renaming it in the receiving activity too; otherwise the
 * receiver silently reads its default.
 */
package com.obbera.oneschool.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.obbera.oneschool.ads.bean.AdPromotion;
import com.obbera.oneschool.base.bean.SubscriptionArticle;
import com.obbera.oneschool.base.bean.XYComment;
import com.obbera.oneschool.base.bean.XYNews;
import com.obbera.oneschool.base.bean.XYTopic;
import com.obbera.oneschool.base.bean.XYUser;
import com.obbera.oneschool.base.utils.SwitchActivityTransitionUtil;
import com.obbera.oneschool.base.webview.CustomWebviewActivity;
import com.obbera.oneschool.base.webview.SimpleWebviewActivity;
import com.obbera.oneschool.module.IM.activity.ClassifyNotificationActivity;
import com.obbera.oneschool.module.IM.activity.IMAlbumActivity;
import com.obbera.oneschool.module.IM.activity.LikeActivity;
import com.obbera.oneschool.module.IM.activity.ListOfficialActivity;
import com.obbera.oneschool.module.IM.activity.NotificationDetailActivity;
import com.obbera.oneschool.module.IM.activity.PicturePreviewActivity;
import com.obbera.oneschool.module.News.activity.CommentsDetailActivity;
import com.obbera.oneschool.module.News.activity.ImageGalleryActivity;
import com.obbera.oneschool.module.News.activity.IntroduceActivity;
import com.obbera.oneschool.module.News.activity.NewsDetailActivity;
import com.obbera.oneschool.module.News.activity.SearchForActivity;
import com.obbera.oneschool.module.News.activity.WebViewActivity;
import com.obbera.oneschool.module.News.activity.XiaoyouMainActivity;
import com.obbera.oneschool.module.News.bean.GalleryInfo;
import com.obbera.oneschool.module.User.activity.EditMyInfoActivity;
import com.obbera.oneschool.module.User.activity.FavouritePostActivity;
import com.obbera.oneschool.module.User.activity.ListMyFollowActivity;
import com.obbera.oneschool.module.User.activity.SelectBirthdayActivity;
import com.obbera.oneschool.module.User.activity.SelectLocationActivity;
import com.obbera.oneschool.module.User.activity.UserEditActivity;
import com.obbera.oneschool.module.User.activity.UserInfoListActivity;
import com.obbera.oneschool.module.User.login.RegisterAndLoginActivity;
import com.obbera.oneschool.module.User.setting.activity.AboutActivity;
import com.obbera.oneschool.module.User.setting.activity.AgreementActivity;
import com.obbera.oneschool.module.User.setting.activity.PreferenceSettingActivity;
import com.obbera.oneschool.module.User.setting.activity.PushSettingActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Methods that take a Context but leave out FLAG_ACTIVITY_NEW_TASK need an Activity as that
 * Context. Starting an activity from a non-Activity Context such as the application without that
 * flag throws on most Android versions.
 */
public class ActivityLauncher {
    public static void startToLycheeActivity(Context context, boolean isNeedOpenRecommendTopicActivity) {
        Intent intent = new Intent(context, XiaoyouMainActivity.class);
        // setFlags replaces all flags, so only NEW_TASK and CLEAR_TASK are set. Android applies
        // CLEAR_TASK only together with FLAG_ACTIVITY_NEW_TASK, so both are set to clear the
        // existing task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("isNeedOpenRecommendTopicActivity",isNeedOpenRecommendTopicActivity);
        context.startActivity(intent);
    }
    /**
     * This takes an Activity rather than a Context, so starting without any task flag is valid
     * here. The boolean is passed through unchanged as an extra.
     */
    public static void startToIntroduceActivity(Activity activity,boolean isNeedStartLycheeActivity){
        Intent intent = new Intent(activity, IntroduceActivity.class);
        intent.putExtra("isNeedStartLycheeActivity",isNeedStartLycheeActivity);
        activity.startActivity(intent);
    }


    public static void startToExploreSearchActivity(Context context) {
        Intent intent = new Intent(context, SearchForActivity.class);
        context.startActivity(intent);
    }


    public static void startToLoginAndRegisterActivity(Context context) {
        Intent intent = new Intent(context, RegisterAndLoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * With isNeedNewTask true this overload can be called from a non-Activity context. With false
     * the caller must be an Activity, for the reason given on the class.
     */
    public static void startToNewsDetailActivity(Context context, long pid, boolean isNeedNewTask) {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra("pid", pid);
        if (isNeedNewTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Java chooses among the three startToNewsDetailActivity overloads by argument types: (pid,
     * flag) goes to the first, (pid, commentId, flag) to this one, and (pid, flag, flag) to the
     * next.
     */
    public static void startToNewsDetailActivity(Context context, long pid, long commentId,boolean isNeedHeightLight) {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra("pid", pid);
        // Only a positive commentId is sent. For zero or a negative id the extra is absent, so the
        // receiver falls back to the default it reads with.
        if(commentId > 0) {
            intent.putExtra("commentId", commentId);
        }
        intent.putExtra("anonymous",isNeedHeightLight);
        context.startActivity(intent);
    }

    public static void startToNewsDetailActivity(Context context, long pid, boolean isNeedToMiddle,boolean anonymous){
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra("pid", pid);
        intent.putExtra("anonymous", anonymous);
        context.startActivity(intent);
    }

    //到新闻详情,带滚动到最底部的选项
    public static void startToNewsDetailActivityAndScrollToBottom(Context context, long pid, boolean anonymous) {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra("pid", pid);
        intent.putExtra("isNeedToBottom", true);
        intent.putExtra("anonymous", anonymous);
        // NEW_TASK is always set here, so this launcher works from any Context. The overloads
        // above leave that choice to the caller.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startToSimpleWebviewActivity(Context context, String url, boolean isShowMore, boolean isNewTask) {
        Intent intent = new Intent(context, SimpleWebviewActivity.class);
        intent.putExtra("url", url);
        // isShowMore is written only when true. On false no extra exists and the receiver uses its
        // own default, so true and absent are the only two states it can see.
        if (isShowMore) {
            intent.putExtra("isShowMore", true);
        }
        if (isNewTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startToUserInfoActivity(Context context, long uid) {
        Intent intent = new Intent(context, UserInfoListActivity.class);
        intent.putExtra("uid", uid);
        context.startActivity(intent);
    }


    /**
     * The callback object itself is handed to the new activity inside the Intent, and isShowMore
     * is always sent as true.
     */
    public static void startToSimpleWebviewActivity(Context context, String url, boolean isNewTask, @NonNull SimpleWebviewActivity.ShareGameUrlCallback shareGameUrlCallback) {
        Intent intent = new Intent(context, SimpleWebviewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("isShowMore", true);
        // The cast requires the callback to implement Serializable. A callback that does not will
        // throw ClassCastException here, before any activity is started.
        intent.putExtra("shareGameUrlCallback", (Serializable) shareGameUrlCallback);
        if (isNewTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startToCustomWebviewActivity(Context context, String url, AdPromotion adPromotion) {
        Intent intent = new Intent(context, CustomWebviewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("promotion", adPromotion);
        context.startActivity(intent);
    }

    public static void startToSimpleWebviewActivityWithoutClose(Context context, String url, boolean isShowMore, boolean isNewTask) {
        Intent intent = new Intent(context, SimpleWebviewActivity.class);
        intent.putExtra("url", url);
        // Writing isShowClose as false is the only difference from the four-argument
        // startToSimpleWebviewActivity, which has the same parameters and never sends this key.
        intent.putExtra("isShowClose", false);
        if (isShowMore) {
            intent.putExtra("isShowMore", true);
        }
        if (isNewTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startToUserEditActivity(Context context, XYUser xyUser, boolean isNewTask) {
        Intent intent = new Intent(context, UserEditActivity.class);
        intent.putExtra("user", xyUser);
        if (isNewTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);

    }

    /**
     * The current location goes out under the key area, and the mode under mode.
     */
    public static void startToSelectLocationActivityWithResult(Activity activity, int mode, int requestCode, String location) {
        Intent intent = new Intent(activity, SelectLocationActivity.class);
        intent.putExtra("mode", mode);
        intent.putExtra("area",location);
        // Whatever SelectLocationActivity returns arrives in this activity's onActivityResult with
        // the same requestCode. The caller must use a code it does not use for other launches.
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startToSettingActivity(Context context) {
        Intent intent = new Intent(context, PreferenceSettingActivity.class);
        context.startActivity(intent);
    }

    public static void startToSelectBirthdayActivity(Activity activity, String birthday, int requestCode) {
        Intent intent = new Intent(activity, SelectBirthdayActivity.class);
        // The birthday string is sent as given, even if it is null or empty, and the result comes
        // back through onActivityResult with requestCode.
        intent.putExtra("birthday",birthday);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startToUserAgreeMentActivity(Activity activity) {
        Intent intent = new Intent(activity, AgreementActivity.class);
        activity.startActivity(intent);
    }


    public static void startToAboutActivity(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    public static void startToConmentDetailActivity(Context context, XYComment comment) {
        Intent intent = new Intent(context, CommentsDetailActivity.class);
        intent.putExtra("comment", comment);
        context.startActivity(intent);
    }

    public static void startToMemberManagementActivityWithResult(Activity activity, XYTopic topic,int mode, int requestCode) {
        Intent intent = new Intent(activity, MemberManagementActivity.class);
        intent.putExtra("topic", topic);
        // The mode argument is stored under the key type, not mode, so that is the name the
        // receiver has to read.
        intent.putExtra("type",mode);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startToListMyFollowActivity(Context context, long uid, int type) {
        Intent intent = new Intent(context, ListMyFollowActivity.class);
        // The user id is stored under the key userId, not uid as in startToUserInfoActivity.
        intent.putExtra("userId",uid);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }

    public static void startToNewsPictureViewActivity(Context context, String url, int imageId) {
        Intent intent = new Intent(context, NewsPictureViewActivity.class);
        intent.putExtra("pictureUrl", url);
        // imageId travels under the key type, not under an id-like key.
        intent.putExtra("type",imageId);
        context.startActivity(intent);
    }

    public static void startToUserFullImageGalleryActivity(Context context, int pos,String imgUrl) {
        Intent intent = new Intent(context, ImageGalleryActivity.class);
        // The three gallery launchers each send a different mode along with a different payload.
        // This one sends 18 with url, startToFullImageGalleryActivity sends 16 with news, and
        // startToBrowseImageGalleryActivity sends 17 with galleryInfoList. All three also send
        // clickpos.
        int mode = 18;
        intent.putExtra("mode",mode);
        intent.putExtra("url",imgUrl);
        intent.putExtra("clickpos",pos);
        context.startActivity(intent);
        //竖向进入效果
        SwitchActivityTransitionUtil.transitionVerticalWithAlphaIn(context);
    }



    public static void startToFullImageGalleryActivity(Context context, int pos, @Nullable XYNews xyNews) {
        Intent intent = new Intent(context, ImageGalleryActivity.class);
        // The news object may be null according to the annotation, and it is passed to putExtra
        // without a check.
        int mode = 16;
        intent.putExtra("mode",mode);
        intent.putExtra("clickpos",pos);
        intent.putExtra("news",xyNews);
        context.startActivity(intent);
        //竖向进入效果
        SwitchActivityTransitionUtil.transitionVerticalWithAlphaIn(context);
    }

    public static void startToBrowseImageGalleryActivity(Context context, int pos, @Nullable List<GalleryInfo> galleryInfoList) {
        Intent intent = new Intent(context, ImageGalleryActivity.class);
        int mode = 17;
        intent.putExtra("mode",mode);
        // The List is cast to Serializable, so the passed list's class must be serializable, as
        // ArrayList is. A list type that is not throws ClassCastException, while null passes the
        // cast.
        intent.putExtra("galleryInfoList", (Serializable) galleryInfoList);
        intent.putExtra("clickpos",pos);
        context.startActivity(intent);
        //竖向进入效果
        SwitchActivityTransitionUtil.transitionVerticalWithAlphaIn(context);
    }

    public static void startToPushSettingActivity(Context context) {
        Intent intent = new Intent(context, PushSettingActivity.class);
        context.startActivity(intent);
    }
    public static void startToIMAlbumActivityWithResult(Activity activity, int morePictureMaxCount, boolean isShowOnePicture, int requestCode){
        Intent intent = new Intent(activity, IMAlbumActivity.class);
        intent.putExtra("morePictureMaxCount", morePictureMaxCount);
        // isShowOnePicture is sent under the key isNeedGoToAllPictureDirect, and
        // morePictureMaxCount under its own name.
        intent.putExtra("isNeedGoToAllPictureDirect", isShowOnePicture);
        activity.startActivityForResult(intent, requestCode);
    }
    public static void startToPicturePreviewActivityWithResult(Activity activity, ArrayList<String> paths, int requestCode){
        Intent intent = new Intent(activity, PicturePreviewActivity.class);
        // putStringArrayListExtra needs an ArrayList, so callers holding another List type must
        // copy it first.
        intent.putStringArrayListExtra("previewPictures", paths);
        activity.startActivityForResult(intent, requestCode);
    }
    public static void startToCiyuanListOfficialActivity(Context context){
        Intent intent = new Intent(context, ListOfficialActivity.class);
        context.startActivity(intent);
    }
    public static void startToCiyuanLikeActivity(Context context){
        Intent intent = new Intent(context, LikeActivity.class);
        context.startActivity(intent);
    }
    /**
     * type and requestCode are independent: type travels as an extra to EditMyInfoActivity, while
     * requestCode stays with the caller to match the result.
     */
    public static void startToEditMyInfoActivityWithResult(Activity activity, int type, String last, int requestCode){
        Intent intent = new Intent(activity, EditMyInfoActivity.class);
        intent.putExtra("type", type);
        // TextUtils.isEmpty is true for both null and the empty string, so in either case no
        // content extra is sent at all, rather than an empty one.
        if(!TextUtils.isEmpty(last)) {
            intent.putExtra("content", last);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startToColumnActivity(Context context, String name, String id){
        // Both column values go out as strings under columnName and columnId.
        Intent intent = new Intent(context, ColumnActivity.class);
        intent.putExtra("columnName", name);
        intent.putExtra("columnId", id);
        context.startActivity(intent);
    }
    public static void startToNotificationDetailActivity(Context context, @Nullable List<SubscriptionArticle> notificationDetailList){
        Intent intent = new Intent(context, NotificationDetailActivity.class);
        // The raw ArrayList cast needs the caller to pass an ArrayList or null. Any other List
        // implementation throws ClassCastException here.
        intent.putParcelableArrayListExtra("notificationDetailList", (ArrayList) notificationDetailList);
        context.startActivity(intent);
    }
    public static void startToClassifyNotificationActivity(Context context, int type){
        Intent intent = new Intent(context, ClassifyNotificationActivity.class);
        // The type argument is sent under the key loadType.
        intent.putExtra("loadType", type);
        context.startActivity(intent);
    }
    public static void startToFavouritePostActivity(Context context){
        Intent intent = new Intent(context, FavouritePostActivity.class);
        context.startActivity(intent);
    }

    public static void startToWebViewActivity(Context context,String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // addFlags keeps flags already on the Intent, but a fresh Intent has none, so this has the
        // same effect as setFlags. NEW_TASK lets this run from a non-Activity Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url",url);
        context.startActivity(intent);
    }

}
