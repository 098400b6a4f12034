/*
 * Shows one post from a subscribed topic as a list row: its text, topic label, media, like and
 * comment counts. The constructor inflates the layout and binds child views and fixed listeners
 * once. `setNews` then fills them for a post and can be called again on the same view. It picks
 * one media child (single picture, four-picture view, nine-picture view or video cover) through
 * `showPictureView`, which hides the other children of the shared container. Every click listener
 * reads the `news` field when tapped, so it acts on the post bound last. `clearMemory(true)` nulls
 * `context`, `pictureView` and `contentView`, so `setNews` must not be called after it.
 */
package com.obbera.oneschool.module.User.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.obbera.oneschool.base.bean.XYTopic;
import com.obbera.oneschool.base.define.Define;
import com.obbera.oneschool.base.image.ImageCacheManager;
import com.obbera.oneschool.base.interfaces.BaseResponseJsonCallBack;
import com.obbera.oneschool.base.interfaces.HasNewsClickListener;
import com.obbera.oneschool.base.tool.ToolUtil;
import com.obbera.oneschool.base.utils.DateUtil;
import com.obbera.oneschool.base.utils.HasUrlClickspan;
import com.obbera.oneschool.base.utils.NewsOperateUtil;
import com.obbera.oneschool.base.utils.StringUtil;
import com.obbera.oneschool.base.utils.TopicAndNewsPrivacyUtil;
import com.obbera.oneschool.base.utils.UIHelper;
import com.obbera.oneschool.base.view.AtPeopleNameClickSpan;
import com.obbera.oneschool.base.view.ClearMemoryObject;
import com.obbera.oneschool.base.view.IsFollowTopicListener;
import com.obbera.oneschool.base.view.LinkMovementMethodOverride;
import com.obbera.oneschool.base.view.NewsItemFourPicView;
import com.obbera.oneschool.base.view.NewsItmeNinePicView;
import com.obbera.oneschool.base.view.ResourceItemView;
import com.obbera.oneschool.base.view.SelectedOrUnSelectedImageview;
import com.obbera.oneschool.module.Active.activity.VideoActivity;
import com.obbera.oneschool.module.News.manager.NewsManager;
import com.obbera.oneschool.module.News.pop.NewsSharePopupHelper;
import com.obbera.oneschool.module.News.utils.NewsItemBinder;
import com.obbera.oneschool.module.News.view.SelectorImageview;

import java.util.List;

/**
 * 我订阅的话题cell
 */
