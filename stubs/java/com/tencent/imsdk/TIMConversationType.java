// Stand-in for the Tencent IM SDK (com.tencent.imsdk): a local in-memory IM for this app, not the vendor's code.
package com.tencent.imsdk;

/** One-to-one or group conversation. */
public enum TIMConversationType {
    /**
     * Only these two here; the SDK's enum also has Invalid and System.
     */
    C2C, Group
}
