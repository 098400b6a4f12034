/*
 * Backs a three-page ViewPager with fragments in a fixed order: followed, list, then
 * multifunctional. The constructor creates all three. instantiateItem then swaps in whatever
 * instance FragmentStatePagerAdapter returns, which may be one restored from saved state. It
 * updates both the list and the matching typed field, so the getters track the live pages.
 */
package com.obbera.oneschool.module.News.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import com.obbera.oneschool.module.News.fragment.HomeFollowedFragment;
import com.obbera.oneschool.module.News.fragment.HomeListFragment;
import com.obbera.oneschool.module.News.fragment.MultifunctionalFragment;

import java.util.ArrayList;
import java.util.List;

public class HomeMainAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();
    private HomeFollowedFragment followedFragment;
    private HomeListFragment listFragment;
    private MultifunctionalFragment multifunctionalFragment;

    /**
     * Fragments are created eagerly and held here, and replaced in instantiateItem by any instances
     * the pager restores, so the getters return the same instances the pager shows.
     */
    public HomeMainAdapter(FragmentManager fm) {
        super(fm);
        followedFragment = new HomeFollowedFragment();
        fragments.add(followedFragment);
        listFragment = new HomeListFragment();
        fragments.add(listFragment);
        multifunctionalFragment = MultifunctionalFragment.newInstance("问答");
        fragments.add(multifunctionalFragment);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions at or past the end yield null instead of throwing.
        if (fragments == null || position >= fragments.size()) {
            return null;
        }
        return fragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Without this write-back, getItem and the getters would keep returning the eagerly made
        // instances after a restore, while the pager shows others.
        fragments.set(position, fragment);
        // Fragments are matched by class, so each typed field takes the fragment of its own type
        // whatever position it sits at.
        if (fragment instanceof HomeFollowedFragment) {
            followedFragment = (HomeFollowedFragment) fragment;
        } else if (fragment instanceof HomeListFragment) {
            listFragment = (HomeListFragment) fragment;
        } else if (fragment instanceof MultifunctionalFragment) {
            multifunctionalFragment = (MultifunctionalFragment) fragment;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every page has an empty title, so a tab strip shows no text.
        return "";
    }

    public HomeListFragment getListFragment(){
        return listFragment;
    }

    public HomeFollowedFragment getFollowedFragment(){
        return followedFragment;
    }

    public MultifunctionalFragment getMultifunctionalFragment(){
        return multifunctionalFragment;
    }

    /**
     * POSITION_NONE marks every page as changed, so notifyDataSetChanged destroys and re-creates
     * all pages instead of keeping them.
     */
    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }
}
