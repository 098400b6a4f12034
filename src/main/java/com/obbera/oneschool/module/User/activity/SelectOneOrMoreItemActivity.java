/*
 * Shows a list of caller-supplied strings with check marks and returns the chosen ones under the
 * "alreadySelectString" extra when the title bar's right button is tapped. The type extra selects
 * the tap behaviour: 7 keeps exactly one selection, and 8 toggles items up to maxItem and shows a
 * dialog at that limit. With any other type, taps change nothing. The selection lives in
 * selectedItems, which the adapter reads to draw each row's check mark and which each row view
 * changes on tap.
 */
package com.obbera.oneschool.module.User.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.activity.BaseActivity;
import com.obbera.oneschool.base.dialog.AlertDialogHelper;

import java.util.ArrayList;
import java.util.List;

public class SelectOneOrMoreItemActivity extends BaseActivity
{

    private LinearLayout contentLayout;
    private ListView listView;

    /**
     * 需要显示的item内容
     */
    private List<String> contentItems;

    private ItemListAdapter itemAdapter;

    public int type = 7;

    /**
     * Upper limit used by type 8. The maxItem extra overrides it.
     */
    private int maxItem = 3;

    private ArrayList<String> selectedItems = new ArrayList<String>();
    private AlertDialogHelper dialogHelper;

    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_one_or_more_view);
        // The default here is 0, not the field's 7, so a caller that omits "type" gets rows that
        // ignore taps.
        type = getIntent().getIntExtra("type", 0);
        // This is null when the caller sends no "content" extra, and getCount then reports zero
        // rows.
        contentItems = getIntent().getStringArrayListExtra("content");
        if (getIntent().hasExtra("title")) {
            title = getIntent().getStringExtra("title");
        }
        if (getIntent().hasExtra("maxItem")) {
            maxItem = getIntent().getIntExtra("maxItem", 3);
        }
        if (getIntent().hasExtra("alreadySelectString")) {
            // Preselected items seed the selection, so matching rows start with their check mark
            // shown.
            selectedItems = getIntent().getStringArrayListExtra("alreadySelectString");
        }
        init();
    }

    private void init()
    {
        initViews();
        initAdapter();
    }

    private void initAdapter()
    {
        itemAdapter = new ItemListAdapter();
        listView.setAdapter(itemAdapter);
    }

    private void initViews()
    {
        setTitleMode(0);
        setTitle(title);
        titleBar.setRightButtonText("保存");
        listView = (ListView)findViewById(R.id.lv_select);
        contentLayout = (LinearLayout)findViewById(R.id.ll_content);
        dialogHelper = new AlertDialogHelper(SelectOneOrMoreItemActivity.this);
        dialogHelper.setTitle("次元");
        dialogHelper.setMessage("最多只能选择3个技能噢~");
        dialogHelper.setMode(2);
        dialogHelper.setNegativeText("好");
        dialogHelper.setCallback(new AlertDialogHelper.DialogCallback()
        {

            @Override
            public void onPositiveClick()
            {

            }

            @Override
            public void onNegativeClick()
            {

            }
        });
        if (contentItems != null) {
            for (int i = 0; i < contentItems.size(); i++) {

            }
        }
    }

    @Override
    public void onTitleRightClick()
    {
        Intent data = new Intent();
        // The result uses the same key that onCreate reads for preselection, so a caller can pass
        // it straight back in next time.
        data.putStringArrayListExtra("alreadySelectString", selectedItems);
        setResult(RESULT_OK, data);
        finish();
    }

    private class ItemListAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return contentItems == null ? 0 : contentItems.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        /**
         * Each bind passes current membership in selectedItems, so recycled row views always show
         * the latest selection.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = null;
            if (convertView == null) {
                view = new SelectableItemView(SelectOneOrMoreItemActivity.this);
            } else {
                view = convertView;
            }

            ((SelectableItemView)view).bind(contentItems.get(position),
                    selectedItems.contains(contentItems.get(position)));
            return view;
        }
    }



    /**
     * Row view that remembers its text in itemText, set by bind, so its click handler knows which
     * item it stands for. The handler changes the activity's shared selectedItems.
     */
    private class SelectableItemView extends LinearLayout
    {

        private TextView textView;
        private CheckBox checkBox;

        private String itemText;

        public SelectableItemView(Context context)
        {
            super(context);
            addView(LayoutInflater.from(SelectOneOrMoreItemActivity.this).inflate(
                    R.layout.select_item_view, null), new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));

            initListeners();
        }

        private void initListeners()
        {
            textView = (TextView)findViewById(R.id.tv_select_item);
            checkBox = (CheckBox)findViewById(R.id.ck_select);
            setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // Type 7: tapping an unselected item replaces the whole selection and
                    // refreshes every row, because the old row's check must clear. Tapping the
                    // selected item does nothing. Type 8: the tap toggles only this item and
                    // rebinds only this row. For example, with maxItem 3 and three items chosen,
                    // tapping a fourth shows the dialog and adds nothing.
                    switch (type) {
                        case 7:
                            if (!selectedItems.contains(itemText)) {
                                selectedItems.clear();
                                selectedItems.add(itemText);
                                itemAdapter.notifyDataSetChanged();
                            } else {
                                return;
                            }
                            break;
                        case 8:
                            if (selectedItems.contains(itemText)) {
                                selectedItems.remove(itemText);
                                bind(itemText, false);
                            } else {
                                if (selectedItems.size() < maxItem) {
                                    selectedItems.add(itemText);
                                    bind(itemText, true);
                                } else {
                                    dialogHelper.show();
                                    return;
                                }

                            }
                            break;

                        default:
                            break;
                    }

                }
            });
        }

        public void bind(String item, boolean isSelected)
        {
            itemText = item;
            textView.setText(item);
            // INVISIBLE keeps the check box's space, so the row text does not shift when selection
            // changes.
            if (isSelected) {
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.INVISIBLE);
            }
        }

    }

    @Override
    protected void clearMemory()
    {

    }

    @Override
    protected void reLoadAfterMemory()
    {

    }
}
