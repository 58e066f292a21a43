/*
 * A FrameLayout header that inflates item_health_history_total into itself and shows one
 * RecordInfo. It shows the record's year and month, a test-count line, and an abnormal-count line
 * that is hidden when that count is zero. bind can be called again for a new record; a null record
 * leaves the current content unchanged.
 */
package com.talsaro.sporti.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talsaro.sporti.R;
import com.talsaro.sporti.health.model.RecordInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HealthTotalDataHeader extends FrameLayout {
    private TextView timeView;
    private TextView testCountView;
    private TextView abnormalCountView;
    Context context;

    public HealthTotalDataHeader(Context c) {
        super(c);
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        final View view = inflater.inflate(R.layout.item_health_history_total, this);
        bindViews(view);
        // The context is stored after bindViews. bind depends on it to load the two format
        // strings.
        this.context = c;
    }

    private void bindViews(View view) {
        timeView = (TextView) view.findViewById(R.id.tv_time_item_health_history_total);
        testCountView = (TextView) view.findViewById(R.id.his_total_test_count);
        abnormalCountView = (TextView) view.findViewById(R.id.his_total_abnormal_count);
    }

    public void bind(RecordInfo recordInfo) {
        if (recordInfo == null) {
            return;
        }
        // A zero abnormal count hides that line.
        if (recordInfo.getAbnormalCount() == 0) {
            abnormalCountView.setVisibility(GONE);
        } else {
            abnormalCountView.setVisibility(VISIBLE);
        }
        // The timestamp is read as epoch milliseconds, and only the year and month are shown.
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy/MM");
        timeView.setText(timeFormat.format(new Date(recordInfo.getTimestamp())));
        // Both counts are passed as Strings from Integer.toString, so the format resources receive
        // text rather than numbers.
        String testCountStr = String.format(context.getString(R.string.string_1201), Integer.toString(recordInfo.getTestCount()));
        testCountView.setText(testCountStr);
        // The abnormal text is set even when its view is hidden, so it is already current if a
        // later bind shows it again.
        String abnormalStr = String.format(context.getString(R.string.string_1202), Integer.toString(recordInfo.getAbnormalCount()));
        abnormalCountView.setText(abnormalStr);
    }
}
