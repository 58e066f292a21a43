/*
 * Shows the current run's distance, duration and pace above the lock screen. While resumed it
 * registers itself as the SportListener of either RunningActivity or InnerRunActivity, chosen once
 * in onCreate from the app running status, and it unregisters on pause. Only onSecondsChanged and
 * onProgress update the screen. Tapping the screen twice within a second dismisses the keyguard
 * and opens the run activity, while the close button only finishes. Both paths set the same
 * preference flag and post a LockScreenEvent for other components.
 */
package com.talsaro.sport.sport.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.talsaro.sport.R;
import com.talsaro.sport.common.uibase.ActivityBase;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.controller.SportListener;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.geo.TrackPoint;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.health.data.RunFormatUtils;
import com.talsaro.sport.health.util.RoundingDecimalFormat;
import com.talsaro.sport.sport.run.inner.InnerRunActivity;
import com.talsaro.sport.sport.run.outer.RunningActivity;

import java.text.DecimalFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ActivitySportLockScreen extends ActivityBase implements View.OnClickListener, SportListener {
    private SimpleDraweeView sportTypeIcon;
    private SimpleDraweeView closeButton;
    private TextView titleLabel;
    private TextView distanceLabel;
    private TextView durationLabel;
    private TextView paceLabel;
    private TextView paceTitleLabel;
    private long sportType = 0;  //0--户外跑步 1--跑步机
    private long lastHintTime;
    float elapsedSeconds = 0;
    private DecimalFormat distanceFormat = new RoundingDecimalFormat("#0.00Km");

    /**
     * NEW_TASK lets this be started from a context that is not an activity, which Android
     * otherwise rejects.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, ActivitySportLockScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the window appear above the keyguard without unlocking the device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_sport_lock_screen);
        initViews();
        bindListeners();
        // A status of 2 selects InnerRunActivity as the callback source; any other status keeps
        // the RunningActivity default.
        if (2 == AppConfig.getInstance().getAppRunningStatus()) {
            sportType = 1;
        }
    }

    private void initViews() {
        titleLabel = (TextView) findViewById(R.id.label_title);
        distanceLabel = (TextView) findViewById(R.id.label_distance);
        durationLabel = (TextView) findViewById(R.id.label_duration);
        paceLabel = (TextView) findViewById(R.id.label_pace);
        paceTitleLabel = (TextView) findViewById(R.id.label_pace_title);
        sportTypeIcon = (SimpleDraweeView) findViewById(R.id.flag_sport_type);
        closeButton = (SimpleDraweeView) findViewById(R.id.btn_close);
        RunFormatUtils.applyMediumTypeface(this, distanceLabel);
        RunFormatUtils.applyMediumTypeface(this, durationLabel);
        RunFormatUtils.applyMediumTypeface(this, paceLabel);
        sportTypeIcon.getHierarchy().a(R.drawable.talsaro_logo);
        closeButton.getHierarchy().a(R.drawable.round_close);
    }

    private void bindListeners() {
        findViewById(R.id.layout_sport_lock_screen).setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration follows the resume and pause cycle, so the run activity calls back only
        // while this screen is visible. sportType must already be set in onCreate by the time this
        // runs.
        if (sportType == 0) {
            RunningActivity.setRunCallback(this);
        } else if (sportType == 1) {
            InnerRunActivity.setRunCallback(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sportType == 0) {
            RunningActivity.setRunCallback(null);
        } else if (sportType == 1) {
            InnerRunActivity.setRunCallback(null);
        }
    }

    @Override
    public void setTimeBase(long time) {

    }

    @Override
    public void onSecondsChanged(int duration) {
        // onProgress passes elapsedSeconds to formatPace as the time for the pace.
        elapsedSeconds = (float) (duration * 1.0);
        // For example 3725 s gives hours 1, minutes 125 / 60 = 2 and seconds 25, shown as
        // "1:02:25". 125 s has no hours and shows as "02:05".
        int hours = duration / 3600;
        if (hours > 0) {
            durationLabel.setText(String.format("%1$01d:%2$02d:%3$02d", hours, duration % 3600 / 60, duration % 60));
        } else {
            durationLabel.setText(String.format("%1$02d:%2$02d", duration % 3600 / 60, duration % 60));
        }
    }

    @Override
    public void onPointAdded(TrackPoint point, float value) {

    }

    @Override
    public void onSpeedChanged(float speed) {
        LogHelper.debug("hiking_log", "screen onCurrentSpeed: " + speed);
    }

    @Override
    public void onProgress(int totalDistance, float speed, int stepCount) {
        LogHelper.debug("hiking_log", "screen updateDisplay: " + totalDistance);
        // Distance arrives in metres; 2500 becomes 2.5 and is shown as "2.50Km".
        distanceLabel.setText(distanceFormat.format(totalDistance / 1000.0f));
        if (sportType == 0 || sportType == 1) {
            // Pace uses the seconds from the most recent onSecondsChanged call, so before the
            // first call it is computed with 0 seconds.
            String pace = RunFormatUtils.formatPace(totalDistance, (long) elapsedSeconds);
            paceLabel.setText(pace);
        }
    }

    @Override
    public void onRouteUpdated(TrackPoint lastPoint, List<TrackPoint> splitPoints) {

    }

    /**
     * The callbacks from here on feed nothing on this screen, so they are empty or return fixed
     * values.
     */
    @Override
    public boolean checkGpsAccuracy(float accuracy) {
        return false;
    }

    @Override
    public void setGpsWeak(boolean isWeak) {

    }

    @Override
    public void onRunStateChanged(boolean running, int state) {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_sport_lock_screen) {
            onUnlockRequested();
        } else if (id == R.id.btn_close) {
            // Closing sets the same flag as opening does, then tells listeners the lock screen was
            // closed without starting the run screen.
            AppContext.getDefaultPreferences().edit().putBoolean("has_form_lock_screen_to_run", true).apply();
            EventBus.getDefault().post(new LockScreenEvent(LockScreenEvent.LockScreenAction.CLOSE));
            finish();
        }
    }

    private void onUnlockRequested() {
        // lastHintTime starts at 0, so the first tap always shows the hint. A tap at t shows the
        // hint and a tap at t+600 ms opens the run. Two taps 1500 ms apart both just show the
        // hint.
        if (System.currentTimeMillis() - lastHintTime > 1000) {
            Toast.makeText(this, getString(R.string.string_20000078), Toast.LENGTH_SHORT).show();
            lastHintTime = System.currentTimeMillis();
        } else {
            EventBus.getDefault().post(new LockScreenEvent(LockScreenEvent.LockScreenAction.OPEN));
            startSportFromLockScreen();
            finish();
        }
    }

    private void startSportFromLockScreen() {
        dismissKeyguard();
        AppContext.getDefaultPreferences().edit().putBoolean("has_form_lock_screen_to_run", true).apply();
        // Any sportType other than 1 opens the outdoor RunningActivity.
        if (sportType == 1) {
            InnerRunActivity.startFromLockScreen(this);
        } else {
            RunningActivity.startFromLockScreen(this);
        }
    }

    private void dismissKeyguard() {
        // A failure to add the flag is only logged, so the run activity still starts.
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public int getPointCount() {
        return 0;
    }

    @Override
    public void onRunFinished(boolean ap) {

    }
}
