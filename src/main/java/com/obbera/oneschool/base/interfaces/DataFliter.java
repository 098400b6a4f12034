/*
 * Abstract hook that turns a list of items into a filtered list.
 */
package com.obbera.oneschool.base.interfaces;

import java.util.List;

public abstract class DataFliter<T> {

    public abstract List<T> fliter(List<T> dataList);
}
