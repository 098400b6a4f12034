/*
 * A single public view field is all that feed row holders share; nothing here creates or binds it.
 */
package com.obbera.oneschool.ads.base;

import android.view.View;

/**
 * 信息流条目的持有者基类：子类创建条目视图并放进 itemView，列表适配器取用它。
 */
public abstract class BaseFeedViewHolder {

    public View itemView;
}
