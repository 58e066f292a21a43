/*
 * Hands the pager views from a fixed list by position modulo list size. instantiateItem returns
 * the view itself as the page key, and destroyItem takes it out of the container so a later page
 * can add it again.
 */
package com.talsaro.sporti.fragment;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Endless pager over a fixed list of views: page i shows view i % size, so the pager can scroll on
 * in either direction. Needs at least three views, since a view can sit in one page at a time and
 * the pager keeps the pages on both sides of the current one.
 */
public class NearRecommedLoopAdapter extends PagerAdapter {
    private List<View> views;

    public NearRecommedLoopAdapter(List<View> views) {
        super();
        this.views = views;
    }

    @Override
    public int getCount() {
        // An empty list gives no pages, so instantiateItem never takes a modulo by zero.
        return views.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Position 7 over three views shows view 1.
        View view = views.get(position % views.size());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
