/*
 * Carries the picker's settings as public fields. The view reads the title, colors and text size
 * once, in its constructor, and reads the listener again on each confirm.
 */
package com.obbera.oneschool.module.News.pickerview.configure;

import android.content.Context;

import com.obbera.oneschool.module.News.pickerview.listener.OptionsSelectListener;

/**
 * 选择器的配置，由 OptionsPickerBuilder 填写，OptionsPickerView 读取。
 */
public class PickerOptions {

    public Context context;
    public OptionsSelectListener optionsSelectListener;
    public String textContentTitle = "";
    /**
     * Colors are ARGB ints, so 0xFF means fully opaque.
     */
    public int textColorTitle = 0xFF000000;
    /** 滚轮文字大小（sp） */
    public int textSizeContent = 18;
    public int dividerColor = 0xFFD5D5D5;
    public int textColorCenter = 0xFF2A2A2A;

    /**
     * @param buildType 选择器类型，1 为选项选择器（目前只有这一种）
     */
    public PickerOptions(int buildType) {
    }
}
