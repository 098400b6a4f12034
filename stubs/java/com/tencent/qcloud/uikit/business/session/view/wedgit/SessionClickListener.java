// Stand-in for Tencent TUIKit (com.tencent.qcloud.uikit): plain views over the in-memory IM stand-in, not the vendor's code.
package com.tencent.qcloud.uikit.business.session.view.wedgit;

import com.tencent.qcloud.uikit.business.session.model.SessionInfo;

/** A tap on a conversation in the SessionPanel, with the peer's nickname and avatar url as known. */
public interface SessionClickListener {
    void onSessionClick(SessionInfo sessionInfo, String nickName, String iconUrl);
}
