/*
 * Settings screen that wires five rows to one click handler. The handler routes by view id to the
 * push settings, blacklist, about and agreement screens, or signs out.
 */
package com.obbera.oneschool.module.User.setting.activity;

import android.os.Bundle;
import android.view.View;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.activity.ActivityLauncher;
import com.obbera.oneschool.base.activity.BaseActivity;
import com.obbera.oneschool.base.define.AppSettings;

/**
 * 设置：推送设置、黑名单、关于、用户协议、退出登录
 */
public class PreferenceSettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_setting_view);
        setTitle(R.string.setting_title);
        findViewById(R.id.rl_push_setting).setOnClickListener(this);
        findViewById(R.id.rl_blacklist).setOnClickListener(this);
        findViewById(R.id.rl_about).setOnClickListener(this);
        findViewById(R.id.rl_agreement).setOnClickListener(this);
        findViewById(R.id.tv_signout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed below are ignored.
        switch (v.getId()) {
            case R.id.rl_push_setting:
                ActivityLauncher.startToPushSettingActivity(this);
                break;
            case R.id.rl_blacklist:
                // 3-黑名单
                ActivityLauncher.startToListMyFollowActivity(this, AppSettings.loadLongPreferenceByKey("uid", -1), 3);
                break;
            case R.id.rl_about:
                ActivityLauncher.startToAboutActivity(this);
                break;
            case R.id.rl_agreement:
                ActivityLauncher.startToUserAgreeMentActivity(this);
                break;
            case R.id.tv_signout:
                // Calls signoutAndStartLoginActivty, which this class inherits rather than
                // defines.
                signoutAndStartLoginActivty();
                break;
        }
    }

    @Override
    protected void clearMemory() {
    }

    @Override
    protected void reLoadAfterMemory() {
    }
}
