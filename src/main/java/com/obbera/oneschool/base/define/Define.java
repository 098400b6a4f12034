/*
 * Global constants: the screen density read once when the class loads, a list of storage roots,
 * and the path of the service error log.
 */
package com.obbera.oneschool.base.define;

import android.content.res.Resources;

import com.obbera.oneschool.base.utils.SdcardUtils;

/**
 * 全局常量
 */
public class Define {

    /**
     * 屏幕密度
     */
    public static float DENSITY = Resources.getSystem().getDisplayMetrics().density;

    /**
     * 常见的内部存储区路径，均以分隔符结尾
     */
    public static final String[] INTERNAL_STORAGE_PATHS = {
            "/storage/emulated/0/",
            "/storage/sdcard0/",
            "/storage/sdcard1/",
            "/mnt/sdcard/",
            "/mnt/sdcard2/",
            "/mnt/emmc/"
    };

    private static final String SERVICE_ERROR_RESPONSE_FILE = "service_error.log";

    /**
     * 服务器异常返回的记录文件
     */
    public static String getServiceErrorResponseFilePath() {
        // Plain concatenation, so getLogPath must end with a separator; for example, "/x/log/"
        // gives "/x/log/service_error.log".
        return SdcardUtils.getInstance().getLogPath() + SERVICE_ERROR_RESPONSE_FILE;
    }
}
