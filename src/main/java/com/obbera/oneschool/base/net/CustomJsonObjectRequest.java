/*
 * Volley request that returns the response as an org.json JSONObject, asks for gzip and unpacks
 * it, and is set never to retry. Client fields and the stored token are merged into the caller's
 * map, which goes into the query for non-POST calls and into the body through getParams for POST.
 * Failures reach the error listener as ErrorData by two paths: Volley errors through
 * parseVolleyError, and replies with an errors key through deliverResponse. Both paths also write
 * the error to the service error file.
 */
package com.obbera.oneschool.base.net;

import android.os.Build;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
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
import com.obbera.oneschool.base.utils.StringUtil;
import com.obbera.oneschool.base.utils.VersionUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomJsonObjectRequest extends Request<JSONObject> {
    private Map<String,String> params;
    private Response.Listener<JSONObject> listener;
    private ErrorData errorData;
    private GsonRequest.LZErrorListener mErrorListener;
    private static final String TAG = "CustomJsonObjectRequest";
    
    public CustomJsonObjectRequest(String url,Response.Listener<JSONObject> listener,GsonRequest.LZErrorListener errorListener){
        this(Method.GET,url,null, listener, errorListener);
    }

    public CustomJsonObjectRequest(int method,final String url, Map<String, String> params, Response.Listener<JSONObject> listener, final GsonRequest.LZErrorListener errorListener) {
        // The URL is built statically inside the super call, and the error adapter captures url
        // and errorListener. With a maximum retry count of -1 in the policy below, Volley's first
        // retry already exceeds the limit, so a failure is reported at once.
        super(method, createGetUrl(params, method, url), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                parseVolleyError(volleyError,errorListener,url);
            }
        });

        //设置不重试
        setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, -1, 1.0F));
        this.listener = listener;
        this.mErrorListener = errorListener;
        this.errorData = null;
        this.params = params;
    }

    /**
     * Unlike the array request, this always writes the token, overwriting any value from the
     * caller and falling back to the string "null" when none is stored. The caller's map is filled
     * in place.
     */
    private static Map<String,String> getBaseParams(Map<String,String> params) {

        if (params == null)
            params = new HashMap<String,String>();
        params.put("access_token",AppSettings.loadStringPreferenceByKey("access_token","null"));
        params.put("app_ver",VersionUtil.getAppVersionName());
        params.put("app_os_version",Build.VERSION.RELEASE);
        params.put("channel",ToolUtil.getAppMetaData(XiaoYouApp.getInstance(),"UMENG_CHANNEL"));
        params.put("client","android");
        return params;
    }

    /**
     * Same URL shape as in CanParseJsonArrayRequest, but keys and values are both URL encoded, and
     * a null value is encoded as the text null through String.valueOf. If encoding fails, the pair
     * is appended raw.
     */
    private static String createGetUrl(final Map<String,String> params,int method,String url) {

        StringBuilder sBuilder=new StringBuilder();
        Map<String,String> mGetParam = getBaseParams(params);
        if (method == Method.GET && mGetParam != null){

            Iterator<String> iterator = mGetParam.keySet().iterator();
            while(iterator.hasNext()){
                String key = iterator.next();
                String value = mGetParam.get(key);
                try {
                    sBuilder.append("&").append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    sBuilder.append("&").append(key).append("=").append(value);
                }
            }
        }
        // Non-POST methods carry the token in the query; POST sends it in the body through
        // getParams.
        if(method != Method.POST){
            if(url.contains("?") && url.contains("=")){
                url = url + "&" + "access_token"+"="+AppSettings.loadStringPreferenceByKey("access_token","null")+sBuilder.toString();
            }else{
                url =url+"?" + "access_token" +"="+AppSettings.loadStringPreferenceByKey("access_token","null")+sBuilder.toString();
            }
        }
        // 日志中隐藏access_token
        String token = AppSettings.loadStringPreferenceByKey("access_token","null");
        // Masking is skipped for a null or empty token, because replacing an empty string would
        // insert *** between every character.
        Logger.getInstance().debug(TAG, token == null || token.isEmpty() ? url : url.replace(token, "***"));
        return url;
    }

    /**
     * Differs from the array request: only no-connection and parse errors get their own display
     * messages, the listener is null-checked, and the ErrorData is also written to the service
     * error file without a URL.
     */
    private static void parseVolleyError(VolleyError volleyError,GsonRequest.LZErrorListener errorListener, String url) {
        List<XYError> xyErrors = new ArrayList<XYError>();
        XYError xyError = new XYError(500,volleyError.getMessage()==null?("System error:" + url):volleyError.getMessage());
        if (volleyError instanceof NoConnectionError) {
            xyError.setDisplayMessage("无网络连接");
            Log.d("devuser=====网络请求失败","url"+url);
        } else if (volleyError instanceof ParseError) {
            xyError.setDisplayMessage("解析返回数据出错"+url);
            Log.d("devuser=====网络请求失败","url"+url);
        }else {
            xyError.setDisplayMessage(volleyError.getMessage() == null ? ("System error:" + url) : volleyError.getMessage());
        }

        xyErrors.add(xyError);
        ErrorData data = new ErrorData(xyErrors);

        if (errorListener != null){
            errorListener.onErrorResponse(data);
        }
        logErrorMsg(data);
        Logger.getInstance().writeServiceErrorResponseToFile(data, null);
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        params = getBaseParams(params);
        logParams();
        return params;
    }

    @Override
    public Map<String,String> getHeaders() throws AuthFailureError {
        Map<String,String> headMap = new HashMap<String,String>();
        headMap.put("Accept-Encoding", "gzip");
        return headMap;
    }

    /**
     * 能识别gzip格式
     */
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

        try {
            String json;
            // ToolUtil decides whether the body is gzip. If it is, StringUtil inflates it;
            // otherwise it is decoded with the charset Volley reads from the Content-Type header.
            if (ToolUtil.isGzipByteArray(response, this)) {
                json = StringUtil.uncompressGzipToString(response.data);
            }else{
                String charset = HttpHeaderParser.parseCharset(response.headers);
                json = new String(response.data, charset);
            }
            Logger.getInstance().debug(TAG,json);
            Log.i(TAG, json);
            // A bare boolean body is not a JSON object, so it is wrapped: "true" becomes
            // {success:true}, which org.json accepts with the unquoted key.
            if (json.equals("true") || json.equals("false")) {
                json = "{success:" + json + "}";
            }
            Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
            // For a not-modified reply no entry is returned, so Volley leaves the existing cache
            // entry in place.
            if (response.notModified) {
                entry = null;
            }
            JSONObject jsonObject = new JSONObject(json);
            return Response.success(jsonObject, entry);
        } catch (UnsupportedEncodingException e) {
            // Every decoding or parsing failure clears the Volley cache through ToolUtil, then
            // returns a ParseError, which Volley routes to parseVolleyError's parse-error branch.
            ToolUtil.clearVolleyCache();
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            ToolUtil.clearVolleyCache();
            return Response.error(new ParseError(e));
        }catch (JsonSyntaxException e) {
            ToolUtil.clearVolleyCache();
            return Response.error(new ParseError(e));
        }


    }

    @Override
    protected void deliverResponse(JSONObject jsonObject) {
        // A successful HTTP reply whose JSON has an "errors" key is treated as a failure. Gson
        // maps it to ErrorData, it is written to the service error file with this request's URL,
        // and it goes to the error listener instead of the success listener.
        if (jsonObject.has("errors")){
            Gson gson =new Gson();
            errorData = gson.fromJson(jsonObject.toString(), ErrorData.class);
            Logger.getInstance().writeServiceErrorResponseToFile(errorData, getUrl());
            if (mErrorListener != null){
            	mErrorListener.onErrorResponse(errorData);
            }
        }else{
            if (listener != null){
                listener.onResponse(jsonObject);
            }
        }
    }

    /**
     * Logs a Gson dump of a copy of the parameters, so removing the token affects only the log.
     */
    protected void logParams() {
        if (params != null) {
            // 日志中不输出access_token
            Map<String,String> loggedParams = new HashMap<String,String>(params);
            loggedParams.remove("access_token");
            String json =  new Gson().toJson(loggedParams, new TypeToken<Map<String, String>>(){}.getType());
            Logger.getInstance().debug(TAG,json);
        }
    }

    /**
     * Writes each XYError message to the error log under this class's tag.
     */
    private static void logErrorMsg(ErrorData errorData){
        List<XYError> errors = errorData.getErrors();
        for(XYError error : errors){
            Logger.getInstance().error(TAG,error.getMesssage());
        }
    }

}
