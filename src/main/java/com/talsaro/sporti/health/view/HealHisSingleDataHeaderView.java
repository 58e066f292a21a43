/*
 * Wraps one HealHisLineView that fills its width, and hands it the stored data source on each
 * refresh.
 */
package com.talsaro.sporti.health.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.talsaro.sporti.health.callback2.DataSource;
import com.talsaro.sporti.health.view.fragment.HealHisLineView;

/**
 * The header of one metric's history list: the metric's curve over the loaded period. refresh()
 * redraws it from the data source after each load.
 */
public class HealHisSingleDataHeaderView extends FrameLayout {

    private final HealHisLineView lineView;
    private DataSource dataSource;

    public HealHisSingleDataHeaderView(Context context) {
        super(context);
        lineView = new HealHisLineView(context);
        addView(lineView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setManager(DataSource dataSource) {
        // Must be set before refresh, which passes whatever is stored, null included.
        this.dataSource = dataSource;
    }

    public void refresh() {
        // Passes the same source each time, so the line view re-reads it after new data loads.
        lineView.setData(dataSource);
    }
}
