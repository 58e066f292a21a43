/*
 * A LinearLayout that inflates running_stop, or a layout ID passed in by the caller, as its own
 * children.
 */
package com.talsaro.sport.sport.run.outer.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.talsaro.sport.R;

public class RunButView extends LinearLayout {

    public RunButView(Context context) {
        super(context);
        View.inflate(context, R.layout.running_stop, this);
    }

    public RunButView(Context context, int layoutId) {
        super(context);
        View.inflate(context, layoutId, this);
    }
}
