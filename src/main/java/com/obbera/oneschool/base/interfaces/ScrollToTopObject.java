/*
 * Contract for views that can be told to scroll back to their top.
 */
package com.obbera.oneschool.base.interfaces;

public interface ScrollToTopObject {

    /**
     * 滚动到页面的顶部
     */
    public void scrollToTop();
}
