/*
 * Fetches a user's tag data with a blocking HTTP GET and hands the response body to a callback as
 * a string. requestAccountTags builds the query from the uid and access token and opens the
 * connection with 5-second timeouts. It calls onSuccess with the body read by readStream only when
 * the status is 200; any other status, or any exception, calls onFailure. No thread is started
 * here, so the request blocks whichever thread calls it.
 */
package com.obbera.oneschool.module.News.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AccountTagLoader {

    /**
     * Shared instance held in a public static field; getInstance creates it on first call and
     * returns the same object after that.
     */
    public static AccountTagLoader instance;

    public static AccountTagLoader getInstance() {
        if (instance == null) {
            instance = new AccountTagLoader();
        }
        return instance;
    }

    /**
     * 请求标签实体
     *
     * @param uid          用户id
     * @param access_token 访问令牌
     * @param callback     请求结果回调
     */
    public void requestAccountTags(String uid, String access_token, TagResponseCallback callback) {
        HttpURLConnection urlConnection = null;

        try {
            URL url = null;
            String baseUrl = "https://www.campus-news.example/v1/account/get/tag?";
            // Parameters are appended exactly as given, e.g. uid 42 and token abc give the query
            // uid=42&access_token=abc.
            String urlStr = baseUrl + "uid="+uid + "&access_token=" + access_token;
            // The logged URL replaces the token value with *** and keeps the uid.
            Log.d("sfsdfsdfsf", "url:" + baseUrl + "uid=" + uid + "&access_token=***");
            url = new URL(urlStr);

            urlConnection = (HttpURLConnection) url.openConnection();
            // Both limits are 5 * 1000 ms = 5 seconds; a timeout throws and reaches onFailure
            // through the catch.
            urlConnection.setConnectTimeout(5 * 1000);
            urlConnection.setReadTimeout(5 * 1000);
            urlConnection.setUseCaches(true);
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.addRequestProperty("Connection", "Keep-Alive");
            urlConnection.connect();
            int code = urlConnection.getResponseCode();
            // Only exactly 200 counts as success; another 2xx such as 204 goes to onFailure.
            if (code == 200) {
                String result = readStream(urlConnection.getInputStream());
                // readStream returns null when reading fails, so onSuccess can receive null.
                callback.onSuccess(result);
            } else {
                callback.onFailure();
            }
            // Any exception, including one thrown by a callback, ends in onFailure with the
            // connection left open.
            urlConnection.disconnect();
        } catch (Exception e) {
            callback.onFailure();
        }
    }

    /**
     * Copies the stream into memory 1024 bytes at a time until read returns -1, closes both
     * streams, then decodes with the platform default charset; on any exception it logs and
     * returns null.
     */
    public String readStream(InputStream is) {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];
            int length;
            while ((length = is.read(buff)) != -1) {
                bo.write(buff, 0, length);
            }
            bo.close();
            is.close();
            return new String(bo.toByteArray());

        } catch (Exception e) {
            Log.e("obbera", e.toString());
            return null;
        }
    }

    /**
     * 请求结果的回调
     */
    public interface TagResponseCallback {
        void onSuccess(String result);
        void onFailure();
    }
}
