/*
 * Application subclass. On creation it stores the static instance and context, then starts the
 * request, IM, crash, push, network-check, alert and statistics libraries in a fixed order. It
 * also keeps app-wide shared state. This includes an activity stack that callers push and pop; it
 * is used to finish everything or hand scheme URLs to the top activity. It also keeps keyed
 * references to picker and photo activities, web link settings cached in memory and in
 * SharedPreferences, and pause-time bookkeeping that decides whether the splash screen is shown
 * again. The static accessors return null until onCreate has run.
 */
package com.obbera.oneschool.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.danikula.videocache.HttpProxyCacheServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.session.SessionWrapper;
import com.tencent.qcloud.uikit.BaseUIKitConfigs;
import com.tencent.qcloud.uikit.IMEventListener;
import com.tencent.qcloud.uikit.TUIKit;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.UmengMessageHandler;
import com.obbera.oneschool.base.activity.BaseActivity;
import com.obbera.oneschool.base.activity.SplashScreenActivity;
import com.obbera.oneschool.base.bean.XYAlbum;
import com.obbera.oneschool.base.bean.XYWebLinkInfo;
import com.obbera.oneschool.base.define.AppSettings;
import com.obbera.oneschool.base.exceptionHandler.CrashHandler;
import com.obbera.oneschool.base.interfaces.XiaoyouUrlRunable;
import com.obbera.oneschool.base.net.RequestManager;
import com.obbera.oneschool.base.utils.BroadCastUtil;
import com.obbera.oneschool.base.utils.CheckNetUtils;
import com.obbera.oneschool.module.IM.notification2.IMCacheFiles;
import com.obbera.oneschool.module.IM.notification.AlertManager;
import com.obbera.oneschool.module.IM.notification.AppStateUtil;
import com.obbera.oneschool.module.IM.notification.NotificationHelper;
import com.obbera.oneschool.module.Post.activity.SendNewsActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

/**
 * 小友应用主类，实现一些应用操作，如:应用启动时的初始化操作。
 */
public class XiaoYouApp extends MultiDexApplication {

    static {
        // 视图的 tag 留给界面自己存数据（如 SendNewsPictureItemView 存图片路径），Glide 的请求改存在这个 id 下
        com.bumptech.glide.request.target.ViewTarget.setTagId(com.obbera.oneschool.R.id.glide_tag);
    }

    /**
     * Set in onCreate; static helpers such as isHeteromorphicScreen read it and fail if called
     * before that.
     */
    private static Context appContext;
    public  boolean hasHeteromorphicScreen = false;

    private static XiaoYouApp instance;
    /**
     * Callers push and pop entries themselves. The top entry is treated as the current activity by
     * handleSchemeUrl.
     */
    private Stack<Activity> activityStack = new Stack<Activity>();
    /**
     * Created lazily by getProxyCacheServer and then reused for the process lifetime.
     */
    private HttpProxyCacheServer proxyCacheServer;
    private HashMap<String, BaseActivity> tackPhotoActivities = new HashMap<>();
    /**
     * Only albumActivity and imSelectPhotoActivity keys are written, and finishPickerActivities
     * clears them.
     */
    private HashMap<String, BaseActivity> pendingActivities = new HashMap<>();
    private HashMap<String, BaseActivity> pickerActivities = new HashMap<>();
    private HashMap<String, BaseActivity> chatActivities = new HashMap<>();
    private HashMap<String, BaseActivity> activityRegistry = new HashMap<>();
    private ArrayList<XYWebLinkInfo> webLinkInfos = new ArrayList<>();
    private ArrayList<XYAlbum> albumList;
    private boolean pendingFlag = false;
    private long lastCheckTime = 0;
    private SendNewsActivity sendNewsActivity;  // 发动弹
    private long lastResumeTime = 0;
    private int count = 0;
    private ArrayList<String> selectedPaths;
    private boolean splashShown = false;
    private long launchCount = 0;
    /**
     * Captured when the Application object is constructed, which happens before onCreate.
     */
    private long startTime = System.currentTimeMillis();
    /**
     * Set by setLastPauseTime and cleared once the splash is launched. It ensures at most one
     * splash per recorded pause.
     */
    private boolean splashPending = false;

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Lazily builds the cache server on first call. It depends on getInstance, so it must not be
     * called before onCreate.
     */
    public static HttpProxyCacheServer getProxyCacheServer() {
        XiaoYouApp app = XiaoYouApp.getInstance();
        HttpProxyCacheServer cacheServer = app.proxyCacheServer;
        if( cacheServer == null )
        {
            cacheServer = app.createProxyCacheServer();
            app.proxyCacheServer = cacheServer;
        }
        return cacheServer;
    }

