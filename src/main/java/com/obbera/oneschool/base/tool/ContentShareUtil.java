/*
 * Reads an id from the clipboard through ToolUtil. When that id parses to a non-zero long that
 * differs from the app's launch count, the clipboard is overwritten with an empty string.
 */
package com.obbera.oneschool.base.tool;

import android.content.Context;
import android.text.TextUtils;

import com.obbera.oneschool.application.XiaoYouApp;

public class ContentShareUtil {

	/**
	 * 处理分享的内容
	 * @param context
	 */
	public static void operateShareText(Context context) {
		String id = ToolUtil.isClipboardHasShareTopicTextRetureTopicId(context);
		long topicId = 0;
		try {
			// A null or non-numeric id makes this throw, and topicId stays 0.
			topicId = Long.valueOf(id);
		} catch (Exception e) {
		}
		if (TextUtils.isEmpty(id) || topicId == 0 || XiaoYouApp.getInstance().getLaunchCount() == topicId) {
		} else {
			ToolUtil.copyToClipboard("");
		}
	}

}
