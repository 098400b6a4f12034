/*
 * Wraps the app's account, relation, authentication and app-review HTTP calls behind one lazily
 * created shared instance. Each public method builds an endpoint address and a parameter map,
 * wraps them in a Volley request and hands it to RequestManager's queue. GsonRequest is used when
 * the reply is parsed into a bean, and CustomJsonObjectRequest when raw JSON is read. Results
 * arrive later through a success and error listener pair, which turns them into calls on one of
 * the nested callback interfaces. Sign-in chains several steps: store credentials through
 * AppSettings, cache the user on disk through cacheUser, then refresh the profile with
 * fetchUserById. The logged-in profile lives in LoginUserDataSource, read from memory first and
 * reloaded from disk when empty, and fetchReviewState writes a pending flag into the application
 * object.
 */
package com.obbera.oneschool.module.User.manager;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.obbera.oneschool.application.XiaoYouApp;
import com.obbera.oneschool.base.bean.XYApp;
import com.obbera.oneschool.base.bean.XYIMSignRespon;
import com.obbera.oneschool.base.bean.XYLoginUser;
import com.obbera.oneschool.base.bean.XYUser;
import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.base.data.LoginUserDataSource;
import com.obbera.oneschool.base.data.UserData;
import com.obbera.oneschool.base.define.AppSettings;
import com.obbera.oneschool.base.exceptionHandler.Logger;
import com.obbera.oneschool.base.interfaces.BaseResponseCallBack;
import com.obbera.oneschool.base.manager.BaseManager;
import com.obbera.oneschool.base.net.CustomJsonObjectRequest;
import com.obbera.oneschool.base.net.GsonRequest;
import com.obbera.oneschool.base.net.RequestManager;
import com.obbera.oneschool.base.utils.UrlBuilder;
import com.obbera.oneschool.base.utils.VersionUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User Manager.
 */
public class UserManager extends BaseManager {
    /**
     * The single shared instance, created by the first getInstance call and reused afterwards.
     */
    private static UserManager instance;
    private XYLoginUser loginUser;

