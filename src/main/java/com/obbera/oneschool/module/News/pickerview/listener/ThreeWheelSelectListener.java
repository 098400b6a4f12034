/*
 * Callback that receives the three selected indexes, one per wheel.
 */
package com.obbera.oneschool.module.News.pickerview.listener;

public interface ThreeWheelSelectListener {

    void onSelect(int first, int second, int third);

}
