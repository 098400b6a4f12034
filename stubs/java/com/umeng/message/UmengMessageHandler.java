// Stand-in for Umeng push's UmengMessageHandler (com.umeng.umsdk:push): handleMessage hands a
// custom message to dealWithCustomMessage, which the app overrides. Notification messages are not
// shown by this stand-in.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * Receives the messages PushAgent delivers.
 */
public class UmengMessageHandler {

    public void handleMessage(Context context, UMessage msg) {
        if (UMessage.DISPLAY_TYPE_CUSTOM.equals(msg.display_type)) {
            dealWithCustomMessage(context, msg);
        }
    }

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }
}