    /**
     * Caps the video cache at 5 files and 1024 * 1024 * 1024 bytes (1 GiB). The L suffix makes the
     * final product a long.
     */
    private HttpProxyCacheServer createProxyCacheServer() {
        return new HttpProxyCacheServer.Builder( this )
                .maxCacheFilesCount( 5 )
                .maxCacheSize( 1024 * 1024 * 1024L )
                .build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance and context are assigned first because isHeteromorphicScreen and initSdks
        // read them.
        instance = this;
        appContext = getApplicationContext();
        // A builder with no detect calls yields a VM policy that detects nothing, replacing any
        // policy set earlier.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // 判断是否异形屏
        hasHeteromorphicScreen = isHeteromorphicScreen();

        // 初始化各种Sdk
        initSdks();
    }

    /**
     * Queries PackageManager for a vendor-specific screen feature flag; the result is false on
     * devices that do not declare it.
     */
    public static boolean isHeteromorphicScreen() {
        return appContext.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * 初始化各种Sdk
     */
    private void initSdks() {

        // Initialisation order: request manager, IM disk cache, IM, crash handler, push, open-time
        // record, network check, alerts, crash reporting, then statistics.
        RequestManager.init(this);

        IMCacheFiles.INSTANCE.loadFromDisk();
        //im初始化
        initIm();

        CrashHandler ch = CrashHandler.getInstance();
        ch.init(getAppContext());

        // The numeric argument is passed straight to the push library's configure call.
        UMConfigure.init(getAppContext(), "YOUR_UMENG_APPKEY", "Umeng", 1, "YOUR_UMENG_MESSAGE_SECRET");
        PushAgent mPushAgent = PushAgent.getInstance(this);
        // Turns off the push library's option to show notifications while the app is in the
        // foreground.
        mPushAgent.setNotificaitonOnForeground(false);
        // 注册推送服务，每次调用register方法都会回调该接口
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Log.d("obbera", "友盟推送deviceToken：" + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {

            }
        });

        // 友盟推送消息处理
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            // Custom (non-notification) pushes are only shown as a long toast of their raw custom
            // payload.
            @Override
            public void dealWithCustomMessage( Context context, UMessage msg) {
                Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
            }
        };
        mPushAgent.setMessageHandler(messageHandler);

        // Limits how many push notifications the library keeps displayed to 5.
        mPushAgent.setDisplayNotificationNumber(5);

        saveOpenTime();

        // 网络检测
        CheckNetUtils.getInstance().init(this);

        AlertManager.getInstance().init(getAppContext());

        // crashReport（Bugly）
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        StatConfig.setDebugEnable(false);
        StatService.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Other processes skip both TUIKit setup and the listener, so IM events are handled only in
     * the main process.
     */
    private void initIm() {
        // 只有在主进程运行的时候才需要初始化
        if (SessionWrapper.isMainProcess(getApplicationContext())) {
            //TUIKit初始化
            TUIKit.init(this, 1400186339, BaseUIKitConfigs.getDefaultConfigs());
            initImListener();
        }
    }

