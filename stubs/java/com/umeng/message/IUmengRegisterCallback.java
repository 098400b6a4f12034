// Stand-in for Umeng push's IUmengRegisterCallback (com.umeng.umsdk:push): told the device token
// once PushAgent.register is done.
package com.umeng.message;

/**
 * Result of PushAgent.register.
 */
public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String errCode, String errDesc);
}
