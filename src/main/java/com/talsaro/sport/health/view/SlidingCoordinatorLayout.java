/*
 * Sets the peek height of a bottom sheet from this layout's own height each time the size changes.
 * The caller hands in the BottomSheetBehavior and the map, status bar and ad heights through
 * setters; until a behavior is set, size changes do nothing. Only the first size change after a
 * behavior exists also subtracts the status bar height.
 */
package com.talsaro.sport.health.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * 根据地图、状态栏和广告的高度调整底部面板的折叠高度
 */
public class SlidingCoordinatorLayout extends CoordinatorLayout {
    private int mapHeight = 0;
    private int statusHeight = 0;
    /**
     * Cleared by the first size change that finds a behavior, not by the first size change
     * overall.
     */
    private boolean firstLayout = true;
    private BottomSheetBehavior behavior;
    private int adHeight = 0;

    public SlidingCoordinatorLayout(Context context) {
        super(context);
    }

    public SlidingCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (null != behavior) {
            if (firstLayout) {
                firstLayout = false;

                // Example: h 2000, map 800, status 60 and ad 100 give 1240 here; later changes
                // with the same values give 1300.
                behavior.setPeekHeight(h - mapHeight - statusHeight + adHeight);
            } else {
                behavior.setPeekHeight(h - mapHeight + adHeight);
            }
        }
    }

    /**
     * The height setters only store values; they take effect at the next size change.
     */
    public void setAdHeight(int height) {
        this.adHeight = height;
    }

    public void setBehavior(BottomSheetBehavior behavior) {
        this.behavior = behavior;
    }

    public void setMapHeight(int mapHeight) {
        this.mapHeight = mapHeight;
    }

    public void setStatusHeight(int statusHeight) {
        this.statusHeight = statusHeight;
    }
}
