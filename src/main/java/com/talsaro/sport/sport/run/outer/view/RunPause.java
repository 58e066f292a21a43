/*
 * A LinearLayout whose children come from inflating running_pause, or from a layout ID passed in
 * by the caller.
 */
package com.talsaro.sport.sport.run.outer.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.talsaro.sport.R;

/**
 * 描述：暂停布局
 */

public class RunPause extends LinearLayout {

    public RunPause(Context context) {
        super(context);
        inflateLayout(context, R.layout.running_pause);
    }

    public RunPause(Context context, int layoutId) {
        super(context);
        inflateLayout(context, layoutId);
    }

    /**
     * Passing this as the root attaches the inflated views directly to this layout.
     */
    private void inflateLayout(Context context, int layoutId) {
        View.inflate(context, layoutId, this);
    }
}
