/*
 * Supplies a list with one TextView per string and highlights the row whose index equals
 * checkItemPosition. Row 0 is highlighted until setCheckItem names another row.
 */
package com.obbera.oneschool.module.News.dropdownmenu;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbera.oneschool.R;

import java.util.List;

/**
 * 下拉菜单里的文字选项列表，选中项用主题色显示。
 */
public class ListDropDownAdapter extends BaseAdapter {

    private Context context;
    private List<String> list;
    private int checkItemPosition = 0;

    public ListDropDownAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Triggers a redraw so the old row turns grey and the new one blue. A position outside the
     * list highlights no row.
     */
    public void setCheckItem(int position) {
        checkItemPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, so the text and color, which differ per row, must
        // be set again below each time.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            textView = new TextView(context);
            // The left padding is twice the others: 12dp padding gives 24dp on the left.
            textView.setPadding(padding * 2, padding, padding, padding);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        textView.setText(list.get(position));
        textView.setTextColor(context.getResources().getColor(
                position == checkItemPosition ? R.color.ciyuan_blue : R.color.dark_grey));
        return textView;
    }
}
