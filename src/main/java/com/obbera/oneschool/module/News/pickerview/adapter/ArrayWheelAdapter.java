/*
 * Adapts a list to the WheelAdapter interface: getItem returns the element at an index inside the
 * list and an empty string for any index outside it, and getItemsCount returns the list size.
 */
package com.obbera.oneschool.module.News.pickerview.adapter;

import java.util.List;

import com.obbera.oneschool.module.News.wheelview.adapter.WheelAdapter;

public class ArrayWheelAdapter<T> implements WheelAdapter {
    private List<T> items;

    public ArrayWheelAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public Object getItem(int index) {
        if (index >= 0 && index < items.size()) {
            return items.get(index);
        }
        return "";
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

}
