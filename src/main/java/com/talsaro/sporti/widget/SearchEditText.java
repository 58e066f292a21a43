/*
 * Forwards every focus change of the EditText to one optional listener, both when focus arrives
 * and when it leaves.
 */
package com.talsaro.sporti.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Search box that tells its listener when it gains or loses focus, so the screen can show the
 * keyboard and its cancel button.
 */
public class SearchEditText extends EditText {

    /**
     * Receives the box itself and whether it now has focus.
     */
    public interface OnSearchFocusListener {
        void onSearchFocusChanged(android.view.View view, boolean hasFocus);
    }

    private OnSearchFocusListener searchFocusListener;

    public SearchEditText(Context context) {
        super(context);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSearchFocusListener(OnSearchFocusListener listener) {
        this.searchFocusListener = listener;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Super runs first, so the view's own focus state is already updated when the listener
        // reads it.
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // With no listener set, focus changes only go through the base class.
        if (searchFocusListener != null) {
            searchFocusListener.onSearchFocusChanged(this, focused);
        }
    }
}
