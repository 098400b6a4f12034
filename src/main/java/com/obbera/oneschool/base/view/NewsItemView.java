/*
 * Shows one feed post as a card and rebinds it each time setNews is called, so one view can be
 * reused for many posts. Each bind resets the picture area, recomputes visibility and stores the
 * post and its deleted flag in fields. The click listeners read those fields at click time, so
 * they always act on the post bound last. Like, follow and share start requests or popups directly
 * from the card, and the share popup gets the callbacks set through the setters beforehand.
 * clearMemory releases bitmaps and context references when the card is no longer needed.
 */
package com.obbera.oneschool.base.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obbera.oneschool.R;
import com.obbera.oneschool.base.activity.ActivityLauncher;
import com.obbera.oneschool.base.bean.XYNews;
import com.obbera.oneschool.base.bean.XYUser;
import com.obbera.oneschool.base.data.ErrorData;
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
import com.obbera.oneschool.base.utils.HasUrlClickspan;
import com.obbera.oneschool.base.utils.NewsOperateUtil;
import com.obbera.oneschool.base.utils.StringUtil;
import com.obbera.oneschool.base.utils.TopicAndNewsPrivacyUtil;
import com.obbera.oneschool.base.utils.UIHelper;
import com.obbera.oneschool.module.Active.activity.VideoActivity;
import com.obbera.oneschool.module.News.manager.NewsManager;
import com.obbera.oneschool.module.News.pop.NewsSharePopupHelper;
import com.obbera.oneschool.module.News.view.SelectorImageview;
import com.obbera.oneschool.module.User.manager.UserManager;

import java.util.List;

/**
 * A vertical LinearLayout that wraps one inflated post layout, and takes part in the
 * ClearMemoryObject teardown contract.
 */
public class NewsItemView extends LinearLayout implements ClearMemoryObject {
	private RoundedImageView iv_avatar;
	private ImageView iv_vip_diamond;
	private SelectorImageview pictureImageView;
	private SelectorImageview iv_video;
	private RelativeLayout layout_follow;
	private NewsItemFourPicView fourPicView;
	private NewsItmeNinePicView ninePicView;
	private FrameLayout pictureContentFrameLayout;
	private LinearLayout likeLinearLayout;
	private LinearLayout commentLinearLayout;
	public RelativeLayout shareLinearLayout;
	private SelectedOrUnSelectedImageview likeIconImageView;
	private TextView newsContentTextView;
	private TextView tv_name, moreTextView, fromTopic;
	private TextView likeTextView, commentTextView, tv_time;

	private Context context;
	private XYNews news;
	private String lastActivityName = "";
	/**
	 * URL of the avatar loaded last, so rebinding a post by the same author skips the image
	 * request.
	 */
	private String lastAvatarUrl;
	private GradientDrawable fromTopicBackground;
	private boolean isDeleted = false;
	/**
	 * When true, the next bind reloads the avatar even if its URL is unchanged; setNews clears it
	 * after loading.
	 */
	private boolean needReload;
	private NewsManager.StickCallback stickCallback;
	private NewsManager.StickCallback announceCallback;
	private NewsManager.NewsResultCallback favouriteCallback;

	/**
	 * Side of the default square single picture, computed once in initViews and used by
	 * loadSinglePicture when a post has no usable dimensions.
	 */
	private int singleImageWidth = 0;
	/**
	 * Type codes understood by ensureTargetViewShow; they pick which child of the picture frame
	 * stays visible and are not view ids.
	 */
	public static final int ONE_PICTURE_ITEM_TYPE = 100;
	public static final int FOUR_PICTURE_ITEM_TYPE = 101;
	public static final int NINE_PICTURE_ITEM_TYPE = 102;
	public static final int VIDEO_ITEM_TYPE_360 = 103;

	/**
	 * 单图片预加载最大宽度
	 */
	private int resizeMaxWidth = UIHelper.getTimelineResizeMaxWidth();

	/**
	 * 单图片预加载最大高度
	 */
	private int resizeMaxHeight = UIHelper.getTimelineResizeMaxHeight();

