// Stand-in for Tencent TUIKit (com.tencent.qcloud.uikit): plain views over the in-memory IM stand-in, not the vendor's code.
package com.tencent.qcloud.uikit;

/** The kit's settings: here only the listener for IM events. */
public class BaseUIKitConfigs {
    private IMEventListener imEventListener;

    public static BaseUIKitConfigs getDefaultConfigs() {
        return new BaseUIKitConfigs();
    }

    public IMEventListener getIMEventListener() {
        return imEventListener;
    }

    public void setIMEventListener(IMEventListener imEventListener) {
        this.imEventListener = imEventListener;
    }
}
