/*
 * Measures vital signs from a fingertip held on the back camera. It turns on the torch and feeds
 * every preview frame to the frame callback of a MeasureControllerImpl. The controller reports
 * back through the HealthView methods here, which fill the value labels, pulse waveform, messages
 * and five progress rings. onCreate picks the layout from the "screen_size" extra, then creates
 * the controller, surface callback, wake lock and ring animators. onResume acquires the wake lock,
 * opens the camera if none is held and resets the controller's timing. onPause releases the camera
 * and the wake lock. The camera, preview holder and wake lock are static, so every instance of the
 * page shares them.
 */
package com.talsaro.sporti.health.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.health.callback2.HealthView;
import com.talsaro.sporti.health.contract.HealthRecordLoader;
import com.talsaro.sporti.health.custom.CircleProgressBar;
import com.talsaro.sporti.health.custom.PulseView;
import com.talsaro.sporti.health.measure.MeasureControllerImpl;

import java.util.List;

/**
 * 手指检测 页面
 */

public class HealthFingerActivity extends ActivitySportBase implements HealthView {

    private Context context;
    private HealthRecordLoader measurer;
    private PowerManager powerManager;
    /**
     * Static handles are shared across instances; onPause sets camera back to null so the next
     * onResume opens a fresh one.
     */
    private static PowerManager.WakeLock wakeLock;
    private static SurfaceHolder previewHolder;
    private static Camera camera;
    private PreviewSurfaceCallback surfaceCallback;
    private MeasureControllerImpl.FrameCallback frameCallback;

    private CircleProgressBar oxygenBar;
    private CircleProgressBar viscosityBar;
    private CircleProgressBar diastolicBar;
    private CircleProgressBar heartRateBar;
    private CircleProgressBar systolicBar;
    private PulseView pulseView;
    private SurfaceView surfaceView;


    private ObjectAnimator oxygenAnimator;
    private ObjectAnimator viscosityAnimator;
    private ObjectAnimator diastolicAnimator;
    private ObjectAnimator heartRateAnimator;
    private ObjectAnimator systolicAnimator;


    private TextView heartRateText;
    private TextView viscosityText;
    private TextView systolicText;
    private TextView diastolicText;
    private TextView oxygenText;
    private TextView messageText;
    private TextView headMessageText;
    private TextView startHintText;

    private static Camera.PreviewCallback previewCallback = null;
    /**
     * Duration in milliseconds of each ring animation, 15 seconds.
     */
    private final int timeoutMillis = 15000;

    /**
     * Both start at 15000; setPreviewFpsRange takes frames per second scaled by 1000, so this asks
     * for a fixed 15 fps.
     */
    int minFps = timeoutMillis;
    int maxFps = timeoutMillis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent sourceIntent = this.getIntent();
        if (sourceIntent != null) {

            // A missing extra defaults to 20 and gets the full layout; anything below, e.g. 18,
            // gets the mini layout.
            int screenSize = sourceIntent.getIntExtra("screen_size", 20);
            if (screenSize < 20) {
                this.setContentView(R.layout.activity_finger_health_mini);
            } else {
                this.setContentView(R.layout.activity_finger_health);
            }


        } else {
            this.setContentView(R.layout.activity_finger_health);
        }

