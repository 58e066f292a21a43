/*
 * Feeds a FragmentPagerAdapter from a caller-supplied list of fragments, and first removes those
 * same fragments from the FragmentManager. Each fragment's hashCode is its item id, and its index
 * in the list is its position. So after the list is edited and notifyDataSetChanged is called,
 * pages move or drop by fragment identity.
 */
package com.talsaro.sporti.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

public class BaseFragmentPageerAdapter extends FragmentPagerAdapter {
	
	public FragmentManager fragmentManager;
	public ArrayList<Fragment> fragments;
	
	public BaseFragmentPageerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
		super(fm);
		fragmentManager = fm;
		fragments = fragmentList;
		// Runs during construction, so any of these fragments the manager already holds are
		// removed before the pager first asks for items.
		clearFragments();
	}
	
	/**
	 * 从FragmentManager中移除fragments
	 */
	public void clearFragments() {
		try {
			if (null != fragments) {
				FragmentTransaction ft = fragmentManager.beginTransaction();
				for (Fragment fragment : fragments) {
					ft.remove(fragment);
				}
				// commitAllowingStateLoss lets the removal go through even after state has been
				// saved, and executePendingTransactions applies it at once instead of on a later
				// pass.
				ft.commitAllowingStateLoss();
				fragmentManager.executePendingTransactions();
			}
			// Runs even when fragments is null. Any exception is caught and printed, so
			// construction still completes.
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    @Override
    public Fragment getItem(int position) {
        return  fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
    
    @Override
    public long getItemId(int position) {
    	// FragmentPagerAdapter keys its fragments by this id, so a fragment keeps its id when it
    	// moves in the list.
    	return fragments.get(position).hashCode();
    }
    
    @Override
	public int getItemPosition(Object object) {
		// A moved fragment reports its new index. A fragment no longer in the list gets
		// POSITION_NONE, so the pager drops its page.
		if (fragments.contains(object)) {
			return fragments.indexOf(object);
		}
		return POSITION_NONE;
	}

}
