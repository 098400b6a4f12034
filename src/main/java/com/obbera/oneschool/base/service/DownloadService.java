/*
 * Downloads a single APK in the background while showing a custom progress notification, then
 * hands the file to the installer. onStartCommand builds or reads a DownloadInfo and starts
 * DownloadApkTask; the task's download callbacks post messages to downloadHandler, which does all
 * notification and toast work on the main thread. Clicking the notification's cancel text
 * broadcasts the cancle action to boBroadcastReceiver, which raises isCancle so later callbacks
 * are dropped, then schedules the cancel message. isDownloading blocks a second download until
 * completion or cancellation, and lastProgress throttles notification updates.
 */
package com.obbera.oneschool.base.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.bean.DownloadInfo;
import com.obbera.oneschool.base.utils.AutoInstallUtil;
import com.obbera.oneschool.base.utils.DownloadFileUtil;
import com.obbera.oneschool.base.utils.SdcardUtils;
import com.obbera.oneschool.base.utils.UIHelper;

public class DownloadService extends Service {
	public final static int UPDATE_DOWNLOAD_PROGRESSBAR = 0;
	public final static int DOWNLOAD_COMPLETE = 1;
	public final static int DOWNLOAD_START = 2;
	public final static int CANCLE_DOWNLOAD = 3;
	public final static int TOAST_TIPS = 4;

	private NotificationManager manager;
	private Notification notif;
	private DownloadInfo downloadInfo;
	/**
	 * Last percentage pushed to the notification; reset to 0 after completion or cancel so the
	 * next download's throttling starts fresh.
	 */
	private float lastProgress = 0;

	private boolean isCancle = false;
	private boolean isDownloading = false;

	public void onCreate() {
		super.onCreate();
		IntentFilter intef = new IntentFilter();
		intef.addAction("cancle");
		this.registerReceiver(boBroadcastReceiver, intef);
	};

	// 广播事件
	BroadcastReceiver boBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Locks on DownloadService.class, the same lock onProgress holds while checking
			// isCancle, so the download thread sees the flag once it is set.
			synchronized (DownloadService.class) {
				Log.i("onReceive", "取消");
				isCancle = true;
				isDownloading = false;
				Log.i("isCancle", "isCancle");
				// The teardown itself (stopping the transfer, removing notification 0, stopSelf)
				// runs on the handler after 300 ms.
				downloadHandler.sendEmptyMessageDelayed(CANCLE_DOWNLOAD, 300);
			}

		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start command begins a download only when none is running; a null intent is ignored,
		// and a request during a download only produces a warning toast.
		if (intent != null && !isDownloading) {
			isCancle = false;
			isDownloading = true;
			if (intent.hasExtra("downloadUrl")) {
				downloadInfo = new DownloadInfo();
				downloadInfo.setDownloadUrl(intent.getStringExtra("downloadUrl").trim());
			} else if (intent.hasExtra("downloadInfo")) {
				downloadInfo = (DownloadInfo) intent.getSerializableExtra("downloadInfo");
			}
			new DownloadApkTask().execute(downloadInfo);
		} else if (isDownloading) {
			Message message = Message.obtain();
			message.what = TOAST_TIPS;
			message.obj = "有一个任务正在下载，若新建任务须先在通知取消下载";
			downloadHandler.sendMessage(message);
		}

