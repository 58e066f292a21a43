/*
 * Binds each HealthReport row of a pulse history list. The row's time label shows the report's
 * update time, and its XPulseView chart gets a list built only from HealthLevels.referenceValues,
 * so the report supplies nothing but the time.
 */
package com.talsaro.sporti.health.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.talsaro.sporti.R;
import com.talsaro.sporti.health.model.HealthReport;
import com.talsaro.sporti.health.data2.HealthLevels;
import com.talsaro.sporti.health.view.XPulseView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HealthHistoryPluseAdapter extends com.chad.library.adapter.base.BaseQuickAdapter<HealthReport,BaseViewHolder> {
    /**
     * One formatter is shared by every row this adapter binds, giving zero-padded year/month/day
     * and 24-hour time.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    public HealthHistoryPluseAdapter(int layoutResId, List<HealthReport> data) {
        super(layoutResId, data);
    }
    @Override
    protected void convert(BaseViewHolder baseViewHolder, HealthReport healthInfo) {
        TextView timeTxt = baseViewHolder.getView(R.id.pulse_view_item_time);
        XPulseView xPulseView = baseViewHolder.getView(R.id.pulse_view_item_chart);
        // getUpdateTime is passed to the Date(long) constructor, which reads it as milliseconds
        // since the epoch.
        timeTxt.setText(dateFormat.format(new Date(healthInfo.getUpdateTime())));
        // The chart shows the reference values repeated ten times
        List<Integer> pulseList = new ArrayList<>();
        // Each pass appends the whole reference list in order, so 8 reference values give 80 chart
        // points, and an empty reference list gives an empty chart.
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < HealthLevels.referenceValues.size(); j++) {
                pulseList.add(HealthLevels.referenceValues.get(j));
            }
        }
        xPulseView.setListAllDate(pulseList);
    }
}
