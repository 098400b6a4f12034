package com.obbera.oneschool.base.adapter;

import android.view.View;

/**
 * Holder contract for TopicBaseAdapter: onInFlate receives a freshly inflated row once, to find
 * and keep its child views.
 */
public interface TopicViewHolder {
    void onInFlate(View view);
}
