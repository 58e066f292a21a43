/*
 * Shows one split row of a route: its label, a progress bar derived from its pace text, the pace
 * itself and, for runs, a one-line hint when the label matches one of four distance marks. setData
 * reads a LineObject and returns early if the object, its label or its pace is missing, which
 * leaves earlier text in place. The riding flag, fixed at construction, only decides whether the
 * hint can appear.
 */
package com.talsaro.sport.history.ui.view.outer;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talsaro.sport.R;
import com.talsaro.sport.health.util.RoundingDecimalFormat;
import com.talsaro.sport.health.view.textview.AutofitTextView;
import com.talsaro.sport.history.ui.view.SpeedProgressView;
import com.talsaro.sport.map.line.LineObject;

import java.text.DecimalFormat;

public class LayoutRunSpeed extends FrameLayout {

    private Context context;
    /**
     * Labels compared with the formatted split label in setData; a label can match only in the
     * two-decimal form that format0 produces.
     */
    private final String HEAlTH_RUN = "5.00";
    private final String SMALL_MARATHON = "10.00";
    private final String MIDDLE_MARATHON = "21.00";
    private final String BIG_MARATHON = "42.00";

    private TextView idTextView, timeTextView;
    private SpeedProgressView progressView;
    private AutofitTextView tvTraceHint;
    private boolean isRiding = false;
    private DecimalFormat format0 = new RoundingDecimalFormat("#0.00");

    public LayoutRunSpeed(Context context, boolean isRiding) {
        super(context);
        this.context = context;
        buildView();
        this.isRiding = isRiding;
    }

    public void setData(LineObject lineObject, int id) {
        if (lineObject == null) {
            return;
        }

        String lbl = lineObject.getLabel();
        if (TextUtils.isEmpty(lbl)) {
            return;
        }

        // A label without a decimal point or comma is read as a whole number and reformatted, so
        // "5" becomes "5.00" and can match HEAlTH_RUN. Text that is not a number stays 0 and
        // becomes "0.00".
        if (!lbl.contains(".") && !lbl.contains(",")) {
            Integer intLabel = 0;
            try {
                intLabel = Integer.valueOf(lbl);
            } catch (Throwable ex) {
            }
            lbl = format0.format(intLabel);
        } else {
            lbl = lineObject.getLabel();
        }
        String kmPace = lineObject.getKmPace();
        if (TextUtils.isEmpty(kmPace)) {
            return;
        }
        long costTime = lineObject.getCostTime();
        // Cost time is shown as h:mm:ss, so 3725 gives "1:02:05".
        String fmtTraceTime = String.format("%1$01d:%2$02d:%3$02d", costTime / 3600, costTime % 3600 / 60, costTime % 60);
        idTextView.setText(lbl);
        String pace = kmPace.replace("'", ".");
        try {
            // The apostrophe in the pace text becomes a point and the last two characters are
            // dropped before parsing: "5'30''" becomes "5.30''", then "5.30", giving 5.3 / 10 *
            // 100 = 53. Text that cannot be parsed leaves the bar's progress unchanged.
            pace = pace.substring(0, pace.length() - 2);
            int progress = (int) (Float.parseFloat(pace) / 10f * 100);
            progressView.setProgress(progress);
        } catch (Throwable ex) {
        }
        timeTextView.setText(kmPace);

        // The hint is only ever made visible here, so rows with other labels keep whatever
        // visibility the layout gives them. Each case fills the same hint pattern with two strings
        // of its own, a shared string and the formatted time.
        if (!isRiding) {
            switch (lbl) {
                case HEAlTH_RUN:
                    tvTraceHint.setVisibility(VISIBLE);
                    tvTraceHint.setText(String.format(context.getResources().getString(R.string.run_trace_hint), context.getString(R.string.string_20000060), context.getString(R.string.string_20000064), context.getString(R.string.string_258), fmtTraceTime));
                    break;
                case SMALL_MARATHON:
                    tvTraceHint.setVisibility(VISIBLE);
                    tvTraceHint.setText(String.format(context.getResources().getString(R.string.run_trace_hint), context.getString(R.string.string_20000061), context.getString(R.string.string_20000065), context.getString(R.string.string_258), fmtTraceTime));
                    break;
                case MIDDLE_MARATHON:
                    tvTraceHint.setVisibility(VISIBLE);
                    tvTraceHint.setText(String.format(context.getResources().getString(R.string.run_trace_hint), context.getString(R.string.string_20000062), context.getString(R.string.string_20000066), context.getString(R.string.string_258), fmtTraceTime));
                    break;
                case BIG_MARATHON:
                    tvTraceHint.setVisibility(VISIBLE);
                    tvTraceHint.setText(String.format(context.getResources().getString(R.string.run_trace_hint), context.getString(R.string.string_20000063), context.getString(R.string.string_20000067), context.getString(R.string.string_258), fmtTraceTime));
                    break;
            }
        }
    }

    private void buildView() {
        View v = LayoutInflater.from(context).inflate(R.layout.item_run_data_more, null);
        idTextView = (TextView) v.findViewById(R.id.tv_id);
        progressView = (SpeedProgressView) v.findViewById(R.id.sv_speed);
        timeTextView = (TextView) v.findViewById(R.id.tv_speed);
        tvTraceHint = (AutofitTextView) v.findViewById(R.id.tv_trace_hint);
        // Limits the hint to one line and lets it shrink its text to fit.
        tvTraceHint.setMaxLines(1);
        tvTraceHint.setSizeToFit(true);

        addView(v);
    }
}
