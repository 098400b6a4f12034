/*
 * Lets the user pick pictures from the device, either from one folder named in the launching
 * intent or from the whole media store, and hands the chosen paths back to the caller. onCreate
 * reads the optional topic and cap, binds views, then loadPictures starts one of two AsyncTasks
 * that fill allImagePaths off the main thread; their post-execute hooks create or refresh the grid
 * adapter. Grid items report taps through itemSelectCallback, which keeps selectedPaths and the
 * send button label in step. Results always leave as the "alreadySelectPicturePaths" string list,
 * whether from the send button, a preview round trip or a camera capture.
 */
package com.obbera.oneschool.module.IM.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbera.oneschool.R;
import com.obbera.oneschool.application.XiaoYouApp;
import com.obbera.oneschool.base.activity.ActivityLauncher;
import com.obbera.oneschool.base.activity.BaseActivity;
import com.obbera.oneschool.base.bean.XYTopic;
import com.obbera.oneschool.base.exceptionHandler.Logger;
import com.obbera.oneschool.base.utils.ImageUtil;
import com.obbera.oneschool.base.utils.StringUtil;
import com.obbera.oneschool.base.utils.UIHelper;
import com.obbera.oneschool.base.view.ProgressDialog;
import com.obbera.oneschool.module.IM.view.IMPictureItemView;

import java.io.File;
import java.util.ArrayList;

public class IMSelectPictureActivity extends BaseActivity {
    /**
     * Public so other screens can use it; a RESULT_OK reply with this code reloads the grid from
     * the folder named in the reply intent.
     */
    public static final int REQUEST_CODE_ALBUM = 20003;
    private static final int REQUEST_CODE_PERVIEW = 20002;
    private static final int REQUEST_CODE_CAMERA = 10000;
    private static final int REQUEST_PERMISSION_CAMERA_CODE = 1;

