/*
 * Turns camera preview frames into heart rate, blood pressure, blood oxygen and blood viscosity
 * estimates, then hands the result on. The FrameCallback from getFrameCallback feeds each frame to
 * processFrame, which decodes two colour channels, restarts on unstable frames and, after 225
 * accepted frames, computes every value, pushes it to the HealthView, and either opens the
 * confirmation dialog or submits through ReportSubmitterImpl. Sample lists, sums, the frame
 * counter and pulse records are state shared across frames, so frames are processed one after
 * another against it. Height, weight, sex and age are loaded once in the constructor and feed the
 * formulas.
 */
package com.talsaro.sporti.health.measure;

import android.content.Context;
import android.hardware.Camera;
import android.widget.Toast;

import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.entity.UserInfo;
import com.talsaro.sport.health.jni.HeartRate;
import com.talsaro.sporti.health.api.ReportSubmitter;
import com.talsaro.sporti.health.callback.ResultListener;
import com.talsaro.sporti.health.callback2.HealthView;
import com.talsaro.sporti.health.contract.HealthRecordLoader;
import com.talsaro.sporti.health.data2.HealthLevels;
import com.talsaro.sporti.health.model.HealthReport;
import com.talsaro.sporti.health.report.ReportSubmitterImpl;
import com.talsaro.sporti.health.data.SyncStateHolder;
import com.talsaro.sporti.health.view.FingerDetectResultDialog;
import com.talsaro.sporti.health.view.HealthResultActivity;
import com.talsaro.sporti.health.view.HealthUserInfoActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MeasureControllerImpl implements HealthRecordLoader {

    private Context context;
    private HealthView view;
    private FrameCallback previewCallback;

    /**
     * A heart rate or blood oxygen equal to this value marks a measurement that is not delivered.
     */
    private static final int INVALID_STATUS = 0;
    // 血氧
    private int bloodOxygen = 0;
    // 血粘度
    private double bloodViscosity = 0.00;

    private int systolicPressure = 0;
    private int diastolicPressure = 0;
    private long measureStartTime = 0;

    private boolean firstFrame = true;
    private ArrayList<Float> heartSignal = new ArrayList<Float>();
    private ArrayList<Double> spareSamples = new ArrayList<Double>();
    private ArrayList<Double> redSamples = new ArrayList<Double>();
    private ArrayList<Double> greenSamples = new ArrayList<Double>();
    private int frameCount = 0;
    private double spareValue = 0;
    private int heartRate = 0;
    private double spareAverage = 0;
    private double redVariance = 0;
    private double greenVariance = 0;
    private double redSum = 0;
    private double greenSum = 0;

    /**
     * Set by loadUserInfo to 5.0 for sex 0 and 4.5 otherwise; times 18.5 it gives the pressure
     * base of 92.5 or 83.25.
     */
    private double sexFactor = 5.0; // male or female
    /**
     * Defaults used when no user info exists; loadUserInfo also replaces a weight of 0 or less
     * with 55 and a height of 10 or less with 165.
     */
    private double weight = 60.00, height = 178.00;
    private double age = 25;

    private int sex = 0;

    /**
     * Gates debug logging; switched off once a measurement has nonzero heart rate and oxygen, and
     * back on otherwise.
     */
    private boolean debugEnabled = true;

    /**
     * Red level taken at the 30th accepted frame; later frames more than 20 away from it restart
     * sampling. resetSamples keeps it, but it is only checked after frame 30 of a run.
     */
    private double baselineRed = 200;
    // blood viscosity coefficient
    private float coefficientA = 11.04f;
    private float coefficientB = 9.50f;
    private StringBuffer redDebugLog = new StringBuffer();
    private StringBuffer greenDebugLog = new StringBuffer();
    private StringBuffer debugLog = new StringBuffer();

    /**
     * The weights sum to 1, so systolic minus diastolic equals pressureRange and the base lies one
     * third of the range above diastolic.
     */
    private float systolicWeight = 1.0f / 1.5f;
    private float diastolicWeight = 0.5f / 1.5f;

    /**
     * One "{ms,value}" entry per accepted frame; cleared on restart and after each finished
     * measurement.
     */
    private List<String> intervalRecords = new ArrayList<String>();

    /**
     * The list is cycled; addNextPulsePoint wraps pulseIndex back to 0 at the end.
     */
    private List<Integer> pulseWave = HealthLevels.referenceValues;
    private int pulseIndex = 0;
    private ReportSubmitter reportSubmitter;
    private long sampleStartTime = 0;

    public MeasureControllerImpl(Context context, HealthView view) {
        this.view = view;
        this.context = context;
        this.reportSubmitter = new ReportSubmitterImpl(context);
        loadUserInfo();
    }

    @Override
    public FrameCallback getFrameCallback() {
        // Created once and returned again afterwards, so every frame reaches the same controller
        // state.
        if (previewCallback == null) {
            previewCallback = new FrameCallback();
        }
        return previewCallback;
    }

    @Override
    public void resetTiming() {
        // sampleStartTime is the origin for the intervals that addNextPulsePoint records.
        measureStartTime = System.currentTimeMillis();
        sampleStartTime = System.currentTimeMillis();
    }

    private void loadUserInfo() {
        UserInfo userInfo;
        // Info pending from the user info screen wins over the account profile; age still comes
        // from the account birthday when a profile exists.
        if (HealthUserInfoActivity.pendingUserInfo != null) {
            height = HealthUserInfoActivity.pendingUserInfo.height;
            weight = HealthUserInfoActivity.pendingUserInfo.weight;
            if (AccountHelper.getAccount().getUserInfo() != null) {
                age = DateUtil.yearsSince(AccountHelper.getAccount().getUserInfo().birthday);
            }
            if (HealthUserInfoActivity.pendingUserInfo.sex == 0) {
                this.sexFactor = 5.0;
                sex = 0;
            } else {
                this.sexFactor = 4.5;
                sex = 1;
            }
            if (weight <= 0) {
                weight = 55;
            }
            if (height <= 10) {
                height = 165;
            }
        } else {
            userInfo = AccountHelper.getAccount().getUserInfo();
            // Without a profile the defaults of 60 kg, 178 cm, age 25 and sex 0 stay.
            if (userInfo == null) {
                return;
            }
            height = userInfo.height;
            weight = userInfo.weight;
            if (userInfo.sex == 0) {
                this.sexFactor = 5.0;
                sex = 0;
            } else {
                this.sexFactor = 4.5;
                sex = 1;
            }
            if (weight <= 0) {
                weight = 55;
            }
            if (height <= 10) {
                height = 165;
            }

            age = DateUtil.yearsSince(AccountHelper.getAccount().getUserInfo().birthday);
        }
    }

    /**
     * Either adds the frame to the run or restarts it, and on the 225th accepted frame computes
     * and publishes the full result, then clears the samples for the next run.
     */
    private void processFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        if (size == null) {
            return;
        }
        int width = size.width;
        int height = size.height;
        int len = data.length;
        // Each byte is widened with its sign, so bytes above 127 become negative shorts.
        short[] nv21 = new short[len];

        for (int j = 0; j < data.length; j++) {
            nv21[j] = (short) data[j];
        }
        // Each decode gets its own clone of the frame, so the two calls never share an array;
        // channel 1 is summed as red and channel 2 as green.
        double tempRed = HeartRate.decodeYUV420(nv21.clone(), len, height,
                width, 1);
        redSum += tempRed;
        double tempGreen = HeartRate.decodeYUV420(nv21.clone(), len, height,
                width, 2);
        greenSum += tempGreen;
        // frameCount rises for every frame but is zeroed by any restart, so it equals the number
        // of stored samples.
        frameCount++;

        // A red level below 150 restarts sampling; after frame 30 so does a jump of more than 20
        // from baselineRed, e.g. baseline 210 and a frame at 185.
        if (tempRed < 150) {
            resetSamples();
        } else if (frameCount > 30
                && (baselineRed - tempRed > 20 || tempRed - baselineRed > 20)) {
            resetSamples();
        } else {
            if (frameCount == 30) {
                baselineRed = tempRed;
            }
            redSamples.add(tempRed);
            heartSignal.add((float) tempRed);
            greenSamples.add(tempGreen);
            if (AppConfig.getInstance().getDebugMode() == 1 && debugEnabled) {
                redDebugLog.append(tempRed);
                redDebugLog.append(",");
                greenDebugLog.append(tempGreen);
                greenDebugLog.append(",");
            }

            // startProgress fires only on the first accepted frame after a reset.
            if (firstFrame) {
                view.startProgress();
            }
            firstFrame = false;
            view.showEmpty();
            view.showHeadMessage("正在采集数据，请小心闪光灯烫手");
            addNextPulsePoint();
        }

        // Results are computed only once 225 accepted frames in a row are held.
        if (!(this.frameCount >= 225))
            return;

        sampleStartTime = System.currentTimeMillis();

        Double redArray[] = redSamples.toArray(new Double[redSamples.size()]);
        Double greenArray[] = greenSamples.toArray(new Double[greenSamples.size()]);

        try {

            float[] heartSignalArr = new float[heartSignal.size()];

            for (int i = 0; i < heartSignal.size(); i++) {
                heartSignalArr[i] = (float) heartSignal.get(i);
            }

            this.heartRate = (int) (HeartRate.getHeartRate(heartSignalArr,
                    heartSignalArr.length, 0));

        } catch (Exception ex) {
            // A failed estimate drops samples, sums and logs without touching the view or
            // firstFrame, unlike resetSamples, so the progress display is not reset.
            this.redDebugLog.delete(0, redDebugLog.length());
            this.debugLog.delete(0, debugLog.length());
            this.greenDebugLog.delete(0, greenDebugLog.length());
            this.redSamples.clear();
            this.greenSamples.clear();
            this.heartSignal.clear();
            this.frameCount = 0;
            this.redSum = 0;
            this.greenSum = 0;
            return;
        }

        // Heart rates outside 45 to 200 are discarded the same way.
        if (this.heartRate < 45 || this.heartRate > 200) {
            this.frameCount = 0;
            this.redSum = 0;
            this.greenSum = 0;
            this.redDebugLog.delete(0, redDebugLog.length());
            this.debugLog.delete(0, debugLog.length());
            this.greenDebugLog.delete(0, greenDebugLog.length());
            this.redSamples.clear();
            this.greenSamples.clear();
            this.heartSignal.clear();
            return;
        }

        double ci = 0.425;
        double w = this.weight;
        double h = this.height;
        // Du Bois body surface area; 60 kg and 178 cm give about 1.75.
        double bsa = 0.007184 * Math.pow(w, ci) * Math.pow(h, 0.725);

        this.view.showHeartRate(String.valueOf(heartRate));
        // estimate blood pressure from heart rate, body surface area, weight and age
        double pressureRange = (0.25 * (364.5 - 1.23 * this.heartRate - 35) - 6.6 - 0.62 * this.heartRate + 40.4 * bsa - 0.51 * age)
                / (0.013 * w - 0.007 * age - 0.004 * this.heartRate + 1.307);
        // With heart rate 70, age 25, 60 kg and area 1.75, pressureRange is about 68.9 / 1.632 =
        // 42.2; a sex-0 base of 92.5 then gives systolic (int)(92.5 + 28.2) = 120 and diastolic
        // (int)(92.5 - 14.1) = 78.
        double pressureBase = sexFactor * 18.5;
        systolicPressure = (int) (pressureBase + systolicWeight * pressureRange);
        diastolicPressure = (int) (pressureBase - diastolicWeight * pressureRange);
        this.view.showDiastolic(String.valueOf(diastolicPressure));
        this.view.showSystolic(String.valueOf(systolicPressure));
        // frameCount is the divisor here, and it equals the sample count.
        double redMean = redSum / frameCount;
        double greenMean = greenSum / (double) frameCount;

        greenVariance = 0;
        redVariance = 0;
        for (int i = 0; i < (frameCount - 1); i++) {
            greenVariance += (greenArray[i] - greenMean) * (greenArray[i] - greenMean);
            redVariance += (redArray[i] - redMean) * (redArray[i] - redMean);
        }

        // Standard deviations divide by frameCount - 1.
        double rStdv = Math.sqrt(redVariance / (frameCount - 1));
        double gStdv = Math.sqrt(greenVariance / (frameCount - 1));

        // blood oxygen from the ratio of red to green signal variation
        bloodOxygen = (int) (100 - (rStdv / redMean)
                / (gStdv / greenMean) * 5.0);

        // Oxygen is 100 minus five times the ratio of red to green relative spread; a ratio of 1.2
        // gives 94. Readings of 91 to 93 are raised by 3, so 92 becomes 95.
        if (this.bloodOxygen >= 91 && this.bloodOxygen < 94) {
            bloodOxygen += 3;
        }
        this.view.showBloodOxygen(String.valueOf(bloodOxygen));

        // With the example's base 92.5 and range 42.2 this ratio is about 0.391, which
        // coefficientA 11.04 turns into about 4.32 for sex 0; sex 1 uses coefficientB.
        double tempBlood = (pressureBase - ((pressureBase - pressureRange) * 2
                + Math.sqrt(Math.pow(pressureRange - pressureBase, 2) * 4 + 8 * pressureRange * pressureBase)) / 4) / pressureRange;
        if (sex == 1) {
            tempBlood = coefficientB * tempBlood;
        } else {
            tempBlood = coefficientA * tempBlood;
        }

        // The shown string rounds to two decimals while the stored value truncates, so 4.3166
        // displays as "4.32" but is submitted as 4.31.
        String bloodViscosityStr = String.format("%.2f", tempBlood);
        bloodViscosity = (int) (tempBlood * 100) / 100.00;

        this.view.showBloodViscosity(bloodViscosityStr);

        // Counters and samples are cleared before the hand-off, so the next frames start a new
        // run; pulseIndex is kept, so the waveform carries on where it stopped.
        this.frameCount = 0;
        this.redSum = 0;
        this.greenSum = 0;
        this.redSamples.clear();
        this.greenSamples.clear();
        this.heartSignal.clear();

        // With either value at 0 nothing is delivered and debug logging stays on; otherwise
        // logging stops and, while SyncStateHolder is enabled, the user confirms in a dialog
        // instead of the report being uploaded.
        if (this.heartRate == INVALID_STATUS || this.bloodOxygen == INVALID_STATUS) {
            this.debugEnabled = true;
        } else {
            this.debugEnabled = false;
            if (SyncStateHolder.getInstance().isEnabled()) {
                showResultDialog();
            } else {
                reportSubmitter.submitReport(this.heartRate, this.systolicPressure
                        , this.diastolicPressure, this.bloodOxygen, this.bloodViscosity, intervalRecords,
                        System.currentTimeMillis(),
                        new MeasureResultHandler());
            }
        }
        // Clearing here does not affect the submission, because submitReport turns the list into a
        // string before it returns.
        intervalRecords.clear();
    }

    /**
     * Restarts a run from scratch: counters, samples, the view's progress and pulse display, and
     * the interval clock; debug logs are cleared only while debug logging is active.
     */
    private void resetSamples() {
        frameCount = 0;
        redSum = 0;
        greenSum = 0;
        view.clearData();
        view.resetProgress();
        view.clearPulse();
        firstFrame = true;
        intervalRecords.clear();
        sampleStartTime = System.currentTimeMillis();
        if (AppConfig.getInstance().getDebugMode() == 1 && debugEnabled) {
            redDebugLog.delete(0, redDebugLog.length());
            debugLog.delete(0, debugLog.length());
            greenDebugLog.delete(0, greenDebugLog.length());
        }

        redSamples.clear();
        greenSamples.clear();
        heartSignal.clear();
    }

    /**
     * Shows heart rate and pressures; confirming posts the report on the EventBus, cancelling
     * posts a holder with null, and both close the activity and turn the sync state off.
     */
    private void showResultDialog() {
        final HealthReport report = new HealthReport();
        report.setHeartRate(heartRate);
        report.setDiastolicPressure(diastolicPressure);
        report.setSystolicPressure(systolicPressure);
        FingerDetectResultDialog dialog = new FingerDetectResultDialog(view.getActivity());
        dialog.show();
        dialog.setResultListener(new FingerDetectResultDialog.ResultListener() {
            @Override
            public void onConfirm() {
                EventBus.getDefault().post(new SyncStateHolder.RecordHolder(report));
                view.getActivity().finish();
                SyncStateHolder.getInstance().setEnabled(false);
            }

            @Override
            public void onCancel() {
                view.getActivity().finish();
                EventBus.getDefault().post(new SyncStateHolder.RecordHolder(null));
                SyncStateHolder.getInstance().setEnabled(false);
            }
        });
        dialog.showResult(report);
    }

    /**
     * Opens the result page for a non-null report id and closes the measuring page; a failure
     * shows its message unless it is null.
     */
    private class MeasureResultHandler implements ResultListener {
        @Override
        public void onSuccess(String reportId) {
            if (reportId == null) {
                return;
            }
            HealthResultActivity.start(context, reportId);
            view.closePage();
        }

        @Override
        public void onFailure(String message) {
            if (message == null) {
                return;
            }
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }

    }

    public class FrameCallback implements Camera.PreviewCallback {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Frames without a camera are ignored, since processFrame reads the preview size from
            // it.
            if (camera == null) {
                return;
            }

            processFrame(data, camera);
        }
    }

    /**
     * Shows the next value from pulseWave and records "{ms since sampleStartTime,value}", for
     * example "{1520,3}".
     */
    private void addNextPulsePoint() {
        if (pulseIndex >= pulseWave.size()) {
            pulseIndex = 0;
        }
        long current = System.currentTimeMillis();
        // Intervals count from the last resetTiming or restart, so each run's records start near
        // 0.
        long interval = (current - sampleStartTime);
        int pulsePoint = pulseWave.get(pulseIndex);
        view.addPulsePoint(pulsePoint);
        intervalRecords.add("{" + interval + "," + pulsePoint + "}");
        pulseIndex++;
    }

}
