/*
 * Shows the about screen, with the version line filled as the app name and the version name
 * separated by one space.
 */
package com.obbera.oneschool.module.User.setting.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.activity.BaseActivity;
import com.obbera.oneschool.base.utils.VersionUtil;

/**
 * 关于：应用名称与版本号
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_view);
        setTitle(R.string.about_title);
        ((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.app_name) + " " + VersionUtil.getAppVersionName());
    }

    @Override
    protected void clearMemory() {
    }

    @Override
    protected void reLoadAfterMemory() {
    }
}
