/*
 * Shows one user's profile and that user's posts in a pull-to-refresh list, taking the user id
 * from the launching intent's "uid" extra. The profile is an inflated header row of the list,
 * filled by a user fetch, while posts come in cursor pages: a refresh restarts from cursor "0" and
 * replaces the list, pull-up appends the next page, and updateLoadMode turns pull-up off once the
 * server returns cursor "0". Follow and unfollow change a locally kept fan count and broadcast the
 * new state. Chat opens at once when the IM session is logged in, and otherwise a one-shot IM
 * login listener opens it. The static currentUser is shared by every instance, so each instance
 * keeps its own copy in shownUser and restores it on resume.
 */
package com.obbera.oneschool.module.User.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.imsdk.TIMManager;
import com.obbera.oneschool.R;
import com.obbera.oneschool.application.XiaoYouApp;
import com.obbera.oneschool.base.activity.ActivityLauncher;
import com.obbera.oneschool.base.activity.BaseActivity;
import com.obbera.oneschool.base.bean.XYNews;
import com.obbera.oneschool.base.bean.XYUser;
import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.base.data.NewsData;
import com.obbera.oneschool.base.define.AppSettings;
import com.obbera.oneschool.base.define.ErrorCodeTable;
import com.obbera.oneschool.base.exceptionHandler.Logger;
import com.obbera.oneschool.base.image.ImageCacheManager;
import com.obbera.oneschool.base.interfaces.BaseResponseCallBack;
import com.obbera.oneschool.base.manager.BaseManager;
import com.obbera.oneschool.base.pulltorefresh.PullToRefreshBase;
import com.obbera.oneschool.base.pulltorefresh.PullToRefreshListView;
import com.obbera.oneschool.base.tool.ToolUtil;
import com.obbera.oneschool.base.utils.BroadCastUtil;
import com.obbera.oneschool.base.utils.NewsOperateUtil;
import com.obbera.oneschool.base.utils.ThumbnailUtil;
import com.obbera.oneschool.base.utils.TopicAndNewsPrivacyUtil;
import com.obbera.oneschool.base.utils.UIHelper;
import com.obbera.oneschool.base.view.RoundedImageView;
import com.obbera.oneschool.module.IM.notification2.IMClient;
import com.obbera.oneschool.module.IM.activity.ChatActivity;
import com.obbera.oneschool.module.News.manager.NewsManager;
import com.obbera.oneschool.module.News.pop.NewsSharePopupHelper;
import com.obbera.oneschool.module.User.adapter.ListNewsAdapter;
import com.obbera.oneschool.module.User.bean.TagBean;
import com.obbera.oneschool.module.User.manager.UserManager;

import java.util.ArrayList;
import java.util.List;

import labels.LabelsView;

/**
 * Also serves as the click listener for the back, chat and unfollow views and as the pull listener
 * for both list ends.
 */
