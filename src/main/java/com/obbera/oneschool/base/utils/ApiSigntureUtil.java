/*
 * Builds a request signature: the parameters are sorted by key, joined as k=v pairs with &, and
 * hashed with MD5 into a lowercase hex string. getApiSignture first adds a millisecond nonce to
 * the caller's own map, then hands off to getApiSigntureNoNonce.
 */
package com.obbera.oneschool.base.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * 接口签名：参数按 key 排序后拼成 k=v&k=v，取 MD5 十六进制
 */
public class ApiSigntureUtil {

    /**
     * 先放入 nonce 参数再签名，nonce 随参数一起发出
     */
    public static String getApiSignture(Map<String, String> params) {
        // Writes into the caller's map, so the map must be mutable. The nonce stays there and is
        // sent with the request, and any nonce already present is overwritten.
        params.put("nonce", String.valueOf(System.currentTimeMillis()));
        return getApiSigntureNoNonce(params);
    }

    public static String getApiSigntureNoNonce(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        // A TreeMap copy orders keys by String order without changing the caller's map; e.g. {b=2,
        // a=1} gives "a=1&b=2". A null value is written as "null".
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (builder.length() > 0) {
                builder.append("&");
            }
            builder.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return md5(builder.toString());
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps each byte in 0–255, so every byte adds exactly two
                // digits and the result is 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            return "";
        }
    }
}
