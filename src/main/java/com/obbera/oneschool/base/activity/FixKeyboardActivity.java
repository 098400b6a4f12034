/*
 * An activity that finishes itself as soon as it is created, so nothing is shown, and whose memory
 * hooks do nothing.
 */
package com.obbera.oneschool.base.activity;

import android.os.Bundle;

public class FixKeyboardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        finish();
    }


    @Override
    protected void reLoadAfterMemory() {

    }

    @Override
    protected void clearMemory() {

    }
}
