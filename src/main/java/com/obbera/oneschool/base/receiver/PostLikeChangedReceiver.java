/*
 * Relays broadcasts for the post_like_change action to the callback given at construction;
 * onReceive passes the received Intent through unchanged and does nothing when the callback is
 * null.
 */
package com.obbera.oneschool.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PostLikeChangedReceiver extends BroadcastReceiver {
	public final static String ACTION="post_like_change";
	public interface PostLikeChangedCallback{
		void likeChanged(Intent intent);
	}
	
	private PostLikeChangedCallback callback;
	
	public PostLikeChangedReceiver(PostLikeChangedCallback callback){
		this.callback=callback;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(callback!=null){
			callback.likeChanged(intent);
		}
	}

}
