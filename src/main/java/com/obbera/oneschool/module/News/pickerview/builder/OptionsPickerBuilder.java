/*
 * Fluent builder for OptionsPickerView: the constructor creates one PickerOptions holding the
 * context and selection listener, each setter writes one field on it and returns this for
 * chaining, and build hands that same options object to a new OptionsPickerView.
 */
package com.obbera.oneschool.module.News.pickerview.builder;

import android.content.Context;

import com.obbera.oneschool.module.News.pickerview.listener.OptionsSelectListener;
import com.obbera.oneschool.module.News.pickerview.configure.PickerOptions;
import com.obbera.oneschool.module.News.pickerview.view.OptionsPickerView;

/**
 *
 * 用法：OptionsPickerView pop = new OptionsPickerBuilder(this,listener)
 *                          .setXXXXX
 *                           .build();
 *        pop.show();
 */

public class OptionsPickerBuilder {

    private PickerOptions pickerOptions;

    public OptionsPickerBuilder(Context context, OptionsSelectListener listener) {
        // PickerOptions is created with the argument 1, and the context and listener are stored on
        // it so the view built later can reach both.
        pickerOptions = new PickerOptions(1);
        pickerOptions.context = context;
        pickerOptions.optionsSelectListener = listener;
    }

    public OptionsPickerBuilder setTextContentTitle(String textContentTitle) {
        pickerOptions.textContentTitle = textContentTitle;
        return this;
    }

    public OptionsPickerBuilder setTitleColor(int textColorTitle) {
        pickerOptions.textColorTitle = textColorTitle;
        return this;
    }

    public OptionsPickerBuilder setTextSizeContent(int textSizeContent) {
        pickerOptions.textSizeContent = textSizeContent;
        return this;
    }

    public OptionsPickerBuilder setDividerColor(int dividerColor) {
        pickerOptions.dividerColor = dividerColor;
        return this;
    }

    public OptionsPickerBuilder setTextColorCenter(int textColorCenter){
        pickerOptions.textColorCenter = textColorCenter;
        return this;
    }

    /**
     * T is inferred from the caller's assignment; nothing here checks it against the items the
     * picker will show.
     */
    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<>(pickerOptions);
    }

}