    /**
     * 监听器
     */
    private void initImListener() {
        // If TUIKit has no base configs, no listener is registered and IM events such as new
        // messages are ignored here.
        if (TUIKit.getBaseConfigs() != null) {
            TUIKit.getBaseConfigs().setIMEventListener(new IMEventListener() {

                /**
                 * 用户账号在其他设备上登录
                 */
                @Override
                public void onForceOffline() {
                    // Shows a toast and then broadcasts a relogin request; an expired signature
                    // triggers the same relogin without a toast.
                    Toast.makeText(getAppContext(), "您的账号已在别处登录", Toast.LENGTH_SHORT).show();
                    BroadCastUtil.relogin();
                }

                @Override
                public void onUserSigExpired() {
                    super.onUserSigExpired();
                    BroadCastUtil.relogin();
                }

                /**
                 * 网络连接成功
                 */
                @Override
                public void onConnected() {
                    super.onConnected();
                }

                /**
                 * 网络连接断开
                 */
                @Override
                public void onDisconnected(int code, String desc) {
                    super.onDisconnected(code, desc);
                }

                /**
                 * 跳转授权页面
                 */
                @Override
                public void onWifiNeedAuth(String url) {
                    super.onWifiNeedAuth(url);
                }

                /**
                 * 刷新会话数据
                 */
                @Override
                public void onRefreshConversation(List<TIMConversation> conversations) {
                    super.onRefreshConversation(conversations);
                }

                /**
                 * 新消息回调
                 */
                @Override
                public void onNewMessages(List<TIMMessage> queryResultIms) {
                    super.onNewMessages(queryResultIms);
                    // In the background, a notification is posted unless the PushMessage
                    // preference is off (default true). In the foreground, ring and vibrate are
                    // controlled separately, each defaulting to true. The foreground path runs
                    // only when the message list is non-null.
                    if (AppStateUtil.isAppInBackground(getAppContext())) {
                        //后台
                        boolean sendMessage = AppSettings.loadBooleanPreferenceByKey("PushMessage", true);
                        if (sendMessage) {
                            NotificationHelper notificationHelper = new NotificationHelper(getAppContext(), 4, "4", "聊天信息", "你的好友给你发送了一条信息");
                            notificationHelper.showNotification();
                        }

                    } else {
                        //前台
                        if (queryResultIms != null) {

                            boolean vibrate = AppSettings.loadBooleanPreferenceByKey("Pushvibrate", true);
                            boolean ring = AppSettings.loadBooleanPreferenceByKey("Pushring", true);
                            if (ring) {
                                AlertManager.getInstance().playRingtone();
                            }
                            if (vibrate) {
                                AlertManager.getInstance().vibrate();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Android calls onTerminate only in emulated process environments, so the stack is not cleared
     * this way on real devices.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        // 程序终止的时候执行
        clearActivityStack();
    }


    /**
     * 结束并清空Activity堆栈
     */
    public void clearActivityStack() {
        finishAllActivities();
        activityStack.clear();
    }

    /**
     * Finishes every non-null entry from bottom to top, then empties the stack. Activities that
     * later call popActivity find nothing to remove.
     */
    public void finishAllActivities() {
        for (int i = 0; i < activityStack.size(); i++) {
            Activity activity = activityStack.get(i);
            if (activity != null) {
                activity.finish();
            }
        }
        activityStack.clear();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Sends a broadcast with action clearFragment, leaving any memory release to receivers
     * registered for it.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.i("onLowMemory", "onLowMemory");
        Intent intent = new Intent();
        intent.setAction("clearFragment");
        sendBroadcast(intent);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }



    // 保存打开软件的时间
    private void saveOpenTime() {
        long time = System.currentTimeMillis();
        AppSettings.saveLongPreferenceByKey("openTime", time);
    }

    /**
     * On API 24 and above, uses reflection to set the DecorView's internal semi-transparent status
     * bar colour to transparent. Any failure, such as a missing class or field, is swallowed and
     * the default is left unchanged.
     */
    public void disableSemiTransparentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                Class<?> decorViewClazz = Class.forName("com.android.internal.policy.DecorView");
                Field field = decorViewClazz.getDeclaredField("mSemiTransparentStatusBarColor");
                field.setAccessible(true);
                field.setInt(activity.getWindow().getDecorView(), Color.TRANSPARENT);  //改为透明
            } catch (Exception e) {

            }
        }
    }

    // 状态栏文字颜色
    public void setLightStatusBar(Activity activity, boolean flag) {
        // Runs only above M, that is API 24 and later. setSystemUiVisibility replaces all flags,
        // so any other UI flags set earlier are cleared.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if (flag) {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }


    public void pushActivity(Activity activity) {
        activityStack.push(activity);
    }

    /**
     * Removes the given activity wherever it sits in the stack, not only from the top; it does
     * nothing if the activity is absent.
     */
    public void popActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * A later call replaces the previously stored reference under the same key.
     */
    public void setAlbumActivity(BaseActivity albumActivity) {
        this.pickerActivities.put("albumActivity", albumActivity);
    }

    public void setImSelectPhotoActivity(BaseActivity imSelectPhotoActivity) {
        this.pickerActivities.put("imSelectPhotoActivity", imSelectPhotoActivity);
    }

    // 照相界面
    public void finishTackPhotoActivity() {
        // The entry is not removed after finishing, so the reference stays in the map.
        BaseActivity tackPhotoActivity = tackPhotoActivities.get("TackPhotoActivity");
        if (tackPhotoActivity != null) {
            tackPhotoActivity.finish();
        }
    }

    //取消选择界面
    public void finishPickerActivities() {
        // Finishes each picker only if it is not already finishing, and removes its key, so a
        // second call does nothing.
        BaseActivity albumActivity = pickerActivities.get("albumActivity");
        BaseActivity imSelectPhotoActivity = pickerActivities.get("imSelectPhotoActivity");
        if (albumActivity != null) {
            if (!albumActivity.isFinishing()) {
                albumActivity.finish();
            }
            pickerActivities.remove("albumActivity");
        }
        if (imSelectPhotoActivity != null) {
            if (!imSelectPhotoActivity.isFinishing()) {
                imSelectPhotoActivity.finish();
            }
            pickerActivities.remove("imSelectPhotoActivity");
        }
    }

    /**
     * scheme url 跳转处理
     */
    public void handleSchemeUrl(String url){
        // The URL is ignored when it is empty or the stack is empty. It is passed only to the top
        // activity, and only if that activity implements XiaoyouUrlRunable; otherwise it is
        // dropped.
        if(TextUtils.isEmpty(url)){
            return;
        }

        if(activityStack == null){
            return;
        }

        if(activityStack.empty()){
            return;
        }

        Activity activity = activityStack.peek();
        if(activity instanceof XiaoyouUrlRunable){
            ((XiaoyouUrlRunable)activity).runXiaoyouSchemeUrl(url);
        }
    }


    /**
     * A non-empty in-memory list is returned as is. Otherwise the list is reloaded from the
     * LINK_STYLE JSON string. When nothing is saved, the default empty string makes Gson return
     * null, so callers can receive null. A saved empty list causes preferences to be re-read on
     * every call.
     */
    public ArrayList<XYWebLinkInfo> getWebLinkInfos() {
        if (webLinkInfos == null) {
            webLinkInfos = new ArrayList<>();
        }
        if (webLinkInfos.size() == 0) {
            SharedPreferences sp = getSharedPreferences("obbera_preferences", Context.MODE_PRIVATE);

            String LINK_STYLE = sp.getString("LINK_STYLE", "");
            webLinkInfos = new Gson().fromJson(LINK_STYLE, new TypeToken<ArrayList<XYWebLinkInfo>>() {
            }.getType());
        }

        return webLinkInfos;
    }

    /**
     * Updates memory before persisting. commit writes synchronously, and if serialisation throws,
     * the in-memory value stays updated.
     */
    public void setWebLinkInfos(ArrayList<XYWebLinkInfo> webLinkInfos) {


        this.webLinkInfos = webLinkInfos;
        SharedPreferences sp = getSharedPreferences("obbera_preferences", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        try {
            editor.putString("LINK_STYLE", new Gson().toJson(webLinkInfos));
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public ArrayList<XYAlbum> getAlbumList() {
        return albumList;
    }

    public void setAlbumList(ArrayList<XYAlbum> albumList) {
        this.albumList = albumList;
    }

    public boolean isPendingFlag() {
        return pendingFlag;
    }

    public void setPendingFlag(boolean pendingFlag) {
        this.pendingFlag = pendingFlag;
    }

    public void setSendNewsActivity(SendNewsActivity sendNewsActivity) {
        this.sendNewsActivity = sendNewsActivity;
    }

    public ArrayList<String> getSelectedPaths() {
        return selectedPaths;
    }

    public void setSelectedPaths(ArrayList<String> selectedPaths) {
        this.selectedPaths = selectedPaths;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Launches the splash only if a pause was recorded since the last splash and that pause was
     * more than 1000 * 60 * 60 * 2 = 7,200,000 ms ago. For example, resuming 3,600,000 ms after a
     * pause shows nothing and leaves splashPending set. Resuming 7,200,001 ms after shows the
     * splash and clears the flag.
     */
    public void showSplashAfterTimeout(Activity activity) {
        if (activity == null) {
            return;
        }

        boolean showSplash = System.currentTimeMillis() - this.lastPauseTime > 1000 * 60 * 60 * 2;
        if (showSplash && this.splashPending) {
            Intent intent = new Intent(activity, SplashScreenActivity.class);
            activity.startActivity(intent);
            this.splashPending = false;
        }
    }

    public interface IntoBackgroundListener {
        void intoBackground();
    }

    /**
     * 判断app是否进入后台
     */
    public void checkAppInBackground(final IntoBackgroundListener listener) {
        if (listener == null) {
            return;
        }
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one. After 1000 ms the listener runs only if the app is then not in the
        // foreground; otherwise nothing is called.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAppForeground(getInstance())) {
                    listener.intoBackground();
                }
            }
        }, 1000);
    }

    /**
     * 判断app当前状态（前台还是后台）
     *
     * @return true为前台，false为后台
     */
    public static boolean isAppForeground(Context context) {
        // Compares the package of the top activity in the first running task with the app's
        // package. An empty task list gives false.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        return tasks.size() > 0
                && "com.obbera.oneschool".equals(tasks.get(0).topActivity.getPackageName());
    }

    public static XiaoYouApp getInstance() {
        return instance;
    }

    public long getLaunchCount() {
        return launchCount;
    }

    public long getStartTime() {
        return startTime;
    }

    private long lastPauseTime;

    /**
     * Every recorded pause re-arms splashPending, so showSplashAfterTimeout measures from the
     * latest pause.
     */
    public void setLastPauseTime(long lastPauseTime) {
        this.lastPauseTime = lastPauseTime;
        splashPending = true;

    }

    /**
     * Returns false when there is no ConnectivityManager or no active network; otherwise it
     * returns the active network's isAvailable.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager mgr = (ConnectivityManager) context
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mgr != null) {
            NetworkInfo nwInfo = mgr.getActiveNetworkInfo();
            if (nwInfo != null) {
                return nwInfo.isAvailable();
            }
        }
        return false;
    }
}
