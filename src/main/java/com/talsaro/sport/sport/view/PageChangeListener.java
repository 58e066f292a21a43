/*
 * Restates the three ViewPager.OnPageChangeListener callbacks under a local type, the type
 * ViewPagerLayout.setOnPageChangeListener takes.
 */
package com.talsaro.sport.sport.view;

import androidx.viewpager.widget.ViewPager;

public interface PageChangeListener extends ViewPager.OnPageChangeListener {
	/**
	 * 页面滚动时回调
	 */
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
	/***
	 * 页面选中时回调
	 */
	public void onPageSelected(int position);
	/***
	 * 页面滚动状态变化时回调
	 */
	public void onPageScrollStateChanged(int state);
}
