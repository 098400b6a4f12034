/*
 * Shows one news item as the first row of a pull-to-refresh list, with its comments below it, and
 * handles paging, jumping to a requested comment, and new comments, replies and deletes. onCreate
 * reads the intent extras, then initViews builds the views and calls loadComments, which starts
 * the news body load in NewsDetailView and requests the first comment page. Three flags
 * (newsLoaded, commentsLoaded, commentsReady) must all be true before finishLoadingIfReady closes
 * the progress dialog. When a commentId extra is present, commentsCallback and loadNextComments
 * call each other page by page until the target appears; then scrollToTargetComment selects it and
 * getView opens its reply box through replyHandler. A "comments" broadcast reruns loadComments,
 * reloading both the news body and the first page.
 */
package com.obbera.oneschool.module.News.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.activity.ActivityLauncher;
import com.obbera.oneschool.base.activity.BaseActivity;
import com.obbera.oneschool.base.bean.XYComment;
import com.obbera.oneschool.base.bean.XYNews;
import com.obbera.oneschool.base.bean.XYUser;
import com.obbera.oneschool.base.data.CommentData;
import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.base.define.ErrorCodeTable;
import com.obbera.oneschool.base.exceptionHandler.Logger;
import com.obbera.oneschool.base.interfaces.BaseResponseCallBack;
import com.obbera.oneschool.base.pulltorefresh.PullToRefreshBase;
import com.obbera.oneschool.base.pulltorefresh.PullToRefreshListView;
import com.obbera.oneschool.base.utils.BroadCastUtil;
import com.obbera.oneschool.base.utils.UIHelper;
import com.obbera.oneschool.base.view.ProgressDialog;
import com.obbera.oneschool.base.weakHandler.WeakHandler;
import com.obbera.oneschool.module.News.manager.CommentManager;
import com.obbera.oneschool.module.News.pop.NewsSharePopupHelper;
import com.obbera.oneschool.module.News.view.CommentBoxView;
import com.obbera.oneschool.module.News.view.CommentItemView;
import com.obbera.oneschool.module.News.view.NewsDetailView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements OnRefreshListener2 so the list's pull gestures reach onPullDownToRefresh and
 * onPullUpToLoadMore.
 */
