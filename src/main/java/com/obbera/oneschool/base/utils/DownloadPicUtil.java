/*
 * Downloads an image URL to a file and streams the body to disk, reporting whole-number percent
 * progress. When the target file name has no extension, one taken from the response content type
 * is added. On completion it reports success along with the final path, which may include the
 * added extension. Any exception ends in onComplete(false) and a false return.
 */
package com.obbera.oneschool.base.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;

public class DownloadPicUtil {
	/**
	 * Maps eight-hex-digit file header signatures to file extensions.
	 */
	public static final HashMap<String, String> FILE_TYPE = new HashMap<String, String>();

	static {
		FILE_TYPE.put( "FFD8FFE1", "jpg" );// JPEG (jpg)
		FILE_TYPE.put( "89504E47", "png" );// PNG (png)
		FILE_TYPE.put( "47494638", "gif" );// GIF (gif)
		FILE_TYPE.put( "49492A00", "tif" );// TIFF (tif)
	}

	public static boolean newDownLoadPic(String picUrl,String filePath,final DownloadZipProgress progress){
		try {
			HttpUtil.Response response = HttpUtil.get(picUrl);
			InputStream is = response.getInputStream();
			// Drops the first six characters of the content type, so "image/png" gives "png"; the
			// suffix is only added when the file name has no dot.
			String suffix = response.getResEntity().getContentType().getValue().substring(6);
			if (!TextUtils.isEmpty(suffix) && !suffix.equals("null") && !new File(filePath).getName().contains("."))
				filePath+="."+suffix;
			final long targetLength = response.getResEntity().getContentLength();
			double totalRead = 0;
			byte[] buf = new byte[4 * 1024];
			int len;
			File file = new File(filePath);
			FileOutputStream fos = new FileOutputStream(file);
			int rate;
			while (true) {
				len = is.read(buf, 0, buf.length);
				if (len == -1) {
					break;
				}
				fos.write(buf, 0, len);
				totalRead += len;
				double tmp = (totalRead / targetLength) * 100;
				// The cast truncates, so 1000 of 3000 bytes gives 33.33 and reports 33.
				rate = (int) tmp;
				if (progress != null)
					progress.onProgress(rate);
			}
			fos.close();
			if (progress != null)
				progress.onComplete(true, filePath);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// If a suffix was added before the failure, filePath already includes it here.
			if (progress != null)
				progress.onComplete(false, filePath);
		}
		return false;
	}
	
	
	public interface DownloadZipProgress {
		void onProgress(int value);

		void onComplete(boolean success, String filePath);
	}
}
