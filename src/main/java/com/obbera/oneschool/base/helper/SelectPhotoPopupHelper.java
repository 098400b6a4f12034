/*
 * Connects a photo popup to an Activity: it shows PopupSelectPhoto, receives its take, select,
 * cancel and delete choices, and turns them into activity launches. Launch results reach the host
 * Activity's onActivityResult under the codes in requestCode, 20001 or CROP_PHOTO_CODE.
 * currentType chooses between the system camera and gallery and a multi-photo flow, which goes
 * through the callback and IMAlbumActivity. The crop methods write their result to tmp1.jpg under
 * the picture path.
 */
package com.obbera.oneschool.base.helper;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.obbera.oneschool.application.XiaoYouApp;
import com.obbera.oneschool.base.exceptionHandler.Logger;
import com.obbera.oneschool.base.pop.PopupSelectPhoto;
import com.obbera.oneschool.base.utils.SdcardUtils;
import com.obbera.oneschool.base.utils.UIHelper;
import com.obbera.oneschool.module.IM.activity.IMAlbumActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectPhotoPopupHelper implements PopupSelectPhoto.SelectPhotoCallback {

    private boolean deleteMode = false;
    private PopupSelectPhoto popupSelectPhoto;

    public static final int TAKE_PHOTO_CODE = 4000;
    public static final int SELECT_PHOTO_CODE = 4001;
    public static final int CROP_PHOTO_CODE = 4004;
    public static final String DEFAULT_OUTPUT = "output.png";

    public static final int PHOTO_RUN_TO_SYSTEM_TYPE = 0;
    public static final int PHOTO_RUN_TO_MULTI_PHOTO_TYPE = 1;

    /**
     * Upper limit for the multi-photo flow; selectPhoto subtracts the photos already in
     * multiPhotoPath.
     */
    private int maxPictureCount = 9;

    /**
     * File name appended directly to SdcardUtils' picture path with no separator added; the camera
     * writes its full image there.
     */
    private String output = DEFAULT_OUTPUT;
    private Activity context;
    /**
     * Index 0 is the camera request code and index 1 the gallery request code.
     */
    private int[] requestCode = {TAKE_PHOTO_CODE,SELECT_PHOTO_CODE};
    private SelectPhotoCallback callback;
    private int currentType = 0;
    private ArrayList<String> multiPhotoPath;

    public SelectPhotoPopupHelper(Activity context) {
        this(context, DEFAULT_OUTPUT);
    }

    public SelectPhotoPopupHelper(Activity context, String output) {
        this.context = context;
        this.output = output;
    }

    public void showSelectPhotoPopupWindow(View view) {
        showSelectPhotoPopupWindow(view, requestCode, deleteMode);
    }

    public void showSelectPhotoPopupWindow(View view,boolean deleteMode) {
        showSelectPhotoPopupWindow(view, requestCode, deleteMode);
    }

    public void showSelectPhotoPopupWindow(View view, int[] requestCode,boolean isDeleteMode) {
        // Only a two-element array replaces the stored codes; anything else keeps the previous
        // pair.
        if(requestCode != null && requestCode.length == 2){
            this.requestCode = requestCode;
        }
        // The popup is built once, so isDeleteMode only matters on the first call; later calls
        // with a different value reuse the existing popup unchanged.
        if(popupSelectPhoto == null){
            popupSelectPhoto = new PopupSelectPhoto(context);
            popupSelectPhoto.init(isDeleteMode);
            popupSelectPhoto.setSelectPhotoCallback(this);
        }
        popupSelectPhoto.showPopupWindow();
    }

    public void hideSelectPhotoPopupWindow(){
        if(popupSelectPhoto != null && popupSelectPhoto.isShowing()){
            popupSelectPhoto.dismiss();
        }
    }

    @Override
    public void takePhoto() {
        // On API 23 and above without camera permission, it requests permission with code 101 and
        // returns with the popup still open. The host receives the permission result, and the user
        // has to choose again.
        if (Build.VERSION.SDK_INT >= 23) {
            int checkCallPhonePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
            if(checkCallPhonePermission != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(context,new String[]{Manifest.permission.CAMERA},101);
                return;
            }
        }
        popupSelectPhoto.dismissWithOutAnima();
        // In system mode the camera's result arrives under requestCode[0]. In multi-photo mode the
        // capture is left to callback.onTakePhoto.
        switch (currentType) {
            case PHOTO_RUN_TO_SYSTEM_TYPE:
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(SdcardUtils.getInstance().getPicPath()
                        + output)));
                context.startActivityForResult(intent, requestCode[0]);
                break;
            case PHOTO_RUN_TO_MULTI_PHOTO_TYPE:
                if (callback != null) {
                    callback.onTakePhoto();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void selectPhoto() {
        // cancel() both hides the popup and fires onCancel, so the callback sees onCancel before
        // the picker opens.
        this.cancel();
        switch (currentType) {
            case PHOTO_RUN_TO_SYSTEM_TYPE:
                Intent albumIntent = new Intent(Intent.ACTION_GET_CONTENT);
                albumIntent.setType("image/*");
                context.startActivityForResult(albumIntent, requestCode[1]);
                break;
            case PHOTO_RUN_TO_MULTI_PHOTO_TYPE:
                Intent intent = new Intent(context, IMAlbumActivity.class);
                // multiPhotoPath must be set before this point in multi-photo mode. With the
                // default max of 9 and 3 photos already chosen, the album allows 6 more.
                intent.putExtra("morePictureMaxCount", maxPictureCount - multiPhotoPath.size());
                intent.putExtra("isNeedGoToAllPictureDirect", true);
                if (context instanceof Activity) {
                    context.startActivityForResult(intent, 20001);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void cancel() {
        this.hideSelectPhotoPopupWindow();
        if (callback != null) {
            callback.onCancel();
        }
    }

    public boolean cropPhoto(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // Returns false when no activity handles the crop action. Otherwise one intent is built
        // per handler, but only the first is launched.
        List<ResolveInfo> list = XiaoYouApp.getInstance().getPackageManager().queryIntentActivities(intent, 0);
        if (!list.isEmpty()) {
            List<Intent> cropIntents = new ArrayList<Intent>();
            for (ResolveInfo res : list) {
                Logger.getInstance().debug("CROP_IMAGE", res.activityInfo.packageName);
                Intent i = new Intent("com.android.camera.action.CROP");
                i.setDataAndType(uri, "image/*");
                i.putExtra("crop", "true");
                // Requests a square crop at screen width on both sides. Because return-data is
                // false, the result is read from tmp1.jpg rather than from the result intent.
                i.putExtra("aspectX", 1);
                i.putExtra("aspectY", 1);
                i.putExtra("outputX", UIHelper.getScreenWidthPix(context));
                i.putExtra("outputY", UIHelper.getScreenWidthPix(context));
                Logger.getInstance().error("cropPhoto", context.getPackageName() + ".provider");
                i.putExtra("output", Uri.fromFile(new File(SdcardUtils.getInstance().getPicPath() + "tmp1.jpg")));
                i.putExtra("return-data", false);
                i.putExtra("noFaceDetection", true);
                cropIntents.add(i);
            }
            if(cropIntents.size() < 1){
                return false;
            }
            try {
                // Returns true once launched; the result arrives under CROP_PHOTO_CODE.
                context.startActivityForResult(cropIntents.get(0), CROP_PHOTO_CODE);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Works like cropPhoto(Uri) but takes the caller's aspect ratio and size. Passing -1 for
     * outputX or outputY leaves that extra out, so the cropper picks that side.
     */
    public boolean cropPhoto(Uri uri,int aspectX,int aspectY,int outputX,int outputY) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        List<ResolveInfo> list = XiaoYouApp.getInstance().getPackageManager().queryIntentActivities(intent, 0);
        if (!list.isEmpty()) {
            List<Intent> cropIntents = new ArrayList<Intent>();
            for (ResolveInfo res : list) {
                Logger.getInstance().debug("CROP_IMAGE", res.activityInfo.packageName);
                Intent i = new Intent("com.android.camera.action.CROP");
                i.setDataAndType(uri, "image/*");
                i.putExtra("crop", "true");
                i.putExtra("aspectX", aspectX);
                i.putExtra("aspectY", aspectY);
                if(outputX != -1){
                    i.putExtra("outputX", outputX);
                }
                if(outputY != -1){
                    i.putExtra("outputY", outputY);
                }
                i.putExtra("output", Uri.fromFile(new File(SdcardUtils.getInstance().getPicPath() + "tmp1.jpg")));
                i.putExtra("return-data", false);
                i.putExtra("noFaceDetection", true);
                cropIntents.add(i);
            }
            if(cropIntents.size() < 1){
                return false;
            }
            try {
                context.startActivityForResult(cropIntents.get(0), CROP_PHOTO_CODE);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Requests a 200x200 square crop through a GET_CONTENT picker, asking for both returned data
     * and the tmp1.jpg output. It always returns true, and an ActivityNotFoundException from the
     * launch is not caught here.
     */
    public boolean cropSelectPhoto(Uri uri) {
        Intent intent = new Intent("android.intent.action.GET_CONTENT", null);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        intent.putExtra("output", Uri.fromFile(new File(SdcardUtils.getInstance().getPicPath() + "tmp1.jpg")));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        context.startActivityForResult(intent, CROP_PHOTO_CODE);
        return true;
    }

    public void setOutput(String output) {
        this.output = output;
    }

    public void setCallback(SelectPhotoCallback callback) {
        this.callback = callback;
    }

    /**
     * onCancel comes from cancel() and from selectPhoto, onTakePhoto from multi-photo capture, and
     * onDelete from delete().
     */
    public interface SelectPhotoCallback{
        void onCancel();
        void onTakePhoto();
        void onDelete();
    }

    @Override
    public void delete() {
        this.hideSelectPhotoPopupWindow();
        if (callback != null) {
            callback.onDelete();
        }
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    public int getCurrentType() {
        return currentType;
    }

    /**
     * Expects PHOTO_RUN_TO_SYSTEM_TYPE or PHOTO_RUN_TO_MULTI_PHOTO_TYPE. Any other value makes
     * takePhoto and selectPhoto only close the popup.
     */
    public void setCurrentType(int currentType) {
        this.currentType = currentType;
    }

    public ArrayList<String> getMultiPhotoPath() {
        return multiPhotoPath;
    }

    public void setMultiPhotoPath(ArrayList<String> multiPhotoPath) {
        this.multiPhotoPath = multiPhotoPath;
    }

    public int getMaxPictureCount() {
        return maxPictureCount;
    }

    public void setMaxPictureCount(int maxPictureCount) {
        this.maxPictureCount = maxPictureCount;
    }
}
