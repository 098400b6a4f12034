/*
 * Binds one feed post (XYNews) into an inflated list-item view and handles taps on that item. The
 * constructor inflates the layout once, looks up each child view, sizes the picture views from the
 * screen width and attaches the shared listener fields. bindPost stores the post that every
 * listener later reads, so it must run before any tap is handled. It then fills in the author,
 * time, styled text, one media view and the like and comment counters. Some derived values are
 * cached on the post or in holder fields so the same holder can be rebound to other posts. The
 * like and follow handlers update the post and views locally and send refresh broadcasts so other
 * screens can resync.
 */
package com.obbera.oneschool.module.News.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.obbera.oneschool.R;
import com.obbera.oneschool.ads.base.BaseFeedViewHolder;
import com.obbera.oneschool.base.activity.ActivityLauncher;
import com.obbera.oneschool.base.bean.XYNews;
import com.obbera.oneschool.base.bean.XYUser;
import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.base.define.AppSettings;
import com.obbera.oneschool.base.define.Define;
import com.obbera.oneschool.base.define.ErrorCodeTable;
import com.obbera.oneschool.base.image.ImageCacheManager;
import com.obbera.oneschool.base.infoCard.InfoCardManager;
import com.obbera.oneschool.base.interfaces.BaseResponseJsonCallBack;
import com.obbera.oneschool.base.interfaces.HasNewsClickListener;
import com.obbera.oneschool.base.manager.BaseManager;
import com.obbera.oneschool.base.tool.ToolUtil;
import com.obbera.oneschool.base.utils.BroadCastUtil;
import com.obbera.oneschool.base.utils.DateUtil;
import com.obbera.oneschool.base.utils.NewsOperateUtil;
import com.obbera.oneschool.base.utils.StringUtil;
import com.obbera.oneschool.base.utils.TopicAndNewsPrivacyUtil;
import com.obbera.oneschool.base.utils.UIHelper;
import com.obbera.oneschool.base.view.CenterImageSpan;
import com.obbera.oneschool.base.view.LinkMovementMethodOverride;
import com.obbera.oneschool.base.view.NewsItemFourPicView;
import com.obbera.oneschool.base.view.NewsItmeNinePicView;
import com.obbera.oneschool.base.view.RoundedImageView;
import com.obbera.oneschool.base.view.SelectedOrUnSelectedImageview;
import com.obbera.oneschool.module.Active.activity.VideoActivity;
import com.obbera.oneschool.module.News.manager.NewsManager;
import com.obbera.oneschool.module.News.pop.NewsSharePopupHelper;
import com.obbera.oneschool.module.News.view.SelectorImageview;
import com.obbera.oneschool.module.User.login.RegisterAndLoginActivity;
import com.obbera.oneschool.module.User.manager.UserManager;

import java.util.List;

/**
 * The holder is reused across posts, so fields such as lastAvatarUrl, forceAvatarReload and
 * isAnonymous carry over from one bindPost call to the next.
 */
public class ViewHolderPost extends BaseFeedViewHolder {

    // media view types shown inside the picture container
    private static final int TYPE_SINGLE_PICTURE_VIEW = 100;
    /**
     * showMediaView switches on these values, so they only need to be distinct from each other.
     */
    private static final int TYPE_FOUR_PICTURE_VIEW = 101;
    private static final int TYPE_NINE_PICTURE_VIEW = 102;
    private static final int TYPE_VIDEO_PICTURE_VIEW = 103;

    /**
     * Set once in the constructor. loadPicture uses it as the square fallback size when a single
     * picture has no usable dimensions.
     */
    private int pictureWidth = 0;

    /**
     * Bounds passed to ToolUtil.scaleInSize in loadPicture. They are read once, when the holder is
     * created.
     */
    private int maxResizeWidth = UIHelper.getTimelineResizeMaxWidth();
    private int maxResizeHeight = UIHelper.getTimelineResizeMaxHeight();

    /**
     * Updated by bindPost only when the post has a user. It is passed to the detail-screen
     * launches so those screens know the post is anonymous.
     */
    private boolean isAnonymous = false;
    private String lastAvatarUrl;
    /**
     * Set after the anonymous icon has replaced the avatar. Example: user X with avatar URL u,
     * then an anonymous post, then X again. The URL still equals lastAvatarUrl, but this flag
     * forces u to load again instead of leaving the anonymous icon.
     */
    private boolean forceAvatarReload;
    /**
     * Null until the first bindPost. Some handlers check it for null before use.
     */
    private XYNews post;