	private IsFollowTopicListener isFollowTopicListener;

	/**
	 * The layout is inflated without attaching and then added with MATCH_PARENT width and
	 * WRAP_CONTENT height, so these params replace whatever the layout root declared.
	 */
	public NewsItemView(Context context) {
		super(context);
		this.context = context;
		View content = LayoutInflater.from(context).inflate(R.layout.news_item_for_other_user, this, false);
		LinearLayout.LayoutParams contentParams = new LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(content, contentParams);
		init();
	}

	private void init() {
		initViews();
	}

	private void initViews() {
		iv_avatar = (RoundedImageView) findViewById(R.id.iv_avatar);
		likeTextView = (TextView) findViewById(R.id.tv_like);
		newsContentTextView = (TextView) findViewById(R.id.tv_news_content);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_name.setOnClickListener(openUserInfoClickListener);
		tv_time = (TextView) findViewById(R.id.news_time);
		iv_vip_diamond = (ImageView) findViewById(R.id.iv_vip_diamond);
		commentTextView = (TextView) findViewById(R.id.tv_comment);
		layout_follow = (RelativeLayout) findViewById(R.id.layout_follow);
		moreTextView = (TextView) findViewById(R.id.tv_more);
		pictureImageView = (SelectorImageview) findViewById(R.id.iv_picture);
		iv_video = (SelectorImageview) findViewById(R.id.iv_video);
		fourPicView = (NewsItemFourPicView) findViewById(R.id.four_picture);
		ninePicView = (NewsItmeNinePicView) findViewById(R.id.nine_picture);

		likeIconImageView = (SelectedOrUnSelectedImageview) findViewById(R.id.iv_like_icon);
		likeLinearLayout = (LinearLayout) findViewById(R.id.ll_like);
		commentLinearLayout = (LinearLayout) findViewById(R.id.ll_comment);
		shareLinearLayout = (RelativeLayout) findViewById(R.id.ll_share);

		pictureContentFrameLayout = (FrameLayout) findViewById(R.id.fl_picture_content);

		fromTopic = (TextView) findViewById(R.id.tv_from_topic);
		// Enlarges the touch area of the small school label by 40 on each side.
		UIHelper.expandViewTouchDelegate(fromTopic, 40, 40, 40, 40);

		// Each density term is truncated to int on its own before the division; for example a 1080
		// px screen at density 3 gives (1080 - 267 - 30) / 3 = 261 px.
		singleImageWidth = (UIHelper.getScreenWidthPix(context) - (int) (Define.DENSITY * (14 + 7 + 68))
				- (int) (Define.DENSITY * 10)) / 3;
		// Only the starting size; loadSinglePicture sets the real size on every bind that shows a
		// single picture.
		UIHelper.setViewWidthAndHeight(pictureImageView, singleImageWidth, singleImageWidth);
		likeIconImageView.setNormalPictureResId(R.drawable.yx_like_num_nor_v2);
		likeIconImageView.setSelectedPictureResId(R.drawable.yx_like_num_sel_v2);
		likeIconImageView.setHasSelectColor(false);

		iv_avatar.setOnClickListener(openUserInfoClickListener);

		pictureImageView.setOnClickListener(goToDetailActivityClickListener);
		likeLinearLayout.setOnClickListener(likedClickListener);
		commentLinearLayout.setOnClickListener(commentClickListener);
		shareLinearLayout.setOnClickListener(shareOnClickListener);
		layout_follow.setOnClickListener(followOnClickListener);
	}

