/*
 * Lets the user compose and send a post made of text, optional pictures and an anonymous toggle.
 * The intent extras "createType" and "topic" set the screen title and the post type. When no topic
 * is passed, a default topic with a fixed id is used. Pressing post runs submitNews, which checks
 * the input and shows a progress dialog. If pictures were chosen, they are uploaded through
 * CompressAndUploadPictureManager, whose callbacks drive the dialog and then call publishNews;
 * without pictures, publishNews runs at once. A successful createPost records the topic and the
 * repeat-check data, opens the new post's detail screen and finishes this one.
 */
package com.obbera.oneschool.module.Post.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbera.oneschool.R;
import com.obbera.oneschool.application.XiaoYouApp;
import com.obbera.oneschool.base.activity.ActivityLauncher;
import com.obbera.oneschool.base.activity.BaseActivity;
import com.obbera.oneschool.base.bean.PictureUploadData;
import com.obbera.oneschool.base.bean.XYAnnotation;
import com.obbera.oneschool.base.bean.XYNews;
import com.obbera.oneschool.base.bean.XYTopic;
import com.obbera.oneschool.base.bean.XYUser;
import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.base.define.ErrorCodeTable;
import com.obbera.oneschool.base.dialog.AlertDialogHelper;
import com.obbera.oneschool.base.exceptionHandler.Logger;
import com.obbera.oneschool.base.interfaces.BaseResponseCallBack;
import com.obbera.oneschool.base.utils.BroadCastUtil;
import com.obbera.oneschool.base.utils.CheckIsRepeatUtil;
import com.obbera.oneschool.base.utils.CompressAndUploadPictureManager;
import com.obbera.oneschool.base.utils.GSONUtil;
import com.obbera.oneschool.base.utils.StringUtil;
import com.obbera.oneschool.base.utils.UIHelper;
import com.obbera.oneschool.base.view.ProgressDialog;
import com.obbera.oneschool.module.News.manager.NewsManager;
import com.obbera.oneschool.module.News.manager.TopicManager;
import com.obbera.oneschool.module.Post.view.SendNewsPictureItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks on the close button, the post button and the @-friend row; the anonymous row has
 * its own listener.
 */
