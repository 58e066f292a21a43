package com.talsaro.sport.sport.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

/**
 * 覆盖appBarlayout滚动
 */

public final class FlingBehavior extends AppBarLayout.Behavior {

    /**
     * Direction of the most recent nested pre-scroll: true when its dy was positive. handleFling
     * reads it to fix the sign of the next fling.
     */
    private boolean scrollingDown = false;

    public FlingBehavior() {
        super();
    }

    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed) {
        return this.handleFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed) {
        this.handlePreScroll(coordinatorLayout, child, target, dx, dy, consumed);
    }

    /***
     * 惯性滑动过程中结合recyclerview区域判断是否可以传递到子控件。
     *
     * @param coordinatorLayout 父
     * @param appBarLayout 本身
     * @param target 子
     * @param velocityX x方向速度
     * @param velocityY y方向速度
     * @param consumed 是否消耗滚动
     * @return 是否消耗了惯性滑动
     */
    public boolean handleFling(CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout, View target, float velocityX, float velocityY, boolean consumed) {
        boolean handled = consumed;
        // Forces the fling's sign to match the last pre-scroll direction. For example, velocityY
        // 800 after a pre-scroll with dy -5 becomes -800. The corrected value, not the raw one, is
        // what reaches super.
        if (velocityY > 0 && !scrollingDown || velocityY < 0 && scrollingDown) {
            velocityY = velocityY * -1;
        }
        // Only a downward fling over a RecyclerView is reconsidered here. handled is reset to
        // false so the app bar can expand, unless the first attached child's adapter position is
        // above 3.
        if (target instanceof RecyclerView && velocityY < 0) {
            final RecyclerView recyclerView = (RecyclerView) target;
            handled = false;
            final View currentItem = recyclerView.getChildAt(0);
            final int currentItemPosition = recyclerView.getChildAdapterPosition(currentItem);
            if (currentItemPosition > 3) {
                // Scrolled past the first items: pass the fling on as consumed
                handled = true;
            }
        }
        return super.onNestedFling(coordinatorLayout, appBarLayout, target, velocityX, velocityY, handled);
    }

    /***
     * 滑动过程中判断
     *
     * <p>判断滑动方向
     *
     * @param coordinatorLayout 父
     * @param appBarLayout 本身
     * @param target 子
     * @param dx x方向滚动距离
     * @param dy y方向滚动距离
     * @param consumed 已消耗的滚动距离
     */
    @SuppressWarnings({"UnusedParameters", "SameParameterValue"})
    public void handlePreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout, View target, int dx, int dy, int[] consumed) {
        // Calls super first, then records the direction, so the fling that follows uses the dy of
        // this pre-scroll.
        super.onNestedPreScroll(coordinatorLayout, appBarLayout, target, dx, dy, consumed);
        scrollingDown = dy > 0;
    }
}
