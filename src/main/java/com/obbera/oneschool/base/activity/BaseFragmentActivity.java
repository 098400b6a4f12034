/*
 * Lighter base for fragment activities that skips the memory-release broadcast protocol. onCreate
 * adds the activity to the application's activity stack, starts push, and on API 19+ applies the
 * same translucent status-bar tint as BaseActivity; onDestroy removes it from the stack. onResume
 * hands the activity to the application for share-text handling and the splash timeout, onStop for
 * background detection, and intoBackground records the time it left the foreground. It registers
 * no receiver, keeps no callback pool, wires no title bar and adds no status-bar padding.
 */
package com.obbera.oneschool.base.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.umeng.message.PushAgent;
import com.obbera.oneschool.R;
import com.obbera.oneschool.application.XiaoYouApp;
import com.obbera.oneschool.base.exceptionHandler.Logger;
import com.obbera.oneschool.base.interfaces.XiaoyouUrlRunable;
import com.obbera.oneschool.base.tool.ContentShareUtil;
import com.obbera.oneschool.base.utils.StringUtil;
import com.obbera.oneschool.base.utils.SystemBarTintManager;

/**
 * 为不需要进行自动清理内存所提供的Activity基类
 * 
 */
@SuppressLint("NewApi")
public class BaseFragmentActivity extends FragmentActivity implements
        XiaoYouApp.IntoBackgroundListener,XiaoyouUrlRunable {
    /**
     * Stays null below API 19, so setStatusBarTintColor does nothing there.
     */
    private SystemBarTintManager mTintManager;

    /**
     * Replaced by the "lastActivityName" intent extra when the launching intent carries one.
     */
    protected String mLastActivityName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XiaoYouApp.getInstance().pushActivity(this);
        
        PushAgent mPushAgent = PushAgent.getInstance(this);
        // 开启推送
        mPushAgent.onAppStart();

        // 以下代码靠SDK版本来做
        if (Build.VERSION.SDK_INT >= 19) {
            // Guards so that the translucent flag and tint colors are applied only once per
            // instance.
            if (mTintManager == null) {
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                mTintManager = new SystemBarTintManager(this);
                mTintManager.setStatusBarTintEnabled(true);
                mTintManager.setNavigationBarTintEnabled(false);
                mTintManager.setNavigationBarTintColor(getResources().getColor(
                        R.color.black));
                mTintManager.setStatusBarTintColor(getResources().getColor(
                        R.color.status_bar_gray));
            }
        }

        if (getIntent().hasExtra("lastActivityName")) {
            mLastActivityName = getIntent().getStringExtra("lastActivityName");
        }

        Logger.getInstance().info("simpleName", getClass().getSimpleName());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ContentShareUtil.operateShareText(this);
        XiaoYouApp.getInstance().showSplashAfterTimeout(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        XiaoYouApp.getInstance().checkAppInBackground(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        XiaoYouApp.getInstance().popActivity(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    public SystemBarTintManager getTintManager() {
        return mTintManager;
    }

    public void setStatusBarTintColor(int color) {
        if (BaseFragmentActivity.this.getTintManager() != null) {
            BaseFragmentActivity.this.getTintManager().setStatusBarTintColor(
                    color);
        }
    }

    /**
     * Shows only a non-null dialog that is not already showing; dismisses only one that is
     * showing.
     */
    public void showOrDimissDialogInBase(Dialog dialog, boolean isShow) {
        if (isShow) {
            if (dialog != null  && !dialog.isShowing()) {
                dialog.show();
            }
        } else {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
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
        // Stores the time the app went to the background on the application object, as
        // BaseActivity does.
        Log.i("intoBackground", "intoBackground");
        XiaoYouApp.getInstance().setLastPauseTime(System.currentTimeMillis());
    }
}
