package com.obbera.oneschool.ads.banner.holder;

import android.content.Context;
import android.view.View;

/**
 * 创建Views 该接口需要被实现
 */
public interface BannerHolder<T> {
    /**
     * create view
     * @param context 上下文
     * @return View
     */
    View createView(Context context);

    /**
     * update views
     * @param context 上下文
     * @param position 位置
     * @param data 数据
     */
    void bindView(Context context, int position, T data);

}
