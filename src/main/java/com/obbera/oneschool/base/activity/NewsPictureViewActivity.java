/*
 * Shows one image from the "pictureUrl" extra in a zoomable PhotoView and sets up its toolbar for
 * one of four modes given by the "type" extra. onCreate reads the extras, init finds the views and
 * applies the mode, and loadPicture passes the URL to ImageCacheManager. Saving runs on a
 * background thread: DownloadPicUtil writes a time-named .jpg under the SdcardUtils save path, the
 * file is added to MediaStore, and the result is posted to downloadPicHandler, which shows a
 * notice and closes the progress dialog on the activity's thread. Tapping the photo closes the
 * screen, and the title bar's right button starts the same save as the download icon.
 */
package com.obbera.oneschool.base.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbera.oneschool.R;
import com.obbera.oneschool.application.XiaoYouApp;
import com.obbera.oneschool.base.bean.XYComment;
import com.obbera.oneschool.base.bean.XYNews;
import com.obbera.oneschool.base.dialog.AlertDialogHelper;
import com.obbera.oneschool.base.exceptionHandler.Logger;
import com.obbera.oneschool.base.image.ImageCacheManager;
import com.obbera.oneschool.base.interfaces.BaseResponseJsonCallBack;
import com.obbera.oneschool.base.utils.DownloadPicUtil;
import com.obbera.oneschool.base.utils.SdcardUtils;
import com.obbera.oneschool.base.view.ProgressDialog;
import com.obbera.oneschool.module.News.manager.NewsManager;
import com.obbera.photoview.PhotoView;
import com.obbera.photoview.PhotoViewAttacher;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title: NewsPictureViewActivity.java <br/>
 * Package com.obbera.oneschool.base.activity <br/>
 * Description: 显示新闻图片界面
 * 
 */
public class NewsPictureViewActivity extends BaseActivity {