    /**
     * Public, and its layout params are replaced by bindPost for each video post depending on the
     * cover's orientation.
     */
    public RelativeLayout videoContainer;
    private Context context;
    private RoundedImageView avatarView;
    private ImageView vipDiamondView;
    private TextView nameView;
    private TextView timeView;
    private RelativeLayout followLayout;
    private TextView contentView;
    private TextView moreView;
    private ViewGroup pictureContainer;
    private SelectorImageview singlePictureView;
    private NewsItemFourPicView fourPictureView;
    private NewsItmeNinePicView ninePictureView;
    private TextView schoolTagView;
    private View likeView;
    private SelectedOrUnSelectedImageview likeIconView;
    private View commentView;
    private TextView likeCountView;
    private TextView commentCountView;
    private ImageView optIconView;

    private View optView;

    private ImageView videoCoverView;


    private GradientDrawable roundBackground;

    /**
     * With a null parent, the inflated root's layout_* attributes have no parent to build params
     * from, so the list container that adds itemView supplies them.
     */
    public ViewHolderPost(Context context) {
        this.context = context;
        itemView = LayoutInflater.from(context).inflate(R.layout.view_item_post, null, false);

        avatarView = itemView.findViewById(R.id.iv_avatar);
        vipDiamondView = itemView.findViewById(R.id.iv_vip_diamond);
        nameView = itemView.findViewById(R.id.tv_name);
        nameView.setOnClickListener(nameClickListener);
        timeView = itemView.findViewById(R.id.news_time);
        followLayout = itemView.findViewById(R.id.layout_follow);
        contentView = itemView.findViewById(R.id.tv_content);
        moreView = itemView.findViewById(R.id.tv_more);
        pictureContainer = itemView.findViewById(R.id.fl_picture_content);
        pictureContainer.setOnClickListener(contentClickListener);
        singlePictureView = itemView.findViewById(R.id.iv_picture);
        fourPictureView = itemView.findViewById(R.id.four_picture);
        ninePictureView = itemView.findViewById(R.id.nine_picture);
        schoolTagView = itemView.findViewById(R.id.tv_ciyo_tag);
        likeView = itemView.findViewById(R.id.view_like);
        likeIconView = itemView.findViewById(R.id.iv_like);
        commentView = itemView.findViewById(R.id.view_comment);
        likeCountView = itemView.findViewById(R.id.tv_like_num);
        commentCountView = itemView.findViewById(R.id.tv_comment_num);
        optIconView = itemView.findViewById(R.id.iv_opt);
        optView = itemView.findViewById(R.id.view_opt);

        videoContainer = itemView.findViewById(R.id.home_video_ll);
        videoCoverView = itemView.findViewById(R.id.video_iv);
        likeIconView.setNormalPictureResId(R.drawable.yx_like_num_nor_v2);
        likeIconView.setSelectedPictureResId(R.drawable.yx_like_num_sel_v2);
        likeIconView.setHasSelectColor(false);

        // Each dp term is truncated to int before subtracting. Example at 1080px width and density
        // 3: (1080 - 267 - 30) / 3 = 261px, used for a square single picture.
        pictureWidth = (UIHelper.getScreenWidthPix(context) - (int) (Define.DENSITY * 89) - (int) (Define.DENSITY * 10)) / 3;
        UIHelper.setViewWidthAndHeight(singlePictureView, pictureWidth, pictureWidth);
        // Same pattern with 40dp and 20dp margins. At 1080px and density 3: (1080 - 120 - 60) / 3
        // = 300px per grid image.
        ninePictureView.setImageWidth((UIHelper.getScreenWidthPix(context) - (int) (Define.DENSITY * 40) - (int) (Define.DENSITY * 20)) / 3);


        // Code that holds only itemView can get this holder back through the view's tag.
        itemView.setTag(this);
        likeView.setOnClickListener(likeClickListener);
        moreView.setOnClickListener(contentClickListener);
        commentView.setOnClickListener(commentClickListener);
        // The share popup opens from both the icon and its surrounding area.
        optIconView.setOnClickListener(shareClickListener);
        optView.setOnClickListener(shareClickListener);
        followLayout.setOnClickListener(followClickListener);
        roundBackground = new GradientDrawable();
        roundBackground.setShape(GradientDrawable.RECTANGLE);
        // The radius is in pixels scaled by density, for example 60px at density 3.
        roundBackground.setCornerRadius(20 * Define.DENSITY);
    }