public class NewsDetailActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private ImageView backButton;
	private TextView titleView;

	private PullToRefreshListView refreshListView;
	private ListView listView;

	private NewsDetailView newsDetailView;

	private CommentBoxView commentBox;
	private CommentAdapter commentAdapter;
	private BroadcastReceiver commentsReceiver;

	/**
	 * Number of comment view types added to the single header type, so getViewTypeCount returns 2.
	 */
	private final int itemType = 1;
	/**
	 * Stays 0 unless the intent carries "pid"; every news and comment request uses it.
	 */
	private long newsId = 0;
	/**
	 * -1 means no target comment; it is reset to -1 once the selection has been posted.
	 */
	private long targetCommentId = -1;
	/**
	 * Adapter position whose row gets the reply box opened, consumed once by getView; -1 means
	 * none.
	 */
	private int targetPosition = -1;

	private boolean newsLoaded = false;
	private boolean commentsLoaded = false;
	/**
	 * Starts true and is false only while the comment named in the intent is still being searched
	 * for.
	 */
	private boolean commentsReady = true;

	private XYNews news;
	private CommentData commentData;
	private List<XYComment> comments;

	private ProgressDialog progressDialog;

	/**
	 * One-shot request to scroll to the comments after the first page arrives.
	 */
	private boolean scrollToBottom;

	/**
	 * Row handed from getView to replyHandler, which opens its reply box after a delay.
	 */
	private View pendingReplyView;

	private NewsSharePopupHelper sharePopupHelper;

	private ImageView shareButton;
	
	private boolean anonymous;
	@Override
	protected void reLoadAfterMemory() {

	}
	@Override
	protected void clearMemory() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_detail_activity);
		if (getIntent() != null) {
			if (getIntent().hasExtra("pid")) {
				newsId = getIntent().getLongExtra("pid", -1);
			}
			if (getIntent().hasExtra("commentId")) {
				targetCommentId = getIntent().getLongExtra("commentId", -1);
				// A target comment means the dialog must wait until paging has found it or run out
				// of pages.
				commentsReady = false;
			}
			if (getIntent().hasExtra("anonymous")) {
				anonymous = getIntent().getBooleanExtra("anonymous", false);
			}
			scrollToBottom = getIntent()
					.getBooleanExtra("isNeedToBottom", false);
		}
		// Extras must be read first, since setupCommentBox and loadComments use newsId and
		// setupNewsDetailView uses anonymous.
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (newsDetailView != null) {
			newsDetailView.clearMemory(true);
			newsDetailView = null;
		}
		if (commentsReceiver != null) {
			// Paired with registerCommentsReceiver so the receiver does not outlive the activity.
			unregisterReceiver(commentsReceiver);
			commentsReceiver = null;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The order matters. setupListView needs refreshListView from bindViews. bindListeners needs
	 * commentBox from setupCommentBox. loadComments calls into newsDetailView, which the adapter
	 * also uses as its header row.
	 */
	private void initViews() {

		bindViews();

		setupListView();

		setupCommentBox();

		setupNewsDetailView();

		bindListeners();

		loadComments();

		registerCommentsReceiver();
	}

	private void registerCommentsReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("comments");
		commentsReceiver = new CommentsReceiver();
		registerReceiver(commentsReceiver, filter);
	}

	private void bindViews() {
		shareButton = (ImageView) findViewById(R.id.topic_detail_share);
		progressDialog = new ProgressDialog(this);
		// The dialog shows at once and is closed only by finishLoadingIfReady.
		showOrDimissDialogInBase(progressDialog, true);
		backButton = (ImageView) findViewById(R.id.iv_back);
		titleView = (TextView) findViewById(R.id.tv_title);
		refreshListView = (PullToRefreshListView) findViewById(R.id.news_detail_listview);
		// The starting mode only; updateRefreshMode replaces it after the first comment page.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshListView.setOnRefreshListener(this);
	}
	
	private void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The news field is set only by onGetNewsComplete, so taps before that do nothing.
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap builds the popup afresh, as the feed cards do; nothing is shown before
				// the news has loaded.
				if (news != null){
					sharePopupHelper = new NewsSharePopupHelper(NewsDetailActivity.this);
					sharePopupHelper.setNeedCloseActivityAfterDelete(true);
					sharePopupHelper.showPopup(news);
				}
			}
		});
		commentBox.setCommentCallback(commentFinishCallback);
		commentBox.setReplyFinishCallback(replyFinishCallback);
	}

	private void setupCommentBox() {
		commentBox = (CommentBoxView) findViewById(R.id.commentBox);
		commentBox.initView();
		// -1 and null aim the box at the post itself rather than at a comment; replyFinishCallback
		// restores this same state.
		commentBox.setCommentData(newsId, -1, null);
		commentBox.setAtPeopleListener(new CommentBoxView.AtPeopleListener() {

			@Override
			public void onAtPeople() {
				if (news == null){
					UIHelper.ToastBadMessage(R.string.toast_empty_card);
					return;
				}
				// Request code 10 is the one onActivityResult checks before appending the picked
				// users as mentions.
				ActivityLauncher.startToMemberManagementActivityWithResult(NewsDetailActivity.this, 
						news.getTopic(), 
						101, 
						10);
			}
		});

	}
	private void setupNewsDetailView() {
		newsDetailView = new NewsDetailView(this, anonymous);
		newsDetailView.setGetNewsCallback(new NewsDetailView.GetNewsCallback() {
			
			@Override
			public void onGetNewsStart() {
				
			}
			
			@Override
			public void onGetNewsFail(ErrorData error) {
				finishLoadingIfReady();
				// Only the first error in the list is shown as a toast.
				UIHelper.ToastBadMessage(ErrorCodeTable
						.getTipsString(error.getErrors().get(
								0)));
			}
			
			@Override
			public void onGetNewsComplete(XYNews news) {
				newsLoaded = true;
				// Kept for the share popup and the at-people picker, which both need the loaded
				// news.
				NewsDetailActivity.this.news = news;
				finishLoadingIfReady();
			}
		});
	}
	
	private class CommentsReceiver extends BroadcastReceiver {
		@Override
		public synchronized void onReceive(Context context, Intent intent) {
			// The filter already limits the action to "comments"; the check repeats that filter.
			if (intent.getAction().equals("comments"))
					loadComments();
		}
	}

	private void setupListView() {
		listView = refreshListView.getRefreshableView();

		commentAdapter = new CommentAdapter();
		listView.setAdapter(commentAdapter);
		// Doubled friction makes the list slow down sooner after a fling.
		listView.setFriction(ViewConfiguration.getScrollFriction() * 2);
	}

	private void loadComments() {
		// Every comment reload also reloads the news body, so a broadcast refresh updates both.
		// The first page is requested with cursor "0" and size 20.
		newsDetailView.loadDataThenShow(newsId);
		CommentManager.getInstance().getPostComments(newsId,
				String.valueOf(0), "", 20, new BaseResponseCallBack(
						getCallbackPool()) {
					@Override
					public void onResponse(Object response) {
						handleComments((CommentData) response);
					}

					public void handleComments(
							CommentData response) {
						if (refreshListView == null) {
							return;
						}
						commentsLoaded = true;

						if (response != null) {
							// Replaces the stored data with the fresh first page, so any comments
							// added locally are dropped.
							commentData = response;
							comments = commentData.getComments();
							if (!commentsReady) {
								// Starts the search chain. Each later page comes back through
								// commentsCallback, which calls loadNextComments again.
								loadNextComments();
							}
							scrollToBottomOfComments();
						} else {
							// With no data there is nothing to search, so the wait for a target
							// ends here and the dialog can close.
							commentsReady = true;
							commentData = null;
							comments = null;
							UIHelper.ToastBadMessage(R.string.toast_fetch_comment_zero);
						}

						finishLoadingIfReady();

						updateRefreshMode();
					}

					@Override
					public void onErrorResponse(ErrorData error) {
						if (refreshListView == null) {
							return;
						}
						commentsLoaded = true;
						commentData = null;
						comments = null;
						UIHelper.ToastBadMessage(ErrorCodeTable
								.getTipsString(error.getErrors().get(
										0)));
						finishLoadingIfReady();

						if (error.getErrors().get(0).getCode() == 30001) {
							comments = new ArrayList<>();
							refreshListView
									.setMode(PullToRefreshBase.Mode.DISABLED);
						}
						Logger.getInstance().error(
								error);
					}
				});
	}

	private void loadPicturesOnScroll(){
		if (newsDetailView != null){
			newsDetailView.loadOrReleasePictureWhenScroll();
		}
	}

	// Keeps paging until the comment requested by the intent has been loaded
	private void loadNextComments() {
		// Paging stops when the target appears, when the cursor is missing or "0" (no more pages),
		// or when no target was requested; every stop path marks comments ready so the progress
		// dialog can close. It does not wait for the news body, which may arrive later.
		if (!containsTargetComment() && commentData != null
				&& commentData.getNextCursor() != null && !commentData.getNextCursor().equals("0")) {
			CommentManager.getInstance().getPostComments(
					newsId, commentData.getNextCursor(), "", 20,
					commentsCallback);
		} else {
			// Reached when the target is found, when there is no next page, or when there is no
			// target at all.
			commentsReady = true;
			finishLoadingIfReady();
			scrollToTargetComment();
		}
	}

	private boolean hasTargetComment() {
		// True only while a target is pending and comments exist, not when the target is in the
		// list.
		return targetCommentId != -1 && comments != null;
	}

	private boolean containsTargetComment() {
		if (hasTargetComment()) {
			// Scans every loaded page on each call, so the cost grows with the number of comments
			// already fetched.
			for (int index = 0; index < comments.size(); ++index) {
				XYComment comment = comments.get(index);
				if (comment.getId() == targetCommentId) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Returns true when the target is found and its selection has been posted.
	 */
	private boolean scrollToTargetComment() {
		if (hasTargetComment()) {
			for (int index = 0; index < comments.size(); ++index) {
				XYComment comment = comments.get(index);
				if (comment.getId() == targetCommentId) {
					// targetPosition is the adapter position (header plus index), which getView
					// compares against. The refreshable ListView has no header rows of its own, so
					// the selection is the same position; with index 4 both are 5.
					targetPosition = index + 1;
					final int selectPosition = targetPosition;

					// Rebinding rows lets getView see targetPosition and queue the reply box for
					// that row.
					commentAdapter.notifyDataSetChanged();
					listView.post(new Runnable() {

						@Override
						public void run() {
							NewsDetailActivity.this.listView
									.setSelection(selectPosition);
							// Clearing the target after the jump stops later loads from searching
							// or jumping again.
							targetCommentId = -1;
						}
					});
					return true;
				}
			}
		}
		return false;
	}

	private void finishLoadingIfReady() {
		// For example, a first page that arrives before the news body sets only commentsLoaded.
		// The dialog stays open until onGetNewsComplete sets newsLoaded and calls this method
		// again.
		if (commentsLoaded && newsLoaded && commentsReady) {
			showOrDimissDialogInBase(progressDialog, false);
			// Stops the pull indicator, whichever load started it.
			refreshListView.onRefreshComplete();
			setRefreshIgnoreSizeChange(true);
			commentAdapter.notifyDataSetChanged();
			// Loads or releases the news body's pictures for the current scroll state once the
			// content is in place.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					loadPicturesOnScroll();
				}
			});
		}
	}

	private void scrollToBottomOfComments() {
		if (scrollToBottom && listView != null && comments != null) {

			commentAdapter.getCount();
			listView.post(new Runnable() {

				@Override
				public void run() {
					NewsDetailActivity.this.listView
							.setSelection(NewsDetailActivity.this.listView
									.getBottom());
				}
			});
			// Reset so that later reloads keep the user's scroll position.
			scrollToBottom = false;
		}
	}

	private void updateRefreshMode() {

		// 如果话题不存在或者没有下一页
		if (commentData == null) {
			refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		} else if (commentData.getNextCursor().equals(String.valueOf(0))) {
			refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		} else {
			// Pulling from the end calls onPullUpToLoadMore, which fetches the page at the stored
			// cursor.
			refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}
	public void setRefreshIgnoreSizeChange(boolean setRefreshIgnoreSizeChange) {
		if (refreshListView != null){
			refreshListView.setIgnoreSizeChange(setRefreshIgnoreSizeChange);
		}
	}

	@Override
	public void onPullUpToLoadMore(com.obbera.oneschool.base.pulltorefresh.PullToRefreshBase<ListView> refreshView) {
		loadMoreComments();
	}

	private void loadMoreComments() {

		// No paging until the news is loaded and a first page exists to hold the cursor.
		if (!newsLoaded || commentData == null){
			return;
		}
		// Shares commentsCallback with the target search, so a page the user pulls in also
		// continues a pending search.
		CommentManager.getInstance().getPostComments(
				newsId, commentData.getNextCursor(), "", 20,
				commentsCallback);
	}

	private BaseResponseCallBack<CommentData> commentsCallback = new BaseResponseCallBack<CommentData>(
			getCallbackPool()) {
		@Override
		public void onResponse(
				CommentData response) {
			handleComments(response);
		}

		public void handleComments(
				CommentData response) {
			if (refreshListView == null) {
				return;
			}
			if (response != null) {
				// The cursor is advanced so the next pull or search step requests the following
				// page.
				commentData.setNextCursor(response
						.getNextCursor());
				commentData.addComments(response
						.getComments());
				commentAdapter.notifyDataSetChanged();
				refreshListView.onRefreshComplete();
				// Disables pulling once the server returns cursor "0".
				updateRefreshMode();
			} else {
				refreshListView.onRefreshComplete();
				if (!commentsReady) {
					commentsReady = true;
					finishLoadingIfReady();
				}
			}
			// Continues the page-by-page search while the target is still missing.
			if (!commentsReady) {
				loadNextComments();
			}
		}

		@Override
		public void onErrorResponse(ErrorData error) {
			if (refreshListView == null) {
				return;
			}
			refreshListView.onRefreshComplete();
			// A failed page ends the search so the progress dialog is not left open.
			if (!commentsReady) {
				commentsReady = true;
				finishLoadingIfReady();
			}
			Logger.getInstance()
					.error(error);
		}
	};

	private CommentBoxView.CommentFinishCallback commentFinishCallback = new CommentBoxView.CommentFinishCallback() {
		@Override
		public void onComment(XYComment comment) {

		}

		@Override
		public void commentFinish(XYComment comment) {
			if (refreshListView == null) {
				return;
			}
			if (comment == null) {
				return;
			}
			if (comments == null) {
				comments = new ArrayList<>();
			}
			// Appended at the end of the local list. The broadcast lets listeners refresh, and
			// this activity reloads from the first page when it gets "comments".
			comments.add(comment);
			commentAdapter.notifyDataSetChanged();
			BroadCastUtil.refreshComments(NewsDetailActivity.this);
		}
	};
	private CommentItemView.DeleteCommentCallback deleteCommentCallback = new CommentItemView.DeleteCommentCallback() {
		@Override
		public void onDelete(boolean needRefresh, XYComment comment) {
			if (refreshListView == null) {
				return;
			}
			if (needRefresh) {
				// Only removed when the item view reports that a refresh is needed.
				comments.remove(comment);
				commentAdapter.notifyDataSetChanged();
				BroadCastUtil.refreshComments(NewsDetailActivity.this);
			}
		}
	};

	private CommentBoxView.ReplyFinishCallback replyFinishCallback = new CommentBoxView.ReplyFinishCallback() {
		@Override
		public void replyFinish(XYComment comment, int commentPosition) {
			if (comment == null) {
				return;
			}
			// The box goes back to commenting on the post, as its reset hint says.
			commentBox.setCommentData(newsId, -1, null);
			BroadCastUtil.refreshComments(NewsDetailActivity.this);
		}
	};

	/**
	 * getView posts this with a 500 ms delay, giving the list time to lay out the row before its
	 * reply box opens.
	 */
	private WeakHandler replyHandler = new WeakHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (pendingReplyView != null
					&& pendingReplyView instanceof CommentItemView) {
				((CommentItemView) pendingReplyView).replyComment();
			}
			return true;
		}
	});

	private class CommentAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One row for the news body plus one per loaded comment; with no comments only the
			// news row shows.
			return 1 + (comments != null ? comments.size() : 0);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1 + itemType;
		}

		@Override
		public int getItemViewType(int position) {
			// Row 0 is always the news body and every other row is a comment.
			if (position == 0) {
				return 0;
			} else {
				return 1;
			}

		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);

			if (convertView == null) {
				// Views are recycled by type, so a reused type-0 view is always newsDetailView.
				convertView = createItemView(type);
			}

			switch (type) {
			case 0:
				break;
			case 1:
				int commentIndex = position - 1;
				// The last loaded comment is bound with true and every other comment with false.
				if (commentIndex == comments.size() - 1) {
					((CommentItemView) convertView).setComment(
							comments.get(commentIndex), true, commentIndex, 0,
							deleteCommentCallback, replyFinishCallback);
				} else {
					((CommentItemView) convertView).setComment(
							comments.get(commentIndex), false, commentIndex, 0,
							deleteCommentCallback, replyFinishCallback);
				}
				break;
			default:
				break;
			}

			// Open the reply box on the comment the activity was launched for
			if (targetPosition != -1 && targetPosition == position) {
				pendingReplyView = convertView;
				replyHandler.sendEmptyMessageDelayed(0, 500);
				targetPosition = -1;
			}
			return convertView;
		}

		private View createItemView(int viewType) {
			if (viewType == 0) {
				// The header is the single newsDetailView instance, not a new view each time.
				return newsDetailView;
			} else{
				return new CommentItemView(NewsDetailActivity.this);
			}
		}
	}

	/**
	 * Always false.
	 */
	public boolean isEditing() {
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 10) {
				if (data != null && data.hasExtra("users") && commentBox != null && commentBox.getCommentEdittext() != null){
					List<XYUser> list = (List<XYUser>) data.getSerializableExtra("users");
					StringBuilder sb = new StringBuilder();
					for (int index = 0; index < list.size(); index ++){
						sb.append("@" + list.get(index).getNickName() + " ");
					}
					String previous = commentBox.getCommentEdittext().getText().toString();
					// A trailing "@", typed to open the picker, is removed before names are added.
					// For example, "hi @" with users A and B becomes "hi @A @B ".
					if (previous.length() > 0 && previous.lastIndexOf("@") == previous.length() - 1){
						previous = previous.substring(0, previous.length() - 1);
					}
					commentBox.getCommentEdittext().setText(previous + sb.toString());
					// Puts the cursor at the end of the text so typing continues after the
					// inserted names.
					commentBox.getCommentEdittext().setSelection(commentBox.getCommentEdittext().getText().toString().length());
				}
			}
		}
	}

}
