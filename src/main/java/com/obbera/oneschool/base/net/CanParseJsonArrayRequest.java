/*
 * Volley request that parses the response body into an org.json JSONArray for a success listener
 * and turns any Volley failure into ErrorData for an error listener. Client fields are merged into
 * the caller's parameter map. That map becomes the query string for GET requests and is sent
 * through getParams otherwise. The URL is built by a static helper because it has to be ready
 * inside the super constructor call, before any field is set.
 */
package com.obbera.oneschool.base.net;

import android.os.Build;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.obbera.oneschool.application.XiaoYouApp;
import com.obbera.oneschool.base.bean.XYError;
import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.base.define.AppSettings;
import com.obbera.oneschool.base.exceptionHandler.Logger;
import com.obbera.oneschool.base.tool.ToolUtil;
import com.obbera.oneschool.base.utils.VersionUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class CanParseJsonArrayRequest<T> extends Request<T> {

    private final Class<T> mClass;
    private final Class<ErrorData> mErrorClass;
    private final CanJsonArrayLZSuccessListener<T> mListener;
    private CanJsonArrayLZErrorListener mErrorListener;
    private final Gson mGson;
    private static final String TAG="CanParseJsonArrayRequest";
    private ErrorData errorData = null;
    private Map<String,String> params;

    public CanParseJsonArrayRequest (String url, Class<T> clazz, CanJsonArrayLZSuccessListener<T> listener,
                                     CanJsonArrayLZErrorListener errorListener) {
        this(Method.GET, url, null, clazz, listener, errorListener);
    }

    public CanParseJsonArrayRequest (int method, final String url, final Map<String, String> map, Class<T> clazz,
                                     CanJsonArrayLZSuccessListener<T> listener, final CanJsonArrayLZErrorListener errorListener) {
        // Instance members can't be used inside super(...) arguments, so the URL helper is static
        // and the error adapter captures url and errorListener instead.
        super(method, createGetUrl(map, method, url), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                parseVolleyError(volleyError, errorListener, url);
            }
        });
        Logger.getInstance().debug(TAG,url);
        // A non-null map already holds the client fields, because getBaseParams writes into the
        // caller's map during createGetUrl. A null map stays null here, and getParams builds a new
        // one later.
        this.params = map;
        this.mClass = clazz;
        this.mErrorClass = ErrorData.class;
        this.mListener = listener;
        this.mErrorListener = errorListener;
        this.errorData = null;
        this.mGson = new Gson();

    }

    /**
     * Adds the client fields to params in place, creating a map when params is null, and returns
     * it. The token is added only when the caller supplied none and the stored value is not the
     * default "null" string. The other four fields always overwrite.
     */
    private static Map<String,String> getBaseParams(Map<String,String> params) {
        if (params == null)
            params = new HashMap<String,String>();
        String access_token = AppSettings.loadStringPreferenceByKey("access_token","null");
        if (!params.containsKey("access_token") && !access_token.equals("null")) {
            params.put("access_token",access_token);
        }
        params.put("app_ver",VersionUtil.getAppVersionName());
        params.put("app_os_version",Build.VERSION.RELEASE);
        params.put("channel",ToolUtil.getAppMetaData(XiaoYouApp.getInstance(),"UMENG_CHANNEL"));
        params.put("client","android");
        return params;
    }

    /**
     * For every method except POST, appends access_token and, for GET only, each parameter as
     * &key=value. The separator is "&" when the URL already contains both "?" and "=", otherwise
     * "?". Example: GET "list" with {page=2} gives "list?access_token=<token>&page=2&app_ver=..."
     * plus the other client fields.
     */
    private static String createGetUrl(final Map<String,String> params,int method,String url) {
        Map<String,String> mGetParam = getBaseParams(params);
        StringBuilder sBuilder=new StringBuilder();
        // Values are URL encoded as UTF-8, and HashMap order decides the order of the
        // query string.
        if (method == Method.GET && mGetParam != null) {
            Iterator<String> iterator = mGetParam.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = mGetParam.get(key);
                try {
                    // A null value skips encoding and is appended as the text null; if UTF-8 were
                    // unsupported, the raw value would be used.
                    if (value != null)
                        value = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                sBuilder.append("&").append(key).append("=").append(value);
            }
        }
        if (method != Method.POST) {
            url = url + (url.contains("?") && url.contains("=") ? "&" : "?") + "access_token"+"="+AppSettings.loadStringPreferenceByKey("access_token","null")+sBuilder.toString();
        }
        return url;
    }

    /**
     * Wraps the failure as one XYError with code 500. Its message is the Volley message, or
     * "System error:" plus the URL when there is none, and its display message is chosen by error
     * type. The ErrorData goes to errorListener and is then logged. errorListener is called
     * directly, so it must be non-null.
     */
    private static void parseVolleyError(VolleyError volleyError, CanJsonArrayLZErrorListener errorListener, String url) {
        List<XYError> xyErrors = new ArrayList<XYError>();
        XYError xyError = new XYError(500,volleyError.getMessage()==null?("System error:" + url):volleyError.getMessage());
        if (volleyError instanceof NoConnectionError) {
            xyError.setDisplayMessage("无网络连接");
            Log.d("devuser=====网络请求失败","url"+url);
        } else if (volleyError instanceof ParseError) {
            xyError.setDisplayMessage("解析返回数据出错"+url);
            Log.d("devuser=====网络请求失败","url"+url);
            Log.d("devuser", "网络请求==========volleyError is :" + xyError.getMesssage());
        } else if (volleyError instanceof ServerError) {
            xyError.setDisplayMessage("服务器出错"+url);
            Log.d("devuser=====网络请求失败","url"+url);
            Log.d("devuser", "网络请求==========volleyError is :" + xyError.getMesssage());
        } else if (volleyError instanceof TimeoutError) {
            xyError.setDisplayMessage("请求超时"+url);
            Log.d("devuser=====网络请求失败","url"+url);
            Log.d("devuser", "网络请求==========volleyError is :" + xyError.getMesssage());
        } else {
            xyError.setDisplayMessage(volleyError.getMessage() == null ? ("System error:" + url) :
                    volleyError.getMessage());
        }
        xyErrors.add(xyError);
        ErrorData data = new ErrorData(xyErrors);
        errorListener.onErrorResponse(data);
        logErrorMsg(data);
    }

    /**
     * Volley reads this for request bodies. It fills the stored map with the client fields, keeps
     * the result for later calls and logs it without the token.
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        params = getBaseParams(params);
        logParams();
        return params;
    }

    /**
     * 将返回数据解析为JSONArray
     */
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String json = null;
        try {
            json = new String(response.data, "utf-8");
            Logger.getInstance().debug(TAG,json);
            // The unchecked cast is erased, so T must be JSONArray or a supertype; a mismatch only
            // shows where the listener uses the value. Cache headers from the response set the
            // cache entry.
            return Response.success((T) new JSONArray(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Each parse failure becomes a ParseError, which Volley hands to the error adapter
            // from the constructor, giving the parse-error display message.
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {

        // errorData is sent to the error listener only when it is non-null. Otherwise the parsed
        // array goes to mListener, and a missing listener drops the result.
        if (errorData == null) {
            if (mListener != null)
                mListener.onResponse(response);
        } else {
            if (mErrorListener != null)
                mErrorListener.onErrorResponse(errorData);
        }

    }

    protected void logParams() {
        if (params != null) {
            // 日志中不输出access_token
            Map<String,String> loggedParams = new HashMap<String,String>(params);
            // Only the copy loses the token, so the map sent with the request still carries it.
            loggedParams.remove("access_token");
            String json =  mGson.toJson(loggedParams, new TypeToken<Map<String, String>>(){}.getType());
            Logger.getInstance().debug(TAG,json);
        }
    }

    private static void logErrorMsg(ErrorData errorData){
        List<XYError> errors = errorData.getErrors();
        for(XYError error : errors){
            Logger.getInstance().error(TAG,error.getMesssage());
        }
    }

    public static interface CanJsonArrayLZErrorListener {
        public void onErrorResponse(ErrorData data);
    }

    public static interface CanJsonArrayLZSuccessListener<T> {
        public void onResponse(T t);
    }
}
