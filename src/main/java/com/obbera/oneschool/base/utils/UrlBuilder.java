/*
 * Builds a request address from a host, a path and ordered query parameters. build() copies host,
 * path and the parameters present at that moment into the cached GET address, while getMap() hands
 * out the same live parameter map for POST bodies.
 */
package com.obbera.oneschool.base.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 接口地址构造：host + path，build() 时把已加入的参数拼成查询串（GET 用 getUrl），
 * 全部参数（包括 build() 之后加入的）由 getMap() 取出作为 POST 参数。
 */
public class UrlBuilder {

    private static final String API_HOST = "https://www.campus-app.example/v1";

    private String host = API_HOST;
    private String path = "";
    /**
     * Keeps insertion order, so the query follows the order of addParam calls; adding an existing
     * key replaces its value but keeps its first position.
     */
    private final LinkedHashMap<String, String> params = new LinkedHashMap<>();
    private String url;

    public UrlBuilder setHost(String host) {
        this.host = host;
        return this;
    }

    public UrlBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    public UrlBuilder addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public UrlBuilder build() {
        StringBuilder builder = new StringBuilder(host).append(path);
        // If host or path already holds a query, parameters are joined with "&": path
        // "/list?type=1" with page=2 gives "/list?type=1&page=2". Only values are encoded; keys
        // are appended as passed.
        boolean first = !builder.toString().contains("?");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.append(first ? "?" : "&").append(entry.getKey()).append("=").append(encode(entry.getValue()));
            first = false;
        }
        url = builder.toString();
        return this;
    }

    /**
     * build() 时的地址；未 build 时为 host + path
     */
    public String getUrl() {
        return url != null ? url : host + path;
    }

    public HashMap<String, String> getMap() {
        return params;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value != null ? value : "", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
