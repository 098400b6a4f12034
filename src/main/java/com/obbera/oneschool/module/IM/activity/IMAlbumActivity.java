/*
 * Lets the user pick an image folder (album), or goes straight to IMSelectPictureActivity when
 * "isNeedGoToAllPictureDirect" is set. An AsyncTask fills the album list, either from the list
 * cached on XiaoYouApp or by scanning MediaStore. The scan groups images by parent folder, counts
 * each folder's images on disk, moves "Camera" folders forward and puts an all-pictures entry
 * first. AlbumAdapter then shows each album through AlbumItemView with the topic and the picture
 * limit. When the picker returns RESULT_OK for request 10000, this activity passes its data back
 * to its own caller and finishes.
 */
package com.obbera.oneschool.module.IM.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obbera.oneschool.R;
import com.obbera.oneschool.application.XiaoYouApp;
import com.obbera.oneschool.base.activity.BaseActivity;
import com.obbera.oneschool.base.bean.XYAlbum;
import com.obbera.oneschool.base.bean.XYTopic;
import com.obbera.oneschool.base.pulltorefresh.PullToRefreshBase;
import com.obbera.oneschool.base.pulltorefresh.PullToRefreshListView;
import com.obbera.oneschool.base.utils.ImageUtil;
import com.obbera.oneschool.base.view.ProgressDialog;
import com.obbera.oneschool.module.IM.view.AlbumItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

public class IMAlbumActivity extends BaseActivity {

	private TextView titleText;
	private TextView cancelText;
	private PullToRefreshListView albumList;
	private ListView listView;
	private ProgressDialog progressDialog;
	/**
	 * The list the adapter reads; scanAlbums adds to it, or the background task replaces it with
	 * the cached list.
	 */
	private ArrayList<XYAlbum> albums = new ArrayList<XYAlbum>();

	// 话题
	private XYTopic topic;

	private AlbumAdapter adapter;
	// 选择多少张图片
	private int morePictureMaxCount = -1;

