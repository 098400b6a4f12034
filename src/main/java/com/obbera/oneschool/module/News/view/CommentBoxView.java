/*
 * A text input bar that posts a comment on a news item or a reply to an existing comment. initView
 * must be called after construction; it looks up the child views, wires the listeners and loads
 * the user's avatar, and until it runs commentEditText is null. setCommentData chooses the target:
 * a positive newsId posts a new comment, otherwise a positive reply id posts a reply. The send
 * button or the IME send action checks that the text is not blank and not a repeat, then
 * sendComment calls CommentManager. On success the box is cleared and CommentFinishCallback or
 * ReplyFinishCallback is told. currentSendMode gates behaviour: only SEND_MODE_COMMENT sends text,
 * and the chat modes turn the at-people button into an album launcher.
 */
package com.obbera.oneschool.module.News.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.activity.ActivityLauncher;
import com.obbera.oneschool.base.bean.XYComment;
import com.obbera.oneschool.base.bean.XYError;
import com.obbera.oneschool.base.bean.XYUser;
import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.base.define.AppSettings;
import com.obbera.oneschool.base.define.ErrorCodeTable;
import com.obbera.oneschool.base.exceptionHandler.Logger;
import com.obbera.oneschool.base.image.ImageCacheManager;
import com.obbera.oneschool.base.interfaces.BaseResponseCallBack;
import com.obbera.oneschool.base.utils.CheckIsRepeatUtil;
import com.obbera.oneschool.base.utils.TopicAndNewsPrivacyUtil;
import com.obbera.oneschool.base.utils.UIHelper;
import com.obbera.oneschool.base.view.ProgressDialog;
import com.obbera.oneschool.base.view.RoundedImageView;
import com.obbera.oneschool.base.view.XYToast;
import com.obbera.oneschool.module.News.activity.NewsDetailActivity;
import com.obbera.oneschool.module.News.manager.CommentManager;
import com.obbera.oneschool.module.User.manager.UserManager;

public class CommentBoxView extends LinearLayout {

    private Context context;

    private LinearLayout atPeople_layout;
    private RoundedImageView ri_comment_avatar;
    public TextView tv_send;
    private EditText commentEditText;

    public static final int SEND_MODE_COMMENT = 2;
    public static final int SEND_MODE_CHAT = 3;
    public static final int SEND_MODE_GROUP_CHAT = 4;

    /**
     * Set directly by callers; the click and editor-action handlers read it each time they run.
     */
    public int currentSendMode = SEND_MODE_COMMENT;

    private ProgressDialog progressDialog;

    private CommentFinishCallback commentFinishCallback;

    private ReplyFinishCallback replyFinishCallback;

    /**
     * Passed back unchanged through replyFinish; stays -1 until setCommentPosition is called.
     */
    private int commentPosition = -1;

    /**
     * Mirrors the edit text after every change, through mTextWatcher.
     */
    public String fianlCommentStr;

    private AtPeopleListener atPeopleListener;

    public interface AtPeopleListener{
        void onAtPeople();
    }

    public interface ReplyFinishCallback {
        public void replyFinish(final XYComment newComment, int position);
    }

    public interface CommentFinishCallback {
        public void commentFinish(final XYComment newComment);

