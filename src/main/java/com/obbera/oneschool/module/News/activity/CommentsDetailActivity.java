/*
 * Shows one comment and its replies. onCreate reads the comment from the intent's "comment" extra,
 * sets up the comment box to reply to it, and fetches the first page of replies. When that page
 * arrives, the list header is built from the comment and an adapter is attached over the shared
 * comments list. Reply, comment and delete callbacks edit that same list, refresh the adapter,
 * rewrite the reply count label and broadcast a refresh. Paging follows the server cursor in pages
 * of 20, and each network and edit callback returns early while commentListView is null.
 */
package com.obbera.oneschool.module.News.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.activity.BaseActivity;
import com.obbera.oneschool.base.bean.XYComment;
import com.obbera.oneschool.base.data.CommentData;
import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.base.define.ErrorCodeTable;
import com.obbera.oneschool.base.exceptionHandler.Logger;
import com.obbera.oneschool.base.image.ImageCacheManager;
import com.obbera.oneschool.base.infoCard.InfoCardManager;
import com.obbera.oneschool.base.interfaces.BaseResponseCallBack;
import com.obbera.oneschool.base.pulltorefresh.PullToRefreshBase;
import com.obbera.oneschool.base.pulltorefresh.PullToRefreshListView;
import com.obbera.oneschool.base.utils.BroadCastUtil;
import com.obbera.oneschool.base.utils.DateUtil;
import com.obbera.oneschool.base.utils.UIHelper;
import com.obbera.oneschool.base.view.ProgressDialog;
import com.obbera.oneschool.base.view.RoundedImageView;
import com.obbera.oneschool.module.News.manager.CommentManager;
import com.obbera.oneschool.module.News.view.CommentBoxView;
import com.obbera.oneschool.module.News.view.CommentItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the refresh listener for its own pull-to-refresh list, but only the pull-up half
 * does any work.
 */
public class CommentsDetailActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{
    private ImageView backButton;
    /**
     * Stays null when the extra is absent; loading then stops at once and no adapter is ever
     * attached.
     */
    private XYComment comment;
    private CommentBoxView commentBox;
    private PullToRefreshListView commentListView;
    private ListView listView;
    /**
     * Latest paging state: the first page's data, with later pages appended into it and its cursor
     * replaced. It is null after a failed or empty first load, and updateLoadMode then disables
     * pulling.
     */
    private CommentData commentData;
    private CommentAdapter adapter;
   private CommentItemView.DeleteCommentCallback deleteCallback;
    private CommentBoxView.ReplyFinishCallback replyFinishCallback;
    private CommentBoxView.CommentFinishCallback commentFinishCallback;
    private ProgressDialog progressDialog;
    private RoundedImageView avatarView;
    private TextView userNameView;
    private TextView createTimeView;
   private  TextView contentView;
    /**
     * Backs the adapter, whose row count is this list's size. It is taken from commentData after
     * each load, so edits made here and pages appended there share one list.
     */
    private List<XYComment> comments;

    /**
     * Header label showing "全部回复（n）"; n starts from the server's reply count and is replaced by
     * the list size after any local add or delete.
     */
    private TextView replyAllView;

