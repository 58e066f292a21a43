/*
 * Set through CommonTabLayout.setOnTabSelectListener; each method gets the tab's index in the tab
 * data.
 */
package com.talsaro.sport.health.view.tablayout;

/**
 * Told when the user taps a tab: a new one (onTabSelect) or the one already selected
 * (onTabReselect).
 */
public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
