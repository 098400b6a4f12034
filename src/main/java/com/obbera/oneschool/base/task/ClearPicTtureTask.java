/*
 * A background task that measures the picture cache folder and asks FileUtil to delete cache files
 * once it holds more than 55 * 1024 * 1024 = 57,671,680 bytes.
 */
package com.obbera.oneschool.base.task;

import android.os.AsyncTask;

import com.obbera.oneschool.base.utils.FileUtil;
import com.obbera.oneschool.base.utils.SdcardUtils;

import java.io.File;

public class ClearPicTtureTask extends AsyncTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... arg0) {
		long fileSize = 0;
		try {
			File file = new File(SdcardUtils.getInstance().getPicPath());

			fileSize = FileUtil.getFileSize(file);

		} catch (Exception e) {
			// If the size can't be read, fileSize stays 0 and nothing is deleted.
			e.printStackTrace();
		}
		// 删除缓存大于55MB
		if (fileSize > 55 * 1024 * 1024) {
			FileUtil.deletePictureCacheFolderUselessFile();
		}
		return null;
	}
}
