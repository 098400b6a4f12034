/*
 * Wraps a Volley request so each call carries common client fields, is sent with no retry, and has
 * its JSON reply turned into a typed object by Gson. A constructor builds the URL, wires Volley
 * failures to parseVolleyError, and, when the success listener is a BaseResponseCallBack, hands it
 * this request and calls onStart. When Volley builds a body it asks getBody, which sends the raw
 * body or falls back to getParams, where base fields and a signature are added.
 * parseNetworkResponse decodes the reply on Volley's worker and records any "errors" object in
 * errorData; deliverResponse then reads that field to choose the success or error listener.
 */
package com.obbera.oneschool.base.net;

import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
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
import com.obbera.oneschool.base.interfaces.BaseResponseCallBack;
import com.obbera.oneschool.base.tool.ToolUtil;
import com.obbera.oneschool.base.utils.ApiSigntureUtil;
import com.obbera.oneschool.base.utils.BroadCastUtil;
import com.obbera.oneschool.base.utils.StringUtil;
import com.obbera.oneschool.base.utils.VersionUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * T is either JSONObject, built straight from the reply text, or any class Gson can map the reply
 * onto.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class GsonRequest<T> extends Request<T> {

	private static final String TAG = "GsonRequest";

	private LZSuccessListener<T> mListener;
	private LZErrorListener mErrorListener;
	// Caller parameters; getParams replaces this with the map returned by getBaseParams, which is
	// the same map when it was non-null.
	private Map<String, String> params;
	// Raw body from the first constructor; when non-empty it is sent instead of the form-encoded
	// params.
	private String body;
	private final Class<T> mClass;
	// Set by parseNetworkResponse when the reply object has an "errors" key and read by
	// deliverResponse; a non-null value sends the result to the error listener instead of the
	// success listener.
	private ErrorData errorData = null;
	private final Class<ErrorData> mErrorClass;
	private final Gson mGson;
	// Extra headers merged over the default gzip header in getHeaders.
	private Map<String, String> headers;
	// When true, getParams adds a "sig" entry computed over the other parameters; defaults to
	// true.
	private boolean needSignParamsForPost=true;

	public interface LZSuccessListener<T> {
		/** Called with the parsed response when the request succeeds. */
	    void onResponse(T response);
	}
	
	// Adds the common client fields to paramsMap in place and returns it, or returns a new map
	// when paramsMap is null. An existing access_token is kept; a stored token is added only when
	// the preference is not the "null" default string. app_ver, app_os_version, channel and client
	// always overwrite any caller values.
	public static Map<String, String> getBaseParams(Map<String, String> paramsMap){
		if(paramsMap == null)
			paramsMap = new HashMap<>();
		String access_token=AppSettings.loadStringPreferenceByKey("access_token", "null");
		if (!paramsMap.containsKey("access_token")&&!access_token.equals("null")) {
			paramsMap.put("access_token",access_token);
		}
		paramsMap.put("app_ver",VersionUtil.getAppVersionName());
		paramsMap.put("app_os_version", Build.VERSION.RELEASE);
		paramsMap.put("channel", ToolUtil.getAppMetaData(XiaoYouApp.getInstance(),"UMENG_CHANNEL"));
		paramsMap.put("client", "android");
		return paramsMap;
	}
	
	// Builds the URL for the IM constructor: caller parameters are appended as given, with no URL
	// encoding and no base fields.
	private static String createGetUrlForIm(final Map<String, String> paramsMap, int method, String originUrl){
		StringBuilder params = new StringBuilder();
		if(method == Method.GET && paramsMap!=null) {
			for (String key : paramsMap.keySet()) {
				String val = paramsMap.get(key);
				params.append("&");
				params.append(key);
				params.append("=");
				params.append(val);
			}
		}

		// Parameters are collected only for GET, but every method except POST gets a separator;
		// "&" is used only when the URL already has both "?" and "=".
		if(method != Method.POST) {
			originUrl = originUrl+(originUrl.contains("?") && originUrl.contains("=") ? "&" : "?")+params.toString();
		}
			
		return originUrl;
	}
	
	
	private static String createGetUrl(final Map<String, String> paramsMap, int method, String originUrl){
		// getBaseParams writes into paramsMap, so the caller's map gains the base fields; a null
		// map yields base fields only.
		Map<String, String> paramsMapcopy = getBaseParams(paramsMap);
		StringBuilder params = new StringBuilder();
		if(method == Method.GET && paramsMapcopy!=null) {
			for (String key : paramsMapcopy.keySet()) {
				try {
					// Null values become empty strings and each value is UTF-8 URL-encoded; keys
					// are appended as given.
					String val = URLEncoder.encode(paramsMapcopy.get(key) != null ? paramsMapcopy.get(key) : "", "UTF-8");
					params.append("&");
					params.append(key);
					params.append("=");
					params.append(val);
				} catch (UnsupportedEncodingException e) {
				    e.printStackTrace();
				}
			}
		}

		if(method != Method.POST) {
			originUrl = originUrl+(originUrl.contains("?") && originUrl.contains("=") ? "&" : "?")+params.toString();
		}
		
		Logger.getInstance().debug(TAG, originUrl);		
		return originUrl;
	}

	// Turns a Volley failure into an ErrorData holding one XYError of code 500, picking a display
	// message by error type; other types show the raw message, or "System error:" plus the URL
	// when that is null.
	private static void parseVolleyError(VolleyError volleyError, LZErrorListener errorListener, String url){
		List<XYError> errors = new ArrayList<>();
		XYError errObj = new XYError(500,
				volleyError.getMessage()==null ? "System error:" + url : volleyError.getMessage());
		//如果属于网络连接异常，则自定义用户可以看到的提示信息
		if(volleyError instanceof NoConnectionError)
		{
			errObj.setDisplayMessage("无网络连接");
			Log.d("devuser=====网络请求失败", "url"+ url);
		}else if(volleyError instanceof ParseError){
			errObj.setDisplayMessage("解析返回数据出错"+ url);
			Log.d("devuser=====网络请求失败", "url"+ url);
			Log.d("devuser", "网络请求==========volleyError is :" + errObj.getMesssage());
		}else if(volleyError instanceof ServerError){
			errObj.setDisplayMessage("服务器出错"+ url);
			Log.d("devuser=====网络请求失败", "url"+ url);
			Log.d("devuser", "网络请求==========volleyError is :" + errObj.getMesssage());
		}else if(volleyError instanceof TimeoutError){
			errObj.setDisplayMessage("请求超时"+ url);
			Log.d("devuser=====网络请求失败", "url"+ url);
			Log.d("devuser", "网络请求==========volleyError is :" + errObj.getMesssage());
		}
		else
			errObj.setDisplayMessage(volleyError.getMessage()==null ? "System error:"  + url : volleyError.getMessage());
		errors.add(errObj);
		ErrorData xyErrorData = new ErrorData(errors);
		// The listener is called first; logging and the error file write happen even when no
		// listener is set.
		if (errorListener != null)
			errorListener.onErrorResponse(xyErrorData);
		logErrorMsg(xyErrorData);
		Logger.getInstance().writeServiceErrorResponseToFile(xyErrorData,
				null);
	}

    /**
     * Creates a new request with the given method.
     *
     * @param method the HTTP method to use
     * @param url URL to fetch the JSON at
     * @param headers Map of request headers
     */
    public GsonRequest(int method, final String url, @Nullable String body, Map<String, String> headers, Class<T> clazz, LZSuccessListener<T> listener, final LZErrorListener errorListener) {
		// The body constructor passes null params, so a GET URL still carries the base fields from
		// getBaseParams.
		super(method, createGetUrl(null, method, url), new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				parseVolleyError(volleyError, errorListener, url);
			}
		});
		Logger.getInstance().debug(TAG, url);
		// A retry count of -1 leaves DefaultRetryPolicy no attempt after the first, so a timeout
		// fails at once.
		setRetryPolicy(new DefaultRetryPolicy(
				DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
				-1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		this.body = body;
        this.headers = headers;
        mClass = clazz;
        mErrorClass = ErrorData.class;
        mListener = listener;
        mErrorListener = errorListener;
        errorData = null;
        // A BaseResponseCallBack listener is told of this request and gets onStart during
        // construction, before any caller can queue the request.
        if (mListener != null && mListener instanceof BaseResponseCallBack) {
            BaseResponseCallBack<T> callback = (BaseResponseCallBack<T>) mListener;
            callback.setRequest(this);
            callback.onStart();
        }
        mGson = new Gson();
    }

	/**
	 * Creates a new request with the given method.
	 *
	 * @param method        the HTTP method to use
	 * @param url           URL to fetch the JSON at
	 * @param params        Map of request params
	 */
	public GsonRequest(int method, final String url, @Nullable Map<String, String> params, Class<T> clazz, LZSuccessListener<T> listener, final LZErrorListener errorListener) {
		// For GET the caller's params go into the URL; for other methods they are kept in the
		// field and sent through getParams.
		super(method, createGetUrl(params, method, url), new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				parseVolleyError(volleyError, errorListener, url);
				Log.d("devuser", "网络请求==========volleyError is :" + errorListener);
			}
		});
		Logger.getInstance().debug(TAG, url);
		setRetryPolicy(new DefaultRetryPolicy(
				DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
				-1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		this.params = params;
		mClass = clazz;
		mErrorClass = ErrorData.class;
		mListener = listener;
		mErrorListener = errorListener;
		errorData = null;
		if (mListener != null && mListener instanceof BaseResponseCallBack) {
			BaseResponseCallBack<T> callback = (BaseResponseCallBack<T>) mListener;
			callback.setRequest(this);
			callback.onStart();
		}
		mGson = new Gson();
		Log.d("devuser", "网络请求==========params is :" + params);
	}
	
	public GsonRequest(int method, final String url, Map<String, String> params, Class<T> clazz, LZSuccessListener<T> listener, final LZErrorListener errorListener, boolean isForIm) {
		// The URL skips base fields and encoding here, but getParams still adds base fields and
		// the signature when a body is built.
		super(method, createGetUrlForIm(params, method, url), new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				parseVolleyError(volleyError, errorListener, url);
			}
		});
		Logger.getInstance().debug(TAG, url);
		setRetryPolicy(new DefaultRetryPolicy(
				DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
				-1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		this.params = params;
		mClass = clazz;
		mErrorClass = ErrorData.class;
		mListener = listener;
		mErrorListener = errorListener;
		errorData = null;
		if (mListener != null && mListener instanceof BaseResponseCallBack) {
			BaseResponseCallBack<T> callback = (BaseResponseCallBack<T>) mListener;
			callback.setRequest(this);
			callback.onStart();
		}
		mGson = new Gson();
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Base fields go in before signing so the "sig" value is computed over them as well as the
		// caller's entries.
		this.params = getBaseParams(params);
		if (needSignParamsForPost){
			params.put("sig", ApiSigntureUtil.getApiSignture(params));
		}
		logParams();
		return params;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		// A non-empty raw body wins; otherwise Volley's default form-encodes getParams(). getBytes
		// uses the platform default charset.
		if(!TextUtils.isEmpty(body)) {
			return body.getBytes();
		} else {
			return super.getBody();
		}
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = new HashMap<>();
		// gzip is always asked for, which is why parseNetworkResponse checks for a gzip payload;
		// caller headers are applied after and can replace this one.
		headers.put("Accept-Encoding", "gzip");

		if(this.headers!=null&&!this.headers.isEmpty()){
			headers.putAll(this.headers);
		}
		return headers;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String json;
			// ToolUtil's check picks gzip decompression; otherwise the bytes are decoded with the
			// charset from the response headers.
			if (ToolUtil.isGzipByteArray(response, this)) {
				json = StringUtil.uncompressGzipToString(response.data);
			} else {
				json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			}
			Logger.getInstance().debug(TAG, json);
			// JSONTokener reads the top-level value so only objects are checked for an "errors"
			// key; arrays and strings skip that check.
			Object json_obj = new JSONTokener(json).nextValue();
			if(json_obj instanceof JSONObject) {
                boolean hasErrors = new JSONObject(json).has("errors");
                if (hasErrors) {
                    //有可能是JSONObject
                    errorData = mGson.fromJson(json, mErrorClass);
                    // 20201: authorization no longer valid, ask the user to log in again
                    if (errorData != null && errorData.getErrors() != null && errorData.getErrors().size() > 0 && errorData.getErrors().get(0).getCode() == 20201) {
                        BroadCastUtil.relogin();
                    }
                }
            }
			// Cache headers come from the reply; for a not-modified reply no entry is passed.
			Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
			//有可能是JSONArray或String等
            return Response.success(TextUtils.equals(mClass.getName(),
                    JSONObject.class.getName()) ? (T) new JSONObject(json)
                    :mGson.fromJson(json, mClass),
                    response.notModified ? null : cacheEntry);
		} catch (JSONException e) {
			// Any decoding or mapping failure clears the Volley cache and returns a ParseError,
			// which Volley passes to the constructor's error listener and so to parseVolleyError.
			ToolUtil.clearVolleyCache();
            return Response.error(new ParseError(e));
        } catch (UnsupportedEncodingException e) {
			ToolUtil.clearVolleyCache();
			return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            ToolUtil.clearVolleyCache();
            return Response.error(new ParseError(e));
        }

    }

	@Override
	protected void deliverResponse(T response) {
        // errorData was set while parsing on Volley's worker; when non-null the parsed reply is
        // dropped, and the server errors are written to file with this URL and given to the error
        // listener.
        if(errorData==null){
            if(mListener != null){
            	mListener.onResponse(response);
            }
        }else {
			Logger.getInstance().writeServiceErrorResponseToFile(errorData, getUrl());
			if(mErrorListener != null)
				mErrorListener.onErrorResponse(errorData);
        }
	}

	protected void logParams() {
		if(params!=null) {
			// The TypeToken keeps the Map<String, String> type so Gson writes the entries as one
			// JSON object.
			String requestParam = mGson.toJson(params, new TypeToken<Map<String, String>>() {
			}.getType());
			Logger.getInstance().debug(TAG, requestParam);
		}
	}

	private static void logErrorMsg(ErrorData errorData){
		if(errorData==null)
			return;
		// One error log line is written per server error, using its message.
		for(XYError error : errorData.getErrors()){
			Logger.getInstance().error(TAG,error.getMesssage());
		}
	}

	/**
	 * Returns the response listener for this request.
	 */
	public LZSuccessListener<T> getListener() {
		return mListener;
	}

	/**
	 * set the response listener for this request.
	 */
	public void setListener(LZSuccessListener<T> listener) {
		// Replacing the listener after construction does not call setRequest or onStart on the new
		// one.
		mListener = listener;
	}


	public LZErrorListener getLZErrorListener(){
		return mErrorListener;
	}


	public void setErrorListener(LZErrorListener errorListener) {
		mErrorListener = errorListener;
	}

	public boolean isNeedSignParamsForPost() {
		return needSignParamsForPost;
	}

	// Takes effect only if set before Volley calls getParams while building the body.
	public void setNeedSignParamsForPost(boolean needSignParamsForPost) {
		this.needSignParamsForPost = needSignParamsForPost;
	}

	// Receives transport failures through parseVolleyError and server replies with an "errors" key
	// through deliverResponse.
	public interface LZErrorListener{
		void onErrorResponse(ErrorData errorData);
	}
}
