/*
 * Opens a user's info card by passing the context and user id to ActivityLauncher's user-info
 * screen.
 */
package com.obbera.oneschool.base.infoCard;

import android.content.Context;

import com.obbera.oneschool.base.activity.ActivityLauncher;

/**
 * 信息卡管理
 *
 */
public class InfoCardManager {

	public static void openUserCard(Context ctx, long userId) {
        ActivityLauncher.startToUserInfoActivity(ctx, userId);
	}

}