    /**
     * Also attached to the avatar in bindPost. A visitor is sent to login and nothing else
     * happens.
     */
    private View.OnClickListener nameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 这里处理登录
            if (TopicAndNewsPrivacyUtil.loginIfVistor(context)) {
                return;
            }
            // The user card opens only when the flag string is exactly "false". "true" or any
            // other value does nothing.
            if (!post.getIs_anonymous().equals("false")) {
                return;
            } else {
                InfoCardManager.openUserCard(ViewHolderPost.this.context, post.getUser().getId());
            }
        }
    };

    /**
     * A response with success false is silently ignored. Only success marks the user as followed,
     * hides the button and broadcasts a refresh. Errors show the tip for the first error code.
     */
    private View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 这里处理登录
            if (TopicAndNewsPrivacyUtil.loginIfVistor(context)) {
                return;
            }
            // The API takes the user id as a string, so the numeric id is converted here.
            UserManager.getInstance().followUser(String.valueOf(post.getUser().getId()), new BaseManager.OperationCallback() {
                @Override
                public void onResponse(boolean success) {
                    if (success) {
                        Toast.makeText(context, "关注成功", Toast.LENGTH_SHORT).show();
                        post.getUser().setFollowed(true);
                        followLayout.setVisibility(View.GONE);
                        BroadCastUtil.refreshFollowStatus(context);
                    }
                }

                @Override
                public void onErrorResponse(ErrorData errorData) {
                    Toast.makeText(context, ErrorCodeTable.getTipsString(errorData.getErrors().get(0)), Toast.LENGTH_SHORT).show();
                }
            });
        }
    };


    /**
     * The update is optimistic. The server call gets a null callback, so the like flag, the count,
     * the icon animation and the count colour all change right away without waiting for a
     * response. Example: a liked post with 5 likes becomes unliked with 4, and its count turns
     * back to the normal colour.
     */
    private View.OnClickListener likeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 这里处理登录
            if (TopicAndNewsPrivacyUtil.loginIfVistor(context)) {
                return;
            }
            // The login check runs before this null check, so a visitor is prompted to log in even
            // when no post is bound.
            if (post == null) {
                UIHelper.ToastBadMessage(R.string.toast_empty_card);
                return;
            }
            if (post.isLike()) {
                NewsManager.getInstance().unlikePost(post.getId(), (BaseResponseJsonCallBack) null);
                int count = post.getLikeCount() - 1;
                post.setLike(false);
                post.setLikeCount(count);
                likeIconView.setSelectedWithAnima(false);
                likeCountView.setTextColor(context.getResources().getColor(R.color.color_num_v2));
                BroadCastUtil.refreshTopicLikeCount(context);
            } else {
                NewsManager.getInstance().likePost(post.getId(), (BaseResponseJsonCallBack) null);
                int count = post.getLikeCount() + 1;
                post.setLike(true);
                post.setLikeCount(count);
                likeIconView.setSelectedWithAnima(true);
                likeCountView.setTextColor(context.getResources().getColor(R.color.red));
                BroadCastUtil.refreshTopicLikeCount(context);
            }
            // Set after either branch from the already updated count, using the same formatting
            // bindPost uses.
            likeCountView.setText(ToolUtil.changeDouble(post.getLikeCount()));
        }
    };

    /**
     * Video posts open VideoActivity with the post id under "topicid" before any login check, so
     * visitors can still watch. Other posts need a login and then open the detail screen scrolled
     * to the bottom.
     */
    private View.OnClickListener commentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (post == null) {
                UIHelper.ToastBadMessage(R.string.toast_empty_card);
                return;
            }
            if (NewsOperateUtil.isVideoPost(post)) {
                Intent intent = new Intent(context, VideoActivity.class);
                intent.putExtra("topicid", post.getId());
                context.startActivity(intent);
                return;
            }

            // 这里处理登录
            if (TopicAndNewsPrivacyUtil.loginIfVistor(context)) {
                return;
            }
            ActivityLauncher.startToNewsDetailActivityAndScrollToBottom(context, post.getId(), isAnonymous);
        }
    };

    /**
     * Shared by the picture container, the more label and the content text. It follows the same
     * video-first routing as the comment handler, then requires a login, then calls
     * openPostDetail.
     */
    private View.OnClickListener contentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (NewsOperateUtil.isVideoPost(post)) {
                Intent intent = new Intent(context, VideoActivity.class);
                intent.putExtra("topicid", post.getId());
                context.startActivity(intent);
                return;
            }
            // 这里处理登录
            if (TopicAndNewsPrivacyUtil.loginIfVistor(context)) {
                return;
            }
            openPostDetail();
        }
    };

    /**
     * The popup needs an Activity, so any other context type returns quietly. The three callback
     * fields are passed on before the popup is shown for the post.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (post == null) {
                UIHelper.ToastBadMessage(R.string.toast_empty_card);
                return;
            }
            // 分享帖子
            if (context == null || !(context instanceof Activity)) {
                return;
            }
            NewsSharePopupHelper sharePopupHelper = new NewsSharePopupHelper((Activity) context);
            sharePopupHelper.setAnnounceCallback(announceCallback);
            sharePopupHelper.setStickCallback(stickCallback);
            sharePopupHelper.setFavouriteCallback(favouriteCallback);
            sharePopupHelper.showPopup(post);
        }
    };

    /**
     * The order of steps is: author block (only when the post has a user), cached time, styled
     * text, deferred more-label check, exactly one media view chosen by picture count or video,
     * then the like state and the counters.
     */
    public void bindPost(XYNews post) {
        this.post = post;
        if (post.getUser() != null) {
            XYUser user = post.getUser();
            Log.d("dcvbc", "ccc:" + post.getIs_anonymous());
            // A post counts as anonymous here only when the flag equals "true". In that case it
            // shows a fixed label, a local icon and no follow button.
            if (this.post.getIs_anonymous().equals("true")) {
                isAnonymous = true;
                nameView.setText("匿名者");
                // Loads the local drawable as a bitmap with no animation, so no fade is shown when
                // a recycled avatar is replaced.
                Glide.with(context).load(Integer.valueOf(R.drawable.ic_anonymous)).asBitmap().dontAnimate().into(avatarView);
                forceAvatarReload = true;
                followLayout.setVisibility(View.GONE);
            } else {
                isAnonymous = false;
                nameView.setText(TextUtils.isEmpty(user.getNickName()) ? "" : user.getNickName());
                // Reloads only when the URL changed or a reload is forced. Rebinding the same
                // author keeps the current image instead of reloading it.
                if (!ToolUtil.isStringEquals(lastAvatarUrl, user.getAvatarUrl()) || forceAvatarReload) {
                    ImageCacheManager.getInstance().getImage(user.getAvatarUrl(), avatarView,
                            R.drawable.default_146px_light, R.drawable.default_146px_light, R.drawable.default_146px_light);
                    lastAvatarUrl = user.getAvatarUrl();
                    forceAvatarReload = false;
                }
                // If no uid is stored, -1 is used. The follow button stays hidden for authors
                // already followed and for the current user's own posts.
                long uid = AppSettings.loadLongPreferenceByKey("uid", -1L);
                if (user.isFollowed()) {
                    followLayout.setVisibility(View.GONE);
                } else {
                    if (user.getId() == uid) {
                        followLayout.setVisibility(View.GONE);
                    } else {
                        followLayout.setVisibility(View.VISIBLE);
                    }
                }
                // The diamond is shown only for certified users.
                vipDiamondView.setVisibility(user.isCertificate() ? View.VISIBLE : View.GONE);
            }
            avatarView.setOnClickListener(nameClickListener);
            schoolTagView.setText(user.getSchool());
        }

        // The relative time is computed on the first bind and stored on the post. Later binds
        // reuse the stored text, so it does not move forward while the post stays in memory.
        if (TextUtils.isEmpty(post.getTimelineFormatCreateTime())) {
            String time = DateUtil.timeDistanceStringForSpeCialYear(post.getCreatedAt());
            post.setTimelineFormatCreateTime(time);
            timeView.setText(time);
        } else {
            timeView.setText(post.getTimelineFormatCreateTime());
        }

        // content
        if (!TextUtils.isEmpty(post.getText())) {
            // text and ssb are kept in step. The span helpers search the plain text, and the
            // offsets they find are applied to ssb, so any prefix must be inserted into both.
            String text = post.getText();
            SpannableStringBuilder ssb = new SpannableStringBuilder(post.getText());

            // top
            if (!post.isInExploreFragment()) {
                if (post.isSticky()) {
                    text = "置顶  " + text;
                    ssb.insert(0, "置顶  ");
                    CenterImageSpan span = new CenterImageSpan(context, R.drawable.yx_post_top, 1);
                    // The span covers characters 0 to 2, so the icon replaces the two-character
                    // label. The two trailing spaces stay as a gap before the text.
                    ssb.setSpan(span, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            StringUtil.createAtPeopleSpan(text, ssb, context, false, null);
            ToolUtil.checkAndSetUrl(text, ssb, context, false, null);
            // Without a movement method, the @-mention and URL spans added above would not respond
            // to taps.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            contentView.setOnTouchListener(new LinkMovementMethodOverride());
            contentView.setText(ssb);
            contentView.setVisibility(View.VISIBLE);
            contentView.setOnClickListener(contentClickListener);
            // Long-pressing the text copies it.
            ToolUtil.setTextViewLongClickCopyText(contentView);
        } else {
            contentView.setText("");
            contentView.setVisibility(View.GONE);
            // Clearing the listener stops an empty, hidden text view from opening the detail
            // screen.
            contentView.setOnClickListener(null);
        }
        // The 50ms delay lets the TextView lay out the new text before updateMoreButton checks
        // whether it is ellipsized at three lines. It also runs when the content is hidden.
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateMoreButton(3);
            }
        }, 50);

        // picture
        if (NewsOperateUtil.hasPicture(post)) {
            if (NewsOperateUtil.isWithMultiPhotos(post)) {
                int size = NewsOperateUtil.getNewsPictureSize(post);
                switch (size) {
                    case 1:
                        // 超出长度的部分截取到一定大小,不允许占用太长位置
                        showMediaView(TYPE_SINGLE_PICTURE_VIEW);
                        // Taps on the single picture open the image viewer for this post, starting
                        // at index 0.
                        singlePictureView.setOnClickListener(new HasNewsClickListener(post, post.getImageUrl(), context, false, 0, 0));
                        // The thumbnail list is used when the post has one. getFirstUrl returns
                        // null for a missing or empty list.
                        String url = NewsOperateUtil.hasThumbnail(post) ? getFirstUrl(post.getAnnotation().getThumbnailMultiPhotos()) : getFirstUrl(post.getAnnotation().getMultiPhotos());
                        if (NewsOperateUtil.isGif(post, 0)) {
                            UIHelper.showDrawableForSelectorImageview(true, singlePictureView, SelectorImageview.GIF_SHAPE_TEXT_DRAWABLE,
                                    1004);
                        } else {
                            UIHelper.showDrawableForSelectorImageview(false, singlePictureView, null, 0);
                        }
                        // Dimensions come from the annotation. If either one is not positive,
                        // loadPicture falls back to the square pictureWidth.
                        loadPicture(
                                url,
                                NewsOperateUtil.getImageWidthOrHeightFromAnnotation(post, true),
                                NewsOperateUtil.getImageWidthOrHeightFromAnnotation(post, false));
                        break;
                    case 4:
                        showMediaView(TYPE_FOUR_PICTURE_VIEW);
                        setFourPictures(NewsOperateUtil.hasThumbnail(post) ? post.getAnnotation().getThumbnailMultiPhotos() : post.getAnnotation().getMultiPhotos(), false, post);
                        break;
                    default:
                        showMediaView(TYPE_NINE_PICTURE_VIEW);
                        setNinePictures(NewsOperateUtil.hasThumbnail(post) ? post.getAnnotation().getThumbnailMultiPhotos() : post.getAnnotation().getMultiPhotos(), false, post);
                        break;
                }

            } else {
                // 只有主图
                showMediaView(TYPE_SINGLE_PICTURE_VIEW);
                singlePictureView.setOnClickListener(null);
                singlePictureView.setClickable(false);
                loadPicture(post.getImageUrl(), 0, 0);
            }
            pictureContainer.setVisibility(View.VISIBLE);
        } else if (NewsOperateUtil.isVideoPost(post)) {
            if (NewsOperateUtil.hasVideoCover(post)) {
                if (post.getAnnotation().getVideoCoverWidth() < post.getAnnotation().getVideoCoverHeight()) {
                    videoContainer.setVisibility(View.VISIBLE);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(UIHelper.dipToPx(225), UIHelper.dipToPx(300));
                    videoContainer.setLayoutParams(layoutParams);
                } else {
                    videoContainer.setVisibility(View.VISIBLE);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(UIHelper.dipToPx(336), UIHelper.dipToPx(189));
                    videoContainer.setLayoutParams(layoutParams);
                }
                Glide.with(context).load(post.getAnnotation().getVideoCover()).into(videoCoverView);
            }
            // showMediaView makes the video container the only visible child of the picture
            // container.
            showMediaView(TYPE_VIDEO_PICTURE_VIEW);
            pictureContainer.setVisibility(View.VISIBLE);
        } else {
            // do not has picture
            pictureContainer.setVisibility(View.GONE);
        }

        // 设置喜欢icon状态
        likeIconView.setSelectedAndRefresh(post.isLike());
        // Binding uses the non-animated setter and the same colours as the click handler, so a
        // rebind never replays the like animation.
        if (post.isLike()) {
            likeCountView.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            likeCountView.setTextColor(context.getResources().getColor(R.color.color_num_v2));
        }
        likeCountView.setText(ToolUtil.changeDouble(post.getLikeCount()));
        commentCountView.setText(ToolUtil.changeDouble(post.getCommentsCount()));
    }

    /**
     * The more label is shown only when the text no longer fits in maxLine lines.
     */
    private void updateMoreButton(int maxLine) {
        if (ToolUtil.isEllipsized(contentView, maxLine)) {
            moreView.setVisibility(View.VISIBLE);
        } else {
            moreView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the requested view and hides every other child of the picture container. An unknown
     * type shows a toast and changes no visibility.
     */
    private void showMediaView(int type) {
        View v = null;
        switch (type) {
            case TYPE_SINGLE_PICTURE_VIEW:
                v = singlePictureView;
                break;
            case TYPE_FOUR_PICTURE_VIEW:
                v = fourPictureView;
                break;
            case TYPE_NINE_PICTURE_VIEW:
                v = ninePictureView;
                break;
            case TYPE_VIDEO_PICTURE_VIEW:
                v = videoContainer;
                break;
        }
        if (v == null) {
            UIHelper.ToastBadMessage("生成图片视图出错");
            return;
        }
        v.setVisibility(View.VISIBLE);
        // Any non-target child that is a SelectorImageview also has its image replaced before it
        // is hidden.
        for (int i = 0; i < pictureContainer.getChildCount(); ++i) {
            if (pictureContainer.getChildAt(i) != v) {
                if (pictureContainer.getChildAt(i) instanceof SelectorImageview) {
                    // 这里要把原先imageview设为空
                    ImageCacheManager.getInstance().getImage("", (ImageView) pictureContainer.getChildAt(i));
                }
                pictureContainer.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns null for both a null list and an empty list.
     */
    private String getFirstUrl(List<String> list) {
        if (list == null) {
            return null;
        }
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Positive width and height are scaled to fit within maxResizeWidth and maxResizeHeight.
     * Otherwise the view becomes square, for example 261x261. The size is set before loading so
     * the gray placeholder takes up the final space.
     */
    private void loadPicture(String imgUrl, final int width, final int height) {

        int showWidth = 0;
        int showHeight = 0;
        if (width > 0 && height > 0) {
            int[] finalSize = ToolUtil.scaleInSize(width, height, maxResizeWidth, maxResizeHeight);
            showWidth = finalSize[0];
            showHeight = finalSize[1];
        } else {
            showWidth = pictureWidth;
            showHeight = pictureWidth;
        }
        UIHelper.setViewWidthAndHeight(singlePictureView, showWidth, showHeight);
        ImageCacheManager.getInstance().getOriginalImage(imgUrl, singlePictureView, R.color.gray, R.color.gray, R.color.gray);
    }

    /**
     * Passes the URL list and the post to the four-picture view, which handles layout and taps.
     */
    private void setFourPictures(List<String> imgUrls, boolean isLongPic, XYNews news) {
        fourPictureView.setPictures(imgUrls, news);
    }

    /**
     * Passes the URL list and the post to NewsItmeNinePicView.
     */
    private void setNinePictures(List<String> imgUrls, boolean isLongPic, XYNews news) {
        ninePictureView.setPictures(imgUrls, news);
    }

    /**
     * Does nothing for posts without a user. Otherwise it opens the detail screen with false as
     * the third argument and the current isAnonymous value.
     */
    private void openPostDetail() {
        if (post.getUser() == null) {
            return;
        }
        ActivityLauncher.startToNewsDetailActivity(context, post.getId(), false, isAnonymous);
    }


    /**
     * These callbacks are handed to NewsSharePopupHelper in shareClickListener for the stick,
     * announce and favourite actions.
     */
    private NewsManager.StickCallback stickCallback;
    private NewsManager.StickCallback announceCallback;
    private NewsManager.NewsResultCallback favouriteCallback;


}
