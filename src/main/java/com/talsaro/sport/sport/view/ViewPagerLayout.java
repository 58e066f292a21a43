/*
 * Pairs a YDViewPager with a row of dot indicators inflated from view_pager_layout. setViews wraps
 * the views in a ViewPagerAdapter, and setDotCurrent gives one dot the focus background and the
 * rest the normal one.
 */
package com.talsaro.sport.sport.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.talsaro.sport.health.view.YDViewPager;

import com.talsaro.sport.R;

import java.util.List;

public class ViewPagerLayout extends LinearLayout{
	
	protected YDViewPager viewPager;
	protected LinearLayout dotLayout;
	private int dotMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
			5.0f, getResources().getDisplayMetrics());
	public YDViewPager getViewPager() {
		return viewPager;
	}

	public ViewPagerLayout(Context cxt) {
		super(cxt);
		inflate(cxt, R.layout.view_pager_layout, this);
		viewPager = (YDViewPager) findViewById(R.id.viewpager);
		dotLayout = (LinearLayout) findViewById(R.id.dot_layout);
	}

	public void setDotCurrent(int position) {
		// Needs the adapter from setViews and at least getCount children in dotLayout; otherwise
		// getAdapter or getChildAt returns null here.
		for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
			dotLayout.getChildAt(i).setBackgroundResource(R.drawable.run_finish_normal);
		}
		dotLayout.getChildAt(position).setBackgroundResource(R.drawable.run_finish_focus);
	}
	
	public void setViews(List<View> views){
		ViewPagerAdapter adapter = new ViewPagerAdapter(views);
		viewPager.setAdapter(adapter);
	}
	
	public void setOnPageChangeListener(PageChangeListener listener){
		// ViewPager's single-listener setter replaces any listener set before.
		viewPager.setOnPageChangeListener(listener);
	}
}
