/*
 * A CoordinatorLayout that, while the running flag is set, takes over measuring and layout. The
 * ly_sport_map child gets exactly the lower 68% of the height. Every other child is measured
 * against the full size and placed by its Behavior, or by the default child layout if the Behavior
 * declines. A RunningDetailLayout child also gets a peek height of 32% of the height, pushed to
 * both its TopSheetBehavior and the view itself. When running is false, the stock
 * CoordinatorLayout logic applies.
 */
package com.talsaro.sport.sport.run.outer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.talsaro.sport.R;

/**
 * 描述：跑动页面coordinatorLayout
 */

public class RunningCoordinatorLayout extends CoordinatorLayout {

    /**
     * 0.32 plus the map's 0.68 gives the full height. For a height of 2000, the peek is 640 and
     * the map spans 640 to 2000.
     */
    private final float detailRatio = 0.32f;
    private boolean running = false;

    public RunningCoordinatorLayout(Context context) {
        super(context);
    }

    public RunningCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RunningCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if(running){
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getId() == R.id.ly_sport_map) {
                    // top = h - (int)(0.68 * h). For h = 2000 this is 2000 - 1360 = 640, so the
                    // map's top edge matches the detail peek height.
                    child.layout(0, (b - t) - (int) (0.68f * (b - t)), r - l, b - t);
                } else {
                    final int layoutDirection = ViewCompat.getLayoutDirection(this);
                    LayoutParams lp = (LayoutParams) child.getLayoutParams();
                    Behavior behavior = lp.getBehavior();
                    if(child instanceof RunningDetailLayout){
                        RunningDetailLayout detailView = (RunningDetailLayout) child;
                        // This assumes the detail child's behavior is a TopSheetBehavior, as
                        // RunningDetailLayout.setSheetListener installs. Otherwise the cast or the
                        // setPeekHeight call fails.
                        TopSheetBehavior topSheetBehavior = (TopSheetBehavior) behavior;
                        int peekHeight = (int) (detailRatio * (b - t));
                        topSheetBehavior.setPeekHeight(peekHeight);
                        detailView.setPeekHeight(peekHeight);
                    }
                    // The child's Behavior gets the first chance to place it; CoordinatorLayout's
                    // own onLayoutChild is used only when there is no Behavior or it returns
                    // false.
                    if (behavior == null || !behavior.onLayoutChild(this, child, layoutDirection)) {
                        onLayoutChild(child, layoutDirection);
                    }
                }
            }
        }else {
            super.onLayout(changed, l, t, r, b);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(!running){
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }else {
            int sizeW = MeasureSpec.getSize(widthMeasureSpec);
            int sizeH = MeasureSpec.getSize(heightMeasureSpec);
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getId() == R.id.ly_sport_map) {
                    child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (0.68f * (sizeH)), MeasureSpec.EXACTLY));
                } else {
                    child.measure(widthMeasureSpec, heightMeasureSpec);
                    // The child is measured a second time through CoordinatorLayout's
                    // onMeasureChild, which takes the child's margins into account.
                    onMeasureChild(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                }
            }
            // The layout claims the full size from the specs, whatever size the children request.
            setMeasuredDimension(sizeW, sizeH);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * No layout is requested here, so the new mode takes effect on the next measure and layout
     * pass.
     */
    public void setRunning(boolean running) {
        this.running = running;
    }
}