    private ArrayList<String> allImagePaths = new ArrayList<>();
    /**
     * Paths the user ticked, in tap order; wholly replaced by the list returned from the preview
     * screen.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    private GridView pictureGrid;
    private PictureAdapter adapter;
    private TextView previewButton;
    private TextView sendButton;
    private ProgressDialog progressDialog;
    private TextView firstTab;
    private TextView secondTab;
    private TextView thirdTab;
    private LinearLayout finishLayout;
    private XYTopic topic;

    /**
     * Set by launchCamera just before the camera starts and read back in onActivityResult to build
     * the result.
     */
    private String capturePath;
    private File captureFile;
    /**
     * Stays 0 unless the intent carries "morePictureMaxCount"; the select callback compares the
     * selection size to it with equality.
     */
    private int maxCount = 0;
    /**
     * Records whether the latest select attempt was refused at the cap; exposed to item views
     * through isNeedUnOkImage.
     */
    private boolean overLimit = false;
    /**
     * Set only on the media-store path, so folder loads never get the camera placeholder.
     */
    private boolean showCameraEntry = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.im_select_pic_view);

        // Optional; passed to every grid item when it is bound.
        if (getIntent().hasExtra("topic")) {
            topic = (XYTopic) getIntent().getSerializableExtra("topic");
        }

        if (getIntent().hasExtra("morePictureMaxCount")) {
            maxCount = getIntent().getIntExtra("morePictureMaxCount", -1);
        }
        // On OutOfMemoryError the activity stays open: it toasts, broadcasts "clearFragment" and
        // requests a GC, so views bound before the error remain.
        try {
            initialize();
        } catch (OutOfMemoryError err) {
            UIHelper.ToastBadMessage(StringUtil
                    .getResourceString(R.string.toast_loadimg_failed_try_again));
            Intent i = new Intent();
            i.setAction("clearFragment");
            sendBroadcast(i);
            System.gc();
        }

    }

    @Override
    protected void clearMemory() {

    }

    private void initialize() {
        bindViews();
        loadPictures();
    }

    private void loadPictures() {

        // A folder path in the intent limits the grid to that folder with no camera entry;
        // otherwise the whole gallery loads with the camera entry first.
        if (hasAlbumPath(getIntent())) {
            loadAlbum(getIntent());
        } else {
            showCameraEntry = true;
            new GalleryLoadTask().execute();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked; it belongs to CAMERA because takePhoto requests
        // CAMERA first. Any other request code also ends in the denial toast.
        if (requestCode == REQUEST_PERMISSION_CAMERA_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            launchCamera();
        } else {
            // Permission Denied
            Toast.makeText(IMSelectPictureActivity.this, "需要拍照权限", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private void bindViews() {
        finishLayout = (LinearLayout) findViewById(R.id.finish_ll);
        finishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        firstTab = (TextView) findViewById(R.id.first_tv);
        secondTab = (TextView) findViewById(R.id.second_tv);
        thirdTab = (TextView) findViewById(R.id.third_tv);
        thirdTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XiaoYouApp.getInstance().finishPickerActivities();
                finish();
            }
        });

        // Created here because bindViews runs before loadPictures, so showProgress finds the
        // dialog when a load task starts.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancel(true);
        progressDialog.setMessage("获取图片中");
        previewButton = (TextView) findViewById(R.id.tv_preview);
        sendButton = (TextView) findViewById(R.id.tv_send_picture);
        pictureGrid = (GridView) findViewById(R.id.lv_picture);
        // Multiplying the platform friction by 8 makes flings stop sooner over the image grid.
        pictureGrid.setFriction(ViewConfiguration.getScrollFriction() * 8);

        // selectedPaths is still empty during onCreate, so this shows the plain label; the select
        // callback relabels later.
        if (selectedPaths.size() > 0) {
            String text = String.format("确定(%1$s)", String.valueOf(selectedPaths.size()));
            sendButton.setText(text);
        } else {
            sendButton.setText("确定");
        }

        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With nothing selected the tap is ignored; otherwise the selection is returned
                // and the screen closes.
                if (selectedPaths.size() == 0) {
                    return;
                }
                Intent data = new Intent();
                data.putStringArrayListExtra("alreadySelectPicturePaths", selectedPaths);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        previewButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectedPaths.size() == 0) {
                    return;
                }
                // The preview reply comes back under REQUEST_CODE_PERVIEW and is handled in
                // onActivityResult.
                ActivityLauncher.startToPicturePreviewActivityWithResult(
                        IMSelectPictureActivity.this, selectedPaths, REQUEST_CODE_PERVIEW);
            }
        });

    }

    /**
     * Runs on GalleryLoadTask's worker thread: queries the media store for images newest first by
     * DATE_TAKEN and appends each path whose file still exists.
     */
    private void queryImages() {
        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.DATA
        };

        // content:// style URI for the "primary" external storage volume
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        // Make the query
        Cursor cur = managedQuery(images,
                projection,
                null,
                null,
                MediaStore.Images.Media.DATE_TAKEN + " DESC ");

        Log.i("ListingImages", " query count=" + cur.getCount());
        if (cur.moveToFirst()) {
            String bucketName;
            String date;
            String data;
            // Column indices are looked up once, before the loop, rather than per row.
            int bucketColumn = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int dateColumn = cur.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
            int dataColumn = cur.getColumnIndex(MediaStore.Images.Media.DATA);
            do {
                // Get the field values
                bucketName = cur.getString(bucketColumn);
                date = cur.getString(dateColumn);
                data = cur.getString(dataColumn);
                boolean isExist = false;
                // Rows whose DATA names a missing file are skipped; an exception while checking is
                // logged and the row is skipped too.
                try {
                    File file = new File(data);
                    isExist = file.exists();
                } catch (Exception e) {
                    Logger.getInstance().error(e);
                }
                if (isExist) {
                    Log.i("ListingImages", "paht:" + data);
                    allImagePaths.add("file://" + data);
                }
            } while (cur.moveToNext());
        }

        if (showCameraEntry) {
            // Inserting at index 0 shifts every photo one place, putting the camera tile first in
            // the grid.
            allImagePaths.add(0, "selectPictureActivityTakePhoto");
        }

        // While this app-wide list is non-empty, later gallery loads reuse it instead of querying
        // again.
        XiaoYouApp.getInstance().setSelectedPaths(allImagePaths);
    }

    /**
     * Lists the folder's file names and walks them from last to first, appending those ImageUtil
     * accepts as images; e.g. names [a.jpg, b.txt, c.png] append c.png then a.jpg. Returns null
     * for a missing, unreadable or empty folder, else allImagePaths; the caller ignores the
     * return.
     */
    private ArrayList<String> listAlbumImages(String path) {
        String[] fileNames = new File(path).list();
        if (fileNames == null || fileNames.length == 0) {
            return null;
        }
        for (int i = fileNames.length - 1; i >= 0; i--) {
            String fileName = fileNames[i];
            if (ImageUtil.isImage(fileName)) {
                allImagePaths.add("file://" + path + File.separator + fileName);
            }
        }
        return allImagePaths;
    }

    /**
     * 点击拍照列表的时候的选中事件
     */
    private IMPictureItemView.ItemSelectCallback itemSelectCallback =
            new IMPictureItemView.ItemSelectCallback() {
                @Override
                public void onItemSelect(String path, boolean isMultiSelect) {
                    // A true flag asks to add the path. With maxCount 9 and nine already chosen, a
                    // tenth add toasts, sets overLimit and leaves the list unchanged; removals are
                    // never refused.
                    if (isMultiSelect) {
                        if (selectedPaths.size() == maxCount) {
                            UIHelper.ToastMessage(StringUtil.getResourceStringAndFormat(
                                    IMSelectPictureActivity.this, R.string.toast_select_image,
                                    String.valueOf(maxCount)));
                            overLimit = true;
                            return;
                        }
                    }
                    overLimit = false;
                    if (isMultiSelect) {
                        selectedPaths.add(path);
                    } else {
                        // ArrayList.remove drops only the first matching entry.
                        selectedPaths.remove(path);
                    }

                    String text;
                    // Zero selected gives the gray background and a bare label; e.g. three
                    // selected gives "完成(3)" on the active background.
                    if (selectedPaths.size() == 0) {
                        text = "完成";
                        sendButton.setBackgroundResource(R.drawable.gray_button_shape);
                    } else {
                        text = String.format("完成(%1$s)", String.valueOf(selectedPaths.size()));
                        sendButton.setBackgroundResource(R.drawable.create_topic_shape);
                    }
                    sendButton.setText(text);
                }

                @Override
                public boolean isNeedUnOkImage() {
                    return overLimit;
                }

                @Override
                public void onTakePhoto() {
                    takePhoto();
                }
            };

    /**
     * Builds a timestamped .jpg path under an "obbera" folder on external storage, creates the
     * parent folders, and wraps the file in a FileProvider URI passed as EXTRA_OUTPUT so the
     * camera writes there. FileProvider throws if no provider is declared for that authority or
     * the path is outside its configured roots.
     */
    public void launchCamera() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        capturePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/obbera/"
                + System.currentTimeMillis() + ".jpg";
        captureFile = new File(capturePath);
        captureFile.getParentFile().mkdirs();
        Uri photoURI = FileProvider.getUriForFile(this,
                "com.obbera.oneschool.uikit.fileprovider", captureFile);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);

    }

    /**
     * 选择拍照
     */
    public void takePhoto() {

        // From Android M on, only CAMERA is checked at runtime, and both permissions are requested
        // together when it is missing; older versions grant permissions at install, so the camera
        // opens straight away.
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = ContextCompat.checkSelfPermission(this, permissions[0]);

            if (result == PackageManager.PERMISSION_GRANTED) {
                launchCamera();
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_CAMERA_CODE);
            }
        } else {
            launchCamera();
        }

    }

    /**
     * Loads one folder: shows progress, lists the folder on a worker thread, then refreshes or
     * creates the adapter on the main thread.
     */
    private class AlbumLoadTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected Void doInBackground(String... params) {
            loadAlbumInBackground(params);
            return null;
        }

        protected void loadAlbumInBackground(String... params) {
            listAlbumImages(params[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            onAlbumLoaded(result);
        }

        /**
         * An adapter already exists when a folder is loaded after the grid was first shown, so it
         * is only notified; on the first load one is created.
         */
        protected void onAlbumLoaded(Void result) {
            super.onPostExecute(result);
            hideProgress();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            } else {
                setupAdapter();
            }
        }
    }

    /**
     * Loads the whole gallery, from the app-wide cache when it has entries, else from the media
     * store.
     */
    private class GalleryLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected Void doInBackground(Void... params) {
            loadImagesInBackground(params);
            return null;
        }

        protected void loadImagesInBackground(Void... params) {
            if (XiaoYouApp.getInstance().getSelectedPaths() != null
                    && XiaoYouApp.getInstance().getSelectedPaths().size() > 0) {
                // Takes over the cached list itself as the grid source.
                allImagePaths = XiaoYouApp.getInstance().getSelectedPaths();
            } else {
                queryImages();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            onImagesLoaded(result);
        }

        protected void onImagesLoaded(Void result) {
            super.onPostExecute(result);
            hideProgress();
            // A fresh adapter is built every time this task finishes.
            setupAdapter();
        }
    }

    private void setupAdapter() {
        adapter = new PictureAdapter();
        pictureGrid.setAdapter(adapter);
    }

    /**
     * Reads allImagePaths and selectedPaths on every call, so reassigning those fields is seen
     * after notifyDataSetChanged or a new adapter.
     */
    private class PictureAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return null == allImagePaths ? 0 : allImagePaths.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.i("checkposition", String.valueOf(position));
            if (convertView == null) {
                convertView = new IMPictureItemView(IMSelectPictureActivity.this);
            } else {
                Log.i("ListingImages", "重用了");
            }
            // The checked state comes from selectedPaths on each bind, so a recycled item view
            // never keeps the state of its previous position.
            boolean isMultiSelect = selectedPaths.contains(allImagePaths.get(position));
            try {
                ((IMPictureItemView) convertView)
                        .setPicture(allImagePaths.get(position), isMultiSelect, topic);
            } catch (OutOfMemoryError err) {
                UIHelper.ToastBadMessage(StringUtil
                        .getResourceString(R.string.toast_loadimg_failed_try_again));
                Intent i = new Intent();
                i.setAction("clearFragment");
                sendBroadcast(i);
                System.gc();
            }
            ((IMPictureItemView) convertView).setItemSelectCallback(itemSelectCallback);

            return convertView;
        }

    }

    private void showProgress() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private boolean hasAlbumPath(Intent intent) {
        return intent != null && intent.hasExtra("albumPath");
    }

    /**
     * Shows the album name in the second tab, turning "Camera" and "Screenshots" into their
     * Chinese labels, then clears the selection and list and notifies the adapter so the grid
     * empties before the background task refills the new list.
     */
    private void loadAlbum(Intent intent) {
        if (intent == null || !intent.hasExtra("albumPath")) {
            return;
        }

        //如果有传入相册的名称,则显示传入的相册名称;否则它自己判断,没有传入的就是默认相册
        if (intent.hasExtra("albumName")) {
            String albumName = intent.getStringExtra("albumName");
            if (albumName.equals("Camera")) {
                albumName = "相机";
            } else if (albumName.equals("Screenshots")) {
                albumName = "截图";
            }
            secondTab.setText(albumName);
        }
        selectedPaths.clear();
        allImagePaths = new ArrayList<>();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        new AlbumLoadTask().execute(intent.getStringExtra("albumPath"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed replies are ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // 查看大图回来
            case REQUEST_CODE_PERVIEW:
                if (data == null || !data.hasExtra("finalSelectPictures")) {
                    return;
                }
                // The preview's final list replaces the selection, then performClick reuses the
                // send logic; an empty list makes it do nothing and the screen stays open.
                selectedPaths = data.getStringArrayListExtra("finalSelectPictures");
                sendButton.performClick();
                break;

            case REQUEST_CODE_ALBUM:
                loadAlbum(data);
                break;
            case REQUEST_CODE_CAMERA:
                if (capturePath == null) {
                    return;
                }
                Intent intent = new Intent();
                ArrayList<String> arrayList = new ArrayList<String>();
                arrayList.add(capturePath);
                intent.putStringArrayListExtra("alreadySelectPicturePaths", arrayList);
                setResult(RESULT_OK, intent);
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void reLoadAfterMemory() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Closes every picker activity through the app before default back handling, which
            // finishes this one.
            XiaoYouApp.getInstance().finishPickerActivities();
        }
        return super.onKeyDown(keyCode, event);

    }

}