    private View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Without a user there is no id to open a card for, so the tap is ignored.
            if (comment.getUser()==null)return;
            InfoCardManager.openUserCard(CommentsDetailActivity.this, comment.getUser().getId());
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_detail_activity);
        if (getIntent()!=null && getIntent().hasExtra("comment")){
            comment = (XYComment) getIntent().getSerializableExtra("comment");
        }

        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Order matters: initCallback registers on commentBox, so initCommentBox must run first, and
     * loading starts only after the callbacks exist.
     */
    private void init() {
        initViews();
        initCommentBox();

        initCallback();
        loadComments();
    }

    private void initViews() {
        progressDialog = new ProgressDialog(this);
        // The dialog stays up until the first load succeeds or fails, or until loadComments finds
        // no comment.
        showOrDimissDialogInBase(progressDialog, true);

        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentsDetailActivity.this.finish();

            }
        });
        commentListView = (PullToRefreshListView) findViewById(R.id.comment_detail_listview);
        // Only the initial mode; updateLoadMode later switches to pulling from the end or to
        // disabled. onPullDownToRefresh is empty, so a pull from the start does nothing.
        commentListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        commentListView.setOnRefreshListener(this);


    }
    private void initCommentBox() {
        commentBox= (CommentBoxView) findViewById(R.id.commentBox);
        commentBox.initView();
        commentBox.setAtLayoutGone();
    }
    private void initCallback() {
        deleteCallback =new CommentItemView.DeleteCommentCallback() {
            @Override
            public void onDelete(boolean success, XYComment comment) {
                if (commentListView==null)return;
                if (success){
                    // Removes by equality with the deleted object, then recounts from the list.
                    // For example, a header showing 35 with 20 replies loaded shows 19 after one
                    // delete.
                    comments.remove(comment);
                    adapter.notifyDataSetChanged();
                    replyAllView.setText("全部回复（" + comments.size() + "）");
                    // The broadcast lets other screens reload their comments after this change.
                    BroadCastUtil.refreshComments(CommentsDetailActivity.this);
                }
            }
        };
        replyFinishCallback=new CommentBoxView.ReplyFinishCallback() {
            @Override
            public void replyFinish(XYComment comment, int type) {
                if (commentListView==null)return;
                if (comment != null) {
                    // Before a successful first load the adapter does not exist, so the returned
                    // reply is not added to the list.
                    if (comments == null || adapter == null) {
                        return;
                    }
                    // Appended at the end, so the new reply becomes the last row and getView flags
                    // it as the last one.
                    comments.add(comment);
                    adapter.notifyDataSetChanged();

                    replyAllView.setText("全部回复（" + comments.size() + "）");
                    BroadCastUtil.refreshComments(CommentsDetailActivity.this);
                }
            }
        };

        commentFinishCallback=new CommentBoxView.CommentFinishCallback() {
            @Override
            public void commentFinish(XYComment comment) {
                if (commentListView==null)return;
                // comments may be an empty list before adapter exists, so both are checked.
                if (comments == null || adapter == null){
                    return;
                }
                comments.add(comment);
                adapter.notifyDataSetChanged();
                replyAllView.setText("全部回复（" + comments.size() + "）");
                BroadCastUtil.refreshComments(CommentsDetailActivity.this);
            }

            @Override
            public void onComment(XYComment comment) {

            }
        };
        // With a comment, the box gets its id and the comment object; without one it gets only the
        // two callbacks.
        if (comment != null) {
            commentBox.setCommentData(-1L, comment.getId(), comment);
        }
        commentBox.setCommentCallback(commentFinishCallback);
        commentBox.setReplyFinishCallback(replyFinishCallback);
    }

    private void initHeader() {
        // Called once, after a successful first load; the adapter is created here, so edits before
        // that point are skipped by the callbacks.
        listView = commentListView.getRefreshableView();
        adapter=new CommentAdapter();
        listView.setAdapter(adapter);
        // Doubles the default scroll friction so flings slow down sooner.
        listView.setFriction(ViewConfiguration.getScrollFriction() * 2);
        View header = View.inflate(this, R.layout.comment_item_head_view, null);
        listView.addHeaderView(header);

        avatarView = (RoundedImageView) header.findViewById(R.id.riv_user_avatar);
        userNameView = (TextView) header.findViewById(R.id.tv_user_name);
        createTimeView = (TextView) header.findViewById(R.id.tv_news_create_time);
        avatarView.setOnClickListener(avatarClickListener);

        if (comment==null)return;
        // An empty nickname is shown as an empty string rather than as the raw value.
        userNameView.setText(TextUtils.isEmpty(comment.getUser().getNickName())?"":comment.getUser().getNickName());

        // The avatar is requested only for a non-empty URL; the same default drawable is passed
        // for all three image states.
        if (!TextUtils.isEmpty(comment.getUser().getAvatarUrl())) {
            ImageCacheManager.getInstance().getImage(comment.getUser().getAvatarUrl(), avatarView,
                    R.drawable.default_146px_light, R.drawable.default_146px_light, R.drawable.default_146px_light);
        }
        createTimeView.setText(DateUtil.timeDistanceStringForSpeCialYear(comment.getCreatedAt()));

        contentView= (TextView) header.findViewById(R.id.comment_tv);
        contentView.setText(comment.getContent());

        replyAllView= (TextView) header.findViewById(R.id.reply_all);
        // The count starts from the server's total, not from the number of replies loaded.
        replyAllView.setText("全部回复（" + comment.getReplyedCount() + "）");

    }

    /**
     * getItem and getItemId return placeholders; rows are bound straight from comments by
     * position.
     */
    private class CommentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return comments.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; a new CommentItemView is created only when none is passed
            // in.
            if (convertView == null) {
                convertView = new CommentItemView(CommentsDetailActivity.this);
            }
            // Only the final row gets true; with 3 replies, positions 0 and 1 pass false and
            // position 2 passes true.
            if (position == comments.size()-1){
                ((CommentItemView) convertView).setComment(comments.get(position), true, position, 1,
                        deleteCallback, replyFinishCallback);
            }else{
                ((CommentItemView) convertView).setComment(comments.get(position), false, position, 1,
                        deleteCallback, replyFinishCallback);
            }

            return convertView;
        }
    }


    @Override
    protected void clearMemory() {

    }

    private void loadComments() {
        // Nothing to load without a comment, so the dialog is dismissed and the list keeps no
        // adapter.
        if (comment == null) {
            showOrDimissDialogInBase(progressDialog, false);
            return;
        }
        // The first page starts at cursor "0" and asks for 20 replies.
        CommentManager.getInstance().getCommentList(comment.getId(),String.valueOf(0), "",
                20,
                new BaseResponseCallBack(getCallbackPool()) {
                    @Override
                    public void onResponse(Object response) {
                        onCommentsLoaded((CommentData) response);
                    }

                    public void onCommentsLoaded(CommentData data) {
                        if (commentListView==null)return;
                        if (data != null) {
                            commentData = data;
                            comments = commentData.getComments();
                            // The header touches views, so it is built on the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initHeader();
                                }
                            });

                        } else {
                            // A null page clears the paging state, so updateLoadMode below
                            // disables pulling.
                            commentData = null;
                            comments = null;
                            UIHelper.ToastBadMessage(R.string.toast_fetch_comment_zero);
                        }
                        updateLoadMode();
                        showOrDimissDialogInBase(progressDialog, false);
                    }

                    @Override
                    public void onErrorResponse(ErrorData errorData) {
                        if (commentListView==null)return;
                        commentData = null;
                        comments = null;
                        // Only the first error in the response is shown as a toast.
                        UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(errorData.getErrors().get(0)));

                        // For this code the list becomes an empty list and pulling is disabled;
                        // the adapter still does not exist, so the edit callbacks keep returning
                        // early.
                        if (errorData.getErrors().get(0).getCode() == 30001) {
                            comments = new ArrayList<XYComment>();
                            commentListView.setMode(PullToRefreshBase.Mode.DISABLED);
                        }
                        showOrDimissDialogInBase(progressDialog, false);
                        Logger.getInstance().error(errorData);
                    }
                });
    }
    /**
     * Chooses the pull mode from the cursor. No data or a next cursor of "0" disables pulling; any
     * other cursor, for example "abc", enables pulling up from the end.
     */
    private void updateLoadMode() {
        if (commentData == null) {
            commentListView.setMode(PullToRefreshBase.Mode.DISABLED);
        } else if (commentData.getNextCursor().equals("0")) {
            commentListView.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            commentListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }
    }

    @Override
    protected void reLoadAfterMemory() {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        // Reachable only in PULL_FROM_END mode, which updateLoadMode sets only when commentData is
        // non-null.
        loadMoreComments();
    }

    private void loadMoreComments() {
        // Requests the page after the saved cursor, again 20 replies.
        CommentManager.getInstance().getCommentList(comment.getId(),commentData.getNextCursor(), "",
                20,
                new BaseResponseCallBack(getCallbackPool()) {
                    @Override
                    public void onResponse(Object response) {
                        onCommentsLoaded((CommentData) response);
                    }

                    public void onCommentsLoaded(CommentData data) {
                        if (commentListView==null)return;
                        if (data != null) {

                            // The new page is appended to the loaded replies, as in the post
                            // detail screen.
                            commentData.setNextCursor(data.getNextCursor());

                            // The page is appended into commentData and comments is re-read from
                            // it, so the adapter and the edit callbacks see the merged list.
                            commentData.addComments(data.getComments());
                            comments = commentData.getComments();
                            adapter.notifyDataSetChanged();
                            // Ends the pull spinner; the failure branches below also do this, so
                            // the list is never left refreshing.
                            commentListView.onRefreshComplete();
                            updateLoadMode();

                        }  else{
                            commentListView.onRefreshComplete();
                        }
                        // After a null page the cursor is unchanged and is not "0", so the mode is
                        // re-evaluated as PULL_FROM_END and the user can pull again.
                        updateLoadMode();

                    }

                    @Override
                    public void onErrorResponse(ErrorData errorData) {
                        if (commentListView==null)return;
                        // On failure the cursor and the list stay as they were, so the next pull
                        // retries the same page.
                        commentListView.onRefreshComplete();
                        Logger.getInstance().error(errorData);
                    }
                });
    }
}
