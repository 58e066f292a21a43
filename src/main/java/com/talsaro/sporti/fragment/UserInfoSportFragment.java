/*
 * Shows a bar chart of sport values passed in the arguments, or, when either value list is
 * missing, an empty layout with a button. onCreateView reads every argument and picks one of the
 * two layouts. drawChart configures a static chart and builds its data from the two lists and
 * dateSign. The button click reports an event and opens a confirmation dialog that is reused
 * across taps.
 */
package com.talsaro.sporti.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.a.c;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.utils.e;
import com.github.mikephil.charting.utils.j;
import com.github.mikephil.charting.utils.k;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sporti.R;
import com.talsaro.sporti.dialog.ConfirmInfoDialog;

import java.util.ArrayList;

public class UserInfoSportFragment extends Fragment implements View.OnClickListener {

    private RelativeLayout emptyLayout;
    private BarChart chart;
    private TextView knowButton;
    private ArrayList<String> xLabels;
    private ArrayList<c> yValues;
    private String dateSign;
    /**
     * Read from "limit" with Bundle.getFloat, so it is 0 when the key is absent.
     */
    private float limit;
    private ConfirmInfoDialog dialog;
    private int sportType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_sport, null);
        chart = view.findViewById(R.id.user_info_barchar);
        emptyLayout = view.findViewById(R.id.user_info_none);
        knowButton = view.findViewById(R.id.user_info_know);
        // Arguments must be set before the view is created, because bundle is used without a null
        // check.
        Bundle bundle = getArguments();
        dateSign = bundle.getString("dateSign");
        xLabels = bundle.getStringArrayList("xDate");
        // The values are read under the key "yValus", so whoever builds the arguments must use
        // that exact spelling.
        yValues = (ArrayList<c>) bundle.getSerializable("yValus");
        limit = bundle.getFloat("limit");
        sportType = bundle.getInt("type");
        // The click listener is attached only in the empty branch, so the button responds only
        // when the empty layout is shown.
        if (xLabels == null || yValues == null) {
            chart.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            knowButton.setOnClickListener(this);
        } else {
            chart.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            drawChart(xLabels, yValues, dateSign);
        }

        return view;
    }

    private void drawChart(ArrayList<String> xValues, ArrayList<c> yEntries, String name) {
        // Repeats the null checks because it is a separate entry point; chart is null only before
        // onCreateView has run.
        if (xValues == null || yEntries == null || chart == null) {
            return;
        }
        // sportType from the "type" argument is passed to the chart before the rest of the setup.
        chart.setsportType(sportType);
        chart.setDrawGridBackground(false);
        chart.setDrawHorizontalGrid(false);
        chart.setDrawVerticalGrid(false);
        chart.setDrawBarShadow(false);
        chart.setHighlightEnabled(true);
        chart.setHighlightIndicatorEnabled(true);
        chart.setDrawHighlightArrow(false);
        chart.setDoubleTapToZoomEnabled(false);
        // Dragging, scaling and double-tap zoom are turned off, so the chart cannot be panned or
        // zoomed.
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.set3DEnabled(false);
        chart.setDescription("");
        chart.setBorderPositions(new BarLineChartBase.a_2[]{BarLineChartBase.a_2.LEFT, BarLineChartBase.a_2.BOTTOM});
        chart.setDrawLegend(false);

        chart.setDrawYLabels(false);
        j labels = chart.getXLabels();
        labels.a(j.a_2.BOTTOM);
        labels.a(Color.parseColor("#666666"));
        labels.a(8f);
        labels.a(true);
        labels.b(false);
        k yLabels = chart.getYLabels();
        yLabels.a(false);
        yLabels.a(Color.parseColor("#666666"));
        yLabels.a(8f);
        chart.setDrawRectStyle(BarChart.b);
        chart.setDrawYValues(true);
        chart.setDrawValuesForWholeStack(false);
        chart.a(true);
        chart.setSpaceMaxPer(0f);

        chart.setBorderColor(Color.parseColor("#D8D8D8"));
        chart.setBorderWidthPx(2);
        chart.b(true);
        chart.setEnabled(false);
        chart.setDrawUnitsInChart(false);
        chart.isShowMaxValueCustomUI(true);
        // The data set is named by dateSign and built from the y entries; the x labels are passed
        // separately to the chart data.
        com.github.mikephil.charting.a.b_2 dataSet = new com.github.mikephil.charting.a.b_2(yEntries, name);
        dataSet.a(60f);
        com.github.mikephil.charting.a.a_2 runData = new com.github.mikephil.charting.a.a_2(xValues, dataSet);
        // The object built from limit is added to the chart data only when at least one entry
        // passes the isEmptyData threshold. An all-zero week therefore draws bars without it.
        if (!isEmptyData(yEntries)) {
            e line = new e(limit);
            line.a(0.75f);
            line.a(Color.parseColor("#D8D8D8"));
            line.a(e.a_2.RIGHT);
            line.a(false);
            line.a(15f, 5f, 0f);
            runData.a(line);
        }

        chart.setData(runData);
        chart.invalidate();
    }

    /**
     * Returns false as soon as any entry's a() exceeds 0.04, and true otherwise, including for an
     * empty list. For example, values 0.0 and 0.03 give true, while adding 0.05 gives false.
     */
    private boolean isEmptyData(ArrayList<c> values){
        for (c value : values){
            if (value.a() > 0.04){
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.user_info_know) {
            // The event is reported on every tap, even when the dialog is already showing and is
            // not shown again.
            EventReporter.reportEvent(127, 9, 1, null);
            showDialog();
        }
    }

    private void showDialog() {
        // The dialog is built once and kept. Later taps reuse it with the same title and with the
        // cancel button hidden.
        if (dialog == null) {
            dialog = new ConfirmInfoDialog(getActivity());
            dialog.setTitleText(getString(R.string.string_764));
            dialog.hideCancelButton();
        }
        // Showing a dialog needs a live window, so nothing is shown when the activity is gone or
        // finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // The isShowing check keeps repeated taps from calling show on an open dialog.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

}
