/*
 * Keeps a CommonTabLayout and a ViewPager in step. A tap goes through the overridden
 * setCurrentTab, which moves the pager. A page change comes back through the page listener, which
 * calls the base setCurrentTab so only the tab is marked.
 */
package com.talsaro.sport.health.view.tablayout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs bound to a ViewPager: a tap turns the pager to that page, and turning the pager selects
 * the tab.
 */
public class SlidingTabLayout extends CommonTabLayout {

    private ViewPager viewPager;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager, String[] titles) {
        viewPager = pager;
        List<TabEntity> data = new ArrayList<>();
        for (String title : titles) {
            data.add(new SimpleTabEntity(title));
        }
        setTabData(data);
        updateTabs();
        // Starts with the tab of the page the pager already shows.
        super.setCurrentTab(pager.getCurrentItem());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The base version is called so a page turn does not call setCurrentItem back on
                // the pager.
                SlidingTabLayout.super.setCurrentTab(position);
            }
        });
    }

    /** Selects the tab and turns the pager to its page. */
    @Override
    public void setCurrentTab(int position) {
        super.setCurrentTab(position);
        // Skipping the current page avoids a redundant setCurrentItem when the pager already shows
        // it.
        if (viewPager != null && viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position);
        }
    }
}
