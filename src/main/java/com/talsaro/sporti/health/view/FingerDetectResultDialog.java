/*
 * Modal dialog that shows a health report's heart rate and diastolic and systolic pressure, each
 * followed by its unit, and reports which of its two buttons was pressed through a one-shot
 * listener. onCreate inflates the layout, binds the text views and attaches one shared click
 * handler to both buttons. Because the views are only bound in onCreate, showResult must run after
 * the dialog has been created, for example after show().
 */
package com.talsaro.sporti.health.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talsaro.sporti.R;
import com.talsaro.sporti.health.data2.HealthMetric;
import com.talsaro.sporti.health.model.HealthReport;

public class FingerDetectResultDialog extends AlertDialog {

    private TextView heartRateText;
    private TextView dpText;
    private TextView spText;
    private TextView cancelButton;
    private TextView confirmButton;

    /**
     * One handler serves both buttons and dispatches on the clicked view's id; clicks from any
     * other id fall through and do nothing.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.dialog_finger_detect_cancel:
                    onCancelClicked();
                    break;
                case R.id.dialog_finger_detect_confirm:
                    onConfirmClicked();
                    break;
            }
        }
    };

    /**
     * Cleared after the first callback, so a listener receives at most one onCancel or onConfirm,
     * even if a button is tapped again before the dialog closes.
     */
    private ResultListener resultListener;

    public FingerDetectResultDialog(Context context) {
        super(context);
    }

    private void bindViews(View rootView) {
        heartRateText = rootView.findViewById(R.id.dialog_finger_detect_heart_rate);
        dpText = rootView.findViewById(R.id.dialog_finger_detect_dp_num);
        spText = rootView.findViewById(R.id.dialog_finger_detect_sp_num);
        cancelButton = rootView.findViewById(R.id.dialog_finger_detect_cancel);
        confirmButton = rootView.findViewById(R.id.dialog_finger_detect_confirm);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_dialog_finger_detect_result, null);
        // Touches outside the dialog do not close it, so the buttons are the way the listener gets
        // an answer.
        setCanceledOnTouchOutside(false);
        setContentView(rootView);
        initContent(rootView);
    }

    private void initContent(View rootView) {
        initView(rootView);
    }

    private void initView(View rootView) {
        bindViews(rootView);
        bindListeners();
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(buttonClickListener);
        confirmButton.setOnClickListener(buttonClickListener);
    }

    /**
     * The listener is notified before dismiss, and then dropped so a repeated tap only dismisses.
     */
    private void onCancelClicked() {
        if (resultListener != null) {
            resultListener.onCancel();
            resultListener = null;
        }
        dismiss();
    }

    private void onConfirmClicked() {
        if (resultListener != null) {
            resultListener.onConfirm();
            resultListener = null;
        }
        dismiss();
    }

    /**
     * A null report is ignored and the previous text stays; otherwise a heart rate of 72 is shown
     * as "72 " plus the unit for Rate.
     */
    public void showResult(HealthReport report) {
        if (report == null) {
            return;
        }
        heartRateText.setText(report.getHeartRate() + " " + HealthMetric.getUnit(HealthMetric.Rate));
        dpText.setText(report.getDiastolicPressure() + " " + HealthMetric.getUnit(HealthMetric.BloodPress));
        spText.setText(report.getSystolicPressure() + " " + HealthMetric.getUnit(HealthMetric.BloodPress));
    }

    /**
     * Replaces any earlier listener rather than adding to it, and may be called before or after
     * the dialog is shown.
     */
    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public interface ResultListener {
        void onCancel();

        void onConfirm();
    }

}
