/*
 * Passes ScrollView scroll changes to one OnScrollViewListener: after the base class handles
 * onScrollChanged, the new and old horizontal and vertical offsets are forwarded unchanged.
 */
package com.talsaro.sporti.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class TeamScrollView extends ScrollView
{

    /**
     * Null until set, and setting null stops the callbacks.
     */
    private OnScrollViewListener scrollListener = null;

    public TeamScrollView(Context context)
    {
        super(context);
    }

    public TeamScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TeamScrollView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollViewListener(OnScrollViewListener scrollViewListener)
    {
        this.scrollListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        // Called after super, so the listener sees the view already at its new offset.
        if (scrollListener != null)
        {
            scrollListener.onScrolled(l, t, oldl, oldt);
        }
    }

    public interface OnScrollViewListener
    {
        void onScrolled(int l, int t, int oldl, int oldt);
    }
}
