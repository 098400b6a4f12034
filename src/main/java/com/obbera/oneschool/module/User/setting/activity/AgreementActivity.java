/*
 * Shows the static agreement layout under its title. Nothing is loaded, so the memory hooks have
 * nothing to free or restore.
 */
package com.obbera.oneschool.module.User.setting.activity;

import android.os.Bundle;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.activity.BaseActivity;

/**
 * 用户协议
 */
public class AgreementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agreement_view);
        setTitle(R.string.agreement_title);
    }

    @Override
    protected void clearMemory() {
    }

    @Override
    protected void reLoadAfterMemory() {
    }
}
