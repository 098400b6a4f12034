// Stand-in for Umeng push's UMessage (com.umeng.umsdk:push): a push message parsed from Umeng's
// JSON payload, e.g. {"display_type":"custom","body":{"custom":"..."}}.
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One received push message.
 */
public class UMessage {
    public static final String DISPLAY_TYPE_CUSTOM = "custom";

    public String display_type;
    public String custom;

    public UMessage(JSONObject json) throws JSONException {
        display_type = json.getString("display_type");
        // Only these two fields are read, unlike Umeng's UMessage, which also keeps a title, text
        // and extras.
        custom = json.getJSONObject("body").optString("custom");
    }
}