    /**
     * Creates the instance lazily with a check, a lock on the class object and a second check, so
     * later calls skip the lock once the instance exists.
     */
    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                // Checked again inside the lock because another thread may have created the
                // instance while this one waited for the lock.
                if (instance == null)
                    instance = new UserManager();
            }
        }
        return instance;
    }

    /**
     * Stores the reference as given, with no check, so passing null clears it.
     */
    public void setLoginUser(XYLoginUser loginUser) {
        this.loginUser = loginUser;
    }

    /**
     * Called once per signUpByMobile request: a null error means the request reached the success
     * listener, otherwise the error describes the failure.
     */
    public interface SignupCallback {
        void onSignup(ErrorData error);
    }

    /**
     * On success error is null and loginUser holds the parsed reply; on failure loginUser is null
     * and error is set.
     */
    public interface SigninCallback {
        void onSignin(ErrorData error, XYLoginUser loginUser);
    }

    /**
     * Receives null after the sign-out request succeeds, or the request error.
     */
    public interface LogoutCallback {
        void callback(ErrorData error);
    }

    /**
     * With fetchUserById for the current user and isAsyncGet true, onResponse can run twice: first
     * with the cached user, then with the fresh reply.
     */
    public interface UserCallback {
        void onResponse(XYUser user);
        void onErrorResponse(ErrorData error);
    }

    /**
     * Carries the parsed reply of getImToken or its request error.
     */
    public interface ImSignCallback {
        void onResponse(XYIMSignRespon user);
        void onErrorResponse(ErrorData error);
    }

    /**
     * Used by searchUsers to deliver one page of results or the request error.
     */
    public interface UserDataCallback {
        void onResponse(UserData userData);
        void onErrorResponse(ErrorData error);
    }

    /**
     * The meaning of onBlackCallback's flag differs between addToBlacklist and
     * removeFromBlacklist; see their handlers for how each sets it.
     */
    public interface PostBlackCallback {
        void onErrorResponse(ErrorData error);
        void onBlackCallback(boolean b);
    }
    public interface GetLatestAppCallback {
        void onAppCallback(XYApp app);
    }
    /**
     * onReviewCallback receives the pending flag just stored in the application object, or its
     * previous value when the reply carries no result.
     */
    public interface GetReviewStateCallback {
        void onErrorResponse(ErrorData error);
        void onReviewCallback(boolean pendingFlag);
    }
    public interface ChangePasswordCallbcak {
        void onChangePasswordCallback(boolean b);
    }
    /**
     * onPasswordReset receives the server's result field as text; resetPassword describes the case
     * where neither method runs.
     */
    public interface ResetPasswordCallback {
        void onErrorResponse(ErrorData error);
        void onPasswordReset(String result);
    }

    /**
     * Area code, phone and verification code are always sent; nickname and password are added only
     * when non-null, so a caller may register with a phone and code alone. The reply body is
     * ignored: any reply that reaches the success listener counts as success.
     */
    public void signUpByMobile(String mobile, String password, String nickName,String areaCode,String code, final SignupCallback callback) {
        // Parsing and rebuilding the address changes nothing here; uri is both the request address
        // and the second argument when queueing.
        String uri = Uri.parse("http://www.app-server.example/v1/auth/signup/mobile")
                .buildUpon()
                .toString();
        Map<String, String> params = new HashMap<>();
        params.put("area_code", areaCode);
        params.put("phone", mobile);
        params.put("code",code);
        // Only the optional fields are null-checked; a null area code, phone or code is put into
        // the map as a null value.
        if (nickName!=null) params.put("nickname", nickName);
        if (password != null) params.put("password", password);
        // CustomJsonObjectRequest delivers the raw org.json reply, and errors still come back as
        // ErrorData through GsonRequest's error listener type.
        CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST, uri, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        handleResponse(jsonObject);
                    }

                    void handleResponse(JSONObject response) {
                        // The callback is optional here. The sign-in, sign-out and password-reset
                        // methods call theirs without a check.
                        if (callback != null)
                            callback.onSignup(null);
                    }
                },
                new GsonRequest.LZErrorListener() {
                    @Override
                    public void onErrorResponse(ErrorData error) {
                        if (callback != null)
                            callback.onSignup(error);
                    }
                });
        RequestManager.addToRequestQueue(request,uri);
    }

    /**
     * Updates the application's topic counter from the user, then persists the user to the disk
     * cache. A null user skips the counter update but is still passed to saveCacheToDisk.
     */
    public void cacheUser(XYUser user) {
        if (user != null) {
            // Example: a user whose getTopicsCount() is 12 sets the app count to 12 before the
            // disk write.
            XiaoYouApp.getInstance().setCount(user.getTopicsCount());
        }
        LoginUserDataSource.getInstance().saveCacheToDisk(user);
    }

    /**
     * 获取用户信息
     *
     * @param uid
     * @param callback
     */
    public void fetchUserById(long uid, boolean isAsyncGet, final UserCallback callback) {
        // UrlBuilder supplies both the URL and the parameter map handed to GsonRequest below, with
        // the uid as decimal text.
        UrlBuilder builder = new UrlBuilder().setPath("/account/get")
                .addParam("uid", String.valueOf(uid))
                .build();
        // The user counts as current when the stored uid preference equals uid. The default -1
        // means nothing is stored. Example: stored 1001 and uid 1001 gives true; uid 1002 gives
        // false.
        final boolean isCurrent = AppSettings.loadLongPreferenceByKey("uid",-1L)==uid;
        // For the current user with isAsyncGet set, the cached profile is delivered at once,
        // before the network request is queued. The network reply later calls the same callback a
        // second time.
        if (isCurrent&&callback != null && isAsyncGet) {
            getLoginUserAsync(callback);
        }
        // The listeners are built as locals and passed to GsonRequest, which parses the reply into
        // XYUser before onResponse runs.
        GsonRequest.LZSuccessListener successListener = new GsonRequest.LZSuccessListener<XYUser>() {
            @Override
            public void onResponse(XYUser xyUser) {
                handleResponse(xyUser);
            }

            void handleResponse(XYUser response) {
                // Only the current user's profile is written to the disk cache, so viewing another
                // user never overwrites the logged-in user's cached data; caching happens before
                // the callback is told.
                if (response != null && isCurrent) {
                    cacheUser(response);
                }
                // A null response still reaches onResponse; only the caching step depends on it
                // being non-null.
                if (callback != null)
                    callback.onResponse(response);
            }
        };
        GsonRequest.LZErrorListener errorListener = new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData error) {
                if (callback != null)
                    callback.onErrorResponse(error);
            }
        };
        GsonRequest<XYUser> request = new GsonRequest<>(Request.Method.GET,
                builder.getUrl(),
                builder.getMap(),
                XYUser.class,
                successListener,
                errorListener);
        RequestManager.addToRequestQueue(request,builder.getUrl());
    }

    /**
     * 获取登录用户信息
     *
     * @param callback
     */
    public void getLoginUserAsync(final UserCallback callback) {
        // Reads the in-memory login user first and loads the disk cache only when memory is empty.
        // The result is null if neither holds a user. The callback runs synchronously on the
        // calling thread before this method returns, and its error method is never called.
        XYUser user = LoginUserDataSource.getInstance().getLoginUser();
        if (user == null) {
            // Loading from disk refills LoginUserDataSource, so the second getLoginUser call can
            // return the cached user.
            LoginUserDataSource.getInstance().loadCacheFromDisk();
            user = LoginUserDataSource.getInstance().getLoginUser();
        }
        if (callback != null) {
            callback.onResponse(user);
        }
    }

    /**
     * callback is used without a null check in both listeners, so callers must pass one.
     */
    public void signInByMobile(String mobile, String password, final SigninCallback callback) {
        String uri = Uri.parse("http://www.app-server.example/v1/auth/signin/mobile")
                .buildUpon()
                .toString();
        Map<String, String> params = new HashMap<>();
        // The area code is always 86 here, whatever number the caller uses; signUpByMobile takes
        // it as an argument instead.
        params.put("area_code", "86");
        params.put("phone", mobile);
        params.put("password", password);
        // uuid starts empty and keeps that value if both identifier sources below fail.
        String uuid = "";
        // getDeviceId can throw, for example a SecurityException when the phone-state permission
        // is missing. Any exception is swallowed, so sign-in proceeds without the identifier.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) XiaoYouApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null)
                uuid = telephonyManager.getDeviceId();
        } catch (Exception ignore) {
        }
        // The Wi-Fi MAC address is tried only when the telephony source gave null or empty text.
        if (TextUtils.isEmpty(uuid)) {
            try {
                WifiManager wifiManager = (WifiManager) XiaoYouApp.getInstance().getSystemService(Context.WIFI_SERVICE);
                // getConnectionInfo() is called up to three times, and each result is checked for
                // null before its MAC address is read.
                if (wifiManager != null && wifiManager.getConnectionInfo() != null && wifiManager.getConnectionInfo().getMacAddress() != null)
                    uuid = wifiManager.getConnectionInfo().getMacAddress();
            } catch (Exception ignore) {
            }
        }
        // uuid is added only when one of the two sources produced non-empty text.
        if (!TextUtils.isEmpty(uuid)) {
            params.put("uuid", uuid);
        }
        // Build.MODEL is sent as device_name when it is non-empty.
        if (!TextUtils.isEmpty(Build.MODEL)) {
            params.put("device_name", Build.MODEL);
        }
        // The reply is parsed into XYLoginUser, which carries the token, expiry and user that
        // handleSignin reads.
        GsonRequest<XYLoginUser> request = new GsonRequest<>(Request.Method.POST,
                uri,
                params,
                XYLoginUser.class,
                new GsonRequest.LZSuccessListener<XYLoginUser>() {
                    @Override
                    public void onResponse(XYLoginUser xyLoginUser) {
                        handleSignin(xyLoginUser);
                    }

                    void handleSignin(XYLoginUser response) {
                        // The token, user id and expiry are stored before the user is cached and
                        // the profile refresh is queued.
                        AppSettings.saveUserSigninInfo(response.getToken(), response.getUser().getId(), response.getExpireIn());
                        cacheUser(response.getUser());
                        // Refreshes the full profile with isAsyncGet false and no callback, so no
                        // cached copy is delivered. The reply is cached only when the stored uid
                        // preference equals this user's id.
                        fetchUserById(response.getUser().getId(), false, null);
                        // The caller is told at once with the sign-in reply; it does not wait for
                        // the profile refresh.
                        callback.onSignin(null, response);
                    }
                },
                new GsonRequest.LZErrorListener() {
                    @Override
                    public void onErrorResponse(ErrorData error) {
                        callback.onSignin(error, null);
                    }
                });
        RequestManager.addToRequestQueue(request,uri);
    }

    /**
     * Posts an empty form to the sign-out endpoint and only reports the outcome. This method
     * clears no local token or cache itself, and callback must be non-null.
     */
    public void signOut(final LogoutCallback callback) {
        String uri = Uri.parse("http://www.app-server.example/v1/auth/signout")
                .buildUpon()
                .build()
                .toString();
        Map<String, String> params = new HashMap<>();
        CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST, uri, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        handleResponse(jsonObject);
                    }

                    void handleResponse(JSONObject response) {
                        callback.callback(null);
                    }
                },
                new GsonRequest.LZErrorListener() {
                    @Override
                    public void onErrorResponse(ErrorData error) {
                        callback.callback(error);
                    }
                });
        RequestManager.addToRequestQueue(request,uri);
    }

    /**
     * Returns the login user synchronously, with the same memory-then-disk lookup as
     * getLoginUserAsync, or null when neither holds one.
     */
    public XYUser getLoginUser2() {
        XYUser loginUser = LoginUserDataSource.getInstance().getLoginUser();
        if (loginUser == null) {
            LoginUserDataSource.getInstance().loadCacheFromDisk();
            loginUser = LoginUserDataSource.getInstance().getLoginUser();
        }
        return loginUser;
    }

    /**
     * 获取IM签名
     *
     * @param uid
     * @param callback
     */
    public void getImToken(String uid, final ImSignCallback callback) {
        // The uid is sent as a query parameter exactly as given, with no null or empty check.
        UrlBuilder builder = new UrlBuilder().setPath("/im/token")
                .addParam("uid", uid)
                .build();
        GsonRequest.LZSuccessListener successListener = new GsonRequest.LZSuccessListener<XYIMSignRespon>() {
            @Override
            public void onResponse(XYIMSignRespon xyImSignRespon) {
                handleResponse(xyImSignRespon);
            }

            // Passes the parsed reply through unchanged. With a null callback the reply is
            // dropped.
            void handleResponse(XYIMSignRespon response) {
                if (callback != null) {
                    callback.onResponse(response);
                }
            }
        };
        GsonRequest.LZErrorListener errorListener = new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData error) {
                if (callback != null)
                    callback.onErrorResponse(error);
            }
        };
        GsonRequest<XYIMSignRespon> request = new GsonRequest<>(Request.Method.GET,
                builder.getUrl(),
                builder.getMap(),
                XYIMSignRespon.class,
                successListener,
                errorListener);
        RequestManager.addToRequestQueue(request,builder.getUrl());
    }

    /**
     * 根据昵称获取用户信息
     *
     * @param nickname
     * @param callback
     */
    public void fetchUserByNickname(String nickname, final UserCallback callback) {
        // Uses the same account path as fetchUserById but selects by nickname. The reply is never
        // cached, even when it is the logged-in user.
        UrlBuilder builder = new UrlBuilder().setPath("/account/get")
                .addParam("nickname", nickname)
                .build();
        GsonRequest.LZSuccessListener successListener = new GsonRequest.LZSuccessListener<XYUser>() {
            @Override
            public void onResponse(XYUser xyUser) {
                handleResponse(xyUser);
            }

            void handleResponse(XYUser response) {
                if (callback != null) {
                    callback.onResponse(response);
                }
            }
        };
        GsonRequest.LZErrorListener errorListener = new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData error) {
                if (callback != null)
                    callback.onErrorResponse(error);
            }
        };
        GsonRequest<XYUser> request = new GsonRequest<>(Request.Method.GET,
                builder.getUrl(),
                builder.getMap(),
                XYUser.class,
                successListener,
                errorListener);
        RequestManager.addToRequestQueue(request,builder.getUrl());
    }

    /**
     * 更新个人信息
     *
     * @param user
     * @param callback
     */
    public void updateProfile(final XYUser user, final OperationCallback callback) {
        String uri = Uri.parse("http://www.app-server.example/v1/account/profile/update")
                .buildUpon()
                .build()
                .toString();
        // Only profile fields that hold text are sent, so an empty field is left out of the
        // request.
        Map<String, String> params = new HashMap<>();
        if(!TextUtils.isEmpty(user.getNickName())){
            params.put("nickname",user.getNickName());
        }
        if(!TextUtils.isEmpty(user.getAvatarUrl())){
            params.put("avatar_url",user.getAvatarUrl());
        }
        if(!TextUtils.isEmpty(user.getGender())){
            params.put("gender",user.getGender());
        }
        if(!TextUtils.isEmpty(user.getCoverUrl())){
            params.put("cover_url",user.getCoverUrl());
        }
        // Signature is the one text field always sent: a null or empty signature goes as an empty
        // string.
        if(!TextUtils.isEmpty(user.getSignature())){
            params.put("signature",user.getSignature());
        }else {
            params.put("signature","");
        }
        if(!TextUtils.isEmpty(user.getHonmei())){
            params.put("honmei",user.getHonmei());
        }
        if(!TextUtils.isEmpty(user.getHometown())){
            params.put("hometown",user.getHometown());
        }
        if(!TextUtils.isEmpty(user.getAttributes())){
            params.put("attributes",user.getAttributes());
        }
        if(!TextUtils.isEmpty(user.getSkills())){
            params.put("skills",user.getSkills());
        }
        if(!TextUtils.isEmpty(user.getConstellation())){
            params.put("constellation",user.getConstellation());
        }
        if(!TextUtils.isEmpty(user.getBloodType())){
            params.put("blood_type",user.getBloodType());
        }
        if(!TextUtils.isEmpty(user.getLocation())){
            params.put("location",user.getLocation());
        }
        if(!TextUtils.isEmpty(user.getSchool())){
            params.put("school",user.getSchool());
        }
        if(!TextUtils.isEmpty(user.getCommunity())){
            params.put("community",user.getCommunity());
        }
        // An age of 0 counts as unset and is not sent. Any other value, negative included, goes as
        // decimal text; for example 18 becomes "18".
        if(user.getAge()!=0){
            params.put("age",String.valueOf(user.getAge()));
        }
        if(!TextUtils.isEmpty(user.getBirthday())){
            params.put("birthday",user.getBirthday());
        }
        if(!TextUtils.isEmpty(user.getSchoolstatus())){
            params.put("schoolstatus",user.getSchoolstatus());
        }
        // tag_list is sent only when non-null and non-empty, as its toString() text. For a
        // standard Java list holding a and b that text is "[a, b]".
        if(user.getTag_list()!=null&&user.getTag_list().size()!=0){
            params.put("tag_list",user.getTag_list().toString());
        }
        CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST, uri, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        handleResponse(jsonObject);
                    }

                    void handleResponse(JSONObject response) {
                        // b defaults to false, so a reply with no result field, or one getBoolean
                        // cannot read, reports false.
                        boolean b = false;
                        try {
                            if (response.has("result")) {
                                b = response.getBoolean("result");
                            }
                        } catch (JSONException e) {
                            // A parse error is logged and the flow still reaches the callback with
                            // false.
                            Logger.getInstance().error(e);
                        }
                        if (callback != null) {
                            // The avatar URL is stored under im_selficonurl whenever a callback
                            // was passed, even when the result is false. With no callback the
                            // preference is not touched.
                            AppSettings.saveStringPreferenceByKey("im_selficonurl",user.getAvatarUrl());
                            callback.onResponse(b);
                        }
                    }
                },
                new GsonRequest.LZErrorListener() {
                    @Override
                    public void onErrorResponse(ErrorData error) {
                        if (callback != null) {
                            callback.onErrorResponse(error);
                        }
                    }
                });
        RequestManager.addToRequestQueue(request,uri);
    }

    /**
     * 获取粉丝列表
     *
     * @param uid
     * @param cursor
     * @param callback
     */
    public void fetchFollowers(String uid, String cursor, final BaseResponseCallBack<UserData> callback) {
        // Builds the followers path, then adds uid and cursor to the builder.
        UrlBuilder builder = new UrlBuilder().setPath("/relation/followers").build();
        builder.addParam("uid", uid);
        builder.addParam("cursor", cursor);
        // The same callback object serves as both success and error listener, so
        // BaseResponseCallBack has to satisfy both listener types GsonRequest expects.
        GsonRequest<UserData> request = new GsonRequest<>(Request.Method.GET, builder.getUrl(), builder.getMap(), UserData.class, callback, callback);
        RequestManager.addToRequestQueue(request);
    }

    /**
     * 获取关注列表
     *
     * @param uid
     * @param cursor
     * @param count
     * @param callback
     */
    public void fetchFollowees(long uid, String cursor, int count, final BaseResponseCallBack<UserData> callback) {
        // uid, cursor and count go directly into the query string. GsonRequest receives a null
        // parameter map.
        String uri = Uri.parse("http://www.app-server.example/v1/relation/followees")
                .buildUpon()
                .appendQueryParameter("uid", String.valueOf(uid))
                .appendQueryParameter("cursor", cursor)
                .appendQueryParameter("count", String.valueOf(count))
                .build()
                .toString();
        // The cast tells the compiler which GsonRequest constructor to use for the null map.
        GsonRequest<UserData> request = new GsonRequest<>(Request.Method.GET, uri, (Map<String, String>) null, UserData.class, callback, callback);
        RequestManager.addToRequestQueue(request);
    }

    public void searchUsers(String cursor, int count, String keyword, final UserDataCallback userDataCallback) {
        // A null keyword is sent as an empty string. A null cursor passes through String.valueOf
        // and is sent as the text "null". count is sent as decimal text.
        String uri = Uri.parse("http://www.app-server.example/v1/account/search")
                .buildUpon()
                .appendQueryParameter("keyword", keyword != null ? keyword : "")
                .appendQueryParameter("cursor", String.valueOf(cursor))
                .appendQueryParameter("count", String.valueOf(count))
                .build()
                .toString();
        GsonRequest<UserData> request = new GsonRequest<>(Request.Method.GET, uri, (Map<String, String>) null, UserData.class,
                new GsonRequest.LZSuccessListener<UserData>() {
                    @Override
                    public void onResponse(UserData userData) {
                        handleResponse(userData);
                    }

                    void handleResponse(UserData response) {
                        if (userDataCallback != null) {
                            userDataCallback.onResponse(response);
                        }
                    }
                },
                new GsonRequest.LZErrorListener() {
                    @Override
                    public void onErrorResponse(ErrorData error) {
                        if (userDataCallback != null) {
                            userDataCallback.onErrorResponse(error);
                        }
                    }
                });
        RequestManager.addToRequestQueue(request);
    }

    /**
     * 关注用户
     *
     * @param uid
     * @param callback
     */
    public void followUser(String uid, final OperationCallback callback) {
        String uri = Uri.parse("http://www.app-server.example/v1/relation/follow")
                .buildUpon()
                .build()
                .toString();
        // Posts the target uid. The reply's boolean result field is passed on, and it defaults to
        // false when missing or unreadable.
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST, uri, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        handleResponse(jsonObject);
                    }

                    void handleResponse(JSONObject response) {
                        boolean b = false;
                        try {
                            if (response.has("result")) {
                                b = response.getBoolean("result");
                            }
                        } catch (JSONException e) {
                            // Parse errors are logged through Logger and still end in a callback
                            // with false.
                            Logger.getInstance().error(e);
                        }
                        if (callback != null) {
                            callback.onResponse(b);
                        }
                    }
                },
                new GsonRequest.LZErrorListener() {
                    @Override
                    public void onErrorResponse(ErrorData error) {
                        if (callback != null)
                            callback.onErrorResponse(error);
                    }
                });
        RequestManager.addToRequestQueue(request);
    }

    /**
     * 取消关注用户
     *
     * @param uid
     * @param callback
     */
    public void unfollowUser(String uid, final OperationCallback callback) {
        String uri = Uri.parse("http://www.app-server.example/v1/relation/unfollow")
                .buildUpon()
                .build()
                .toString();
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST, uri, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        handleResponse(jsonObject);
                    }

                    void handleResponse(JSONObject response) {
                        boolean b = false;
                        try {
                            if (response.has("result")) {
                                b = response.getBoolean("result");
                            }
                        } catch (JSONException e) {
                            // A parse error is printed to the stack trace rather than logged
                            // through Logger, and false is still reported.
                            e.printStackTrace();
                        }
                        if (callback != null) {
                            callback.onResponse(b);
                        }
                    }
                },
                new GsonRequest.LZErrorListener() {
                    @Override
                    public void onErrorResponse(ErrorData error) {
                        if (callback != null)
                            callback.onErrorResponse(error);
                    }
                });
        RequestManager.addToRequestQueue(request);
    }

    /**
     * 加入黑名单
     *
     * @param uid
     * @param callback
     */
    public void addToBlacklist(String uid, final PostBlackCallback callback) {
        String uri = Uri.parse("http://www.app-server.example/v1/relation/blacklist/add")
                .buildUpon()
                .build()
                .toString();
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        // The blacklist calls parse the reply through Gson into a JsonObject, while follow and
        // unfollow read org.json replies.
        GsonRequest<JsonObject> request = new GsonRequest<>(Request.Method.POST, uri, params, JsonObject.class,
                new GsonRequest.LZSuccessListener<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject jsonObject) {
                        handleResponse(jsonObject);
                    }

                    void handleResponse(JsonObject response) {
                        // onBlackCallback gets true only when result exists and is true. A false
                        // or missing result gives false.
                        if (response.has("result")) {
                            if (response.get("result").getAsBoolean()) {
                                if (callback != null) {
                                    callback.onBlackCallback(true);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onBlackCallback(false);
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onBlackCallback(false);
                            }
                        }
                    }
                },
                new GsonRequest.LZErrorListener() {
                    @Override
                    public void onErrorResponse(ErrorData error) {
                        if (callback != null) {
                            callback.onErrorResponse(error);
                        }
                    }
                });
        RequestManager.addToRequestQueue(request,uri);
    }

    /**
     * 移除黑名单
     *
     * @param uid
     * @param callback
     */
    public void removeFromBlacklist(String uid, final PostBlackCallback callback) {
        String uri = Uri.parse("http://www.app-server.example/v1/relation/blacklist/remove")
                .buildUpon()
                .build()
                .toString();
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        GsonRequest<JsonObject> request = new GsonRequest<>(Request.Method.POST, uri, params, JsonObject.class,
                new GsonRequest.LZSuccessListener<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject jsonObject) {
                        handleResponse(jsonObject);
                    }

                    void handleResponse(JsonObject response) {
                        // The flag is the inverse of addToBlacklist's. A result of true gives
                        // false, and a false or missing result gives true. Example: a reply with
                        // result true calls onBlackCallback(false).
                        if (response.has("result")) {
                            if (response.get("result").getAsBoolean()) {
                                if (callback != null) {
                                    callback.onBlackCallback(false);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onBlackCallback(true);
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onBlackCallback(true);
                            }
                        }
                    }
                },
                new GsonRequest.LZErrorListener() {
                    @Override
                    public void onErrorResponse(ErrorData error) {
                        if (callback != null) {
                            callback.onErrorResponse(error);
                        }
                    }
                });
        RequestManager.addToRequestQueue(request,uri);
    }

    /**
     * 获取黑名单
     *
     * @param cursor
     * @param callback
     */
    public void fetchBlacklist(String cursor, final BaseResponseCallBack<UserData> callback) {
        // Only a cursor is sent, with no uid. The same callback object serves as success and error
        // listener.
        UrlBuilder builder = new UrlBuilder().setPath("/relation/blacklist/list").build();
        builder.addParam("cursor", cursor);
        GsonRequest<UserData> request = new GsonRequest<>(Request.Method.GET, builder.getUrl(), builder.getMap(), UserData.class, callback, callback);
        RequestManager.addToRequestQueue(request,builder.getUrl());
    }

    /**
     * 审核模式
     * @param callback
     */
    public void fetchReviewState(final GetReviewStateCallback callback) {
        String uri = Uri.parse("http://www.app-server.example/v1/app/review_state")
                .buildUpon()
                .build()
                .toString();
        Map<String, String> params = new HashMap<>();
        // The app's version name is the only parameter sent.
        params.put("version", VersionUtil.getAppVersionName());
        GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(Request.Method.GET, uri, params, JsonObject.class,
                new GsonRequest.LZSuccessListener<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject jsonObject) {
                        handleResponse(jsonObject);
                    }

                    void handleResponse(JsonObject response) {
                        // A null reply or one without result skips to the else branch, which
                        // leaves the stored flag unchanged and reports its current value.
                        if (response != null && response.has("result")) {
                            // The result is compared as text: only the exact string false clears
                            // the pending flag, and any other value, such as true or 0, sets it. A
                            // JSON boolean false reads back as "false" through getAsString.
                            if (response.get("result").getAsString().equals("false")) {
                                XiaoYouApp.getInstance().setPendingFlag(false);
                                if (callback != null) {
                                    callback.onReviewCallback(false);
                                }
                            } else {
                                XiaoYouApp.getInstance().setPendingFlag(true);
                                if (callback != null) {
                                    callback.onReviewCallback(true);
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onReviewCallback(XiaoYouApp.getInstance().isPendingFlag());
                            }
                        }
                    }
                },
                new GsonRequest.LZErrorListener() {
                    @Override
                    public void onErrorResponse(ErrorData error) {
                        // A failed request clears the pending flag before the error is reported,
                        // so a network failure always leaves the flag false.
                        XiaoYouApp.getInstance().setPendingFlag(false);
                        if (callback != null) {
                            callback.onErrorResponse(error);
                        }
                    }
                });
        // Times out after 5000 ms. Volley's DefaultRetryPolicy retries while its retry counter is
        // at most the maximum, and with -1 the first failure already exceeds it, so exactly one
        // attempt is made.
        request.setRetryPolicy(new DefaultRetryPolicy(
                5000, /*表示这次请求超时的时间,5秒内*/
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestManager.addToRequestQueue(request,uri);
    }

    /**
     * 发送短信验证码
     * @param areaCode
     * @param phone
     * @param verifyUsed
     * @param callback
     */
    public void sendSmsCode(String areaCode,String phone,String verifyUsed,final OperationCallback callback) {
        String uri = Uri.parse("http://www.app-server.example/v1/auth/send_sms_code")
                .buildUpon()
                .build()
                .toString();
        Map<String, String> params = new HashMap<>();
        params.put("area_code", areaCode);
        params.put("phone", phone);
        params.put("verify_used", verifyUsed);
        // The map is filled before these checks. If area code, phone or verifyUsed is null or
        // empty, the method returns without queueing a request and without calling the callback.
        if (TextUtils.isEmpty(areaCode)){
            return;
        }
        if (TextUtils.isEmpty(phone)){
            return;
        }
        if (TextUtils.isEmpty(verifyUsed)){
            return;
        }
        GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(Request.Method.POST, uri, params, JsonObject.class,
                new GsonRequest.LZSuccessListener<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject jsonObject) {
                        handleResponse(jsonObject);
                    }

                    void handleResponse(JsonObject response) {
                        // Without a callback the reply is ignored entirely.
                        if (callback == null){
                            return;
                        }else {
                            if (response != null) {
                                if (response.has("result")) {
                                    // A present result is read with getAsBoolean. A missing field
                                    // and a null reply both report false.
                                    boolean res = response.get("result").getAsBoolean();
                                    callback.onResponse(res);
                                }else {
                                    callback.onResponse(false);
                                }
                            }else {
                                callback.onResponse(false);
                            }
                        }
                    }
                },
                new GsonRequest.LZErrorListener() {
                    @Override
                    public void onErrorResponse(ErrorData error) {
                        if (callback != null) {
                            callback.onErrorResponse(error);
                        }
                    }
                });
        // This is the only request in this class that turns on setNeedSignParamsForPost.
        request.setNeedSignParamsForPost(true);
        RequestManager.addToRequestQueue(request,uri);
    }

    /**
     * 短信登陆
     * @param phone
     * @param code
     * @param callback
     */
    public void signInByCaptcha(String phone, String code, final SigninCallback callback) {
        // Signs in with the SMS code instead of a password. As in signInByMobile, the area code is
        // fixed at 86 and no device fields are sent.
        String uri = Uri.parse("http://www.app-server.example/v1/auth/signin/captcha")
                .buildUpon()
                .build()
                .toString();
        Map<String, String> params = new HashMap<>();
        params.put("area_code", "86");
        params.put("phone", phone);
        params.put("code", code);
        GsonRequest<XYLoginUser> request = new GsonRequest<>(Request.Method.POST,
                uri,
                params,
                XYLoginUser.class,
                new GsonRequest.LZSuccessListener<XYLoginUser>() {
                    @Override
                    public void onResponse(XYLoginUser xyLoginUser) {
                        handleSignin(xyLoginUser);
                    }

                    // Follows the same post-sign-in order as signInByMobile: store credentials,
                    // cache the user, refresh the profile without a callback, then tell the
                    // caller.
                    void handleSignin(XYLoginUser response) {
                        AppSettings.saveUserSigninInfo(response.getToken(), response.getUser().getId(), response.getExpireIn());
                        cacheUser(response.getUser());
                        fetchUserById(response.getUser().getId(), false, null);
                        callback.onSignin(null, response);
                    }
                },
                new GsonRequest.LZErrorListener() {
                    @Override
                    public void onErrorResponse(ErrorData error) {
                        // callback is called without a null check, so it must be non-null.
                        callback.onSignin(error, null);
                    }
                });
        RequestManager.addToRequestQueue(request,uri);
    }
    /**
     * Sends the fixed area code 86, the phone, the SMS code and the new password. callback is used
     * without null checks.
     */
    public void resetPassword(String phone,String password,String code,final ResetPasswordCallback callback) {
        String uri = Uri.parse("http://www.app-server.example/v1/account/password/reset")
                .buildUpon()
                .build()
                .toString();
        Map<String, String> params = new HashMap<>();
        params.put("area_code", "86");
        params.put("phone", phone);
        params.put("code", code);
        params.put("password", password);
        CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST, uri, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        handleResponse(jsonObject);
                    }

                    void handleResponse(JSONObject response) {
                        try {
                            // getString returns result as text, so a boolean true arrives as
                            // "true". When result is missing, the JSONException is only printed
                            // and neither callback method runs.
                            String res = response.getString("result");
                            callback.onPasswordReset(res);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new GsonRequest.LZErrorListener() {
                    @Override
                    public void onErrorResponse(ErrorData error) {
                        callback.onErrorResponse(error);
                    }
                });
        RequestManager.addToRequestQueue(request,uri);
    }
}
