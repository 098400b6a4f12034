/*
 * Passes every broadcast intended for the user_info_change action straight to the
 * UserInfoChangedCallback set at construction, with the original Intent; when that callback is
 * null the broadcast is silently ignored.
 */
package com.obbera.oneschool.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UserInfoChangedReceiver extends BroadcastReceiver {
	public final static String ACTION="user_info_change";
	public interface UserInfoChangedCallback{
		void infoChanged(Intent intent);
	}
	
	private UserInfoChangedCallback callback;
	
	public UserInfoChangedReceiver(UserInfoChangedCallback callback){
		this.callback=callback;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(callback!=null){
			callback.infoChanged(intent);
		}
	}

}
