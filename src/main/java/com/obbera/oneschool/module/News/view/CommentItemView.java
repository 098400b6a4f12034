/*
 * Renders one comment row in a news comment list: avatar, nickname, relative time, content with
 * @-mention and link spans, a like toggle and an optional reply-count row. setComment binds an
 * XYComment and stores the position, type and two callbacks that the click handlers read later.
 * Click listeners are only attached in setComment, so the row does nothing on tap until it is
 * bound. A tap goes to a detail screen, to a delete popup for the signed-in user's own comment, or
 * to a shared CommentBoxView found in the root view for replying. Likes change the model and the
 * UI at once, without waiting for the server.
 */
package com.obbera.oneschool.module.News.view;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.activity.ActivityLauncher;
import com.obbera.oneschool.base.bean.XYComment;
import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.base.define.AppSettings;
import com.obbera.oneschool.base.define.ErrorCodeTable;
import com.obbera.oneschool.base.dialog.AlertDialogHelper;
import com.obbera.oneschool.base.exceptionHandler.Logger;
import com.obbera.oneschool.base.helper.DeleteOrCommentPopupHelper;
import com.obbera.oneschool.base.image.ImageCacheManager;
import com.obbera.oneschool.base.infoCard.InfoCardManager;
import com.obbera.oneschool.base.interfaces.BaseResponseJsonCallBack;
import com.obbera.oneschool.base.tool.ToolUtil;
import com.obbera.oneschool.base.utils.DateUtil;
import com.obbera.oneschool.base.utils.StringUtil;
import com.obbera.oneschool.base.utils.TopicAndNewsPrivacyUtil;
import com.obbera.oneschool.base.utils.UIHelper;
import com.obbera.oneschool.base.view.LinkMovementMethodOverride;
import com.obbera.oneschool.base.view.RoundedImageView;
import com.obbera.oneschool.base.view.SelectedOrUnSelectedImageview;
import com.obbera.oneschool.module.News.manager.NewsManager;
import com.obbera.oneschool.module.News.manager.CommentManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentItemView extends LinearLayout {
    private RoundedImageView avatorRoundedImageView;
    private XYComment comment;
    private TextView contentTextView;
    private TextView usernameTextView, timeTextView;
    private RelativeLayout like_layout;
    private SelectedOrUnSelectedImageview like_iv;
    private View view_divider;
    private Context context;
    /**
     * Stays -1 until setComment runs; it is handed to the comment box so the reply callback knows
     * which row was replied to.
     */
    private int commentPosition = -1;
    private DeleteCommentCallback deleteCommentCallback;
    private CommentBoxView.ReplyFinishCallback replyFinishCallback;
    /**
     * A value of 0 shows the reply-count row and makes replies target this comment's own id. Any
     * other value makes replies target the id of getReplyComment().
     */
    private int commentType = -1;

    private LinearLayout all_comment_count_ll;
    private TextView all_comment_count;

    public CommentItemView(Context context) {
        super(context);
        this.context = context;
        // The layout is inflated with attachToRoot false and then added explicitly with
        // match-parent width and wrap-content height. initViews must run after this, because its
        // findViewById calls look through the added child.
        addView(LayoutInflater.from(context).inflate(R.layout.comment_item_view, this, false),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        init();
    }

    public CommentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        addView(LayoutInflater.from(context).inflate(R.layout.comment_item_view, this, false),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        init();
    }

    private void init() {
        initViews();
    }

    private TextView like_counts_tv;

    private void initViews() {
        avatorRoundedImageView = (RoundedImageView) findViewById(R.id.riv_avator);
        usernameTextView = (TextView) findViewById(R.id.tv_username);

        timeTextView = (TextView) findViewById(R.id.tv_time);
        contentTextView = (TextView) findViewById(R.id.tv_content);
        like_layout = (RelativeLayout) findViewById(R.id.like_area);

        like_iv = (SelectedOrUnSelectedImageview) findViewById(R.id.comment_iv_like);
        // The like icon swaps between these two drawables by selected state, with no extra tint
        // colour.
        like_iv.setNormalPictureResId(R.drawable.yx_like_num_nor_v2);
        like_iv.setSelectedPictureResId(R.drawable.yx_like_num_sel_v2);
        like_iv.setHasSelectColor(false);

        like_counts_tv = (TextView) findViewById(R.id.tv_comment_like_count);
        view_divider = findViewById(R.id.comment_divider);

        all_comment_count_ll = (LinearLayout) findViewById(R.id.all_comment_count_ll);
        all_comment_count = (TextView) findViewById(R.id.all_comment_count);
    }


    /**
     * Rebinds the row in place. The like listener is replaced on each call and captures the final
     * comment passed here. sign true hides the divider and false shows it.
     */
    public void setComment(final XYComment comment, boolean sign, int commentPosition, int commentType,
                           DeleteCommentCallback deleteCommentCallback, CommentBoxView.ReplyFinishCallback replyFinishCallback) {
        this.commentPosition = commentPosition;
        this.comment = comment;
        this.deleteCommentCallback = deleteCommentCallback;
        this.replyFinishCallback = replyFinishCallback;
        this.commentType = commentType;
        if (comment != null && comment.getUser() != null) {

            // An empty or null nickname is shown as an empty string.
            usernameTextView.setText(TextUtils.isEmpty(comment.getUser().getNickName()) ? "" : comment.getUser().getNickName());

            // The icon and the count are set from the model without animation. The count text
            // colour is not set here; only a like tap changes it.
            like_iv.setSelectedAndRefresh(comment.isLike());
            like_counts_tv.setText(String.valueOf(comment.getLikeCount()));

            avatorRoundedImageView.setShowCertificationIcon(comment.getUser().isCertificate(), 15);


            if (sign) {
                view_divider.setVisibility(View.GONE);
            } else {
                view_divider.setVisibility(View.VISIBLE);
            }

            // With no reply comment, the row shows the comment's own text and its creation time.
            // Otherwise it shows the formatted reply text and the reply's creation time.
            if (comment.getReplyComment() == null) {
                SpannableStringBuilder text = new SpannableStringBuilder(comment.getContent());

                StringUtil.createAtPeopleSpan(comment.getContent(), text, context, false, null);
                ToolUtil.checkAndSetUrl(comment.getContent(), text, context, false, null);

                // LinkMovementMethod lets the ClickableSpans receive taps. The touch listener
                // override is set together with it in both branches.
                contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
                contentTextView.setOnTouchListener(new LinkMovementMethodOverride());
                contentTextView.setText(text);

                timeTextView.setText(DateUtil.timeDistanceStringForSpeCialYear(comment.getCreatedAt()));
            } else {
                contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
                contentTextView.setOnTouchListener(new LinkMovementMethodOverride());
                // createCommentText returns null when the reply comment has no user, and the
                // TextView then shows empty text.
                contentTextView.setText(createCommentText(comment));
                timeTextView.setText(DateUtil.timeDistanceStringForSpeCialYear(comment.getReplyComment().getCreatedAt()));
            }

            // Only top-level rows with at least one reply show the count and send taps to the
            // detail screen. For example, getReplyedCount() of 3 gives "共3条回复". All other rows use
            // the delete-or-reply handler.
            if (commentType == 0 && comment.getReplyedCount() > 0) {
                all_comment_count_ll.setVisibility(View.VISIBLE);
                all_comment_count.setText("共" + String.valueOf(comment.getReplyedCount()) + "条回复");

                contentTextView.setOnClickListener(replyClickListener);
                CommentItemView.this.setOnClickListener(replyClickListener);

            } else {
                all_comment_count_ll.setVisibility(View.GONE);

                contentTextView.setOnClickListener(commentClickListener);
                CommentItemView.this.setOnClickListener(commentClickListener);
            }


            avatorRoundedImageView.setOnClickListener(openUserCardClickListener);

            // The same default drawable is passed for all three image slots, so the avatar shows
            // it while loading or when the URL gives no image.
            ImageCacheManager.getInstance().getImage(comment.getUser().getAvatarUrl(), avatorRoundedImageView,
                    R.drawable.default_146px_light, R.drawable.default_146px_light, R.drawable.default_146px_light);

            like_layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Visitors are sent to sign in and the like state stays unchanged.
                    if (TopicAndNewsPrivacyUtil.loginIfVistor(context)) {
                        return;
                    }

                    if (comment == null) {
                        UIHelper.ToastBadMessage(R.string.toast_empty_comment);
                        return;
                    }
                    // The server call gets no callback, so the local flag and count change
                    // whatever the request returns. For example, a liked comment with 5 likes
                    // becomes unliked with 4 at once.
                    if (comment.isLike()) {
                        NewsManager.getInstance().unlikeComment(comment.getId(), null);


                        int temp = comment.getLikeCount() - 1;
                        comment.setLike(false);
                        comment.setLikeCount(temp);

                        like_iv.setSelectedWithAnima(false);
                        // Unliking sets the neutral count colour and liking sets red. The count
                        // text itself is refreshed once after both branches.
                        like_counts_tv.setTextColor(context.getResources().getColor(R.color.color_num_v2));
                    } else {
                        NewsManager.getInstance().likeComment(comment.getId(), (BaseResponseJsonCallBack) null);


                        int temp = comment.getLikeCount() + 1;
                        comment.setLike(true);
                        comment.setLikeCount(temp);
                        like_iv.setSelectedWithAnima(true);
                        like_counts_tv.setTextColor(context.getResources().getColor(R.color.red));
                    }

                    like_counts_tv.setText(String.valueOf(comment.getLikeCount()));
                }


            });
        } else {
            // With no comment or no user, the name and time are cleared, the click handlers are
            // removed and the avatar falls back to the placeholder.
            usernameTextView.setText("");
            timeTextView.setText("");

            contentTextView.setOnClickListener(null);
            CommentItemView.this.setOnClickListener(null);
            avatorRoundedImageView.setOnClickListener(null);

            ImageCacheManager.getInstance().getImage(null, avatorRoundedImageView,
                    R.drawable.default_146px_light, R.drawable.default_146px_light, R.drawable.default_146px_light);
        }

    }

    /**
     * Builds the reply text from the comment_format string with the reply author's nickname and
     * the reply content. The name span starts at index 2 and ends at the first full-width colon,
     * so the format must put two characters before the name and the colon right after it. For
     * example, with the first "：" at index 6, indices 2 to 5 get the name colour and the click
     * span, and index 6 to the end gets the content colour.
     */
    private SpannableStringBuilder createCommentText(XYComment comment) {
        if (comment.getReplyComment().getUser() == null) return null;
        String content = String.format(getResources().getString(R.string.comment_format), comment.getReplyComment().getUser().getNickName(), comment.getReplyComment().getContent());

        int nameIndexLimit = content.indexOf("：");
        int name_color = getResources().getColor(R.color.main_blue);
        int content_color = getResources().getColor(R.color.list_item_desc_color);

        SpannableStringBuilder text = new SpannableStringBuilder(content);
        text.setSpan(new ForegroundColorSpan(name_color), 2, nameIndexLimit, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(content_color), nameIndexLimit, content.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // A tap on the name acts as a tap on the whole row, so it runs whichever listener
        // setComment attached.
        View.OnClickListener click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentItemView.this.performClick();
            }
        };
        text.setSpan(new Clickable(click), 2, nameIndexLimit,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Mention and link spans are added after the colour spans, so they cover text that is
        // already coloured.
        StringUtil.createAtPeopleSpan(content, text, context, false, null);
        ToolUtil.checkAndSetUrl(content, text, context, false, null);

        return text;
    }

    /**
     * Without a stored access token the sign-in data is cleared and the login screen opens. A
     * signed-in author whose id matches the stored uid (default -1) gets the delete popup. Anyone
     * else opens the reply box.
     */
    private void commentItemClickOperation() {
        String access_token = AppSettings.loadStringPreferenceByKey("access_token",
                null);

        if (access_token == null) {
            AppSettings.clearUserSigninInfo();
            ActivityLauncher.startToLoginAndRegisterActivity(context);
        } else {
            if (comment.getUser().getId() == AppSettings.loadLongPreferenceByKey(
                    "uid", -1L)) {
                if (comment.getReplyComment() == null) {
                    // Tag 0 deletes the comment itself and tag 1 deletes its reply comment.
                    deleteOwnerComment(0, comment, null);
                } else {
                    deleteOwnerComment(1, comment, comment.getReplyComment());
                }
            } else {
                replyComment(replyFinishCallback);
            }
        }
    }

    /**
     * Deletion goes through two steps: the popup's delete action opens a confirmation dialog, and
     * only the dialog's positive button sends the request. It casts context to Activity, so the
     * view must live in an Activity context.
     */
    private void deleteOwnerComment(final int tag, final XYComment comment, final XYComment re_comment) {
        DeleteOrCommentPopupHelper popManager = new DeleteOrCommentPopupHelper((Activity) context);
        popManager.setCallback(new DeleteOrCommentPopupHelper.DeleteCallback() {
            @Override
            public void onDelete() {

                AlertDialogHelper alertDialog = new AlertDialogHelper(
                        context,
                        "小助手",
                        "是否删除自己的评论",
                        0,
                        new AlertDialogHelper.DialogCallback() {
                            @Override
                            public void onPositiveClick() {
                                XYComment temp;
                                if (tag == 0) {
                                    temp = comment;
                                } else {
                                    temp = re_comment;
                                }
                                CommentManager.getInstance().deleteComment(temp.getId(),
                                        new BaseResponseJsonCallBack<JSONObject>() {

                                            @Override
                                            public void onResponse(JSONObject response) {
                                                // result is true only when the response has a
                                                // "result" key whose value is true. A JSONException
                                                // is logged and leaves it false. The callback runs
                                                // for both outcomes and always receives the outer
                                                // comment, even when the reply was the one deleted.
                                                boolean result = false;
                                                try {
                                                    if (response.has("result") && response.getBoolean("result") == true) {
                                                        result = true;
                                                    }
                                                } catch (JSONException e) {
                                                    Logger.getInstance().error(e);
                                                }
                                                if (deleteCommentCallback != null) {
                                                    deleteCommentCallback.onDelete(result, comment);
                                                }
                                            }

                                            @Override
                                            public void onErrorResponse(ErrorData errorData) {
                                                // Only the first error in the list is turned into a
                                                // toast.
                                                UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(errorData.getErrors().get(0)));
                                            }
                                        });
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        });
                alertDialog.setPositiveText("删除");
                alertDialog.show();
            }
        });
        popManager.showDeletePopup();
    }

    /**
     * Public entry point that acts only after setComment has supplied both a comment and a reply
     * callback.
     */
    public void replyComment() {
        if (replyFinishCallback != null && comment != null) {
            replyComment(replyFinishCallback);
        }
    }

    private void replyComment(final CommentBoxView.ReplyFinishCallback replyFinishCallback) {
        if (replyFinishCallback == null) return;
        comment(replyFinishCallback);
    }

    /**
     * Finds the comment box by id from the root view, and does nothing if none exists. The box is
     * reset, shown and given the callback and row position before the keyboard opens. The comment
     * data is set next, and focus comes last.
     */
    private void comment(final CommentBoxView.ReplyFinishCallback replyFinishCallback) {

        CommentBoxView commentBox = (CommentBoxView) getRootView()
                .findViewById(R.id.commentBox);
        if (commentBox != null) {
            commentBox.initView();
            commentBox.setVisibility(View.VISIBLE);
            commentBox.setReplyFinishCallback(replyFinishCallback);
            commentBox.setCommentPosition(commentPosition);
            commentBox.showSoftInput();
            if (commentType == 0) {
                commentBox.setCommentData(-1, comment.getId(), comment);
            } else {
                // Non-zero types reply to the reply comment, so getReplyComment() must be non-null
                // for those rows.
                commentBox.setCommentData(-1, comment.getReplyComment().getId(), comment);
            }
            commentBox.edittextViewFoucs();
        }
    }

    /**
     * Forwards span taps to a plain OnClickListener.
     */
    class Clickable extends ClickableSpan {// 这里是继承ClickableSpan类
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        @Override
        public void onClick(View v) {// 重写父类点击事件
            mListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Does not call the superclass, so the default link colour and underline are not
            // applied. The text keeps the ForegroundColorSpan colour and gets no underline.
            ds.setUnderlineText(false);
        }

    }

    private View.OnClickListener openUserCardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Guards against taps on an unbound row or a comment without a user.
            if (comment == null || comment.getUser() == null) return;
            InfoCardManager.openUserCard(context, comment.getUser().getId());

        }
    };


    private View.OnClickListener commentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (TopicAndNewsPrivacyUtil.loginIfVistor(context)) {
                return;
            }

            commentItemClickOperation();
        }
    };

    /**
     * Visitors are redirected to sign in. Everyone else opens the detail screen for this comment.
     */
    private View.OnClickListener replyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (TopicAndNewsPrivacyUtil.loginIfVistor(context)) {
                return;
            }

            ActivityLauncher.startToConmentDetailActivity(context, comment);


        }
    };

    /**
     * status is the parsed server result. comment is the row's bound comment even when its reply
     * comment was deleted.
     */
    public interface DeleteCommentCallback {
        void onDelete(boolean status, XYComment comment);
    }

}
