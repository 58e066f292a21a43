/*
 * Backs a ViewPager with a replaceable list of fragments. setFragments removes the incoming
 * fragments from the FragmentManager, adopts the list and notifies the pager. Because
 * getItemPosition always answers POSITION_NONE, each notify rebuilds every page, and getItemId
 * keys each page by its fragment's hash code.
 */
package com.talsaro.sport.health.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public class YDFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();
    private FragmentManager fragmentManager;

    public YDFragmentAdapter(FragmentManager fm) {
        super(fm);
        fragmentManager = fm;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * The caller's list is kept, not copied. A null argument clears whichever list is held, even
     * one a caller passed in earlier.
     */
    public void setFragments(List<Fragment> fragments) {
        if (fragments != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            for (Fragment fragment : fragments) {
                ft.remove(fragment);
            }
            ft.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
            this.fragments = fragments;
        } else {
            this.fragments.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return fragments.get(position).hashCode();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
