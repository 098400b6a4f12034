/*
 * Downloads a URL to a local file by streaming the HTTP response body through a 4 KB buffer. It
 * reports percent progress after each chunk and a success flag at the end through
 * DownloadZipProgress. Both download methods run the same loop, and one of them also returns the
 * outcome as a boolean. The latest response is kept in a static field so that cancleDownload can
 * shut down its connection manager from another thread.
 */
package com.obbera.oneschool.base.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DownloadFileUtil {
	/**
	 * Each download call overwrites this, so cancleDownload acts only on the most recent response.
	 */
	private static HttpUtil.Response response;

	public static boolean newDownLoadFile(String url,String filePath,final DownloadZipProgress progress){
		try {
			response = HttpUtil.get(url);
			InputStream is = response.getInputStream();
			final long targetLength = response.getResEntity().getContentLength();
			double totalRead = 0;
			byte[] buf = new byte[4 * 1024];
			int len;
			File file = new File(filePath);
			
			FileOutputStream fos = new FileOutputStream(file);
			while (true) {
				len = is.read(buf, 0, buf.length);
				if (len == -1) {
					break;
				}
				fos.write(buf, 0, len);
				totalRead += len;
				// Percent of the declared content length read so far; for example, 2048 of 8192
				// bytes gives 25.0.
				double tmp = (totalRead / targetLength) * 100;
				float rate = (float) tmp;
				if (progress != null)
					progress.onProgress(rate);
			}
			fos.close();

			if (progress != null)
				progress.onComplete(true);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			if (progress != null)
				progress.onComplete(false);
		}
		return false;
	}
	
	public static void downLoadFile(String url,String filePath,final DownloadZipProgress progress) {
		try {
			response = HttpUtil.get(url);
			InputStream is = response.getInputStream();
			final long targetLength = response.getResEntity().getContentLength();
			double totalRead = 0;
			byte[] buf = new byte[4 * 1024];
			int len;
			File file = new File(filePath);
			
			FileOutputStream fos = new FileOutputStream(file);
			while (true) {
				len = is.read(buf, 0, buf.length);
				if (len == -1) {
					break;
				}
				fos.write(buf, 0, len);
				totalRead += len;
				double tmp = (totalRead / targetLength) * 100;
				float rate = (float) tmp;
				if (progress != null)
					progress.onProgress(rate);
			}
			fos.close();

			if (progress != null)
				progress.onComplete(true);
		} catch (IOException e) {
			e.printStackTrace();
			if (progress != null)
				progress.onComplete(false);
		}
	}

	/**
	 * The shutdown runs on a new thread rather than on the caller's thread.
	 */
	public static void cancleDownload()
	{
		if(response!=null)
		{
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					response.getClientConnectionManager().shutdown();
				}
			}).start();
		}
	}
	
	public interface DownloadZipProgress {
		void onProgress(float value);

		void onComplete(boolean success);
	}
	
}