public class UserInfoListActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	private RelativeLayout followLayout , followedLayout;
	private RoundedImageView avatarView;
	private TextView nameView;
	private TextView localView;
	private TextView ageView;
	private TextView introduceView;
	private TextView fansCountView, likeCountView, followerCountView;
	private long uid;
	private TextView titleView;
	private ImageView backView;
	private TextView chatView;
	private TextView xiaoyouIdView;
	private TextView schoolView, statusView, hometownView;
	private ImageView sexView;
	/**
	 * Seeded from getFollowersCount when the profile loads, then moved by one on each successful
	 * follow or unfollow so the fan count updates without a refetch.
	 */
	private int followCount;
	private RelativeLayout fansLayout;
	private RelativeLayout likeLayout;
	private RelativeLayout collectLayout, moreSettingLayout;
	//labels
	private LabelsView labelsView;
	private FragmentManager fragmentManager; private FragmentTransaction fragmentTransaction;
	/**
	 * Refilled from the user's tag list each time the profile arrives, and cleared first so a
	 * repeated load does not duplicate labels.
	 */
	private List<TagBean> tagList = new ArrayList<TagBean>();
	private ImageView vipDiamondView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		XiaoYouApp.getInstance().setLightStatusBar(this,false);
		setContentView(R.layout.list_user_post_view);
		// A missing extra gives 0, and loadUserInfo skips the profile fetch for any uid that is
		// not positive.
		uid = getIntent().getLongExtra("uid", 0);
		// Views must be bound before loadData, because its callbacks write into them.
		init();
	}

	private void init() {
		bindViews(); loadData();
	}

	private void bindViews() {
		backView = (ImageView)findViewById(R.id.back); backView.setOnClickListener(this);
		titleView = (TextView)findViewById(R.id.title_name);
		// sharePopupListener is a field initializer, so it already exists when onCreate runs and
		// can be attached here.
		moreSettingLayout = (RelativeLayout)findViewById(R.id.more_setting); moreSettingLayout.setOnClickListener(sharePopupListener);
		{
			//find the pull-to-refresh view
			refreshListView = (PullToRefreshListView)findViewById(R.id.timeline_listview);
			// Starts with both pull directions; updateLoadMode narrows this to pull-down only once
			// the last page is reached.
			refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			refreshListView.setOnRefreshListener(this);
			// The header and the adapter go on this inner ListView, not on the pull-to-refresh
			// wrapper.
			newsListView = refreshListView.getRefreshableView();
			//set the header view of the list, showing the user's information
			View contentView = View.inflate(this, R.layout.home_my_headview,null);
			vipDiamondView = (ImageView) contentView.findViewById(R.id.iv_vip_diamond);
			followLayout = (RelativeLayout) contentView.findViewById(R.id.layout_follow);
			followLayout.setOnClickListener(getFollowClickListener());
			likeCountView = (TextView)contentView.findViewById(R.id.likecount);
			chatView = (TextView)contentView.findViewById(R.id.chat); chatView.setOnClickListener(this);
			fansLayout = (RelativeLayout)contentView.findViewById(R.id.fans_layout); fansLayout.setOnClickListener(this);
			likeLayout = (RelativeLayout)contentView.findViewById(R.id.like_layout); likeLayout.setOnClickListener(this);
			followedLayout = (RelativeLayout)contentView.findViewById(R.id.layout_isfollowed);
			followedLayout.setOnClickListener(this);
			schoolView = (TextView)contentView.findViewById(R.id.shcool);
			statusView = (TextView)contentView.findViewById(R.id.status);
			hometownView = (TextView)contentView.findViewById(R.id.hometown_tv);
			avatarView = (RoundedImageView)contentView.findViewById(R.id.iv_avatar);
			nameView = (TextView)contentView.findViewById(R.id.tv_name);
			localView = (TextView)contentView.findViewById(R.id.local);
			ageView = (TextView)contentView.findViewById(R.id.age);
			introduceView = (TextView)contentView.findViewById(R.id.introduce);
			xiaoyouIdView = (TextView)contentView.findViewById(R.id.xiaoyou_id);
			fansCountView = (TextView)contentView.findViewById(R.id.fanscount);
			followerCountView = (TextView)contentView.findViewById(R.id.tv_follower_count);
			collectLayout = (RelativeLayout) contentView.findViewById(R.id.collect_layout);
			// The collect entry and the space layout from this header layout are hidden on this
			// screen.
			collectLayout.setVisibility(View.GONE);
			contentView.findViewById(R.id.space_layout).setVisibility(View.GONE);
			sexView = (ImageView) contentView.findViewById(R.id.sex);
			labelsView = (LabelsView) contentView.findViewById(R.id.labels); labelsView.setSelectType(LabelsView.SelectType.NONE);
			fragmentManager = getSupportFragmentManager();
			fragmentTransaction = fragmentManager.beginTransaction();
			// The header is added here, before handleNewsData sets any adapter, which older
			// ListView versions require.
			newsListView.addHeaderView(contentView);
			// Twice the default scroll friction makes flings stop sooner.
			newsListView.setFriction(ViewConfiguration.getScrollFriction() * 2);
			newsListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			newsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// Positions include the header rows, so the title bar name appears only after
					// the first visible position passes 1, that is, once the top of the list has
					// scrolled out of view.
					if(firstVisibleItem>1)
						titleView.setVisibility(View.VISIBLE);
					else
						titleView.setVisibility(View.GONE);
				}
			});
		}
	}

	private void loadData() {
		// The two requests run independently, and their responses may arrive in either order.
		loadUserInfo(); refreshNews();
	}

	/**
	 * A null newsData means the first page has not arrived yet. A next cursor of "0" means the
	 * server has no more pages. Either way, nothing is requested, and the pull-up spinner is
	 * stopped at once.
	 */
	private void loadMoreNews() {
		if (newsData == null || newsData.getNextCursor().equals("0")) {
			refreshListView.onRefreshComplete();
			return;
		}
		// Asks for the page after the cursor stored from the last response, e.g. the cursor
		// returned with page one fetches page two.
		NewsManager.getInstance().getUserTimeline(uid,
		                                          newsData.getNextCursor(),
		                                          NewsData.DEFAULT_PAGE_COUNT,
		                                          loadMoreCallback);
	}

	private void refreshNews() {
		// Always restarts from cursor "0"; handleNewsData then replaces the whole list rather than
		// appending.
		NewsManager.getInstance().getUserTimeline(uid,
		                                          String.valueOf(0),
		                                          NewsData.DEFAULT_PAGE_COUNT,
		                                          refreshCallback);
	}

	private void loadUserInfo() {
		if (uid > 0) {
			UserManager.getInstance().fetchUserById(uid, false, new UserManager.UserCallback() {
				@Override
				public void onResponse(XYUser user) {
					// A null user changes nothing: the header stays as it was and currentUser
					// keeps its old value.
					if (user == null) return;
					currentUser = user;
					// shownUser keeps this screen's user, so onResume can put it back into the
					// static field after another profile has replaced it.
					shownUser = user;
					titleView.setText(currentUser.getNickName());
					nameView.setText(currentUser.getNickName());
					localView.setText(currentUser.getCityName());
					ageView.setText(String.valueOf(currentUser.getAge()));
					introduceView.setText(currentUser.getSignature());
					xiaoyouIdView.setText(String.valueOf(currentUser.getId()));
					schoolView.setText(currentUser.getSchool());
					statusView.setText(currentUser.getSchoolstatus());
					String sex = currentUser.getGender();
					// Only "male" and "female" set an icon; any other value, or null, leaves
					// sexView as the layout defines it.
					if (sex != null && sex.equals("male")) {
						sexView.setVisibility(View.VISIBLE);
						sexView.setImageResource(R.drawable.sex_male);
					}
					if (sex != null && sex.equals("female")) {
						sexView.setVisibility(View.VISIBLE);
						sexView.setImageResource(R.drawable.sex_famale);
					}
					// A null hometown leaves the view's existing text.
					if (currentUser.getHometown() != null) {
						hometownView.setText(currentUser.getHometown());
					}
					//显示钻石标志
					if (currentUser.isCertificate()) vipDiamondView.setVisibility(View.VISIBLE);
					// Compares with the stored login uid, read with -1 as the default when none is
					// stored; a match means the viewer is looking at their own profile.
					if (AppSettings.loadLongPreferenceByKey("uid", -1) == currentUser.getId()) {
						//我自己
						followLayout.setVisibility(View.GONE);
						chatView.setVisibility(View.GONE);
						followedLayout.setVisibility(View.GONE);
					} else {
						//查看其他用户的主页
						chatView.setVisibility(View.VISIBLE);
						// The follow flag chooses which of the two follow buttons is visible, so
						// exactly one of them shows for another user's profile.
						if (!currentUser.isFollowed()) {
							followLayout.setVisibility(View.VISIBLE);
							followedLayout.setVisibility(View.GONE);
						} else {
							followLayout.setVisibility(View.GONE);
							followedLayout.setVisibility(View.VISIBLE);
						}
					}

					// The fan count comes from getFollowersCount, while followerCountView shows
					// getFriendCount; all three are formatted by ToolUtil.changeDouble.
					followCount = currentUser.getFollowersCount();
					followerCountView.setText(ToolUtil.changeDouble(currentUser.getFriendCount()));
					fansCountView.setText(ToolUtil.changeDouble(followCount));
					likeCountView.setText(ToolUtil.changeDouble(currentUser.getBelikedcount()));
					// Labels are rebuilt only for a non-empty tag list; an empty or null list
					// leaves the label view and tagList untouched.
					if (currentUser.getTag_list() != null && currentUser.getTag_list().size() > 0) {
						//set the origin label
						labelsView.setVisibility(View.VISIBLE);
						if (tagList != null) {
							tagList.clear();
						}
						for (int i = 0; i < currentUser.getTag_list().size(); i++) {
							// Each tag gets a 1-based position, e.g. tags A, B, C become (A,1),
							// (B,2), (C,3).
							tagList.add(new TagBean(currentUser.getTag_list().get(i), i + 1));
						}
						labelsView.setLabels(tagList, new LabelsView.LabelTextProvider<TagBean>() {
							@Override
							public CharSequence getLabelText(TextView label, int position, TagBean data) {
								return data.getName();
							}
						});
					}
					// The same default avatar drawable is passed for all three fallback image
					// arguments.
					ImageCacheManager.getInstance().getImage(currentUser.getAvatarUrl(),
					                                         avatarView,
					                                         R.drawable.default_146px_dark,
					                                         R.drawable.default_146px_dark,
					                                         R.drawable.default_146px_dark);
					//点击放大显示用户个人照片
					avatarView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Reads currentUser when tapped, not when the listener was made, so it
							// shows whichever user the static field holds at that moment.
							ActivityLauncher.startToUserFullImageGalleryActivity(UserInfoListActivity.this,0,currentUser.getAvatarUrl());
						}
					});
				}

				@Override
				public void onErrorResponse(ErrorData errorData) {
					// Only the first error's message is logged.
					Logger.getInstance().error(errorData.getErrors().get(0).getMesssage());
				}
			});
		}
	}

	private View.OnClickListener sharePopupListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Nothing is shared until a profile has loaded; a toast reports the empty card
			// instead.
			if (currentUser == null) {
				UIHelper.ToastBadMessage(R.string.toast_empty_card);
				return;
			}
			NewsSharePopupHelper shareHelper = new NewsSharePopupHelper(UserInfoListActivity.this);
			shareHelper.showPopup(currentUser);
			shareHelper.setBlackCallback(new UserManager.PostBlackCallback() {
				@Override
				public void onBlackCallback(boolean isRemove) {
					// When the popup reports isRemove, the user is also unfollowed through the
					// same callback as the unfollow button; otherwise a broadcast tells other
					// screens to refresh their black status.
					if (isRemove) {
						UserManager.getInstance().unfollowUser(String.valueOf(currentUser.getId()), unfollowCallback);
					} else {
						BroadCastUtil.refreshBlackStatus(UserInfoListActivity.this);
					}
				}

				@Override
				public void onErrorResponse(ErrorData errorData) {}
			});
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Restores this screen's user into the shared static field, which another profile screen
		// may have overwritten while this one was paused.
		if (shownUser != null) currentUser = shownUser;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending listener keeps a later IM login from opening a chat on behalf of
		// this destroyed activity.
		IMClient.getInstance().removeConnectionListener(chatLoginListener);
		// References to the list, adapter and page data are dropped so they are not held past
		// destroy.
		newsListView = null; newsAdapter = null; 
		newsData = null;
		if (newsList != null) {
			newsList.clear();
		}
		newsList = null;
	}

	@Override
	protected void clearMemory() {

	}

	@Override
	protected void reLoadAfterMemory() {

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down reloads from the first page.
		refreshNews();
	}

	/**
	 * Pull-up appends the next page when a cursor allows it.
	 */
	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		loadMoreNews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.chat:
			// Chat needs a loaded profile; before that a toast is shown.
			if (currentUser == null) {
				UIHelper.ToastBadMessage(R.string.toast_empty_user);
				return;
			}
			// Users not logged into the app are sent to the login screen first.
			if (!ToolUtil.isAlreadyLogin()) {
				ActivityLauncher.startToLoginAndRegisterActivity(UserInfoListActivity.this);
			} else {
				// An empty IM login user means the IM session is not ready, so the chat is opened
				// later from the login listener.
				if (TextUtils.isEmpty(TIMManager.getInstance().getLoginUser())) {
					startChatAfterLogin();
				} else {
					if (currentUser == null) return;
					if (currentUser.getId() == 0) return;
					// Defaults to an empty icon URL when none is stored.
					String selfIconUrl = AppSettings.loadStringPreferenceByKey("im_selficonurl", "");
					ChatActivity.startPersonalChat(UserInfoListActivity.this,
										   String.valueOf(currentUser.getId()),
										   currentUser.getNickName(),
										   currentUser.getAvatarUrl(),
										   selfIconUrl);
				}
			}
			break;
		case R.id.layout_isfollowed://取消关注用户
			// Uses the same callback as the share popup's remove action, so both paths update the
			// buttons and count alike.
			UserManager.getInstance().unfollowUser(String.valueOf(currentUser.getId()), unfollowCallback);
			break;
		default:
			break;
		}
	}

	/**
	 * Held in a field so the same listener object can be removed later.
	 */
	private IMClient.IMConnectionListener chatLoginListener;

	private void startChatAfterLogin() {
		// The listener opens the chat once, at the next IM login; it is removed then, on a later
		// tap and on destroy.
		IMClient.getInstance().removeConnectionListener(chatLoginListener);
		// The assignment inside the call stores the new listener so a later tap or onDestroy can
		// remove it.
		IMClient.getInstance().addConnectionListener(chatLoginListener = new IMClient.IMConnectionListener() {
			@Override public void onLoginSuccess(String userId) {
				// Removed before anything else, so a second login event does not open a second
				// chat.
				IMClient.getInstance().removeConnectionListener(this);
				if (currentUser == null) return;
				if (currentUser.getId() == 0) return;
				String selfIconUrl = AppSettings.loadStringPreferenceByKey("im_selficonurl", "");
				ChatActivity.startPersonalChat(UserInfoListActivity.this,
									   String.valueOf(currentUser.getId()),
									   currentUser.getNickName(),
									   currentUser.getAvatarUrl(),
									   selfIconUrl);
			}

			// A failed login does nothing, and the listener stays registered, so a later
			// successful login still opens the chat.
			@Override
			public void onLoginFailed(String userId, int errorCode, String errorMsg) {

			}
		});
	}

	private List<XYNews> newsList;
	private PullToRefreshListView refreshListView;
	private ListView newsListView;
	private ListNewsAdapter newsAdapter;
	/**
	 * Holds the latest page's cursor and its accumulated posts; null until the first page arrives.
	 */
	private NewsData newsData;

	/**
	 * Handles pull-down and first-load responses; on error the spinner stops and the posts already
	 * shown are kept.
	 */
	private BaseResponseCallBack<NewsData> refreshCallback = new BaseResponseCallBack<NewsData>(getCallbackPool()) {
		@Override
		public void onResponse(NewsData response) {
			handleNewsData(response);
		}

		@Override
		public void onErrorResponse(ErrorData errorData) {
			refreshListView.onRefreshComplete();
			Logger.getInstance().error(errorData);
		}
	};

	/**
	 * Appends a page to the existing newsData; loadMoreNews only sends this request once newsData
	 * is non-null.
	 */
	private BaseResponseCallBack<NewsData> loadMoreCallback = new BaseResponseCallBack<NewsData>(getCallbackPool()) {
		@Override
		public void onResponse(NewsData response) {
			refreshListView.onRefreshComplete();
			if (response == null) return;
			// The cursor is updated before updateLoadMode, which reads it to decide whether
			// pull-up stays on.
			newsData.setNextCursor(response.getNextCursor());
			// Reposts are removed and thumbnails set on the new page, the same steps
			// handleNewsData applies to a first page.
			newsData.addNewsList(ThumbnailUtil.setNewsThumbnailUrl((ArrayList<XYNews>) NewsOperateUtil.removeRepostNews(response.getNewsList())));
			updateLoadMode();
		}

		@Override
		public void onErrorResponse(ErrorData errorData) {
			refreshListView.onRefreshComplete();
			Logger.getInstance().error(errorData);
		}
	};

	/**
	 * The parameter shadows the field, so this.newsData is needed to store it. A fresh adapter is
	 * made on every refresh, so previously loaded pages are dropped rather than merged.
	 */
	private void handleNewsData(NewsData newsData) {
		// The spinner is stopped before the null check, so an empty response still ends the pull.
		refreshListView.onRefreshComplete();
		if (newsData == null) return;
		this.newsData = newsData;
		newsList = newsData.getNewsList();
		NewsOperateUtil.removeRepostNews(newsList);
		newsList = ThumbnailUtil.setNewsThumbnailUrl((ArrayList<XYNews>) newsList);
		newsAdapter = new ListNewsAdapter(UserInfoListActivity.this);
		newsListView.setAdapter(newsAdapter);
		newsAdapter.setNewsList(newsList);
		updateLoadMode();
	}

	private View.OnClickListener getFollowClickListener() {
		View.OnClickListener followClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Visitors are sent to log in and no follow request is sent.
				if (TopicAndNewsPrivacyUtil.loginIfVistor(UserInfoListActivity.this)) return;
				UserManager.getInstance().followUser(String.valueOf(currentUser.getId()), new BaseManager.OperationCallback() {
					@Override
					public void onResponse(boolean isSuccess) {
						if (isSuccess) {
							Toast.makeText(UserInfoListActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
							currentUser.setFollowed(true);
							followLayout.setVisibility(View.GONE);
							followedLayout.setVisibility(View.VISIBLE);
							// Counted up locally, e.g. 9 fans become 10 and the view shows "10".
							followCount++;
							fansCountView.setText(String.valueOf(followCount));
							// Broadcasts the change so other screens can refresh their follow
							// state.
							BroadCastUtil.refreshFollowStatus(UserInfoListActivity.this);
						}
					}

					@Override
					public void onErrorResponse(ErrorData errorData) {
						// Shows the tip for the first error only.
						Toast.makeText(UserInfoListActivity.this,
										ErrorCodeTable.getTipsString(errorData.getErrors().get(0)),
										Toast.LENGTH_SHORT).show();
					}
				});
			}
		};
		return followClickListener;
	}

	private BaseManager.OperationCallback unfollowCallback = new BaseManager.OperationCallback() {
		@Override
		public void onResponse(boolean isSuccess) {
			// Ignored if the request failed or no user is loaded; on success the buttons swap back
			// and the count drops by one, e.g. 10 fans become 9.
			if (isSuccess && currentUser != null) {
				Toast.makeText(UserInfoListActivity.this, "取关成功", Toast.LENGTH_SHORT).show();
				currentUser.setFollowed(false);
				followedLayout.setVisibility(View.GONE);
				followLayout.setVisibility(View.VISIBLE);
				followCount--;
				fansCountView.setText(String.valueOf(followCount));
				BroadCastUtil.refreshFollowStatus(UserInfoListActivity.this);
			}
		}

		@Override
		public void onErrorResponse(ErrorData errorData) {
			UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(errorData.getErrors().get(0)));
		}
	};

	/**
	 * A null newsData means no page has loaded yet, so only pull-down is offered.
	 */
	private void updateLoadMode() {
		if (newsData == null) {
			refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			return;
		}
		// Cursor "0" marks the last page, so pull-up is disabled; any other cursor keeps both
		// directions, e.g. a cursor "25" leaves pull-up on.
		if (newsData.getNextCursor().equals("0")) {
			refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}
	/**
	 * Static, so it outlives this activity and is replaced by whichever profile loaded or resumed
	 * most recently.
	 */
	public static XYUser currentUser;
	/**
	 * This instance's own profile, set with currentUser when the fetch returns and copied back
	 * into it by onResume.
	 */
	private XYUser shownUser;
}
