/*
 * Forwards each broadcast meant for the topic_focus_change action to the TopicFoucsChangedCallback
 * supplied in the constructor, handing over the Intent as it arrived; a null callback makes
 * receipt a no-op.
 */
package com.obbera.oneschool.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TopicFocusChangedReceiver extends BroadcastReceiver {
	public final static String ACTION="topic_focus_change";
	public interface TopicFoucsChangedCallback{
		void focusChanged(Intent intent);
	}
	
	private TopicFoucsChangedCallback callback;
	
	public TopicFocusChangedReceiver(TopicFoucsChangedCallback callback){
		this.callback=callback;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(callback!=null){
			callback.focusChanged(intent);
		}
	}

}
