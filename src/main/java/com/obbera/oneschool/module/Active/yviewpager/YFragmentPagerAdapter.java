package com.obbera.oneschool.module.Active.yviewpager;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

/**
 * Implementation of {@link PagerAdapterBase} that represents each page as a
 * {@link Fragment} kept in the fragment manager. Pages that are no longer
 * needed are detached rather than removed.
 *
 * <p>When using YFragmentPagerAdapter the host ViewPager must have a
 * valid ID set.</p>
 *
 * <p>Subclasses only need to implement {@link #getItem(int)}
 * and {@link #getCount()} to have a working adapter.</p>
 */
public abstract class YFragmentPagerAdapter extends PagerAdapterBase {
    private final FragmentManager fragmentManager;
    private FragmentTransaction currentTransaction = null;
    private Fragment currentPrimaryItem = null;

    /**
     * Constructor.
     *
     * @param fm The {@link FragmentManager} that this adapter will use.
     */
    public YFragmentPagerAdapter(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    public abstract Fragment getItem(int position);

    /**
     * Return a unique identifier for the item at the given position.
     *
     * <p>The default implementation returns the given position.
     * Subclasses should override this method if the positions of items can change.</p>
     *
     * @param position Position within this adapter
     * @return Unique identifier for the item at position
     */
    public long getItemId(int position) {
        // With positions as ids, fragment tags follow positions. If items move, a tag finds the
        // fragment of the old item.
        return position;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        // The container id is part of every fragment tag and is the add() target, so an id-less
        // container cannot work.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this
                    + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // One transaction collects all instantiate and destroy calls of an update pass and is
        // committed in finishUpdate.
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }

        // Do we already have this fragment?
        long itemId = getItemId(position);
        // Tag example: container id 7 and item id 3 give "android:switcher:7:3".
        String name = makeFragmentName(container.getId(), itemId);
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        // A fragment still held by the manager, detached earlier, is reattached instead of
        // rebuilt, so it keeps its state.
        if (fragment != null) {
            currentTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            currentTransaction.add(container.getId(),
                    fragment,
                    makeFragmentName(container.getId(), itemId));
        }
        // New off-screen pages start with menu and user-visible hint off; only setPrimaryItem
        // turns them on.
        if (fragment != currentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        // Detach removes the view but leaves the fragment in the manager, so the same tag finds it
        // again.
        currentTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // At most one fragment has menu and visible hint on: the old primary is switched off
        // before the new one is switched on.
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (currentTransaction != null) {
            // Commits synchronously so page views exist before isViewFromObject is asked. State
            // loss is allowed, so a commit after state is saved does not throw.
            currentTransaction.commitNowAllowingStateLoss();
            currentTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // No adapter state is saved; restoreState likewise does nothing.
        return null;
    }

    private static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }
}
