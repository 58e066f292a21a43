package com.talsaro.sport.sport.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves a fixed list of page views to a ViewPager, copying the list so later changes to the
 * caller's list don't change the count. Each page object is the view itself: it is added on
 * instantiate and removed on destroy, so isViewFromObject compares identity.
 */
public class ViewPagerAdapter extends PagerAdapter{
	
	private List<View> views = new ArrayList<>();
	public ViewPagerAdapter(List<View> views) {
		this.views.clear();
		this.views.addAll(views);
	}
	
	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