	// 是否需要自动进入最新照片选择页面
	private boolean isNeedGoToAllPictureDirect = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().hasExtra("morePictureMaxCount")) {
			morePictureMaxCount = getIntent().getIntExtra("morePictureMaxCount",
					-1);
		}
		if (getIntent().hasExtra("topic")) {
			topic = (XYTopic) getIntent().getSerializableExtra("topic");
		}

		if (getIntent().hasExtra("isNeedGoToAllPictureDirect")) {
			isNeedGoToAllPictureDirect = getIntent().getBooleanExtra(
					"isNeedGoToAllPictureDirect", false);
		}

		// Direct mode sets no layout here; the first onResume clears the flag and builds the album
		// list behind the picker.
		if(isNeedGoToAllPictureDirect){
			openImagePicker();
		}else{
			setContentView(R.layout.im_album_view);
			initAndLoad();
		}
	}

	private void initAndLoad() {
		initViews();
		LoadAlbumsTask task = new LoadAlbumsTask();
		task.execute();
	}

	private void initViews() {
		titleText = (TextView) findViewById(R.id.title_tv);
		cancelText = (TextView) findViewById(R.id.cancel_tv);
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		albumList = (PullToRefreshListView) findViewById(R.id.album_listview);
		// Refresh is disabled; the pull list is used only as a plain list container.
		albumList.setMode(PullToRefreshBase.Mode.DISABLED);
		listView = albumList.getRefreshableView();
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancel(true);
		progressDialog.setMessage("获取相册内容中");
	}

	private void initAdapter() {
		adapter = new AlbumAdapter();
		listView.setAdapter(adapter);
	}

	private class LoadAlbumsTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog != null && !progressDialog.isShowing()) {
				progressDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			loadAlbumsInBackground(params);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			onAlbumsLoaded(result);
		}

		// 在后台加载相册列表
		protected Void loadAlbumsInBackground(Void... params) {
			// Reuses the list cached by an earlier scan, so MediaStore is scanned only when no
			// list is cached.
			if (XiaoYouApp.getInstance().getAlbumList() != null) {
				albums = XiaoYouApp.getInstance().getAlbumList();
			} else {
				// scanAlbums adds straight into the albums field; its return value is not needed
				// here.
				scanAlbums();
			}
			return null;
		}

		protected void onAlbumsLoaded(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// The adapter is created only after loading, so getCount sees the finished list.
			initAdapter();
		}
	}

	/**
	 * 扫描相册列表(手机)
	 */
	private ArrayList<XYAlbum> scanAlbums() {
		// The query sorts by DATE_MODIFIED ascending, and the loop walks from the last row
		// backwards, so folders are met newest image first.
		Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentResolver mContentResolver = this.getContentResolver();
		// 只查询jpeg和png的图片
		Cursor mCursor = mContentResolver.query(mImageUri, new String[] { MediaStore.Images.Media.DATA },
				MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or "
						+ MediaStore.Images.Media.MIME_TYPE + "=?",
				new String[] { "image/jpg", "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED);

		int imagesTotalCount = 0;
		String lastCoverPath = "";
		if (mCursor != null) {
			if (mCursor.moveToLast()) {
				// 存储已经扫描的文件夹
				HashSet<String> mHavScanDir = new HashSet<String>();
				while (true) {
					String path = mCursor.getString(0);
					File imgFile = new File(path);
					File mParentFile = imgFile.getParentFile();
					// A path without a parent folder cannot be grouped, so the row is skipped.
					if (mParentFile == null) {
						if (!mCursor.moveToPrevious()) {
							break;
						} else {
							continue;
						}
					}
					String dirPath = mParentFile.getAbsolutePath();

					// 不扫描已经扫描的文件夹
					if (mHavScanDir.contains(dirPath)) {
						if (!mCursor.moveToPrevious()) {
							break;
						} else {
							continue;
						}
					}

					// 统计文件夹中的图片数
					int picSize = countImages(mParentFile);
					// 取文件夹中最后一张图片为封面路径
					String coverPath = findCoverPath(mParentFile);
					// Sums per-folder file counts from disk, not cursor rows; for example, folders
					// with 12 and 3 images give 15.
					imagesTotalCount = imagesTotalCount + picSize;

					// TextUtils.isEmpty is true for null, so a folder with no cover lets the next
					// folder supply it; the result is the first non-empty cover in newest-first
					// order.
					if (TextUtils.isEmpty(lastCoverPath)) {
						lastCoverPath = coverPath;
					}

					XYAlbum album = new XYAlbum(dirPath, countImages(mParentFile), coverPath);
					albums.add(album);
					mHavScanDir.add(dirPath);
					if (!mCursor.moveToPrevious()) {
						break;
					}
				}
			}
			mCursor.close();
		}

		// 把Camera排到第一个
		Collections.sort(albums, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				return compareAlbums((XYAlbum) o1, (XYAlbum) o2);
			}

			public int compareAlbums(XYAlbum album1, XYAlbum album2) {
				// Compares only the last path segment, for example "/sdcard/DCIM/Camera" becomes
				// "Camera".
				int index1 = album1.getPathName().lastIndexOf("/");
				String pathName1 = album1.getPathName();
				if (index1 != -1 && index1 < pathName1.length()) {
					pathName1 = pathName1.substring(index1 + 1, pathName1.length());
				}
				int index2 = album2.getPathName().lastIndexOf("/");
				String pathName2 = album2.getPathName();
				if (index2 != -1 && index2 < pathName2.length()) {
					pathName2 = pathName2.substring(index2 + 1, pathName2.length());
				}

				// Pairs with no "Camera" folder compare equal, and Collections.sort is stable, so
				// those folders keep their scan order.
				if (pathName1.equals("Camera")) {
					return -1;
				}
				if (pathName2.equals("Camera")) {
					return 1;
				}
				return 0;
			}
		});

		// Inserted after sorting so it always stays at index 0; it holds the total count and the
		// newest cover.
		XYAlbum album = new XYAlbum("/ciyuan_all_picture", imagesTotalCount, lastCoverPath);
		albums.add(0, album);
		// Cached on the application so later opens skip the scan and reuse this same list.
		XiaoYouApp.getInstance().setAlbumList(albums);
		return albums;
	}

	// 统计文件夹中的图片数
	private int countImages(File dir) {
		// An unreadable folder makes listFiles return null, which counts as 0.
		File[] files = dir.listFiles();
		int count = 0;
		if (files != null) {
			for (File file : files) {
				if (ImageUtil.isImage(file.getName())) {
					count++;
				}
			}
		}
		return count;
	}

	// 从后往前找到的第一张图片作为封面,没有图片时返回null
	private String findCoverPath(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return null;
		}
		// File.listFiles guarantees no order, so "last" means last in this listing.
		for (int i = files.length - 1; i >= 0; i--) {
			File file = files[i];
			if (ImageUtil.isImage(file.getName())) {
				return file.getAbsolutePath();
			}
		}
		return null;
	}

	private class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return albums.size();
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
			// Reuses recycled rows and only rebinds their data.
			if (convertView == null) {
				convertView = new AlbumItemView(IMAlbumActivity.this);
			}
			AlbumItemView view = (AlbumItemView) convertView;
			view.setAlbum(albums.get(position), topic);
			// The limit is only set when the caller passed one.
			if (morePictureMaxCount != -1) {
				view.setMorePictureMaxCount(morePictureMaxCount);
			}
			return convertView;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(isNeedGoToAllPictureDirect){
			isNeedGoToAllPictureDirect = false;
			setContentView(R.layout.im_album_view);
			initAndLoad();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 10000 is the request code used by openImagePicker; the picker's result data is handed on
		// unchanged.
		if (resultCode == Activity.RESULT_OK && requestCode == 10000) {
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected void clearMemory() {

	}

	/**
	 * Forwards only the extras the caller actually set, and registers this activity on XiaoYouApp
	 * before starting the picker.
	 */
	private void openImagePicker() {
		Intent intent = new Intent(IMAlbumActivity.this, IMSelectPictureActivity.class);
		if (morePictureMaxCount != -1) {
			intent.putExtra("morePictureMaxCount", morePictureMaxCount);
		}
		if(topic != null){
			intent.putExtra("topic", topic);
		}
		XiaoYouApp.getInstance().setAlbumActivity(IMAlbumActivity.this);
		startActivityForResult(intent, 10000);
	}

	@Override
	protected void reLoadAfterMemory() {

	}
}
