/*
 * Process-wide singleton that holds unsent message drafts, keyed by conversation id.
 */
package com.obbera.oneschool.base.utils;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public enum  DraftUtil {
    INSTANCE;

    private HashMap<String, String> draftMap = new HashMap<>();

    public void putDraft(@NonNull String conversationId, String content) {
        if(TextUtils.isEmpty(conversationId)) return;
        draftMap.put(conversationId, content);
        // Empty values are removed after every put, so storing null or an empty string deletes
        // that draft, and getDraft then returns null.
        cleanUp();
    }

    public String getDraft(@NonNull String conversationId) {
        return draftMap.get(conversationId);
    }

    private void cleanUp(){
        for(Iterator<Map.Entry<String, String>> it = draftMap.entrySet().iterator(); it.hasNext();){
            Map.Entry<String, String> item = it.next();
            if(TextUtils.isEmpty(item.getValue())){
                // Entries are removed through the iterator so the map is not changed behind its
                // back during the loop.
                it.remove();
            }
        }
    }

    public void clear() {
        draftMap.clear();
    }
}