	private ImageView shareImageView;
	private TextView praiseOrEditPicTextView;
	private PhotoView pictureImageView;
	private ImageView downloadPicImageView;
	/**
	 * Written only by checkAndSetIsUserAvatarType: true for WATCH_PIC_AND_DOWNLOAD and false for
	 * COMMENT_PIC_TYPE.
	 */
	private boolean isComment = false;// 查看的是评论还是新闻
	private String pictureUrl;// 查看的图片地址
	private long newsId;// 新闻或者评论对应的新闻
	private XYNews news;
	private XYComment comment;
	/**
	 * Holds one of the four *_TYPE constants below and picks the branch in
	 * checkAndSetIsUserAvatarType; a value outside 0..3 matches no case and leaves the inflated
	 * layout unchanged.
	 */
	private int currentType = 0;
	private ProgressDialog progressDialog;
	public static final int NEWS_PIC_TYPE = 0;// 新闻图片
	public static final int JUST_WATCH_PIC_TYPE = 1;// 只查看图片
	public static final int WATCH_PIC_AND_DOWNLOAD = 2;// 查看图片并且还能够提供下载的功能
	public static final int COMMENT_PIC_TYPE = 3;// 评论图片

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_picture_view);
		pictureUrl = getIntent().getStringExtra("pictureUrl");
		// Falls back to -1 when the caller sends no "newsId".
		newsId = getIntent().getLongExtra("newsId", -1);
		currentType = getIntent().getIntExtra("type", NEWS_PIC_TYPE);
		// news and comment stay null unless their extras are present, and the NEWS and COMMENT
		// branches then skip their toolbar wiring.
		if (getIntent().hasExtra("news"))
			news = (XYNews) getIntent().getSerializableExtra("news");
		if (getIntent().hasExtra("comment"))
			comment = (XYComment) getIntent().getSerializableExtra("comment");
		// init must run before loadPicture, because loadPicture uses pictureImageView, which
		// initViews looks up.
		init();
		loadPicture();

	}

	private void init() {
		initViews();
		checkAndSetIsUserAvatarType();
	}

	private void initViews() {
		shareImageView = (ImageView) findViewById(R.id.iv_share);
		praiseOrEditPicTextView = (TextView) findViewById(R.id.tv_praise);
		pictureImageView = (PhotoView) findViewById(R.id.pv_picture);
		downloadPicImageView = (ImageView) findViewById(R.id.iv_download_pic);
		// One dialog is built here and reused for every save: each click shows it, the download
		// reports progress to it, and downloadPicHandler dismisses it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMode(101);
		progressDialog.setMessage("正在保存图片");
		setTitle("预览");
		pictureImageView
				.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
					@Override
					public void onPhotoTap(View view, float x, float y) {
						finish();
					}
				});
		downloadPicImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The dialog is shown on the UI thread before the worker thread starts, so it is
				// already visible when the first progress report arrives.
				progressDialog.show();
				try {
					new Thread() {
						public void run() {
							// The name is the current millisecond count plus ".jpg", so repeated
							// saves get different files unless two start in the same millisecond.
							String picName = System.currentTimeMillis() + ".jpg";
							// The directory string and the file name are joined with no separator
							// added between them.
							final String downloadPath = SdcardUtils
									.getInstance().getSavePicPath() + picName;
							DownloadPicUtil.newDownLoadPic(pictureUrl,
									downloadPath,
									new DownloadPicUtil.DownloadZipProgress() {
										@Override
										public void onProgress(int progress) {
											progressDialog.setProgress(progress);
										}

										@Override
										public void onComplete(
												boolean isSuccess,
												String failString) {
											// The file goes into the gallery before the result is
											// posted, so the notice appears only after the insert
											// has been attempted.
											sendIntentForInsertImage(
													downloadPath, picName);
											// Only the isSuccess flag travels in the Message
											// bundle; failString is not passed to the handler.
											Message msg = Message.obtain();
											Bundle bundle = new Bundle();
											bundle.putBoolean("isSuccess",
													isSuccess);
											msg.setData(bundle);
											downloadPicHandler
													.sendMessage(msg);
										}
									});

						};
					}.start();
				} catch (OutOfMemoryError e) {
					// 清除缓存恢复ui
					Intent intent = new Intent();
					// Reached only if creating or starting the thread throws OutOfMemoryError; an
					// error inside run() on the worker thread is not caught here.
					intent.setAction("clearFragment");
					sendBroadcast(intent);
					System.gc();
				}
			}
		});
	}

	// 根据图片类型设置界面
	private void checkAndSetIsUserAvatarType() {
		// Configures the toolbar, title bar and download icon for currentType; it must run after
		// initViews, because every branch uses views found there.
		switch (currentType) {
		case NEWS_PIC_TYPE:
			downloadPicImageView.setVisibility(View.VISIBLE);
			if (news != null) {
				// In news mode the button shows only the magic-stick icon, with its text cleared.
				praiseOrEditPicTextView.setText("");
				praiseOrEditPicTextView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.magic_stick_clear, 0, 0, 0);
				praiseOrEditPicTextView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
				shareImageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
			}
			break;
		case JUST_WATCH_PIC_TYPE:
			// View-only mode hides the whole toolbar and leaves the download icon as the layout
			// defines it.
			findViewById(R.id.ll_toolbar).setVisibility(View.GONE);
			setTitleMode(1);
			break;
		case WATCH_PIC_AND_DOWNLOAD:
			// The toolbar is hidden here too, so saving is reached through the title bar's "保存"
			// button, whose click lands in onTitleRightClick.
			findViewById(R.id.ll_toolbar).setVisibility(View.GONE);
			downloadPicImageView.setVisibility(View.VISIBLE);
			isComment = true;
			setTitleMode(0);
			titleBar.setRightButtonText("保存");
			break;
		case COMMENT_PIC_TYPE:
			downloadPicImageView.setVisibility(View.VISIBLE);
			isComment = false;
			if (comment != null) {
				// The count is shown as plain text, and the heart drawable shows whether the
				// comment is already liked.
				praiseOrEditPicTextView.setText(comment.getLikeCount() + "");
				praiseOrEditPicTextView.setCompoundDrawablesWithIntrinsicBounds(
						comment.isLike() ? R.drawable.heart_pink_filled
								: R.drawable.heart_blank, 0, 0, 0);

				praiseOrEditPicTextView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Each tap flips the like state locally and updates the count. For
						// example, a liked comment with 5 likes becomes unliked with 4 and a blank
						// heart, and a second tap restores 5 with the pink heart. The comment
						// object is changed right away, without waiting for any server result.
						if (comment.isLike()) {
							unlikeComment();
							int likeCount = comment.getLikeCount() - 1;
							comment.setLike(false);
							comment.setLikeCount(likeCount);
							praiseOrEditPicTextView.setText(likeCount + "");
							praiseOrEditPicTextView
									.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.heart_blank, 0, 0, 0);
						} else {
							likeComment();
							int likeCount = comment.getLikeCount() + 1;
							comment.setLike(true);
							comment.setLikeCount(likeCount);
							praiseOrEditPicTextView.setText(likeCount + "");
							praiseOrEditPicTextView
									.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.heart_pink_filled, 0, 0,
											0);
						}
					}
				});
				shareImageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
			}

			break;
		}
	}

	// 点赞(喜欢)
	private void likeComment() {
	}

	// 取消点赞(取消喜欢)
	private void unlikeComment() {
	}

	/**
	 * Created on the activity's thread, so handleMessage runs there and can touch the dialogs. A
	 * failed download, or one that ends after the screen was closed, only closes the progress
	 * dialog, with no message shown.
	 */
	private Handler downloadPicHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			if (msg.getData().getBoolean("isSuccess") && !isFinishing()) {
				AlertDialogHelper alertDialogHelper = new AlertDialogHelper(
						NewsPictureViewActivity.this, getResources()
								.getString(R.string.app_name), "图片已经保存", 2, null);
				alertDialogHelper.setNegativeText("知道了");
				alertDialogHelper.show();
			}
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	};

	// 喜欢新闻
	private void likeNews() {
		// Needs news to be non-null, since its id is read before the request is made; a
		// JSONException while reading "liked_count" is only logged.
		NewsManager.getInstance().likePost(news.getId(),
				new BaseResponseJsonCallBack<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						try {
							if (jsonObject.has("liked_count")) {
								jsonObject.getInt("liked_count");
							}
						} catch (JSONException e) {
							Logger.getInstance().error(e);
						}
					}
				});
	}

	// 取消喜欢新闻
	private void unLikeNews() {
		// Same flow as likeNews but calls unlikePost; news must be non-null.
		NewsManager.getInstance().unlikePost(news.getId(),
				new BaseResponseJsonCallBack<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						try {
							if (jsonObject.has("liked_count")) {
								jsonObject.getInt("liked_count");
							}
						} catch (JSONException e) {
							Logger.getInstance().error(e);
						}
					}
				});
	}

	/**
	 * Copies the saved file into MediaStore, with fileName as the title and an empty description,
	 * then broadcasts a media scan of the original path. FileNotFoundException and
	 * NullPointerException are printed and swallowed, so the download callback still goes on to
	 * post its result.
	 */
	public void sendIntentForInsertImage(String filePath, String fileName) {
		try {
			MediaStore.Images.Media.insertImage(XiaoYouApp.getInstance()
					.getContentResolver(), filePath, fileName, "");
			// 使刚刚插入的图片马上显示在手机的图库里面
			Intent intent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(new File(filePath));
			intent.setData(uri);
			sendBroadcast(intent);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

	// 加载图片
	private void loadPicture() {
		ImageCacheManager.getInstance().getImage(pictureUrl, pictureImageView,
				-1, -1, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onTitleRightClick() {
		// 查看并下载图片
		downloadPicImageView.performClick();
	}

	@Override
	protected void clearMemory() {

	}

	@Override
	protected void reLoadAfterMemory() {

	}
}