        initViews();
        initMeasurement();

    }

    private void initViews() {
        this.setTitle(this.getString(R.string.string_1133));
        this.navigationBar().setRightImage(R.mipmap.icon_help);
        this.oxygenBar = (CircleProgressBar) findViewById(R.id.cpb_blood_oxygen_activity_finger_health);
        this.viscosityBar = (CircleProgressBar) findViewById(R.id.cpb_blood_viscosity_activity_finger_health);
        this.diastolicBar = (CircleProgressBar) findViewById(R.id.cpb_diastolic_pressure_activity_finger_health);
        this.heartRateBar = (CircleProgressBar) findViewById(R.id.cpb_heart_rate_activity_finger_health);
        this.systolicBar = (CircleProgressBar) findViewById(R.id.cpb_systolic_pressure_activity_finger_health);
        this.pulseView = (PulseView) findViewById(R.id.pulse_view_activity_finger_health);
        this.surfaceView = (SurfaceView) findViewById(R.id.surface_view_activity_finger_health);
        this.heartRateText = (TextView) findViewById(R.id.tv_heart_rate_activity_finger_health);
        this.viscosityText = (TextView) findViewById(R.id.tv_blood_viscosity_activity_finger_health);
        this.systolicText = (TextView) findViewById(R.id.tv_systolic_pressure_activity_finger_health);
        this.diastolicText = (TextView) findViewById(R.id.tv_diastolic_pressure_activity_finger_health);
        this.oxygenText = (TextView) findViewById(R.id.tv_blood_oxygen_activity_finger_health);
        this.messageText = (TextView) findViewById(R.id.tv_messages_activity_finger_health);
        this.startHintText = (TextView) findViewById(R.id.tv_bg_start_activity_finger_health);
        this.headMessageText = (TextView) findViewById(R.id.tv_head_messages_activity_finger_health);

    }

    private void initMeasurement() {
        this.context = this;
        this.measurer = new MeasureControllerImpl(this, this);
        this.surfaceCallback = new PreviewSurfaceCallback();
        frameCallback = measurer.getFrameCallback();
        this.previewHolder = this.surfaceView.getHolder();
        this.previewHolder.addCallback(surfaceCallback);

        this.previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        this.powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The full wake lock keeps the screen on during measurement; onResume acquires it and
        // onPause releases it, so those calls have to stay paired.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");

        this.initAnimators();
    }


    @Override
    protected void onResume() {
        super.onResume();

        wakeLock.acquire();
        try {
            // Opens a camera only when none is held; the frame callback receives every preview
            // frame for the controller.
            if (camera == null) {
                camera = Camera.open();
                camera.setDisplayOrientation(90);
                camera.setPreviewCallback(frameCallback);
                // When the surface already exists, as after returning from pause, the holder will
                // not report creation again, so both surface steps are run by hand with the
                // current frame size; otherwise they run when the surface appears.
                if (previewHolder.getSurface() != null && previewHolder.getSurface().isValid()) {
                    surfaceCallback.surfaceCreated(previewHolder);
                    surfaceCallback.surfaceChanged(previewHolder, 0, previewHolder.getSurfaceFrame().width(), previewHolder.getSurfaceFrame().height());
                }

            }
        } catch (Throwable e) {
            // Any failure while opening, such as the camera being in use, shows a toast and closes
            // the page.
            e.printStackTrace();
            ToastUtils.showShortToast(AppContext.getContext(), this.getString(R.string.string_20000057));
            this.finish();
        }

        // Runs on every resume, including after the failure path above.
        measurer.resetTiming();
    }

    @Override
    protected void onPause() {
        super.onPause();

        wakeLock.release();

        if (camera != null) {
            // The frame callback is cleared before stopping and releasing, so no frame reaches the
            // controller after release.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }


    /**
     * 页面打开
     */
    public static void start(Context context, int ratio) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, HealthFingerActivity.class);
        intent.putExtra("screen_size", ratio);
        context.startActivity(intent);

    }


    private void initAnimators() {
        // Each ring animates its "progress" property from 0 to 100 over 15 seconds; ObjectAnimator
        // sets it by calling setProgress on the ring.
        this.oxygenAnimator = ObjectAnimator.ofFloat(oxygenBar, "progress", 0.0f, 100.0f);
        this.oxygenAnimator.setDuration(timeoutMillis);
        this.oxygenAnimator.setInterpolator(new FastOutSlowInInterpolator());


        this.viscosityAnimator = ObjectAnimator.ofFloat(viscosityBar, "progress", 0.0f, 100.0f);
        this.viscosityAnimator.setDuration(timeoutMillis);
        this.viscosityAnimator.setInterpolator(new FastOutSlowInInterpolator());

        this.diastolicAnimator = ObjectAnimator.ofFloat(diastolicBar, "progress", 0.0f, 100.0f);
        this.diastolicAnimator.setDuration(timeoutMillis);
        this.diastolicAnimator.setInterpolator(new FastOutSlowInInterpolator());

        this.heartRateAnimator = ObjectAnimator.ofFloat(heartRateBar, "progress", 0.0f, 100.0f);
        this.heartRateAnimator.setDuration(timeoutMillis);
        this.heartRateAnimator.setInterpolator(new FastOutSlowInInterpolator());

        this.systolicAnimator = ObjectAnimator.ofFloat(systolicBar, "progress", 0.0f, 100.0f);
        this.systolicAnimator.setDuration(timeoutMillis);
        this.systolicAnimator.setInterpolator(new FastOutSlowInInterpolator());
    }


    private class PreviewSurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Surface creation can come before the camera is opened; onResume then repeats this
            // step itself.
            if (camera == null) {
                return;
            }
            try {
                // 摄像头 配置并且已经就绪
                camera.setPreviewDisplay(previewHolder);
                // Exceptions here, including one from setParameters when the FPS range is
                // rejected, are caught and ignored.
                applyFpsRange();

            } catch (Exception ex) {
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, final int width, final int height) {
            if (camera == null) {
                return;
            }

            // Configure torch and preview size after a short delay
            com.litesuits.common.b.a_2.a(new Runnable() {
                @Override
                public void run() {
                    // The camera may have been released between scheduling and running, so it is
                    // checked again.
                    if (camera == null) {
                        return;
                    }

                    Camera.Parameters p = camera.getParameters();
                    // The torch lights the fingertip for the image analysis.
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

                    // With no fitting size the camera keeps its current preview size.
                    Camera.Size size = chooseBestPreviewSize(width, height, p);
                    if (size != null) {
                        p.setPreviewSize(size.width, size.height);
                    }

                    try {
                        camera.setParameters(p);
                        camera.startPreview();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }, 100L);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    }


    /**
     * All five animators are started only if every one exists.
     */
    private void startAnimators() {
        if (this.oxygenAnimator == null || this.viscosityAnimator == null || this.diastolicAnimator == null || this.heartRateAnimator == null || this.systolicAnimator == null) {
            return;
        }
        this.oxygenAnimator.start();
        this.viscosityAnimator.start();
        this.diastolicAnimator.start();
        this.heartRateAnimator.start();
        this.systolicAnimator.start();
    }

    /**
     * end() jumps each animator to its final value, leaving the rings full.
     */
    private void endAnimators() {
        if (this.oxygenAnimator == null || this.viscosityAnimator == null || this.diastolicAnimator == null || this.heartRateAnimator == null || this.systolicAnimator == null) {
            return;
        }
        this.oxygenAnimator.end();
        this.heartRateAnimator.end();
        this.viscosityAnimator.end();
        this.diastolicAnimator.end();
        this.systolicAnimator.end();
    }

    /**
     * cancel() stops the animators where they are, then every ring is forced back to 0.
     */
    private void resetAnimators() {
        if (this.oxygenAnimator != null && this.viscosityAnimator != null && this.diastolicAnimator != null && this.heartRateAnimator != null && this.systolicAnimator != null) {
            this.oxygenAnimator.cancel();
            this.systolicAnimator.cancel();
            this.heartRateAnimator.cancel();
            this.diastolicAnimator.cancel();
            this.viscosityAnimator.cancel();
        }

        if (this.viscosityBar == null || this.systolicBar == null || this.heartRateBar == null || this.diastolicBar == null || this.oxygenBar == null) {
            return;
        }
        this.oxygenBar.setProgress(0);
        this.diastolicBar.setProgress(0);
        this.heartRateBar.setProgress(0);
        this.systolicBar.setProgress(0);
        this.viscosityBar.setProgress(0);
    }

    @Override
    public void startProgress() {
        this.startAnimators();
    }

    @Override
    public void resetProgress() {
        this.resetAnimators();
    }

    /**
     * Each of these HealthView callbacks writes to one fixed label.
     */
    @Override
    public void showHeartRate(String s) {
        this.heartRateText.setText(s);
    }

    @Override
    public void showBloodViscosity(String s) {
        this.viscosityText.setText(s);
    }

    @Override
    public void showBloodOxygen(String s) {
        this.oxygenText.setText(s);
    }

    @Override
    public void showDiastolic(String s) {
        this.diastolicText.setText(s);
    }

    @Override
    public void showSystolic(String s) {
        this.systolicText.setText(s);
    }

    @Override
    public void showEmpty() {
        // showEmpty hides the message and shows the start hint; clearData does the reverse;
        // visibility changes only when it differs.
        if (this.messageText.getVisibility() == View.VISIBLE) {
            this.messageText.setVisibility(View.GONE);
        }

        if (this.startHintText.getVisibility() == View.GONE) {
            this.startHintText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void clearData() {
        if (this.messageText.getVisibility() == View.GONE) {
            this.messageText.setVisibility(View.VISIBLE);
        }

        if (this.startHintText.getVisibility() == View.VISIBLE) {
            this.startHintText.setVisibility(View.GONE);
        }
    }

    @Override
    public void addPulsePoint(int value) {
        // Each value is appended to the pulse waveform.
        this.pulseView.setListSingleData(value);
    }

    @Override
    public void clearPulse() {
        this.pulseView.clearData();
    }


    /**
     * Choose the smallest supported preview size that fits the given bounds.
     *
     * @param screenWidth screen width, px
     * @param screenHeigh screen height, px
     * @param p           camera parameters
     * @return smallest fitting supported preview size, or null if none fits
     */
    private static Camera.Size chooseBestPreviewSize(final int screenWidth, final int screenHeigh, Camera.Parameters p) {
        Camera.Size best = null;

        final List<Camera.Size> sizes = p.getSupportedPreviewSizes();
        for (Camera.Size s : sizes) {
            if (s.width <= screenWidth && s.height <= screenHeigh) {
                // Keeps the smallest area among sizes within both bounds; for bounds 1080x1920 and
                // sizes 1920x1080, 640x480 and 320x240, the first is too wide and 320x240 wins
                // over 640x480 (76800 < 307200).
                if ((best == null) || ((s.width * s.height) < (best.width * best.height))) {
                    // Smaller than previous
                    best = s;
                }
            }
        }

        return best;
    }

    /**
     * Apply the preview FPS range [minFps, maxFps] to the camera.
     */
    private void applyFpsRange() {
        if (camera == null) {
            return;
        }

        // Called from surfaceCreated, whose catch swallows a rejected range.
        final Camera.Parameters p = camera.getParameters();
        p.setPreviewFpsRange(minFps, maxFps);
        camera.setParameters(p);
    }

    @Override
    public void onNavRightBnClicked() {
        // Flag 0 makes the tip page simply close on confirm, returning here.
        HealthFingerTipActivity.start(this, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Ends the animators so none keeps running after the page is gone.
        this.endAnimators();

    }

    @Override
    public void showHeadMessage(String s) {
        headMessageText.setText(s);
    }

    @Override
    public void closePage() {
        // Only closes the page.
        finish();
    }
    @Override
    public Activity getActivity() {
        // Gives the measurement controller the Activity behind this view.
        return this;
    }
}
