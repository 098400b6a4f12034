// Stand-in for the Tencent IM SDK (com.tencent.imsdk): a local in-memory IM for this app, not the vendor's code.
package com.tencent.imsdk;

/** Told when the logged-in user is logged out because the same user logged in elsewhere. */
public interface TIMUserStatusListener {
    void onForceOffline();
}