        public void onComment(final XYComment newComment);
    }

    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            fianlCommentStr = commentEditText.getText().toString();
        }
    };

    public void setAtLayoutGone(){
        if (atPeople_layout!=null)atPeople_layout.setVisibility(GONE);
    }

    public CommentBoxView(Context context) {
        super(context);
        this.context = context;
        // Inflates comment_box_view with no parent and adds it as a full-width child; its inner
        // views are looked up later in initView.
        addView(LayoutInflater.from(context).inflate(R.layout.comment_box_view, null), new LayoutParams
                (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public CommentBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        addView(LayoutInflater.from(context).inflate(R.layout.comment_box_view, null), new LayoutParams
                (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Call this once before any method that touches commentEditText, such as setCommentData,
     * clearData or hideSoftInput, or those methods throw a NullPointerException.
     */
    public void initView() {
        // Shown before a send starts and dismissed by the length check or by the request
        // callbacks.
        progressDialog = new ProgressDialog(context, R.string.commenting);
        atPeople_layout = (LinearLayout) this.findViewById(R.id.at_ll);
        tv_send = (TextView) this.findViewById(R.id.iv_send);
        commentEditText = (EditText) this.findViewById(R.id.et_comment);
        ri_comment_avatar = (RoundedImageView) this.findViewById(R.id.comment_iv_avatar);

        commentEditText.addTextChangedListener(mTextWatcher);

        atPeople_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When loginIfVistor returns true, the click is dropped before the keyboard is
                // hidden.
                if (TopicAndNewsPrivacyUtil.loginIfVistor(context)) {
                    return;
                }
                hideSoftInput();
                switch (currentSendMode) {
                    case SEND_MODE_CHAT:
                    case SEND_MODE_GROUP_CHAT:
                        // The album opens only when the context is an Activity; otherwise the
                        // click does nothing beyond hiding the keyboard.
                        if (context instanceof Activity) {
                            ActivityLauncher.startToIMAlbumActivityWithResult((Activity) context, 9, true, 20001);
                        }
                        break;
                    default:
                        if(atPeopleListener!=null)atPeopleListener.onAtPeople();
                        break;
                }
            }
        });

        tv_send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //这里需要按照模式不同，有不同的操作
                switch (currentSendMode) {
                    // Only this mode sends; clicks in the chat modes fall through to default and
                    // do nothing.
                    case SEND_MODE_COMMENT:
                        //普通的文字评论
                        if (TextUtils.isEmpty(commentEditText.getText().toString().trim())) {
                            //去掉输入字符串首尾的空格，判断输入内容是否为空
                            UIHelper.ToastBadMessage(R.string.no_comment_tip);
                        } else {
                            // The blank check trims the text, but the repeat check and the send
                            // both use the untrimmed text, so " hi " is sent as " hi ".
                            if (CheckIsRepeatUtil.isCommentRepeat(commentEditText.getText()
                                    .toString())) {
                                //隐藏输入法
                                hideSoftInput();
                                UIHelper.ToastBadMessage(R.string.content_repeat);
                            } else {
                                //隐藏输入法
                                hideSoftInput();
                                progressDialog.show();
                                comment();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        commentEditText.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only on finger lift; returning true for a visitor consumes the touch so the
                // field does not react, while false lets the EditText handle it as usual.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // 如果是游客身份
                    if (TopicAndNewsPrivacyUtil.loginIfVistor(context)) {
                        return true;
                    }

                    showKeyBoard();
                    hideSoftInput();
                }
                return false;
            }
        });

        commentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the send action even when the text is blank or a repeat;
                // other actions, or other modes, return false so the default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEND && currentSendMode == SEND_MODE_COMMENT) {
                    //编辑框内容为空，不让发送
                    if (TextUtils.isEmpty(commentEditText.getText().toString().trim())) {
                        return true;
                    }
                    if (CheckIsRepeatUtil.isCommentRepeat(commentEditText.getText().toString())) {
                        hideSoftInput();
                        UIHelper.ToastBadMessage(R.string.content_repeat);
                        return true;
                    }
                    hideSoftInput();
                    progressDialog.show();
                    comment();
                    return true;
                }
                return false;
            }
        });

        loadUserInfo();

    }

    private void loadUserInfo() {
        // The uid falls back to -1, and only a positive uid fetches the user, so with no stored
        // uid the avatar is left as it is.
        long uid = AppSettings.loadLongPreferenceByKey("uid", -1);
        if (uid > 0) {
            UserManager.getInstance().fetchUserById(uid, false, new UserManager.UserCallback() {
                @Override
                public void onResponse(XYUser user) {
                    // A null user leaves the avatar unchanged.
                    if (user == null)return;
                    ImageCacheManager.getInstance().getImage(user.getAvatarUrl(), ri_comment_avatar, R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);
                }

                @Override
                public void onErrorResponse(ErrorData errorData) {
                    // Logs the first error's message when there is one, else errorData itself.
                    if (errorData != null && errorData.getErrors() != null && errorData.getErrors().size() > 0) {
                        Logger.getInstance().error(errorData.getErrors().get(0).getMesssage());
                    } else {
                        Logger.getInstance().error(errorData);
                    }
                }
            });
        }
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
    }

    public void showKeyBoard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks for the keyboard on the edit text directly, unlike the toggle used in
        // showSoftInput.
        imm.showSoftInput(commentEditText, InputMethodManager.SHOW_FORCED);
    }

    private void comment() {
        sendComment();
    }

    private void sendComment() {
        final String content = commentEditText.getText().toString();

        // length() counts UTF-16 units, so 401 of them are rejected and an emoji can count as 2;
        // the dialog opened by the caller is dismissed here because no request follows.
        if (content.length() > 400) {
            UIHelper.ToastBadMessage(R.string.toast_max_character_count);
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            return;
        }

        // newsId is checked first, so if both ids are positive a new comment is posted on the news
        // item; if neither is positive nothing is sent.
        if (newsId > 0) {
            CommentManager.getInstance().createComment(newsId, content, null, new BaseResponseCallBack<XYComment>() {
                @Override
                public void onResponse(XYComment comment) {
                    progressDialog.dismiss();
                    XYToast.makeText(context, getResources().getString(R.string.comment_success),
                            Toast.LENGTH_SHORT).show();

                    if (commentFinishCallback != null) {
                        commentFinishCallback.commentFinish(comment);
                    }
                    // The box is cleared only after the callback has received the new comment.
                    commentEditText.setText("");
                    clearData();
                }

                @Override
                public void onErrorResponse(ErrorData errorData) {
                    progressDialog.dismiss();
                    // The first error is turned into a tip through ErrorCodeTable; otherwise a
                    // generic failure toast is shown, and in both cases errorData is logged.
                    if (errorData!=null&&errorData.getErrors()!=null&&errorData.getErrors().size()>0){
                        UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(errorData.getErrors().get(0)));
                    }else {
                        XYToast.makeText(context, getResources().getString(R.string.comment_fail),
                                Toast.LENGTH_SHORT).show();
                    }
                    Logger.getInstance().error(errorData);
                }
            });
        } else if (reply > 0) {
            CommentManager.getInstance().replyComment(reply, content, new BaseResponseCallBack<XYComment>() {
                @Override
                public void onResponse(XYComment comment) {
                    progressDialog.dismiss();
                    XYToast.makeText(context, getResources().getString(R.string.comment_reply_success),
                            Toast.LENGTH_SHORT).show();

                    if (replyFinishCallback != null) {
                        // Returns the position set through setCommentPosition so the caller can
                        // place the reply.
                        replyFinishCallback.replyFinish(comment, commentPosition);
                    }
                    commentEditText.setText("");
                    clearData();
                }

                @Override
                public void onErrorResponse(ErrorData errorData) {
                    progressDialog.dismiss();
                    if (errorData!=null&&errorData.getErrors()!=null&&errorData.getErrors().size()>0){
                        UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(errorData.getErrors().get(0)));
                    }else {
                        XYToast.makeText(context, getResources().getString(R.string.comment_reply_fail),
                                Toast.LENGTH_SHORT).show();
                    }
                    Logger.getInstance().error(errorData);
                }
            });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * -1 means no target; both ids stay -1 until setCommentData is called.
     */
    private long newsId = -1;
    private long reply = -1;

    public void setCommentData(long newsId, long reply, XYComment reComment) {
        this.newsId = newsId;
        this.reply = reply;
        // When reply is positive, reComment and its user must be non-null for the hint; otherwise
        // reComment is ignored and may be null.
        if (reply > 0) {
            commentEditText.setHint("回复  " + reComment.getUser().getNickName() + ":");
        }

    }

    /**
     * Resets the text and restores the default hint but keeps newsId and reply, so a later send
     * goes to the same news item or comment.
     */
    public void clearData() {
        uri = null;
        commentEditText.setText("");
        commentEditText.setHint(getResources().getString(R.string.to_create_post));
    }

    private Uri uri;

    /**
     * toggleSoftInput flips the keyboard's state, so it can hide a keyboard that is already
     * showing. In NewsDetailActivity nothing happens while isEditing is true, and otherwise focus
     * also moves to the edit text; in any other context focus is not requested.
     */
    public void showSoftInput() {
        if (context instanceof NewsDetailActivity) {
            if (((NewsDetailActivity)context).isEditing()){
                return;
            }
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            //显示或者隐藏输入法
            imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
            edittextViewFoucs();
        } else {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            //显示或者隐藏输入法
            imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
        }
    }

    public void edittextViewFoucs() {
        commentEditText.requestFocus();
    }


    public void setCommentCallback(CommentFinishCallback callback) {
        this.commentFinishCallback = callback;
    }

    public void setReplyFinishCallback(ReplyFinishCallback replyFinishCallback) {
        this.replyFinishCallback = replyFinishCallback;
    }

    /**
     * Index of the comment being replied to, returned through replyFinish.
     */
    public void setCommentPosition(int commentPosition) {
        this.commentPosition = commentPosition;
    }

    public EditText getCommentEdittext() {
        return commentEditText;
    }

    public void setAtPeopleListener(AtPeopleListener atPeopleListener) {
        this.atPeopleListener = atPeopleListener;
    }
}
