/*
 * Routes activity results for taking, picking and cropping a photo to a CropListener. The take and
 * select handlers find the source image and start a crop through a new SelectPhotoPopupHelper, and
 * the listener hears false at once if cropPhoto returns false. The crop handler reads a fixed
 * output file and reports success with its Uri.
 */
package com.obbera.oneschool.base.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.helper.SelectPhotoPopupHelper;
import com.obbera.oneschool.base.utils.KitkatGetImageUtil;
import com.obbera.oneschool.base.utils.SdcardUtils;
import com.obbera.oneschool.base.utils.UIHelper;

import java.io.File;

/**
 * 裁剪工具
 *
 */
public class CropUtil {

	/**
	 * takePhoto => 裁剪照片
	 *
	 */
	public static void handleTakePhotoOnResult(Activity activity, CropListener listener) {
		// The camera result is read from the fixed name output.png under the picture path; if that
		// file is absent nothing happens and the listener is not called.
		File temp = new File(SdcardUtils.getInstance().getPicPath() + "output.png");
		if (temp.exists()) {
			Uri uri = Uri.fromFile(temp);
			goToCropPicture(uri, activity, listener);
		}
	}

	/**
	 * selectPhoto => 裁剪照片
	 *
	 */
	public static void handleSelectPhotoOnResult(Intent data, Activity activity, CropListener listener) {
		if (data != null) {
			Uri fileUri = data.getData();

			// From KitKat on, the returned Uri is resolved to a file path and rebuilt as a file
			// Uri; a null path shows a toast and skips the listener.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			{
				String path = KitkatGetImageUtil.getPath(activity, fileUri);
				if (path != null) {
					File file = new File(path);
					fileUri = Uri.fromFile(file);
					goToCropPicture(fileUri, activity, listener);
				}
				else {
					UIHelper.ToastBadMessage(R.string.toast_fetch_image_failed);
				}
			}
			else {
				goToCropPicture(fileUri, activity, listener);
			}
		}
	}

	/**
	 * cropPhoto => 处理照片
	 *
	 */
	public static void handleCropPhotoOnResult(Intent data, CropListener listener) {

		String fileName = SdcardUtils.getInstance().getPicPath() + "tmp1.jpg";
		File temp = new File(fileName);
		// A missing tmp1.jpg ends quietly, so this method only ever reports success.
		if (!temp.exists()) {
			return;
		}
		if (listener != null) {
			listener.onCropComplete(Uri.fromFile(temp), true);
		}

	}

	/**
	 * 处理发表帖子的"添加索引图"的照片
	 *
	 */
	public static void handleCreateTopicIndexSelectOnResult(Uri uri, Activity activity, CropListener listener) {
		SelectPhotoPopupHelper babyPhotoPopupHelper = new SelectPhotoPopupHelper(activity);
		// Uses the cropPhoto overload with the fixed arguments 4, 3, -1, -1 instead of the
		// one-argument form used by goToCropPicture.
		boolean isCutSuccess = babyPhotoPopupHelper.cropPhoto(uri, 4, 3, -1, -1);
		if (!isCutSuccess && listener != null) {
			listener.onCropComplete(uri, false);
		}
	}

	/**
	 * 加载裁剪图片
	 */
	private static void goToCropPicture(Uri uri, Activity activity, CropListener listener) {
		SelectPhotoPopupHelper babyPhotoPopupHelper = new SelectPhotoPopupHelper(activity);
		boolean isCutSuccess = babyPhotoPopupHelper.cropPhoto(uri);
		if (!isCutSuccess && listener != null) {
			listener.onCropComplete(uri, false);
		}
	}
}
