/*
 * Turns a bitmap into JPEG bytes at full quality, and can recycle the bitmap after encoding.
 */
package com.obbera.oneschool.module.wxapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapCompressor {

	public static byte[] compressToBytes(Bitmap bitmap , final boolean recycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		// Recycling happens only after compress has written all bytes, so the returned array does
		// not depend on the bitmap.
		if (recycle) {
			bitmap.recycle();
		}

		byte[] result = out.toByteArray();

		try {
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

}
