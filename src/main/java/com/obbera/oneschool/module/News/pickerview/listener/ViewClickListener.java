/*
 * Callback that passes a clicked View on to the listener.
 */
package com.obbera.oneschool.module.News.pickerview.listener;

import android.view.View;

public interface ViewClickListener{
    void onViewClick(View itemSelect);
}
