/*
 * Pages a fixed list of views in a ViewPager, using each view itself as its page's key object:
 * attached when the page is instantiated, detached when it is destroyed.
 */
package com.talsaro.sporti.fragment;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class NeaAdAdapter extends PagerAdapter {
    private List<View> views;
    public NeaAdAdapter(List<View> views) {
        super();
        this.views = views;
    }

    /**
     * The page count follows the size of the list passed to the constructor.
     */
    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity check is enough because instantiateItem returns the view itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view); // 添加页卡
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }
}