		return super.onStartCommand(intent, flags, startId);
	}

	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (downloadInfo == null) {
				return;
			}
			switch (msg.what) {
			case UPDATE_DOWNLOAD_PROGRESSBAR:
				float progress = (Float) msg.obj;
				// Throttles updates: with lastProgress at 10.0, a value of 10.4 is skipped and
				// 10.6 is shown; exactly 100 is always shown.
				if (progress - lastProgress > 0.5 || progress == 100) {
					String sProgress = String.valueOf(progress);
					int index = sProgress.indexOf(".");
					int len = sProgress.length();
					// Keeps one decimal place: 42.375 gives index 2 and length 6, which exceeds 4,
					// so the text becomes 42.3.
					if (len > index + 2) {
						sProgress = sProgress.substring(0, index + 2);
					}
					notif.contentView.setTextViewText(R.id.content_view_text1, sProgress + "%");
					notif.contentView.setProgressBar(R.id.content_view_progress, 100, (int) progress, false);
					manager.notify(0, notif);
					lastProgress = progress;
				}
				break;
			case DOWNLOAD_START:
				RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.download_progress_view);
				contentView.setTextViewText(R.id.tv_appname, downloadInfo.getAppName());
				NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext()).setSmallIcon(R.drawable.yx_share_to_friend)
						.setContentTitle("正在下载：").setContentText(downloadInfo.getAppName()).setContent(contentView).setPriority(Notification.PRIORITY_MAX);
				notif = builder.build();
				// FLAG_NO_CLEAR stops the user swiping the notification away, leaving the cancel
				// text as the way to dismiss it.
				notif.flags = Notification.FLAG_NO_CLEAR;
				notif.tickerText = "正在下载：";
				if (android.os.Build.VERSION.SDK_INT >= 16) {
					notif.bigContentView = contentView;
				}

				manager = (NotificationManager) DownloadService.this.getSystemService(Context.NOTIFICATION_SERVICE);
				String action = "cancle";
				Intent serToAp = new Intent(action);
				// tapping the cancel text broadcasts "cancle" to boBroadcastReceiver
				PendingIntent pdToServiceView = PendingIntent.getBroadcast(DownloadService.this, 0, serToAp, 0);
				notif.contentView.setOnClickPendingIntent(R.id.content_view_text2, pdToServiceView);
				manager.notify(0, notif);
				UIHelper.ToastGoodMessage("开始下载任务");
				break;
			case DOWNLOAD_COMPLETE:
				isDownloading = false;
				String downloadPath = (String) msg.obj;
				// Installs only when the bundle says isSuccess is true; in every case notification
				// 0 is removed and the service stops.
				if (msg.getData() != null && msg.getData().containsKey("isSuccess") && msg.getData().getBoolean("isSuccess")) {
					AutoInstallUtil.install(DownloadService.this, downloadPath);
				} else {
					UIHelper.ToastBadMessage("下载失败");
				}
				manager.cancel(0);
				lastProgress = 0;
				stopSelf();
				break;
			case CANCLE_DOWNLOAD:
				DownloadFileUtil.cancleDownload();
				manager.cancel(0);
				lastProgress = 0;
				stopSelf();
				break;
			// Falls through to default, which only breaks.
			case TOAST_TIPS:
				UIHelper.ToastBadMessage((String) msg.obj);
			default:
				break;
			}

		}
	};

	class DownloadApkTask extends AsyncTask<DownloadInfo, Void, Void> {
		@Override
		protected Void doInBackground(DownloadInfo... infos) {
			downloadHandler.sendEmptyMessage(DOWNLOAD_START);
			String fileName = System.currentTimeMillis() + ".apk";
			final String downloadPath = SdcardUtils.getInstance().getDownloadPath() + fileName;
			DownloadFileUtil.newDownLoadFile(infos[0].getDownloadUrl(), downloadPath, new DownloadFileUtil.DownloadZipProgress() {

				@Override
				public void onProgress(float progress) {
					synchronized (DownloadService.class) {
						// After cancellation, progress updates are dropped so the removed
						// notification is not posted again.
						if (isCancle) {
							return;
						}
					}
					Log.i("isCancle", "progress");
					Message msg = Message.obtain();
					msg.obj = progress;
					msg.what = UPDATE_DOWNLOAD_PROGRESSBAR;
					downloadHandler.sendMessage(msg);
				}

				@Override
				public void onComplete(boolean isSuccess) {
					// A completion arriving after cancellation is ignored, so no install or
					// failure toast follows a cancel.
					if (isCancle) {
						return;
					}
					Message message = Message.obtain();
					Bundle bd = new Bundle();
					bd.putBoolean("isSuccess", isSuccess);
					message.setData(bd);
					message.obj = downloadPath;
					message.what = DOWNLOAD_COMPLETE;
					downloadHandler.sendMessage(message);
				}
			});

			return null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
