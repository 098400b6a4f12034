/*
 * Base pager adapter in which each ViewGroup-taking lifecycle method forwards to a deprecated
 * View-taking variant, so subclasses may override either form. instantiateItem and destroyItem end
 * in UnsupportedOperationException unless one of their two forms is overridden, while startUpdate,
 * setPrimaryItem and finishUpdate do nothing by default. Subclasses must supply getCount and
 * isViewFromObject.
 */
package com.obbera.oneschool.module.Active.yviewpager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapterBase {
    private final DataSetObservable dataSetObservable = new DataSetObservable();
    private DataSetObserver dataSetObserver;

    public void startUpdate(ViewGroup container) {
        startUpdateView(container);
    }

    @Deprecated
    public void startUpdateView(View view) {
        // do nothing
    }

    public Object instantiateItem(ViewGroup container, int position) {
        return instantiateItemView(container, position);
    }

    @Deprecated
    public Object instantiateItemView(View view, int position) {
        // Reached only when neither instantiateItem nor this method is overridden.
        throw new UnsupportedOperationException(
                "Required method instantiateItem was not overridden");
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        destroyItemView(container, position, object);
    }

    @Deprecated
    public void destroyItemView(View view, int position, Object object) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        setPrimaryItemView(container, position, object);
    }

    @Deprecated
    public void setPrimaryItemView(View view, int position, Object object) {
        // do nothing
    }

    public void finishUpdate(ViewGroup container) {
        finishUpdateView(container);
    }

    @Deprecated
    public void finishUpdateView(View view) {
        // do nothing
    }

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    /**
     * Both state hooks do nothing by default; saveState returns null.
     */
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    public Parcelable saveState() {
        return null;
    }

    /**
     * Every page reports a width of 1f unless a subclass overrides this.
     */
    public float getPageWidth(int position) {
        return 1f;
    }

    /**
     * Returns -1 for any object unless overridden.
     */
    public int getItemPosition(Object object) {
        return -1;
    }

    public void setDataSetObserver(DataSetObserver dataSetObserver) {
        // The assignment is made under this adapter's monitor, so it is visible to any thread that
        // later synchronizes on the adapter.
        synchronized(this) {
            this.dataSetObserver = dataSetObserver;
        }
    }
}
