/*
 * Generic base for list adapters that bind items of type T into holder objects of type V. It keeps
 * its own copy of the items, and updateData and addMore replace or extend that copy and then
 * refresh the list. getView inflates the subclass's layout once per new row, creates a holder
 * through initViewHolder, lets it find its views via onInFlate, and stores it as the row's tag.
 * Every bind, whether the row is new or recycled, then goes through onBindView with the item at
 * that position.
 */
package com.obbera.oneschool.base.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obbera.oneschool.base.tool.ToolUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewHolder 是一个View解析、赋值类
 */
public abstract class TopicBaseAdapter<T, V extends TopicViewHolder> extends BaseAdapter {
    protected LayoutInflater mInflater;
    protected Context mContext;
    protected List<T> datas;

    public TopicBaseAdapter(Context context, @Nullable List<T> datas) {
        mContext = context;
        // A private list is always created, so the passed list may be null or empty, and later
        // changes the caller makes to it do not leak in.
        this.datas = new ArrayList<>();
        if (!ToolUtil.isListEmpty(datas)) {
            this.datas.addAll(datas);
        }
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Clears and refills the same list object, so references from getDatas stay valid.
     */
    public void updateData(@NonNull List<T> datas) {
        this.datas.clear();
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    public void addMore(@NonNull List<T> datas) {
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * Returns the live internal list; changing it bypasses notifyDataSetChanged.
     */
    public List<T> getDatas() {
        return datas;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable across updateData or addMore.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        V holder;
        if (convertView == null) {
            // Passing parent with attachToRoot false lets the row's layout params come from the
            // list without adding it twice.
            convertView = mInflater.inflate(getLayoutRes(), parent, false);
            holder = initViewHolder();
            holder.onInFlate(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row must have been inflated here, so its tag is the holder set above.
            holder = (V) convertView.getTag();
        }
        onBindView(position, getItem(position), holder);
        return convertView;
    }

    public Context getContext() {
        return mContext;
    }

    public abstract int getLayoutRes();

    public abstract void onBindView(int position, T data, V holder);

    public abstract V initViewHolder();

}
