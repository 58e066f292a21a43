/*
 * A horizontal LinearLayout that keeps tab entries in tabs and builds one TextView child per
 * entry. currentTab indexes both lists, so updateTabs must run after setTabData before the new
 * tabs appear. Selection recolours the children, then dispatchDraw paints the indicator under the
 * selected child. Taps go through onTabClick, which subclasses can override through setCurrentTab.
 */
package com.talsaro.sport.health.view.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of equally wide text tabs; the selected one is dark and underlined. Tapping a tab selects
 * it and tells the listener.
 */
public class CommonTabLayout extends LinearLayout {

    private static final int COLOR_SELECTED = Color.parseColor("#FF333333");
    private static final int COLOR_NORMAL = Color.parseColor("#FF999999");
    private static final int COLOR_INDICATOR = Color.parseColor("#FF2FC27A");

    private final List<TabEntity> tabs = new ArrayList<>();
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 2 dp in pixels, e.g. 6 px at density 3.
     */
    private final int indicatorHeight;
    private OnTabSelectListener listener;
    private int currentTab;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        indicatorPaint.setColor(COLOR_INDICATOR);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());
    }

    public void setTabData(List<? extends TabEntity> data) {
        tabs.clear();
        // Only the data changes here; the views keep the old tabs until updateTabs.
        tabs.addAll(data);
    }

    /** Rebuilds the tab views from the tab data. */
    public void updateTabs() {
        removeAllViews();
        for (int i = 0; i < tabs.size(); i++) {
            // Copied into a final so each click listener keeps its own tab index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(tabs.get(i).getTabTitle());
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClick(position);
                }
            });
            // Width 0 with weight 1 splits the row evenly among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        if (currentTab >= tabs.size()) {
            // Keeps the selection inside a shorter list. With no tabs it becomes 0 and, with no
            // child there, no indicator is drawn.
            currentTab = 0;
        }
        updateSelection();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    /** Selects a tab without telling the listener. */
    public void setCurrentTab(int position) {
        // No bounds check: a position with no child leaves every tab unselected and draws no
        // indicator.
        currentTab = position;
        updateSelection();
    }

    protected void onTabClick(int position) {
        // Taken before setCurrentTab changes currentTab, or every tap would count as a reselect.
        boolean reselect = position == currentTab;
        // This is a virtual call, so in SlidingTabLayout a tap also turns the pager.
        setCurrentTab(position);
        if (listener != null) {
            if (reselect) {
                listener.onTabReselect(position);
            } else {
                listener.onTabSelect(position);
            }
        }
    }

    private void updateSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setSelected(i == currentTab);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == currentTab ? COLOR_SELECTED : COLOR_NORMAL);
            }
        }
        // Redraws so dispatchDraw moves the indicator to the new tab.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the indicator lies on top of them, across the selected tab's
        // left to right edge along the bottom.
        super.dispatchDraw(canvas);
        View selected = getChildAt(currentTab);
        if (selected != null) {
            canvas.drawRect(selected.getLeft(), getHeight() - indicatorHeight, selected.getRight(),
                    getHeight(), indicatorPaint);
        }
    }
}
