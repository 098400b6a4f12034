/*
 * All values live in one private SharedPreferences file, fetched from the application context on
 * every call, so these methods work anywhere once that context exists. Every save uses apply,
 * which updates memory at once and writes to disk in the background, so a read right after a save
 * sees the new value. Login, Qiniu and IM data each have a save or clear that touches only their
 * own keys and leaves the rest of the file alone.
 */
package com.obbera.oneschool.base.define;

import android.content.Context;
import android.content.SharedPreferences;

import com.obbera.oneschool.application.XiaoYouApp;

/**
 * 应用配置，基于 SharedPreferences 的静态读写方法。
 */
public class AppSettings {

    private static final String PREFERENCES_NAME = "obbera_preferences";

    /**
     * These names share one namespace with the generic load and save methods, so
     * loadStringPreferenceByKey with "access_token" reads the saved login token.
     */
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_UID = "uid";
    private static final String KEY_EXPIRE_IN = "expire_in";
    // UploadFileHelper reads the Qiniu token from "token" and its expiry (seconds) from "expire".
    private static final String KEY_QINIU_BUCKET = "bucket";
    private static final String KEY_QINIU_TOKEN = "token";
    private static final String KEY_QINIU_EXPIRE = "expire";
    private static final String KEY_IM_TOKEN = "im_token";
    private static final String KEY_IM_SELF_ICON_URL = "im_selficonurl";

    private static SharedPreferences getPreferences() {
        return XiaoYouApp.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static boolean loadBooleanPreferenceByKey(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public static long loadLongPreferenceByKey(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }

    public static String loadStringPreferenceByKey(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public static void saveBooleanPreferenceByKey(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static void saveLongPreferenceByKey(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public static void saveStringPreferenceByKey(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    /**
     * A value saved as an int must be read back as an int; SharedPreferences throws
     * ClassCastException when a long or boolean loader here reads the same key.
     */
    public static void saveIntegerPreferenceByKey(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    /**
     * 保存登录信息
     */
    public static void saveUserSigninInfo(String token, long uid, long expireIn) {
        // The three values go through one editor, so they are committed together and no reader
        // sees only some of them.
        getPreferences().edit()
                .putString(KEY_ACCESS_TOKEN, token)
                .putLong(KEY_UID, uid)
                .putLong(KEY_EXPIRE_IN, expireIn)
                .apply();
    }

    /**
     * 清除登录信息
     */
    public static void clearUserSigninInfo() {
        getPreferences().edit()
                .remove(KEY_ACCESS_TOKEN)
                .remove(KEY_UID)
                .remove(KEY_EXPIRE_IN)
                .apply();
    }

    /**
     * 保存七牛上传凭证，expiresAt 为秒
     */
    public static void saveQiNiuInfo(String bucket, String token, long expiresAt) {
        // expiresAt is stored as given in seconds, so a check against System.currentTimeMillis
        // must divide the current time by 1000 first.
        getPreferences().edit()
                .putString(KEY_QINIU_BUCKET, bucket)
                .putString(KEY_QINIU_TOKEN, token)
                .putLong(KEY_QINIU_EXPIRE, expiresAt)
                .apply();
    }

    public static void clearQiNiuInfo() {
        getPreferences().edit()
                .remove(KEY_QINIU_BUCKET)
                .remove(KEY_QINIU_TOKEN)
                .remove(KEY_QINIU_EXPIRE)
                .apply();
    }

    public static void saveUserIMToken(String token) {
        saveStringPreferenceByKey(KEY_IM_TOKEN, token);
    }

    public static void clearIMInfo() {
        getPreferences().edit()
                .remove(KEY_IM_TOKEN)
                .remove(KEY_IM_SELF_ICON_URL)
                .apply();
    }

    /**
     * DES 加密日志所用的密钥（8 字节）
     */
    public static String getDesKey() {
        return "0bbera1o";
    }
}
