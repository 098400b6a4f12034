// Stand-in for the Tencent IM SDK (com.tencent.imsdk): a local in-memory IM for this app, not the vendor's code.
package com.tencent.imsdk;

import java.util.List;

/** Told of messages that other users sent to the logged-in user. */
public interface TIMMessageListener {
    /**
     * The result is ignored here; in the SDK, true stops later listeners.
     */
    boolean onNewMessages(List<TIMMessage> msgs);
}
