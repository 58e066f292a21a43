/*
 * Serves a fixed list of prebuilt views as pager pages: a page's view is added to the container
 * when the pager instantiates it and removed when the page is destroyed. The view itself is the
 * page key, which isViewFromObject checks by identity.
 */
package com.talsaro.sporti.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class GuidPageAdpter extends PagerAdapter {
    private List<View> pages;

    public GuidPageAdpter(List<View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pages.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pages.get(position));
    }
}
