/*
 * Base for activities that take part in an app-wide memory-release protocol, and that also share
 * status-bar tinting, a clickable title bar and cancellation of pending network callbacks.
 * onCreate adds the activity to the application's activity stack, starts push, registers a
 * broadcast receiver and sets up the status-bar tint. onDestroy unregisters the receiver, cancels
 * every callback taken from getCallbackPool, calls clearMemory and removes the activity from the
 * stack. A clear-memory broadcast is handled by lifecycle state: a paused activity runs the
 * subclass's clearMemory at once and calls reLoadAfterMemory on its next onResume. A resumed
 * activity instead defers to a shared image-cache purge at its next onPause.
 */
package com.obbera.oneschool.base.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.umeng.message.PushAgent;
import com.obbera.oneschool.R;
import com.obbera.oneschool.application.XiaoYouApp;
import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.base.data.LoginUserDataSource;
import com.obbera.oneschool.base.define.AppSettings;
import com.obbera.oneschool.base.exceptionHandler.Logger;
import com.obbera.oneschool.base.image.ImageCacheManager;
import com.obbera.oneschool.base.interfaces.BaseResponseCallBack;
import com.obbera.oneschool.base.interfaces.GetNextCursorable;
import com.obbera.oneschool.base.interfaces.MultiClickListener;
import com.obbera.oneschool.base.interfaces.XiaoyouUrlRunable;
import com.obbera.oneschool.base.pulltorefresh.PullToRefreshAdapterViewBase;
import com.obbera.oneschool.base.pulltorefresh.PullToRefreshBase;
import com.obbera.oneschool.base.tool.ContentShareUtil;
import com.obbera.oneschool.base.tool.ToolUtil;
import com.obbera.oneschool.base.utils.FileUtil;
import com.obbera.oneschool.base.utils.StringUtil;
import com.obbera.oneschool.base.utils.SystemBarTintManager;
import com.obbera.oneschool.base.utils.UIHelper;
import com.obbera.oneschool.base.view.CopyTextViewDialog;
import com.obbera.oneschool.base.view.ProgressDialog;
import com.obbera.oneschool.base.view.TitleBarView;
import com.obbera.oneschool.module.IM.notification2.IMCacheFiles;
import com.obbera.oneschool.module.IM.notification2.IMClient;
import com.obbera.oneschool.module.User.manager.UserManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi") public abstract class BaseActivity extends FragmentActivity implements XiaoYouApp.IntoBackgroundListener,XiaoyouUrlRunable {
    
    /**
     * Weak handle to callbackList, handed out by getCallbackPool; onDestroy sets it to null after
     * cancelling a non-empty list.
     */
    protected WeakReference<List<BaseResponseCallBack>> callbackPool;
    /**
     * Strong reference to the pooled list, so callbackPool.get() cannot return null while this
     * activity is reachable.
     */
    private List<BaseResponseCallBack> callbackList;
    private SystemBarTintManager tintManager;
    /**
     * True from onResume until onPause; the receiver reads it to choose between clearing now,
     * deferring, or ignoring an action.
     */
    private boolean isResume;
    /**
     * Cleared on the first onPause or by the first
     * isFirstInThenSendBroadcastClearInvisibleViewMemory call, whichever happens first.
     */
    protected boolean isFirstIn = true;
    private boolean isClearMemoryBefore = false; // 是否内存被抹去以后启动
    /**
     * Set by sendBroadcastClearInvisibleViewMemory and consumed by the very next clear action the
     * receiver sees, whoever sent it.
     */
    private boolean isIgnoreNextClearBroadcast = false; // 是否忽略下一个清内存广播
    private boolean isBlockAClearMemoryBroadcast = false; // 是否阻塞一个清内存广播
    /**
     * Created lazily by showOrDimissDialogInBase(boolean) and reused afterwards.
     */
    private ProgressDialog baseProgressDialog;
    /**
     * Null until a setContentView overload finds R.id.title_bar_view; it stays null for layouts
     * without that view, and every title method checks for null.
     */
    public TitleBarView titleBar;
    
    /**
     * Replaced by the "lastActivityName" intent extra when the launching intent carries one.
     */
    protected String lastActivityName = "   ";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with popActivity at the end of onDestroy, so the application's stack holds the
        // activity for exactly its created lifetime.
        XiaoYouApp.getInstance().pushActivity(this);
        
        PushAgent mPushAgent = PushAgent.getInstance(this);
        // 开启推送
        mPushAgent.onAppStart();
        
        // Registered for this activity's whole life and unregistered in onDestroy(). "upgrade" is
        // registered, but the receiver has no branch for it, so it does nothing. Only senders that
        // hold the app's signature permission reach it, so other apps cannot log the user out.
        IntentFilter clearFilter = new IntentFilter();
        clearFilter.addAction("clearFragment");
        clearFilter.addAction("release_memory_of_invisible_view");
        clearFilter.addAction("upgrade");
        clearFilter.addAction("reLogin");
        clearFilter.addAction("showCopyTextAction");
        registerReceiver(clearMemeryReceiver, clearFilter, getPackageName() + ".permission.APP_BROADCAST", null);

        Logger.getInstance().info("simpleName", getClass().getSimpleName());

        // 以下代码靠SDK版本来做
        if (Build.VERSION.SDK_INT >= 19) {
            // tintManager is null on a fresh instance, so the translucent flag and tint colors are
            // applied once; below API 19 it stays null and all tint-dependent methods do nothing.
            if (tintManager == null) {
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                tintManager = new SystemBarTintManager(this);
                tintManager.setStatusBarTintEnabled(true);
                tintManager.setNavigationBarTintEnabled(false);
                tintManager.setNavigationBarTintColor(getResources().getColor(
                        R.color.black));
                tintManager.setStatusBarTintColor(getResources().getColor(
                        R.color.status_bar_gray));
            }
        }
        
        XiaoYouApp.getInstance().disableSemiTransparentStatusBar(this);
        XiaoYouApp.getInstance().setLightStatusBar(this, true);
        
        // With the transparent color the alpha is 0, so the content gets no top padding and is
        // drawn under the status bar.
        setStatusBarTransparent(getResources().getColor(R.color.transparent));
        
        if (getIntent().hasExtra("lastActivityName")) {
        	lastActivityName = getIntent().getStringExtra("lastActivityName");
        }
    }
    
    /**
     * Example: a color with alpha 0 gives top padding 0, while 0xFF336699 (alpha 255) gives a top
     * padding of status_bar_height. Any non-zero alpha, even a partial one, gets the full padding.
     * Nothing happens when tintManager is null.
     */
    public void setStatusBarTransparent(int color) {
        if (BaseActivity.this.getTintManager() != null) {
            BaseActivity.this.getTintManager().setStatusBarTintColor(color);
            // 不透明的着色会盖住内容：内容从状态栏下方开始
            findViewById(android.R.id.content).setPadding(0, Color.alpha(color) == 0 ? 0
                    : SystemBarTintManager.getSystemDimen(this, "status_bar_height"), 0, 0);
        }
    }
    
    public SystemBarTintManager getTintManager() {
        return tintManager;
    }
    
    /**
     * 重写以处理内存及资源释放
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; nulling the field after the first call keeps a repeated call from reaching
        // it.
        if (clearMemeryReceiver != null) {
            unregisterReceiver(clearMemeryReceiver);
            clearMemeryReceiver = null;
        }
        
        // 取消全部网络请求
        if (callbackPool != null) {
            // Cancels each pooled callback, then empties the list and drops the reference; when
            // the list is empty or already cleared, callbackPool is left in place.
            List<BaseResponseCallBack> list = callbackPool.get();
            if (!ToolUtil.isListEmpty(list)) {
                for (BaseResponseCallBack callback : list) {
                    callback.cancel();
                }
                list.clear();
                callbackPool.clear();
                callbackPool = null;
            }
        }
        
        // clearMemory runs on every destroy as well as from clear broadcasts, so subclass
        // implementations must tolerate being called more than once.
        clearMemory();
        
        XiaoYouApp.getInstance().popActivity(this);
    }
    
    /**
     * 获取网络请求回调池，界面销毁时统一取消
     */
    protected List<BaseResponseCallBack> getCallbackPool() {
        // Creates the list on first call and returns the same list later. Subclass field
        // initializers call this during construction, before onCreate, so it must not depend on
        // lifecycle state.
        if (callbackPool == null) {
            callbackList = new ArrayList<BaseResponseCallBack>();
            callbackPool = new WeakReference<List<BaseResponseCallBack>>(callbackList);
        }
        
        return callbackPool.get();
    }
    
    /**
     * 抹去内存
     */
    protected abstract void clearMemory();
    
    /**
     * 接收抹去内存广播，操作
     */
    private BroadcastReceiver clearMemeryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter limits actions to the five registered ones. Trace: activity A sends
            // "release_memory_of_invisible_view" and sets its ignore flag, so A skips it. Paused
            // activities run clearMemory and mark themselves for reload. A resumed activity only
            // marks a deferred image-cache purge.
            final String action = intent.getAction();
            if (action.equals("clearFragment")
                    || action.equals("release_memory_of_invisible_view")) {// 抹去内存
                // 如果是由此Activity自己发出的广播，要忽略清内存
                if (isIgnoreNextClearBroadcast) {
                    // Consuming the flag here means only one broadcast is skipped; later
                    // broadcasts are handled normally.
                    isIgnoreNextClearBroadcast = false;
                } else {
                    if (isResume) {
                        // The visible activity keeps its data: its own clearMemory is not called,
                        // and only the shared image cache is purged at the next onPause.
                        isBlockAClearMemoryBroadcast = true;
                    } else {
                        // 设置抹去内存后为true
                        isClearMemoryBefore = true;
                        clearMemory();
                        Log.i("BaseActivity", "clearMemory");
                    }
                }
            } else if (action.equals("reLogin")) { // 登录失效：清除登录信息，回到登录界面
                // Only a resumed instance acts, so background activities that receive the same
                // broadcast do nothing. Sign-in info, the IM session and the login cache are
                // cleared before the login screen starts and the stack is finished.
                if (isResume) {
                    AppSettings.clearUserSigninInfo();
                    IMClient.getInstance().logout2();
                    LoginUserDataSource.getInstance().deleteCacheFile();
                    ActivityLauncher.startToLoginAndRegisterActivity(BaseActivity.this);
                    XiaoYouApp.getInstance().finishAllActivities();
                }
            } else if (action.equals("showCopyTextAction")) {// 显示复制文本对话框
                if (isResume) {
                    // A missing "copyText" extra leaves the dialog with an empty string.
                    String copyText = "";
                    if (intent.hasExtra("copyText")) {
                        copyText = intent.getStringExtra("copyText");
                    }
                    final CopyTextViewDialog dialog = new CopyTextViewDialog(BaseActivity.this);
                    dialog.setCopyText(copyText);
                    dialog.show();
                }
            }
        }
    };
    
    @Override
    protected void onPause() {
        super.onPause();
        // Runs the purge deferred by the receiver while this activity was visible; it clears only
        // the image cache, not the subclass's clearMemory.
        if (isBlockAClearMemoryBroadcast) {
            ImageCacheManager.clearMemory();
            isBlockAClearMemoryBroadcast = false;
        }
        isResume = false;
        // After the first pause, isFirstInThenSendBroadcastClearInvisibleViewMemory no longer
        // sends anything.
        isFirstIn = false;
    }
    
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the receiver's paused branch: reload the data, re-request window insets, then
        // reset the flag so the reload runs once per clear.
        if (isClearMemoryBefore) {
            reLoadAfterMemory();
            requestFitSystemWindows();  //清内存后，再次请求window
            isClearMemoryBefore = false;
        }

        
        isResume = true;
        // 发送界面恢复广播
        Intent intent = new Intent();
        // Sent on every resume, including the first.
        intent.setAction("activityResume");
        sendBroadcast(intent);
        
        ContentShareUtil.operateShareText(this);
        XiaoYouApp.getInstance().showSplashAfterTimeout(this);
    }
    
    /**
     * 将请求码放入Intent中带入目标Activity
     * 
     * @param intent
     * @param requestCode
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Lets the target activity read the request code from the "requestCode" extra; a null
        // intent is passed to the superclass unchanged.
        if (intent != null) {
        	intent.putExtra("requestCode", requestCode);
        }
        super.startActivityForResult(intent, requestCode);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // Lets the application check, after each stop, whether the app has gone to the background.
        XiaoYouApp.getInstance().checkAppInBackground(this);
    }
    
    private void requestFitSystemWindows() {
        // 以下代码靠SDK版本来做
        if (Build.VERSION.SDK_INT >= 19) {
            // Insets are re-requested only when the translucent status bar is in use; any
            // exception from the call is swallowed.
            if (tintManager != null) {
                try {
                    findViewById(android.R.id.content).requestFitSystemWindows();
                } catch (Exception e) {
                    // nothing
                }
            }
        }
    }
    
    @Override
    public void setContentView(int layoutResID) {
    	super.setContentView(layoutResID);
    	// Each overload rewires the title bar after the layout is set, so titleBar always refers
    	// to the current content view.
    	initEmptyViewAndTitlebar();
    }
    
    @Override
    public void setContentView(View view) {
    	super.setContentView(view);
    	initEmptyViewAndTitlebar();
    }
    
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
    	super.setContentView(view, params);
    	initEmptyViewAndTitlebar();
    }
    
    /**
     * 供子类重写
     */
    public void setPaint() {
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }
    
    @Override
    public void finish() {
        // Hides the soft keyboard from the decor view's window before the activity closes.
        View view = getWindow().getDecorView();
        UIHelper.hideInputMethod(view);
        
        super.finish();
    }
    
    /**
     * 中断返回清内存后的重新载入
     */
    protected abstract void reLoadAfterMemory();
    
    /**
     * 首次进入时发送释放不可见界面内存的广播
     */
    protected void isFirstInThenSendBroadcastClearInvisibleViewMemory() {
        // Sends at most once, and only before the first onPause.
        if (isFirstIn) {
            sendBroadcastClearInvisibleViewMemory();
            isFirstIn = false;
        }
    }
    
    /**
     * 发送释放不可见界面内存的广播，并忽略本界面收到的下一个清内存广播
     */
    protected void sendBroadcastClearInvisibleViewMemory() {
        // The flag is set before sending so that this activity's own receiver skips the broadcast.
        isIgnoreNextClearBroadcast = true;
        Intent intent = new Intent();
        intent.setAction("release_memory_of_invisible_view");
        sendBroadcast(intent);
    }
    
    public boolean isResume() {
        return isResume;
    }
    
    public boolean isClearMemoryBefore() {
        return isClearMemoryBefore;
    }
    
    /**
     * 显示键盘
     */
    public void showKeyboardInBase() {
        InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the current state, so a call while the keyboard is shown may hide
        // it.
        m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
    /**
     * 显示键盘(强制)
     */
    public void showKeyboardForceInBase(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }
    
    /**
     * 隐藏键盘
     */
    public void hideKeyBoardInBse(View v) {
        if (v == null)
            return;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
    
    public void showOrDimissDialogInBase(Dialog dialog, boolean isShow) {
        if (isShow) {
            // Shows only if the dialog exists, is not already showing and the activity is not
            // finishing; dismisses only a showing dialog.
            if (dialog != null && !isFinishing() && !dialog.isShowing()) {
                dialog.show();
            }
        } else {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
    
    public void showOrDimissDialogInBase(boolean isShow) {
        // The dialog is created on the first call even when isShow is false, then reused.
        if (baseProgressDialog == null) {
        	baseProgressDialog = new ProgressDialog(this);
        }

        if (isShow) {
            if (!baseProgressDialog.isShowing()) {
            	baseProgressDialog.show();
            }
        } else {
            if (baseProgressDialog.isShowing()) {
            	baseProgressDialog.dismiss();
            }
        }
    }
    
    /**
     * 设置状态栏背景颜色
     */
    public void setStatusBarTintColor(int color) {
        if (BaseActivity.this.getTintManager() != null) {
            BaseActivity.this.getTintManager().setStatusBarTintColor(color);
        }
    }
    
    /**
     * 初始化标题栏
     */
    private void initEmptyViewAndTitlebar() {
        // Returns null when the layout has no R.id.title_bar_view; in that case no listeners are
        // set.
        titleBar = (TitleBarView) findViewById(R.id.title_bar_view);
        // 设置标题点击事件
        if (titleBar != null) {
            titleBar.setOnClickListener(new MultiClickListener() {   //titleBar设置双击事件
                @Override
                public void onSingleClick() {
                    onTitleSingleClick();
                }
                
                @Override
                public void onDoubleClick() {
                    onTitleDoubleClick();
                }
            });
            titleBar.setOnItemClickListener(onTitleBarItemClickListener);
        }
        
    }
    
    /**
     * 暴露给所有子类重写，用于实现左边图标点击事件
     */
    public void onTitleLeftClick() {
    	// The default left action closes the activity; subclasses override it to change this.
    	this.finish();
    }
    
    /**
     * 暴露给所有子类重写，用于实现右边图标点击事件
     */
    public void onTitleRightClick() {
    }
    
    /**
     * 暴露给所有子类重写，用于实现单击事件
     */
    public void onTitleSingleClick() {
    }
    
    /**
     * 暴露给所有子类重写，用于实现双击事件
     */
    public void onTitleDoubleClick() {
    }
    
    @Override
    public void setTitle(int strId) {
        // A resource id of 0 or a missing title bar leaves the title unchanged.
        if (titleBar != null && strId != 0) {
            titleBar.setTitle(StringUtil.getResourceString(strId));
        }
    }
    
    public void setTitle(String value) {
        // A null or empty string is ignored rather than clearing the title.
        if (titleBar != null && !TextUtils.isEmpty(value)) {
            titleBar.setTitle(value);
        }
    }
    
    public void setTitleMode(int mode) {
        if (titleBar != null) {
            titleBar.setMode(mode);
        }
    }
    
    private TitleBarView.OnTitleBarItemClickListener onTitleBarItemClickListener = new TitleBarView.OnTitleBarItemClickListener() {
        
        @Override
        public void onTitleBarItemClick(int viewId) {
            // Id 1 maps to the left hook and id 2 to the right hook; any other id is ignored.
            switch (viewId) {
            case 1: // 左边图标
                onTitleLeftClick();
                break;
            case 2: // 右边图标
                onTitleRightClick();
                break;
            }
        }
    };
    
    protected void changeListViewMode(GetNextCursorable data,
            PullToRefreshAdapterViewBase listView) {
        // Example: a cursor of "0" means there is no next page, so only pull-down stays enabled; a
        // cursor of "20" enables BOTH so that pull-up can load more. A null data object or a null
        // cursor also gives PULL_FROM_START.
        listView.onRefreshComplete();
        if (data == null || data.getCursor() == null) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            if (data.getCursor().equals(String.valueOf(0))) {
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        }
    }

    protected void signoutAndStartLoginActivty() {
        // Everything below runs only when sign-out returns no error. It clears share accounts,
        // unread counts, stored counters, sign-in and IM state, and the chat and login caches,
        // then opens the login screen and finishes every activity.
        UserManager.getInstance().signOut(new UserManager.LogoutCallback() {
            @Override
            public void callback(ErrorData error) {
                if (error == null) {
                    // 退出登录时重置分享平台账号
                    ShareSDK.initSDK(BaseActivity.this);
                    // 新浪微博
                    Platform weiboPlatform = ShareSDK.getPlatform("SinaWeibo");
                    // QQ
                    ShareSDK.getPlatform(QQ.NAME).removeAccount();
                    
                    // 新浪微博
                    weiboPlatform.removeAccount();
                    // 清除通知栏未读消息
                    Intent intent = new Intent();
                    intent.setAction("cancleUnreadCountAction");
                    XiaoYouApp.getInstance().sendBroadcast(intent);
                    
                    // 重置邀请人数
                    AppSettings.saveIntegerPreferenceByKey("inviteFriendCount", 0);
                    
                    // 重置最后签到时间
                    AppSettings.saveLongPreferenceByKey("lastSignTime", 0L);
                    
                    // 重置关注的话题人数
                    AppSettings.saveIntegerPreferenceByKey("followTopicCount", 0);
                    AppSettings.clearUserSigninInfo();
                    // 退出IM，清除IM登录信息
                    IMClient.getInstance().logout2();
                    
                    // 清空聊天缓存
                    String cachePath = IMCacheFiles.cachePath;
                    File file = new File(cachePath);
                    if (file.exists()) {
                        // Deletes the chat cache only if the path exists on disk.
                        FileUtil.safelyDelete(file);
                    }

                    //清除缓存文件
                    LoginUserDataSource.getInstance().deleteCacheFile();
                    
                    // 返回到登录界面,关掉所有Activity
                    ActivityLauncher.startToLoginAndRegisterActivity(BaseActivity.this);
                    XiaoYouApp.getInstance().finishAllActivities();
                }
            }
        });
        
    }
    
    @Override
    public void runXiaoyouSchemeUrl(String url) {
        // A null or empty url is ignored.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        StringUtil.operationWebviewXiaoyouUrl(this, url);
    }
    
    @Override
    public void intoBackground() {
        Log.i("intoBackground", "intoBackground");
        // Stores the time the app went to the background on the application object.
        XiaoYouApp.getInstance().setLastPauseTime(System.currentTimeMillis());
    }
    
}
