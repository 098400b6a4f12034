/*
 * Builds a full-width dialog anchored to the bottom of the screen, with a title bar above three
 * NumberPicker wheels that show nested lists by index. setPicker must run before show: it stores
 * the three levels and fills every wheel from index 0. Moving wheel 0 refills wheels 1 and 2, and
 * moving wheel 1 refills wheel 2, each time from the indices the wheels currently hold. Confirm
 * passes the three wheel values, which are indices into those lists, and the confirm view to the
 * listener.
 */
package com.obbera.oneschool.module.News.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.obbera.oneschool.R;
import com.obbera.oneschool.module.News.pickerview.adapter.ArrayWheelAdapter;
import com.obbera.oneschool.module.News.pickerview.configure.PickerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 一至三级联动的选项选择器，底部弹出：标题栏（取消、标题、确定）下面是三个滚轮。
 * 第一级换了重置第二、三级，第二级换了重置第三级；确定时把三个位置交给 OptionsSelectListener。
 */
public class OptionsPickerView<T> {

    private final PickerOptions options;
    private final Dialog dialog;
    /**
     * All three wheels are always created, and setPicker hides the levels that have no data.
     */
    private final NumberPicker[] wheels = new NumberPicker[3];
    /**
     * options2Items.get(i) is the list under top item i; options3Items.get(i).get(j) is the list
     * under items i and j.
     */
    private List<T> options1Items;
    private List<List<T>> options2Items;
    private List<List<List<T>>> options3Items;

    public OptionsPickerView(PickerOptions pickerOptions) {
        options = pickerOptions;
        Context context = options.context;
        int padding = (int) (14 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(context.getResources().getColor(R.color.white));

        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = createButton(context, R.string.cancel, padding);
        final TextView submit = createButton(context, R.string.comfirm, padding);
        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setText(options.textContentTitle);
        title.setTextColor(options.textColorTitle);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleBar.addView(cancel);
        titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        titleBar.addView(submit);
        root.addView(titleBar);

        View divider = new View(context);
        divider.setBackgroundColor(options.dividerColor);
        root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout wheelGroup = new LinearLayout(context);
        for (int i = 0; i < wheels.length; i++) {
            wheels[i] = new NumberPicker(context);
            // Blocks focus from reaching the picker's inner text field, so a wheel can only be
            // scrolled, not typed into.
            wheels[i].setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            // NumberPicker's setTextColor and setTextSize exist only from API 29, so older systems
            // keep the default wheel text. The size is converted from sp to px: 18sp at a scaled
            // density of 3 is 54px.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                wheels[i].setTextColor(options.textColorCenter);
                wheels[i].setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                        options.textSizeContent, context.getResources().getDisplayMetrics()));
            }
            wheelGroup.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(wheelGroup);

        // fill sets the value with setValue, which does not fire these listeners, so a refill does
        // not cascade into another refill.
        wheels[0].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillSecondAndThird(newVal);
            }
        });
        wheels[1].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Reads wheel 0 at the moment of the change, so the third level always follows the
                // pair that is shown.
                fillThird(wheels[0].getValue(), newVal);
            }
        });

        // A window with bottom gravity and MATCH_PARENT width acts as a bottom sheet. Touching
        // outside cancels it without calling the listener.
        dialog = new Dialog(context, R.style.LzAlertDialog);
        dialog.setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first closes the dialog before the listener runs.
                dialog.dismiss();
                // 没有任何选项时无可选，不回调
                if (options.optionsSelectListener != null && options1Items != null && !options1Items.isEmpty()) {
                    // A level that is hidden or empty still holds its single slot at 0, so the
                    // listener gets 0 for it and must check the list before indexing.
                    options.optionsSelectListener.onOptionsSelect(wheels[0].getValue(), wheels[1].getValue(),
                            wheels[2].getValue(), submit);
                }
            }
        });
    }

    private TextView createButton(Context context, int textRes, int padding) {
        TextView button = new TextView(context);
        button.setText(textRes);
        button.setTextColor(context.getResources().getColor(R.color.ciyuan_blue));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setPadding(padding, padding, padding, padding);
        return button;
    }

    /** 设置三级数据；后两级可为 null，为 null 的那级滚轮不显示 */
    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.options3Items = options3Items;
        // Every call resets all three wheels to 0, so calling it again discards the user's last
        // choice.
        fill(wheels[0], options1Items);
        // Only null hides a wheel. An empty list keeps the wheel visible with one slot.
        wheels[1].setVisibility(options2Items == null ? View.GONE : View.VISIBLE);
        wheels[2].setVisibility(options3Items == null ? View.GONE : View.VISIBLE);
        fillSecondAndThird(0);
    }

    public void show() {
        dialog.show();
    }

    private void fillSecondAndThird(int option1) {
        // A top index past the end of options2Items gives null. With 3 provinces and options2Items
        // of size 2, index 2 leaves the second wheel visible but with a single empty slot.
        fill(wheels[1], options2Items == null || option1 >= options2Items.size() ? null : options2Items.get(option1));
        fillThird(option1, 0);
    }

    private void fillThird(int option1, int option2) {
        List<T> items = null;
        // Each bound is checked so uneven lists leave the third wheel with one slot instead of
        // throwing. options3Items.get(option1) must not be null.
        if (options3Items != null && option1 < options3Items.size() && option2 < options3Items.get(option1).size()) {
            items = options3Items.get(option1).get(option2);
        }
        fill(wheels[2], items);
    }

    /** 把一级数据放进滚轮，显示每项的 toString()，空数据显示一个空白项 */
    private void fill(NumberPicker wheel, List<?> items) {
        // Copying into an Object list lets one adapter type serve all three levels.
        List<Object> list = new ArrayList<Object>();
        if (items != null) {
            list.addAll(items);
        }
        ArrayWheelAdapter<Object> adapter = new ArrayWheelAdapter<Object>(list);
        // There is always at least one slot. A null or empty level gives length 1; two items give
        // length 2 and a maximum value of 1.
        String[] texts = new String[Math.max(1, adapter.getItemsCount())];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = String.valueOf(adapter.getItem(i));
        }
        // The old displayed array is cleared first so NumberPicker does not index that shorter
        // array while the new range is set.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        // Every refill returns the wheel to its first item.
        wheel.setValue(0);
        // With no wrapping, scrolling stops at the first and last items instead of cycling round.
        wheel.setWrapSelectorWheel(false);
    }
}
