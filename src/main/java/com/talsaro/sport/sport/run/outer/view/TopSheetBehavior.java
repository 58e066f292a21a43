/*
 * A CoordinatorLayout behaviour that places its child by vertical offset only. The resting top
 * comes from topFor, and any state other than STATE_EXPANDED is placed as collapsed. setState
 * records the state even before a sheet is known, so the first onLayoutChild applies it. Moves are
 * instant, with no animation, and the callback sees every step.
 */
package com.talsaro.sport.sport.run.outer.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * A sheet hanging from the top of a CoordinatorLayout: collapsed it shows its bottom peekHeight
 * pixels, expanded it shows whole. States: 2 settling, 3 collapsed, 4 expanded. Moves only through
 * setState (no dragging here), reporting settling, the slide offset (0 collapsed, 1 expanded) and
 * the state reached.
 */
public class TopSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    public static final int STATE_SETTLING = 2;
    public static final int STATE_COLLAPSED = 3;
    public static final int STATE_EXPANDED = 4;

    public interface Callback {
        void onStateChanged(View sheet, int newState);

        void onSlide(View sheet, float slideOffset);
    }

    private int state = STATE_COLLAPSED;
    private int peekHeight;
    private boolean draggable = true;
    private boolean locked;
    private Callback callback;
    private View sheet;

    @SuppressWarnings("unchecked")
    public static <V extends View> TopSheetBehavior<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The cast throws ClassCastException if the view's parent is not a CoordinatorLayout.
        CoordinatorLayout.Behavior<?> behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof TopSheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with TopSheetBehavior");
        }
        TopSheetBehavior<V> sheetBehavior = (TopSheetBehavior<V>) behavior;
        // Records the view so setState can move it before the first layout pass.
        sheetBehavior.sheet = view;
        return sheetBehavior;
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        sheet = child;
        parent.onLayoutChild(child, layoutDirection);
        // Shifts the laid-out child so its top equals topFor(state). Returning true tells the
        // CoordinatorLayout the child is placed.
        child.offsetTopAndBottom(topFor(state) - child.getTop());
        return true;
    }

    public void setState(int newState) {
        // Locked or unchanged: nothing moves and no callback fires.
        if (locked || newState == state) {
            return;
        }
        state = newState;
        if (sheet == null) {
            return;
        }
        // Callback order: settling, one onSlide with 0 or 1, then the new state.
        notifyState(STATE_SETTLING);
        sheet.offsetTopAndBottom(topFor(newState) - sheet.getTop());
        if (callback != null) {
            callback.onSlide(sheet, newState == STATE_EXPANDED ? 1f : 0f);
        }
        notifyState(newState);
    }

    public int getState() {
        return state;
    }

    /** Reports the state the sheet rests in again. */
    public void settle() {
        notifyState(state);
    }

    public void setPeekHeight(int peekHeight) {
        // Negative values become 0. An expanded sheet keeps its place until it is collapsed.
        this.peekHeight = Math.max(0, peekHeight);
        if (sheet != null && state == STATE_COLLAPSED) {
            sheet.offsetTopAndBottom(topFor(state) - sheet.getTop());
        }
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setBottomSheetCallback(Callback callback) {
        this.callback = callback;
    }

    private int topFor(int forState) {
        if (forState == STATE_EXPANDED || sheet == null) {
            return 0;
        }
        // For example, a 600 px sheet with 150 px peek sits at -450. A peek taller than the sheet
        // yields 0, so the sheet is never pushed below the top.
        return Math.min(0, peekHeight - sheet.getHeight());
    }

    private void notifyState(int newState) {
        if (callback != null && sheet != null) {
            callback.onStateChanged(sheet, newState);
        }
    }
}
