/*
 * Shows the comments of one video post, "pid" from the intent, in a pull-to-refresh list and lets
 * the user post new ones from a comment box at the bottom. Pages are fetched through
 * CommentManager by cursor: the first page uses "0" and replaces the list, each later page
 * appends, and the cursor returned with a page is kept in nextCursor for the next pull-up. The
 * list mode follows that cursor, so pull-up is offered only while more pages exist. Deleting,
 * commenting and replying all change the shared comments list that the adapter reads.
 */
package com.obbera.oneschool.module.Active.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.activity.BaseActivity;
import com.obbera.oneschool.base.bean.XYComment;
import com.obbera.oneschool.base.data.CommentData;
import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.base.define.ErrorCodeTable;
import com.obbera.oneschool.base.pulltorefresh.PullToRefreshBase;
import com.obbera.oneschool.base.pulltorefresh.PullToRefreshListView;
import com.obbera.oneschool.base.utils.UIHelper;
import com.obbera.oneschool.module.News.callback.ResponseCallback;
import com.obbera.oneschool.module.News.manager.CommentManager;
import com.obbera.oneschool.module.News.view.CommentBoxView;
import com.obbera.oneschool.module.News.view.CommentItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频帖子的评论页：按 "pid" 分页加载评论，底部评论框发表评论。
 */
public class VideoCommentsActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private long pid;
    private PullToRefreshListView commentListView;
    private CommentAdapter adapter;
    private List<XYComment> comments = new ArrayList<>();
    /**
     * Holds the cursor returned with the last page; "0" means no further page, so pull-up is
     * disabled while it has this value.
     */
    private String nextCursor = "0";

    /**
     * Removes the deleted comment from the shown list by equality; a failed delete leaves the list
     * untouched.
     */
    private CommentItemView.DeleteCommentCallback deleteCallback = new CommentItemView.DeleteCommentCallback() {
        @Override
        public void onDelete(boolean success, XYComment comment) {
            if (success) {
                comments.remove(comment);
                adapter.notifyDataSetChanged();
            }
        }
    };

    // A reply changes its comment's reply count, so the first page is loaded again.
    private CommentBoxView.ReplyFinishCallback replyFinishCallback = new CommentBoxView.ReplyFinishCallback() {
        @Override
        public void replyFinish(XYComment newComment, int position) {
            loadComments("0");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_detail_activity);
        // A missing extra gives pid 0, which is passed as-is to the comment box and to every page
        // request.
        pid = getIntent().getLongExtra("pid", 0);
        ((TextView) findViewById(R.id.tv_title)).setText("评论");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commentListView = (PullToRefreshListView) findViewById(R.id.comment_detail_listview);
        // Only pull-down is allowed until the first page says whether more pages exist.
        commentListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        commentListView.setOnRefreshListener(this);
        adapter = new CommentAdapter();
        commentListView.getRefreshableView().setAdapter(adapter);

        CommentBoxView commentBox = (CommentBoxView) findViewById(R.id.commentBox);
        commentBox.initView();
        commentBox.setAtLayoutGone();
        // Binds the box to this post; the -1 and null arguments are passed through unchanged.
        commentBox.setCommentData(pid, -1, null);
        commentBox.setReplyFinishCallback(replyFinishCallback);
        commentBox.setCommentCallback(new CommentBoxView.CommentFinishCallback() {
            @Override
            public void commentFinish(XYComment newComment) {
                // The new comment is appended at the end of the list, not re-sorted or reloaded.
                if (newComment == null) return;
                comments.add(newComment);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onComment(XYComment newComment) {

            }
        });
        // The first page is requested as soon as the views are set up.
        loadComments("0");
    }

    /**
     * Cursor "0" loads the first page and replaces the list; a next cursor of "0" marks the last
     * page.
     */
    private void loadComments(final String cursor) {
        CommentManager.getInstance().loadPostComments(pid, cursor, null, CommentData.DEFAULT_PAGE_COUNT, new ResponseCallback() {
            @Override
            public void onCommentsLoaded(CommentData data) {
                // Called first on both paths so the refresh indicator always stops, whatever the
                // result.
                commentListView.onRefreshComplete();
                // A null page leaves both the list and nextCursor as they were.
                if (data == null) {
                    UIHelper.ToastBadMessage(R.string.toast_fetch_comment_zero);
                    return;
                }
                // Example: the first load with "0" clears the list and adds its page; if it
                // returns next cursor "20", the mode becomes BOTH, a pull-up loads "20" and
                // appends, and when that page returns "0" the mode goes back to pull-down only.
                if ("0".equals(cursor)) {
                    comments.clear();
                }
                comments.addAll(data.getComments());
                nextCursor = data.getNextCursor();
                adapter.notifyDataSetChanged();
                // Recomputed after every page, so a refresh from "0" also re-enables pull-up when
                // the first page has a successor.
                commentListView.setMode("0".equals(nextCursor) ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
            }

            @Override
            public void onLoadFailed(ErrorData errorData) {
                commentListView.onRefreshComplete();
                // On failure the list and nextCursor keep their previous values, so the same pull
                // can be retried.
                UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(errorData));
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadComments("0");
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        // Reached only while the mode is BOTH, that is while nextCursor is not "0".
        loadComments(nextCursor);
    }

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }

    /**
     * Reads the activity's comments list directly, so every change to that list must be followed
     * by notifyDataSetChanged.
     */
    private class CommentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            return comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they shift when a comment is removed or the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are created once and then reused; setComment below must rebind every field
                // for the new position.
                convertView = new CommentItemView(VideoCommentsActivity.this);
            }
            // Type 0: a row is a comment on the post, and replying answers that comment.
            ((CommentItemView) convertView).setComment(comments.get(position), position == comments.size() - 1,
                    position, 0, deleteCallback, replyFinishCallback);
            return convertView;
        }
    }
}
