/*
 * Feeds a ListView from a list of XYExplore items and picks each row's layout from the item's own
 * type. getView reuses the recycled view when one is given and otherwise builds one through
 * createView. Only type 1 rows are then bound to their news data, through the holder stored in the
 * view's tag.
 */
package com.obbera.oneschool.module.News.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obbera.oneschool.base.explore.XYExplore;
import com.obbera.oneschool.module.News.holder.ViewHolderPost;

import java.util.List;

/**
 * 类 描 述 :数据适配器
 */

public class ExploreListAdapter extends BaseAdapter {
    /**
     * The caller's list is kept by reference, so later changes to it show after
     * notifyDataSetChanged.
     */
    private List<XYExplore> exploreList;
    private Context context;

    public ExploreListAdapter(Context context, List<XYExplore> list) {
        this.context = context;
        this.exploreList = list;
    }

    /**
     * Android requires every getItemViewType result to lie in 0..count-1, so item types here must
     * be 0 or 1.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return exploreList.get(position).getItemType();
    }

    @Override
    public int getCount() {
        return exploreList.size();
    }

    @Override
    public Object getItem(int position) {
        return exploreList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The list recycles a convertView only among rows of the same type, so a reused view
        // already carries the matching holder tag.
        int viewType = getItemViewType(position);

        View view = convertView;
        if (view == null) {
            view = createView(viewType);
        }

        switch (viewType) {

            // post item
            case 1:
                // The holder is taken from the view's tag, so ViewHolderPost must set itself as
                // the tag of itemView.
                ViewHolderPost postHolder = (ViewHolderPost) view.getTag();
                postHolder.bindPost(exploreList.get(position).getXYNews());
                break;

            default:
                break;
        }
        return view;
    }

    protected View createView(int viewType) {
        // Any type other than 1 yields an empty placeholder view here.
        View view = null;
        switch (viewType) {
            // post item
            case 1:
                view = new ViewHolderPost(context).itemView;
                break;

            default:
                view = new View(context);
                break;
        }
        return view;
    }
}