public class SendNewsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code sent to the member picker; onActivityResult matches it to read the "users"
     * extra.
     */
    private static final int SELECT_PHEAR_REQUEST = 14;

    private EditText contentEdit;
    private ImageView closeButton;
    private RelativeLayout nameGroup;
    private ImageView selectImage;
    private TextView postButton;
    private TextView anonymousNameText;
    private TextView titleView;
    private ProgressDialog progressDialog;
    private XYTopic topic;
    private SendNewsPictureItemView pictureItemView;
    private RelativeLayout atFriendLayout;

    /**
     * Paths of the chosen pictures, not counting the add-picture placeholder. It is resynced from
     * pictureItemView after each pick and again before upload, and submitNews also uses it for the
     * empty check and the repeat check.
     */
    private ArrayList<String> pictureUrls = new ArrayList<>();
    /**
     * Value 0 is a plain post, 8 an "answer" and 9 an "act", as the switches show; any other value
     * matches no case in publishNews, so no createPost call is made.
     */
    private int createType = 0;

    /* 进度框 */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.getData() != null && msg.getData().containsKey("progress")) {
                float progress = msg.getData().getFloat("progress");
                progressDialog.setProgress((int) progress);
            }
        }
    };

    /**
     * Set on the dialog only when pictures are uploading. onFail also calls it directly with a
     * null dialog, which this listener never reads.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            Toast.makeText(SendNewsActivity.this, "正在取消", Toast.LENGTH_LONG).show();
            //取消上传
            CompressAndUploadPictureManager.INSTANCE.cancelUpload();
            dismissProgressDialog();
        }
    };

    private CompressAndUploadPictureManager.UploadPictureManagerCallback uploadCallback = new CompressAndUploadPictureManager.UploadPictureManagerCallback() {
        @Override
        public void onSuccess(List<PictureUploadData> mTotalPictures, @Nullable List<PictureUploadData> vrPhotoFiles, String annotation) {
            XYAnnotation ann;
            try {
                ann = GSONUtil.INSTANCE.toObject(annotation, XYAnnotation.class);
            } catch (Exception e) {
                e.printStackTrace();
                ann = null;
            }
            publishNews(ann);
        }

        @Override
        public void onFail(final ErrorData error) {
            // 压缩失败时在压缩线程回调，提示和关闭对话框回到主线程做
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (error != null && error.getErrors() != null && error.getErrors().size() > 0) {
                        Toast.makeText(SendNewsActivity.this, ErrorCodeTable.getTipsString(error.getErrors().get(0)), Toast.LENGTH_LONG).show();
                    }
                    cancelListener.onCancel(null);
                }
            });
        }

        @Override
        public void onProgress(float progress) {
            // Puts the value under the "progress" key, which is the key
            // progressHandler.handleMessage reads.
            Message message = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putFloat("progress", progress);
            message.setData(bundle);
            progressHandler.sendMessage(message);
        }

        @Override
        public void onCompressDone() {
            // The dialog becomes cancellable only once compression has finished; until then, the
            // setCancel(false) calls in showProgressDialog and uploadPictures apply.
            if (progressDialog != null)
                progressDialog.setCancel(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0, a plain post, when the extra is absent.
        createType = getIntent().getIntExtra("createType", 0);

        //默认话题，未传入话题时使用
        XYTopic global = new XYTopic();
        global.setId(53057L);
        XYTopic passTopic = (XYTopic) getIntent().getSerializableExtra("topic");
        topic = passTopic == null ? global : passTopic;

        setContentView(R.layout.send_news_main);
        initContent();
    }

    private void initContent() {
        initViews();
    }

    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.post_close);
        closeButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.post_title);
        postButton = (TextView) findViewById(R.id.post);
        postButton.setOnClickListener(this);

        selectImage = (ImageView) findViewById(R.id.select_iv);
        selectImage.setSelected(false);

        anonymousNameText = (TextView) findViewById(R.id.anonymous_name_tv);
        nameGroup = (RelativeLayout) findViewById(R.id.name_group);
        nameGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectImage.isSelected()) {
                    selectImage.setSelected(false);
                    anonymousNameText.setTextColor(XiaoYouApp.getInstance().getResources().getColor(R.color.official_notification_hint));
                } else {
                    selectImage.setSelected(true);
                    anonymousNameText.setTextColor(XiaoYouApp.getInstance().getResources().getColor(R.color.black));
                }
            }
        });
        pictureItemView = (SendNewsPictureItemView) findViewById(R.id.picture_item_view);
        atFriendLayout = (RelativeLayout) findViewById(R.id.rl_at_friend);
        contentEdit = (EditText) findViewById(R.id.et_content_describe);

        // Mode 101 is passed to ProgressDialog as is. The dialog is created once here and reused
        // by showProgressDialog, which only builds a new one if this is null.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMode(101);

        // Type 8 hides the anonymous row, so selectImage stays unselected and the post is sent
        // with isAnonymous "false".
        switch (createType) {
            case 0:
                titleView.setText("发布说说");
                break;
            case 8:
                titleView.setText("发布问答");
                nameGroup.setVisibility(View.GONE);
                break;
            case 9:
                titleView.setText("发布活动");
                break;
            default:
                break;
        }
        loadPictures();
        //设置输入框高度
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentEdit.getLayoutParams();
        // Sets the edit box to 14% of the screen height; for example, 1920 px × 0.14 = 268.8,
        // which truncates to 268.
        lp.height = (int) (UIHelper.getScreenHeightPix(SendNewsActivity.this) * 0.14f);
        contentEdit.setLayoutParams(lp);
        atFriendLayout.setOnClickListener(this);
    }

    private void loadPictures() {
        pictureItemView.setVisibility(View.VISIBLE);
        pictureItemView.loadPicture();
    }

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the application's reference to this activity.
        XiaoYouApp.getInstance().setSendNewsActivity((SendNewsActivity) null);
    }

    /**
     * Runs its checks in order: topic present, hide the keyboard, then reject empty posts, then
     * reject repeats. Only after all pass does it show the dialog and start the upload or publish.
     */
    private void submitNews() {
        if (topic == null) {
            UIHelper.ToastBadMessage(R.string.toast_empty_topic);
            return;
        }

        String content = contentEdit.getText().toString().trim();
        hideKeyBoardInBse(titleBar);
        // Text is trimmed first, so whitespace alone counts as empty; the post is refused only
        // when both the text and the picture list are empty.
        if (TextUtils.isEmpty(content) && pictureUrls.size() == 0) {
            Toast.makeText(XiaoYouApp.getInstance(), StringUtil.getResourceString(R.string.no_content_tip), Toast.LENGTH_SHORT).show();
            return;
        }

        // Compares against the pictures and trimmed text that updateSendNewsRepeat recorded after
        // a successful send.
        if (CheckIsRepeatUtil.checkNewsIsRepeat(pictureUrls, content)) {
            Toast.makeText(XiaoYouApp.getInstance(), StringUtil.getResourceString(R.string.content_repeat), Toast.LENGTH_SHORT).show();
            return;
        }

        showProgressDialog();
        uploadPictures();
    }

    private void showProgressDialog() {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);

        // Each send starts non-cancellable with no listener, so a listener left on the dialog by
        // an earlier upload is not carried over.
        progressDialog.setCancel(false);
        progressDialog.setOnCancelListener(null);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }


    private void uploadPictures() {
        // Rebuilds the list from the view so the upload matches exactly what is shown.
        pictureUrls.clear();
        pictureUrls.addAll(pictureItemView.getPictureListWithoutAddPictureUrl());
        if (pictureUrls.size() > 0) {
            progressDialog.setMessage("发送中…");
            progressDialog.setCancel(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(cancelListener);
            // Starts a high-quality compress-and-upload of every path; the results come back
            // through uploadCallback.
            CompressAndUploadPictureManager.INSTANCE.setUploadHihgQuality(true).setUploadPhotoPath(pictureUrls).setUploadPictureManagerCallback(uploadCallback).startUpload();
        } else {
            //直接发布
            publishNews(null);
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void publishNews(XYAnnotation annotation) {
        switch (createType) {
            case 0:
                postNews(annotation, "");
                break;
            case 8:
                postNews(annotation, "answer");
                break;
            case 9:
                postNews(annotation, "act");
                break;
            default:
                break;
        }
    }

    private void postNews(XYAnnotation annotation, final String postType) {
        // The text is sent untrimmed, unlike in the checks. topicId falls back to -1 only if topic
        // is null.
        String text = contentEdit.getText().toString();
        long topicId = topic == null ? -1L : topic.getId();
        String photoUrl = getFirstPhotoUrl(annotation);
        String annotationJson = annotationToJson(annotation);
        final String isAnonymous = selectImage.isSelected() ? "true" : "false";
        NewsManager.getInstance().createPost(postType, -1L, topicId, isAnonymous, "", text, photoUrl, "", null, annotationJson, null, new BaseResponseCallBack(getCallbackPool()) {
            @Override
            public void onResponse(Object response) {
                handleNews((XYNews) response);
            }

            public void handleNews(XYNews xyNews) {
                //send success
                if (topic == null) {
                    return;
                }
                TopicManager.getInstance().addRecentTopic(topic);
                // Stores the sent pictures and trimmed text so the same post is refused next time
                // by checkNewsIsRepeat.
                CheckIsRepeatUtil.updateSendNewsRepeat(pictureUrls, contentEdit.getText().toString().trim());

                UIHelper.ToastGoodMessage(R.string.toast_post_success);
                dismissProgressDialog();
                // Also closes the photo-taking activity held by the application.
                XiaoYouApp.getInstance().finishTackPhotoActivity();

                BroadCastUtil.refreshPostTopic(SendNewsActivity.this);

                // Opens the new post by its id, passing whether it was anonymous, before this
                // screen finishes.
                ActivityLauncher.startToNewsDetailActivityAndScrollToBottom(getApplicationContext(), xyNews.getId(), isAnonymous.equals("true"));
                finish();
            }

            @Override
            public void onErrorResponse(ErrorData error) {
                // Logs the error, shows the tip for its first entry and closes the dialog, leaving
                // the text and pictures in place so the user can retry.
                Logger.getInstance().error(error);
                Bundle data = new Bundle();
                Toast.makeText(SendNewsActivity.this, ErrorCodeTable.getTipsString(error.getErrors().get(0)), Toast.LENGTH_LONG).show();
                dismissProgressDialog();
            }
        });
    }

    /**
     * Returns null when there is no annotation or its photo list is empty; otherwise returns the
     * first entry.
     */
    private String getFirstPhotoUrl(XYAnnotation annotation) {
        if (annotation == null)
            return null;
        if (annotation.getMultiPhotos() == null || annotation.getMultiPhotos().size() < 1)
            return null;
        return annotation.getMultiPhotos().get(0);
    }

    /**
     * A null annotation gives null rather than a JSON string.
     */
    private String annotationToJson(XYAnnotation annotation) {
        // to json
        if (annotation == null)
            return null;
        return GSONUtil.INSTANCE.toString(annotation);
    }

    private void showExitDialog() {
        // Asks before leaving: the positive button finishes the activity and the negative button
        // only closes the dialog. Both the close button and back use this.
        AlertDialogHelper dialogHelper = new AlertDialogHelper(this, StringUtil.getResourceString(R.string.app_name), "是否退出帖子发布?", 0, new AlertDialogHelper.DialogCallback() {
            @Override
            public void onPositiveClick() {
                SendNewsActivity.this.finish();
            }

            @Override
            public void onNegativeClick() {
            }
        });

        dialogHelper.setNegativeText("取消");
        dialogHelper.setPositiveText("确定");
        dialogHelper.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so a cancelled picker leaves the pictures and
        // text as they were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Code 20001 appends the newly picked paths, while 20002 replaces the whole list
                // with the final selection. Each then reloads the view and resyncs pictureUrls
                // from it.
                case 20001:
                    if (data != null && data.hasExtra("alreadySelectPicturePaths")) {
                        if (pictureItemView != null) {
                            pictureItemView.addPicture(data.getStringArrayListExtra("alreadySelectPicturePaths"));
                            pictureItemView.loadPicture();
                            pictureUrls.clear();
                            pictureUrls.addAll(pictureItemView.getPictureListWithoutAddPictureUrl());
                        }
                    }
                    break;
                case 20002:
                    if (data != null && data.hasExtra("finalSelectPictures")) {
                        if (pictureItemView != null) {
                            pictureItemView.setPictureList(data.getStringArrayListExtra("finalSelectPictures"));
                            pictureItemView.loadPicture();
                            pictureUrls.clear();
                            pictureUrls.addAll(pictureItemView.getPictureListWithoutAddPictureUrl());
                        }
                    }
                    break;
                case SELECT_PHEAR_REQUEST:
                    if (data != null && data.hasExtra("users")) {
                        List<XYUser> users = (List<XYUser>) data.getSerializableExtra("users");
                        // Builds one "@nickname " for each user; for example, users A and B give
                        // "@A @B ".
                        StringBuilder builder = new StringBuilder();
                        for (int i = 0; i < users.size(); i++) {
                            builder.append("@" + users.get(i).getNickName() + " ");
                        }
                        String content = contentEdit.getText().toString();
                        // A trailing "@" typed before opening the picker is dropped so the mention
                        // is not doubled; for example, "hi @" plus "@A " becomes "hi @A ".
                        if (content.length() > 0 && content.lastIndexOf("@") == content.length() - 1) {
                            content = content.substring(0, content.length() - 1);
                        }

                        contentEdit.setText(content + builder.toString());
                        // Moves the cursor to the end of the new text.
                        contentEdit.setSelection(contentEdit.getText().toString().length());
                    }
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of closing at once.
        showExitDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.post_close:
                showExitDialog();
                break;
            case R.id.post:
                submitNews();
                break;
            case R.id.rl_at_friend:
                // Opens the member picker for the current topic with 101 and the request code; the
                // chosen users return in onActivityResult.
                ActivityLauncher.startToMemberManagementActivityWithResult(this, topic, 101, SELECT_PHEAR_REQUEST);
                break;
        }
    }
}
