/*
 * Lets swipe paging of a ViewPager be switched off. When canScroll is false it neither intercepts
 * nor handles touches, so swipes do nothing while children still get events and setCurrentItem
 * still changes pages.
 */
package com.talsaro.sport.health.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager可控制是否响应左右滑动
 */
public class YDViewPager extends ViewPager {
    /**
     * Starts true, so the pager acts normally until setCanScroll(false).
     */
    private boolean canScroll = true;

    public YDViewPager(Context context) {
        super(context);
    }

    public YDViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (canScroll) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (canScroll) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        // The one-argument form always jumps without animation; the two-argument form is needed to
        // animate.
        super.setCurrentItem(item, false);
    }
}
