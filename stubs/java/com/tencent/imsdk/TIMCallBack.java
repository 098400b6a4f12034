// Stand-in for the Tencent IM SDK (com.tencent.imsdk): a local in-memory IM for this app, not the vendor's code.
package com.tencent.imsdk;

/** Result of an IM operation, delivered on the main thread. */
public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
