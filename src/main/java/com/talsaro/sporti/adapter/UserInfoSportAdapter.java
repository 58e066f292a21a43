/*
 * Pages through a caller-supplied list of fragments held in public fields. The constructor first
 * removes those same fragment instances from the FragmentManager, so the pager can add them again.
 * getItem and getCount read the list directly.
 */
package com.talsaro.sporti.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

public class UserInfoSportAdapter extends FragmentPagerAdapter {
    public ArrayList<Fragment> fragments;
    public FragmentManager fragmentManager;

    public UserInfoSportAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragmentManager = fm;
        this.fragments = fragments;
        // This runs before the pager adds any page, so instances already attached to this manager
        // are detached first.
        clearFragments();
    }

    /**
     * Removes every listed fragment in one transaction. The transaction is committed even after
     * state saving and executed at once, so the removals take effect before notifyDataSetChanged.
     * Any exception is printed and swallowed.
     */
    public void clearFragments() {
        try {
            if (fragments != null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                for (Fragment p : fragments) {
                    fragmentTransaction.remove(p);
                }
                fragmentTransaction.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * Expects a non-null list. Unlike clearFragments, this method does not check for null.
     */
    @Override
    public int getCount() {
        return fragments.size();
    }
}