public class MyTopicsItemView extends LinearLayout
		implements ClearMemoryObject {


	/**
	 * Used to launch activities, resolve colours and build the share popup. `clearMemory(true)`
	 * sets it to null.
	 */
	private Context context;

	private TextView likeCountView, timeView, contentView, commentCountView, moreView;
	private NewsItemFourPicView fourPicView;
	private NewsItmeNinePicView ninePicView;
	private SelectorImageview pictureView, videoView;
	private ResourceItemView resourceItemView;
	private SelectedOrUnSelectedImageview likeIcon;
	private LinearLayout likeLayout;
	/**
	 * Public, unlike the other child views. `setNews` hides it when the post's topic is private
	 * and shows it otherwise.
	 */
	public RelativeLayout shareLayout;
	private LinearLayout commentLayout;
	private FrameLayout pictureContainer;
	/**
	 * The post from the last `setNews` call. It is null until then; the like, comment and share
	 * listeners check for that and show a toast.
	 */
	private XYNews news;
	private TextView fromTopicView;
	private ImageView anonymousIcon;
	/**
	 * True only when the post's anonymous flag is exactly the string "true". It is passed on to
	 * both detail-page launchers.
	 */
	private boolean isAnonymous;
	private IsFollowTopicListener isFollowTopicListener;

	/**
	 * This and the next two callbacks are only handed to the share popup when share is tapped. Set
	 * them before a tap for them to take effect.
	 */
	private NewsManager.StickCallback stickCallback;
	private NewsManager.StickCallback announceCallback;
	private NewsManager.NewsResultCallback favouriteCallback;

	private String lastActivityName = "";

	/**
	 * Side of the square single-picture cell, computed in `bindViews`. `loadPicture` also falls
	 * back to it when the image size is unknown.
	 */
	private int pictureWidth = 0;
	/**
	 * These two limits bound `ToolUtil.scaleInSize` when a single image has a known width and
	 * height.
	 */
	private int timelineMaxWidth = UIHelper.getTimelineResizeMaxWidth();
	private int timelineMaxHeight = UIHelper.getTimelineResizeMaxHeight();

	/**
	 * Shared by the picture, the text and the whole row, so tapping any of them opens the post
	 * detail.
	 */
	private OnClickListener pictureClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			openNewsDetail();
		}
	};

	private OnClickListener videoClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Passes the post id as "topicid" and the author's id as "userid" to `VideoActivity`.
			Intent intent = new Intent(context, VideoActivity.class);
			intent.putExtra("topicid", news.getId());
			intent.putExtra("userid", news.getUser().getId());
			context.startActivity(intent);
		}
	};

	// 点赞监听
	private OnClickListener likeClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// A visitor is sent to log in and the like is not toggled.
			if (TopicAndNewsPrivacyUtil.loginIfVistor(context)) {
				return;
			}
			if (news == null) {
				UIHelper.ToastBadMessage(R.string.toast_empty_card);
				return;
			}
			// The like state is changed locally at once. The request gets a null callback, so
			// nothing here revises the count or icon from the server reply.
			if (news.isLike()) {
				NewsManager.getInstance().unlikePost(news.getId(), (BaseResponseJsonCallBack) null);
				// Example: a liked post showing 5 becomes unliked with 4, and the icon animates to
				// unselected.
				int likeCount = news.getLikeCount() - 1;
				news.setLike(false);
				news.setLikeCount(likeCount);
				likeIcon.setSelectedWithAnima(false);

				likeCountView.setTextColor(context.getResources().getColor(R.color.color_num_v2));

			} else {
				NewsManager.getInstance().likePost(news.getId(), (BaseResponseJsonCallBack) null);
				int likeCount = news.getLikeCount() + 1;
				news.setLike(true);
				news.setLikeCount(likeCount);
				//設置動畫
				likeIcon.setSelectedWithAnima(true);
				//改变颜色
				likeCountView.setTextColor(context.getResources().getColor(R.color.red));

			}
			// Shows the raw count here, while `setNews` formats the same view through
			// `ToolUtil.changeDouble`.
			likeCountView.setText(String.valueOf(news.getLikeCount()));
		}
	};

	// 评论监听，跳到新闻详情页并且定位到列表底部
	private OnClickListener commentClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (news == null) {
				UIHelper.ToastBadMessage(R.string.toast_empty_card);
				return;
			}
			// Opens the detail page scrolled to its bottom and forwards the anonymous flag.
			ActivityLauncher.startToNewsDetailActivityAndScrollToBottom(context, news.getId(), isAnonymous);
		}
	};

	// 分享监听
	private OnClickListener shareClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (news == null) {
				UIHelper.ToastBadMessage(R.string.toast_empty_card);
				return;
			}
			// The popup needs an `Activity`; with any other context the tap does nothing.
			if (context != null && context instanceof Activity) {
				// A new helper is built on each tap and receives the three callbacks as they are
				// at that moment.
				NewsSharePopupHelper newsSharePopupHelper = new NewsSharePopupHelper((Activity) context);
				newsSharePopupHelper.setAnnounceCallback(announceCallback);
				newsSharePopupHelper.setStickCallback(stickCallback);
				newsSharePopupHelper.setFavouriteCallback(favouriteCallback);
				newsSharePopupHelper.showPopup(news);
			}
		}
	};

	public MyTopicsItemView(Context context) {
		super(context);
		this.context = context;

		// 展示布局
		View view = LayoutInflater.from(context).inflate(R.layout.news_item_forme, this, false);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		initViews();
	}

	private void initViews() {
		bindViews();
	}

	/**
	 * Looks up every child once. It sizes the single picture as a square, sets the like icon
	 * drawables and attaches the default listeners.
	 */
	private void bindViews() {
		likeCountView = (TextView) findViewById(R.id.tv_like);
		timeView = (TextView) findViewById(R.id.news_time);
		contentView = (TextView) findViewById(R.id.tv_news_content);
		commentCountView = (TextView) findViewById(R.id.tv_comment);
		moreView = (TextView) findViewById(R.id.tv_more);
		resourceItemView= (ResourceItemView) findViewById(R.id.resource_item_view);
		pictureView = (SelectorImageview) findViewById(R.id.iv_picture);
		videoView = (SelectorImageview) findViewById(R.id.iv_video);
		fourPicView = (NewsItemFourPicView) findViewById(R.id.four_picture);
		ninePicView = (NewsItmeNinePicView) findViewById(R.id.nine_picture);
		likeIcon = (SelectedOrUnSelectedImageview) findViewById(R.id.iv_like_icon);
		likeLayout = (LinearLayout) findViewById(R.id.ll_like);
		commentLayout = (LinearLayout) findViewById(R.id.ll_comment);
		shareLayout = (RelativeLayout) findViewById(R.id.ll_share);
		pictureContainer = (FrameLayout) findViewById(R.id.fl_picture_content);
		fromTopicView = (TextView) findViewById(R.id.tv_from_topic);
		anonymousIcon = (ImageView) findViewById(R.id.iv_anonymous);

		//扩大view的点击范围
		UIHelper.expandViewTouchDelegate(fromTopicView, 40, 40, 40, 40);

		//item 格子ImageView宽度  consider paddings
		pictureWidth = (UIHelper.getScreenWidthPix(context)
				- (int) (Define.DENSITY * 89.0f)
				- (int) (Define.DENSITY * 10.0f)) / 3;
		// Screen width minus 89 dp and 10 dp, split into three. Example: 1080 px at density 3
		// gives (1080 - 267 - 30) / 3 = 261 px.
		UIHelper.setViewWidthAndHeight(pictureView, pictureWidth, pictureWidth);

		likeIcon.setNormalPictureResId(R.drawable.yx_like_num_nor_v2);
		likeIcon.setSelectedPictureResId(R.drawable.yx_like_num_sel_v2);
		likeIcon.setHasSelectColor(false);

		// The one-photo case in `setNews` replaces this listener. `setupPictureView` restores it
		// at the start of the next bind.
		pictureView.setOnClickListener(pictureClickListener);
		likeLayout.setOnClickListener(likeClickListener);
		commentLayout.setOnClickListener(commentClickListener);
		shareLayout.setOnClickListener(shareClickListener);
	}

	/**
	 * `news` must be non-null and have a non-null anonymous flag, since both are used at once.
	 * `notLazyLoad` is only passed on to the grid setters.
	 */
	public void setNews(XYNews news, boolean notLazyLoad) {
		this.news = news;

		if (news.getIs_anonymous().equals("true")) {
			isAnonymous=true;
		}else{
			isAnonymous=false;
		}

		if(isAnonymous){
			anonymousIcon.setVisibility(View.VISIBLE);
		}else{
			anonymousIcon.setVisibility(View.GONE);

		}

		if (news.getTopic() != null && news.getTopic().isPrivate()) {
			shareLayout.setVisibility(View.GONE);
		} else {
			shareLayout.setVisibility(View.VISIBLE);
		}

		if (news.isDeleted()) {
			// The placeholder overwrites the bean's own text, so the text step below shows it. It
			// stays on that object for later binds.
			news.setText("该内容已被删除~");
		}
		//setup
		setupPictureView();

		//时间显示
		if (TextUtils.isEmpty(news.getTimelineFormatCreateTime())) {
			// The relative time is computed once and cached on the bean. Later binds of the same
			// object reuse the cached string.
			String timeDistance = DateUtil.timeDistanceStringForSpeCialYear(news.getCreatedAt());
			news.setTimelineFormatCreateTime(timeDistance);
			timeView.setText(timeDistance);
		} else {
			timeView.setText(news.getTimelineFormatCreateTime());
		}

		//帖子内容
		if (!TextUtils.isEmpty(news.getText())) {
			// Mention spans are added first, then URL spans, onto the same builder built from the
			// post text.
			SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(news.getText());
			StringUtil.createAtPeopleSpan(news.getText(), spannableStringBuilder, context, false, null);
			ToolUtil.checkAndSetUrl(news.getText(), spannableStringBuilder, context, false, null);

			contentView.setMovementMethod(LinkMovementMethod.getInstance());
			contentView.setOnTouchListener(new LinkMovementMethodOverride());
			contentView.setText(spannableStringBuilder);
			contentView.setVisibility(View.VISIBLE);
			// A tap on the text outside any span opens the detail page, like the rest of the row.
			contentView.setOnClickListener(pictureClickListener);
			ToolUtil.setTextViewLongClickCopyText(contentView);
		} else {
			// Clears the text and the listener so that nothing from a previously bound post stays
			// on this recycled row.
			contentView.setText("");
			contentView.setVisibility(View.GONE);
			contentView.setOnClickListener(null);
		}

		//set Topic
		setFromTopic(news.getTopic());

		//图片视图 图片GIF图
		if (NewsOperateUtil.hasPicture(news)) {
			// Picks a view by photo count. 1 uses the single picture and 4 uses the four-picture
			// view. Every other count, including 2, 3, 6 and 9, uses the nine-picture view.
			if (NewsOperateUtil.isWithMultiPhotos(news)) {
				int newsPictureSize = NewsOperateUtil.getNewsPictureSize(news);
				switch (newsPictureSize) {
					case 1: {
						showPictureView(100);
						// Replaces the default picture listener for this bind only.
						pictureView.setOnClickListener(new HasNewsClickListener(news, news.getImageUrl(), context, false, 0, 0));
						// The thumbnail list is used when the post has one. The result is null if
						// the chosen list is null or empty.
						String imageUrl = NewsOperateUtil.hasThumbnail(news) ? getFirstPictureUrl(news.getAnnotation().getThumbnailMultiPhotos())
								: getFirstPictureUrl(news.getAnnotation().getMultiPhotos());
						if (NewsOperateUtil.isGif(news, 0)) {
							// Draws the GIF badge when the first image is a GIF; otherwise any
							// badge left from an earlier bind is cleared.
							UIHelper.showDrawableForSelectorImageview(true, pictureView, SelectorImageview.GIF_SHAPE_TEXT_DRAWABLE, 1004);
						} else {
							UIHelper.showDrawableForSelectorImageview(false, pictureView, null, 0);
						}
						// The annotation's width and height let `loadPicture` scale the image. If
						// either is not positive, it falls back to the square cell.
						loadPicture(imageUrl, NewsOperateUtil.getImageWidthOrHeightFromAnnotation(news, true), NewsOperateUtil.getImageWidthOrHeightFromAnnotation(news, false));
					}
					break;
					case 4: {
						showPictureView(101);
						setFourPictures(NewsOperateUtil.hasThumbnail(news) ? news.getAnnotation().getThumbnailMultiPhotos() : news.getAnnotation().getMultiPhotos(), notLazyLoad, news);
					}
					break;
					case 6:
					case 9:
					default: {
						showPictureView(102);
						setNinePictures(NewsOperateUtil.hasThumbnail(news) ? news.getAnnotation().getThumbnailMultiPhotos() : news.getAnnotation().getMultiPhotos(), notLazyLoad, news);
					}
					break;
				}
			} else {
				// Passing 0 × 0 makes `loadPicture` use the square `pictureWidth` cell.
				showPictureView(100);
				loadPicture(news.getImageUrl(), 0, 0);
			}
			pictureContainer.setVisibility(View.VISIBLE);
		}
		// video
		else if (NewsOperateUtil.isVideoPost(news)) {
			// Portrait covers (width less than height) get a fixed 225 × 300 dp box. Equal or
			// wider covers take the full width at 189 dp tall. The margins are in pixels.
			if (news.getAnnotation().getVideoCoverWidth() < news.getAnnotation().getVideoCoverHeight()) {
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(UIHelper.dipToPx(300 * 0.75f), UIHelper.dipToPx(400 * 0.75f));

				lp.setMargins(30, 0, 0, 0);
				videoView.setLayoutParams(lp);
			} else {
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams
						(FrameLayout.LayoutParams.MATCH_PARENT, UIHelper.dipToPx(252 * 0.75f));
				lp.setMargins(30, 0, 40, 0);
				videoView.setLayoutParams(lp);
			}

			videoView.setVisibility(View.VISIBLE);
			videoView.setDrawableWidthAndHeight(120, 120);
			videoView.setDrawExtraResource(getResources().getDrawable(R.drawable.jz_play_normal));
			videoView.setDrawPosition(1000);
			videoView.setOnClickListener(videoClickListener);
			showPictureView(103);
			Glide.with(context).load(news.getAnnotation().getVideoCover()).into(videoView);
			pictureContainer.setVisibility(VISIBLE);
		}
		//隐藏图片部分
		else {
			// With neither pictures nor video, the whole container is hidden; its children keep
			// their last visibility.
			pictureContainer.setVisibility(View.GONE);
		}

		//显示资源条目
		NewsItemBinder.bindNewsItem(resourceItemView,news);

		//bottom info 点赞、留言
		if (news.isLike()) {
			// Restores the saved like state without animation, unlike the tap handler, which
			// animates.
			likeCountView.setTextColor(context.getResources().getColor(R.color.red));
			likeIcon.setSelectedAndRefresh(true);
		} else {
			likeCountView.setTextColor(context.getResources().getColor(R.color.color_num_v2));
			likeIcon.setSelectedAndRefresh(false);
		}

		// 显示点赞个数，显示评论个数
		likeCountView.setText(ToolUtil.changeDouble(news.getLikeCount()));
		commentCountView.setText(ToolUtil.changeDouble(news.getCommentsCount()));

		// The whole row opens the detail page.
		this.setOnClickListener(pictureClickListener);
		//延迟检查内容是否需要显示"更多"
		contentView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Runs 50 ms after binding rather than inline. It shows "more" when the text is
				// cut at three lines.
				setCheckMoreTextView(3);
			}
		}, 50);
	}

	/**
	 * Resets what an earlier bind may have changed on this reused picture view: the click
	 * listener, the badge drawable and its display flags.
	 */
	private void setupPictureView() {
		pictureView.setOnClickListener(pictureClickListener);
		pictureView.setDrawExtraResource(null);
		pictureView.setShowDrawable(false);
		pictureView.setResize(true);
		pictureView.setDrawPosition(1000);
	}

	/**
	 * A null topic hides the label. Topic id 53057 is hidden as well; any other topic shows its
	 * title.
	 */
	public void setFromTopic(XYTopic topic) {
		if (null == topic) {
			fromTopicView.setVisibility(View.GONE);
			return;
		}

		if (null != fromTopicView) {
			fromTopicView.setVisibility(View.VISIBLE);
			fromTopicView.setText(topic.getTitle());
		}

		// 指定圈子不显示
		if (topic.getId() == 53057) {
			fromTopicView.setVisibility(View.GONE);
		} else {
			fromTopicView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Codes 100–103 select the single picture, the four-picture view, the nine-picture view or the
	 * video view. Any other code shows a toast and changes nothing.
	 */
	private void showPictureView(int type) {
		View selectedView = null;
		switch (type) {
			case 100:
				selectedView = pictureView;
				break;
			case 101:
				selectedView = fourPicView;
				break;
			case 102:
				selectedView = ninePicView;
				break;
			case 103:
				selectedView = videoView;
				break;
		}
		if (selectedView == null) {
			UIHelper.ToastBadMessage("生成图片视图出错");
			return;
		}
		selectedView.setVisibility(View.VISIBLE);
		for (int i = 0; i < pictureContainer.getChildCount(); i++) {
			if (pictureContainer.getChildAt(i) != selectedView) {
				if (pictureContainer.getChildAt(i) instanceof SelectorImageview) {
					// Image children that are hidden are passed through
					// `ImageCacheManager.getImage` before being hidden.
					ImageCacheManager.getInstance().getImage("", (ImageView) pictureContainer.getChildAt(i));
				}
				pictureContainer.getChildAt(i).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns the first URL, or null for a null or empty list.
	 */
	private String getFirstPictureUrl(List<String> urls) {
		if (urls == null) {
			return null;
		} else {
			if (urls.size() > 0) {
				return urls.get(0);
			} else {
				return null;
			}
		}
	}

	/**
	 * With both sizes positive, the image is scaled within the timeline limits by
	 * `ToolUtil.scaleInSize`. Otherwise the view becomes a `pictureWidth` square, e.g. 261 × 261
	 * px in the example above. Gray is used for every placeholder state.
	 */
	private void loadPicture(String url, int width, int height) {
		int[] scalProp = null;
		int tempWidth = 0;
		int tempHeight = 0;
		if (width > 0 && height > 0) {
			scalProp = ToolUtil.scaleInSize(width, height, timelineMaxWidth, timelineMaxHeight);
			tempWidth = scalProp[0];
			tempHeight = scalProp[1];
		} else {
			tempWidth = pictureWidth;
			tempHeight = pictureWidth;
		}
		final int finalWidth = tempWidth;
		final int finalHeight = tempHeight;

		UIHelper.setViewWidthAndHeight(pictureView, finalWidth, finalHeight);
		ImageCacheManager.getInstance().getOriginalImage(url, pictureView, R.color.gray, R.color.gray, R.color.gray);
	}

	/**
	 * Hands the URL list and the post to the four-picture view.
	 */
	private void setFourPictures(List<String> multiPhotos, boolean lazyLoad, XYNews news) {
		fourPicView.setPictures(multiPhotos, news);
	}

	private void setNinePictures(List<String> multiPhotos, boolean lazyLoad, XYNews news) {
		ninePicView.setPictures(multiPhotos, news);
	}

	/**
	 * Shows `moreView` only when `ToolUtil.isEllipsized` reports the text cut at `lineNum` lines.
	 */
	private void setCheckMoreTextView(int lineNum) {
		if (ToolUtil.isEllipsized(contentView, lineNum)) {
			moreView.setVisibility(VISIBLE);
		} else {
			moreView.setVisibility(GONE);
		}
	}

	//打开新闻详情
	private void openNewsDetail() {
		// Needs `setNews` to have run. A post without a user opens nothing.
		if (news.getUser() == null)
			return;
		ActivityLauncher.startToNewsDetailActivity(context, news.getId(), false, isAnonymous);

	}

	public String getLastActivityName() {
		return lastActivityName;
	}

	public void setLastActivityName(String lastActivityName) {
		this.lastActivityName = lastActivityName;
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

	public void setAnnounceCallback(NewsManager.StickCallback announceCallback) {
		this.announceCallback = announceCallback;
	}

	public NewsManager.NewsResultCallback getFavouriteCallback() {
		return favouriteCallback;
	}

	public void setFavouriteCallback(NewsManager.NewsResultCallback favouriteCallback) {
		this.favouriteCallback = favouriteCallback;
	}

	@Override
	public void clearMemory(boolean isTotal) {
		if (isTotal) {
			context = null;
			if (pictureView != null) {
				pictureView.setImageBitmap(null);
				pictureView = null;
			}
			if (contentView != null) {
				CharSequence text = contentView.getText();
				if (text instanceof Spannable) {
					// Each URL or mention span keeps its own context, so each one is cleared
					// separately before the text is dropped.
					ClickableSpan[] spans = ((Spannable) text).getSpans(0, contentView.length(), ClickableSpan.class);
					for (ClickableSpan span : spans) {
						if (span instanceof HasUrlClickspan) {
							((HasUrlClickspan) span).setContext(null);
						}
						if (span instanceof AtPeopleNameClickSpan) {
							((AtPeopleNameClickSpan) span).setContext(null);
						}
					}
				}
				contentView.setText("");
				contentView.setMovementMethod(null);
				contentView.setOnTouchListener(null);
				contentView.setOnClickListener(null);
				contentView = null;
			}
		} else {
			if (pictureView != null) {
				pictureView.setImageBitmap(null);
			}
			if (fourPicView != null) {
				fourPicView.clearMemory(false);
			}
			if (ninePicView != null) {
				ninePicView.clearMemory(false);
			}
		}
	}

	
}