	/**
	 * Binds a post to the card; news must not be null because its fields are read at once, and
	 * forceLoadImage is handed to the four and nine picture loaders.
	 */
	public void setNews(XYNews news, boolean forceLoadImage) {
		this.news = news;

		// A deleted post keeps its slot in the list, but its text is replaced with a notice.
		// isDeleted is set on every bind, so the click listeners guarded by it follow the post
		// currently bound to this view.
		isDeleted = news.isDeleted();
		if (isDeleted) {
			// The notice is written into the bean itself, so the text branch below sees non-empty
			// text and shows it.
			news.setText("该内容已被删除~");
		}

		// Posts in a private topic cannot be shared, so the share button is hidden for them.
		if (news.getTopic() != null && news.getTopic().isPrivate()) {
			shareLinearLayout.setVisibility(GONE);
		} else {
			shareLinearLayout.setVisibility(VISIBLE);
		}

		// Must run before the picture branch, because an earlier bind may have left a GIF badge or
		// a per-image click listener on the shared single picture view.
		resetPictureImageView();

		if (news.getUser() != null) {
			XYUser user = news.getUser();
			tv_name.setText(TextUtils.isEmpty(user.getNickName()) ? "" : user.getNickName());
			// A reload happens only when the author's avatar URL differs from the one loaded last,
			// or when needReload is set.
			if (!ToolUtil.isStringEquals(lastAvatarUrl, user.getAvatarUrl()) || needReload) {
				ImageCacheManager.getInstance().getImage(user.getAvatarUrl(),
						iv_avatar,
						R.drawable.default_146px_light,
						R.drawable.default_146px_light,
						R.drawable.default_146px_light);

				lastAvatarUrl = user.getAvatarUrl();
				needReload = false;
			}
			if (user.isCertificate()) {
				iv_vip_diamond.setVisibility(VISIBLE);
			} else {
				iv_vip_diamond.setVisibility(GONE);
			}
            // The follow button shows only for an author not yet followed on a post that is not
            // deleted.
            if (isDeleted) {
                layout_follow.setVisibility(GONE);
            } else if (user.isFollowed()) {
                layout_follow.setVisibility(GONE);
            } else {
                layout_follow.setVisibility(VISIBLE);
            }
		}

		// The formatted time is cached on the bean, so it is computed only on the first bind of
		// that bean.
		if (TextUtils.isEmpty(news.getTimelineFormatCreateTime())) {
			// 该帖子只初始化了一次，因此时间只会反映帖子进客户端那时候的时间，很可能与现实有差距
			String timeText = DateUtil.timeDistanceStringForSpeCialYear(news.getCreatedAt());
			news.setTimelineFormatCreateTime(timeText);
			tv_time.setText(timeText);
		} else {
			tv_time.setText(news.getTimelineFormatCreateTime());
		}

		if (!TextUtils.isEmpty(news.getText())) {
			// Mention spans are added first and URL spans second on the same builder, and
			// LinkMovementMethod is what makes those clickable spans respond to touch.
			SpannableStringBuilder builder = new SpannableStringBuilder(news.getText());
			StringUtil.createAtPeopleSpan(news.getText(), builder, context, false, null);
			ToolUtil.checkAndSetUrl(news.getText(), builder, context, false, null);
			newsContentTextView.setMovementMethod(LinkMovementMethod.getInstance());
			newsContentTextView.setOnTouchListener(new LinkMovementMethodOverride());
			newsContentTextView.setText(builder);
			newsContentTextView.setVisibility(View.VISIBLE);
			// Tapping plain text opens the detail page; this listener is cleared when the post has
			// no text.
			newsContentTextView.setOnClickListener(goToDetailActivityClickListener);
			ToolUtil.setTextViewLongClickCopyText(newsContentTextView);

		} else {
			newsContentTextView.setText("");
			newsContentTextView.setVisibility(View.GONE);
			newsContentTextView.setOnClickListener(null);
		}

		if (news.getUser() != null) {
			// The label is filled with the author's school, not a topic name.
			fromTopic.setText(news.getUser().getSchool());
		} else {
			fromTopic.setText("");
		}

		if (NewsOperateUtil.hasPicture(news)) {
			if (NewsOperateUtil.isWithMultiPhotos(news)) {
				// The picture count picks the layout: 1 goes to the single view, 4 to the 2x2
				// grid, and every other count (for example 2, 3 or 7) to the nine-cell grid.
				switch (NewsOperateUtil.getNewsPictureSize(news)) {
					case 1:
						ensureTargetViewShow(NewsItemView.ONE_PICTURE_ITEM_TYPE);
						// A single multi-photo image opens the image viewer instead of the detail
						// page set by resetPictureImageView.
						pictureImageView.setOnClickListener(new HasNewsClickListener(news, news.getImageUrl(), context, false, 0, 0));
						// Thumbnails are preferred when the post has them; getFirstImageUrl yields
						// null for a null or empty list.
						String singleImageUrl = NewsOperateUtil.hasThumbnail(news) ? getFirstImageUrl(news.getAnnotation().getThumbnailMultiPhotos())
								: getFirstImageUrl(news.getAnnotation().getMultiPhotos());
						if (NewsOperateUtil.isGif(news, 0)) {
							// Draws the GIF badge on the picture when the first image is a GIF,
							// and removes any badge otherwise.
							UIHelper.showDrawableForSelectorImageview(true, pictureImageView, SelectorImageview.GIF_SHAPE_TEXT_DRAWABLE, 1004);
						} else {
							UIHelper.showDrawableForSelectorImageview(false, pictureImageView, null, 0);
						}
						loadSinglePicture(singleImageUrl, NewsOperateUtil.getImageWidthOrHeightFromAnnotation(news, true),
								NewsOperateUtil.getImageWidthOrHeightFromAnnotation(news, false));
						break;
					case 4:
						ensureTargetViewShow(NewsItemView.FOUR_PICTURE_ITEM_TYPE);
						List<String> list = NewsOperateUtil.hasThumbnail(news) ? news.getAnnotation().getThumbnailMultiPhotos() : news.getAnnotation()
								.getMultiPhotos();
						loadFourPicture(list, forceLoadImage, news);
						break;
					default:
						ensureTargetViewShow(NewsItemView.NINE_PICTURE_ITEM_TYPE);
						loadMultiPicture(NewsOperateUtil.hasThumbnail(news) ? news.getAnnotation().getThumbnailMultiPhotos() : news.getAnnotation()
								.getMultiPhotos(), forceLoadImage, news);
						break;
				}
			} else {
				ensureTargetViewShow(NewsItemView.ONE_PICTURE_ITEM_TYPE);
				// Passing 0 for both sizes makes loadSinglePicture keep the default square.
				loadSinglePicture(news.getImageUrl(), 0, 0);
			}
			pictureContentFrameLayout.setVisibility(VISIBLE);
		} else if (NewsOperateUtil.isVideoPost(news)) {
			// A cover narrower than it is tall, such as 720x1280, gets a fixed 225x300 dp box;
			// square or wide covers fill the width at 189 dp high. The margins are raw pixels, not
			// dp.
			if (news.getAnnotation().getVideoCoverWidth() < news.getAnnotation().getVideoCoverHeight()) {
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						UIHelper.dipToPx(225), UIHelper.dipToPx(300));
				layoutParams.setMargins(30, 0, 0, 0);
				iv_video.setLayoutParams(layoutParams);
			} else {
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, UIHelper.dipToPx(189));
				layoutParams.setMargins(30, 0, 40, 0);
				iv_video.setLayoutParams(layoutParams);
			}
			iv_video.setVisibility(VISIBLE);
			iv_video.setDrawableWidthAndHeight(120, 120);
			iv_video.setDrawExtraResource(getResources().getDrawable(R.drawable.jz_play_normal));
			iv_video.setDrawPosition(1000);
			iv_video.setOnClickListener(gotoVideoActivityClickListener);
			// Called after the video view is set visible; it also hides the other children of the
			// picture frame.
			ensureTargetViewShow(NewsItemView.VIDEO_ITEM_TYPE_360);
			Glide.with(context).load(news.getAnnotation().getVideoCover()).into(iv_video);
			pictureContentFrameLayout.setVisibility(VISIBLE);
		} else {
			pictureContentFrameLayout.setVisibility(GONE);
		}

		// Binding sets the like icon without animation; only a tap animates it.
		if (news.isLike()) {
			likeIconImageView.setSelectedAndRefresh(true);
		} else {
			likeIconImageView.setSelectedAndRefresh(false);
		}

		// Counts are formatted by ToolUtil.changeDouble both here and after a like tap, so both
		// paths show the same format.
		likeTextView.setText(ToolUtil.changeDouble(news.getLikeCount()));
		commentTextView.setText(ToolUtil.changeDouble(news.getCommentsCount()));

		// A tap anywhere else on the card also opens the detail page.
		setOnClickListener(goToDetailActivityClickListener);

		// Delayed 50 ms so the ellipsis check runs after the new text has had a chance to be laid
		// out; a check run at once could see the previous post's text.
		newsContentTextView.postDelayed(new Runnable() {
			@Override
			public void run() {
				setCheckMoreTextView(3);
			}
		}, 50L);
	}

	/**
	 * Restores the single picture view to its plain state: detail-page click, no extra drawable,
	 * resizing on and the default draw position.
	 */
	private void resetPictureImageView() {
		pictureImageView.setOnClickListener(goToDetailActivityClickListener);
		pictureImageView.setDrawExtraResource(null);
		pictureImageView.setShowDrawable(false);
		pictureImageView.setResize(true);
		pictureImageView.setDrawPosition(1000);
	}

	/**
	 * Shared by the card, the text and the single picture; deleted posts ignore taps.
	 */
	private View.OnClickListener goToDetailActivityClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isDeleted)
				return;
			goToDetailActivity();
		}
	};
	private View.OnClickListener gotoVideoActivityClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isDeleted) {
				return;
			}
			Intent intent = new Intent(context, VideoActivity.class);
			// The post id goes in as "topicid" and the author id as "userid", so the post must
			// have a user.
			intent.putExtra("topicid", news.getId());
			intent.putExtra("userid", news.getUser().getId());
			context.startActivity(intent);
		}
	};

	private View.OnClickListener likedClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isDeleted)
				return;
			// A true result from the visitor check stops the tap, so visitors cannot like.
			if (TopicAndNewsPrivacyUtil.loginIfVistor(context)) {
				return;
			}
			if (news == null) {
				UIHelper.ToastBadMessage(R.string.toast_empty_card);
				return;
			}

			// The icon and count change at once without waiting for the server, and the null
			// callback means the response is not observed here; a liked post with 5 likes shows 4
			// after the tap.
			if (news.isLike()) {
				NewsManager.getInstance().unlikePost(news.getId(), (BaseResponseJsonCallBack) null);
				int likeCount = news.getLikeCount() - 1;
				news.setLike(false);
				news.setLikeCount(likeCount);
				likeIconImageView.setSelectedWithAnima(false);
			} else {
				NewsManager.getInstance().likePost(news.getId(), (BaseResponseJsonCallBack) null);
				int likeCount = news.getLikeCount() + 1;
				news.setLike(true);
				news.setLikeCount(likeCount);
				likeIconImageView.setSelectedWithAnima(true);
			}
			likeTextView.setText(ToolUtil.changeDouble(news.getLikeCount()));
		}
	};

	private View.OnClickListener commentClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isDeleted)
				return;
			if (TopicAndNewsPrivacyUtil.loginIfVistor(context)) {
				return;
			}
			if (news == null) {
				UIHelper.ToastBadMessage(R.string.toast_empty_card);
				return;
			}
			// Opens the detail page scrolled to the bottom, where the comments are.
			ActivityLauncher.startToNewsDetailActivityAndScrollToBottom(context, news.getId(), false);

		}
	};

	private View.OnClickListener shareOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isDeleted)
				return;
			if (news == null) {
				UIHelper.ToastBadMessage(R.string.toast_empty_card);
				return;
			}
			// The popup needs an Activity, so a plain Context makes this tap do nothing; the three
			// callbacks are passed on as last set, possibly null.
			if (context != null && context instanceof Activity) {
				NewsSharePopupHelper popupHelper = new NewsSharePopupHelper((Activity) context);
				popupHelper.setAnnounceCallback(announceCallback);
				popupHelper.setStickCallback(stickCallback);
				popupHelper.setFavouriteCallback(favouriteCallback);
				popupHelper.showPopup(news);
			}
		}
	};

	private View.OnClickListener followOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (TopicAndNewsPrivacyUtil.loginIfVistor(context)) {
				return;
			}
			// On success the bean is marked followed, which keeps the button hidden on later
			// binds, and a broadcast tells other screens to refresh follow state.
			UserManager.getInstance().followUser(String.valueOf(news.getUser().getId()), new BaseManager.OperationCallback() {
				@Override
				public void onResponse(boolean success) {
					if (success) {
						UIHelper.ToastGoodMessage("关注成功");
						news.getUser().setFollowed(true);
						layout_follow.setVisibility(GONE);
						BroadCastUtil.refreshFollowStatus(context);
					}
				}

				@Override
				public void onErrorResponse(ErrorData error) {
					// Only the first error in the response is turned into a toast.
					UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(error.getErrors().get(0)));
				}

			});
		}
	};

	private View.OnClickListener openUserInfoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Guards every step used to reach the author id, so an unbound card or a post without
			// an author ignores the tap.
			if (isDeleted || news == null || news.getUser() == null) {
				return;
			}
			InfoCardManager.openUserCard(context, news.getUser().getId());
		}
	};

	/**
	 * Shows the one child of the picture frame that matches the type and hides all the others; an
	 * unknown type shows an error toast and leaves the frame unchanged.
	 */
	private void ensureTargetViewShow(int targetViewId) {
		View view = null;
		switch (targetViewId) {
			case ONE_PICTURE_ITEM_TYPE:
				view = pictureImageView;
				break;
			case FOUR_PICTURE_ITEM_TYPE:
				view = fourPicView;
				break;
			case NINE_PICTURE_ITEM_TYPE:
				view = ninePicView;
				break;
			case VIDEO_ITEM_TYPE_360:
				view = iv_video;
				break;
			default:
				view = null;
				break;
		}
		if (view == null) {
			UIHelper.ToastBadMessage("生成图片视图出错");
			return;
		}
		view.setVisibility(VISIBLE);
		for (int i = 0; i < pictureContentFrameLayout.getChildCount(); i++) {
			if (pictureContentFrameLayout.getChildAt(i) != view) {
				if (pictureContentFrameLayout.getChildAt(i) instanceof SelectorImageview) {
					// Before a SelectorImageview child is hidden, it is passed to the image cache
					// with an empty URL.
					ImageCacheManager.getInstance().getImage("", (ImageView) pictureContentFrameLayout.getChildAt(i));
				}
				pictureContentFrameLayout.getChildAt(i).setVisibility(GONE);
			}
		}
	}

	/**
	 * Returns the first URL, or null when the list is null or empty.
	 */
	private String getFirstImageUrl(List<String> childImagesUrls) {
		if (childImagesUrls == null) {
			return null;
		}

		if (childImagesUrls.size() > 0) {
			return childImagesUrls.get(0);
		}
		return null;
	}

	/**
	 * The picture starts as a singleImageWidth square; when both given sizes are positive,
	 * ToolUtil.scaleInSize turns them into a width and height pair bounded by the resize limits,
	 * and that pair is applied before loading.
	 */
	private void loadSinglePicture(String imageUrl, int picWidth, int picHeight) {
		int showWidth = singleImageWidth;
		int showHeight = singleImageWidth;

		if (picWidth > 0 && picHeight > 0) {
			int[] realSize = ToolUtil.scaleInSize(picWidth, picHeight, resizeMaxWidth, resizeMaxHeight);
			showWidth = realSize[0];
			showHeight = realSize[1];
		}

		UIHelper.setViewWidthAndHeight(pictureImageView, showWidth, showHeight);

		// Gray is used for the placeholder, error and fallback images while the original image
		// loads.
		ImageCacheManager.getInstance().getOriginalImage(imageUrl, pictureImageView, R.color.gray, R.color.gray, R.color.gray);
	}

	private void loadFourPicture(List<String> imageUrls, boolean forceLoad, XYNews news) {
		fourPicView.setPictures(imageUrls, news);
	}

	private void loadMultiPicture(List<String> imageUrls, boolean forceLoad, XYNews news) {
		ninePicView.setPictures(imageUrls, news);
	}

	/**
	 * Shows the "more" label only when the text runs past maxLines lines and is ellipsized.
	 */
	private void setCheckMoreTextView(int maxLines) {
		if (ToolUtil.isEllipsized(newsContentTextView, maxLines)) {
			moreTextView.setVisibility(View.VISIBLE);
		} else {
			moreTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * Posts without an author do not open the detail page.
	 */
	private void goToDetailActivity() {
		if (news.getUser() == null) {
			return;
		}
		ActivityLauncher.startToNewsDetailActivity(context, news.getId(), false);
	}

	public String getLastActivityName() {
		return lastActivityName;
	}

	/**
	 * Only stored and returned here; nothing else in this view reads it.
	 */
	public void setLastActivityName(String mLastActivityName) {
		this.lastActivityName = mLastActivityName;
	}

	public IsFollowTopicListener getIsFollowTopicListener() {
		return isFollowTopicListener;
	}

	public void setIsFollowTopicListener(IsFollowTopicListener isFollowTopicListener) {
		this.isFollowTopicListener = isFollowTopicListener;
	}

	public void setStickCallback(NewsManager.StickCallback stickCallback) {
		this.stickCallback = stickCallback;
	}

	/**
	 * Stored for the share popup, which receives it on the next share tap.
	 */
	public void setAnnounceCallback(NewsManager.StickCallback announceCallback) {
		this.announceCallback = announceCallback;
	}

	public NewsManager.NewsResultCallback getFavouriteCallback() {
		return favouriteCallback;
	}

	public void setFavouriteCallback(NewsManager.NewsResultCallback favouriteCallback) {
		this.favouriteCallback = favouriteCallback;
	}

	/**
	 * With flag true the card is torn down: context and view fields are set to null, so setNews
	 * must not be called on it afterwards. With flag false only bitmaps are released and the card
	 * stays usable.
	 */
	@Override
	public void clearMemory(boolean flag) {
		if (flag) {
			context = null;
			if (pictureImageView != null) {
				pictureImageView.setImageBitmap(null);
				pictureImageView = null;
			}

			if (newsContentTextView != null) {
				CharSequence charSequence = newsContentTextView.getText();
				// Mention and URL spans hold their own Context, which is cleared here so the spans
				// stop referring to it.
				if (charSequence instanceof Spannable) {
					ClickableSpan[] span = ((Spannable) charSequence)
							.getSpans(0, newsContentTextView.length(), ClickableSpan.class);
					for (ClickableSpan clickableSpan : span) {
						if (clickableSpan instanceof HasUrlClickspan) {
							((HasUrlClickspan) clickableSpan).setContext(null);
						}
						if (clickableSpan instanceof AtPeopleNameClickSpan) {
							((AtPeopleNameClickSpan) clickableSpan).setContext(null);
						}
					}
				}
				// Removing the text, movement method and listeners detaches the spans and
				// listeners from the TextView before the field is dropped.
				newsContentTextView.setText("");
				newsContentTextView.setMovementMethod(null);
				newsContentTextView.setOnTouchListener(null);
				newsContentTextView.setOnClickListener(null);
				newsContentTextView = null;
			}
		} else {
			if (pictureImageView != null) {
				pictureImageView.setImageBitmap(null);
			}

			// The grid views have their own clearMemory and are only asked to release images,
			// never to tear down fully.
			if (fourPicView != null) {
				fourPicView.clearMemory(false);
			}

			if (ninePicView != null) {
				ninePicView.clearMemory(false);
			}
		}
	}
}
