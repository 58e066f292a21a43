/*
 * Instruction page with an animated hint to place a finger over the camera. The flag passed to
 * start() chooses what the confirm tap does: flag 0, used by the measurement page's help button,
 * just closes the page. Any other flag checks camera permission and opens the measurement page.
 * That happens right away if permission is already held, or later from onRequestPermissionsResult
 * once it is granted. Every confirm tap also records the first-use flag in AppConfig.
 */
package com.talsaro.sporti.health.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.permission.PermissionRequestCode;
import com.talsaro.sport.health.base.permission.PermissionUtils;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sporti.R;
import com.talsaro.sporti.health.data2.HealthLevels;

/**
 * 请将您的手指放在摄影镜头之上 页面
 */

public class HealthFingerTipActivity extends ActivitySportBase implements View.OnClickListener {

    private TextView knowTipsText;
    private ImageView animImage;

    /**
     * 动画动画实体
     */
    private AnimationDrawable animation;
    /**
     * Set by the permission check and by a granted permission result.
     */
    private boolean cameraPermitted = false;

    /**
     * 0 means opened as help from the measurement page; other values lead on to measurement.
     */
    private int flag;

    public static void start(Activity context, int flag) {
        Intent intent = new Intent(context, HealthFingerTipActivity.class);
        intent.putExtra("flag", flag);
        // NEW_TASK flag is set even though an Activity context is passed.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finger_tip);

        this.initViews();
        this.initData();

    }

    private void initViews() {
        this.setTitle(this.getString(R.string.string_1161));
        this.knowTipsText = (TextView) findViewById(R.id.tv_know_tips_activity_finger_health);
        this.animImage = (ImageView) findViewById(R.id.sdv_anim_activity_finger_health);
    }

    private void initData() {
        // The layout's image must carry an AnimationDrawable, or this cast throws.
        animation = (AnimationDrawable) animImage.getDrawable();

        this.knowTipsText.setOnClickListener(this);

        this.startAnimation();

        flag = this.getIntent().getIntExtra("flag", 0);
    }

    /**
     * 开启动画
     */
    public void startAnimation() {
        if (animation != null) {
            animation.start();
        }
    }

    @Override
    public void onClick(View controlId) {
        switch (controlId.getId()) {
            case R.id.tv_know_tips_activity_finger_health:
                // 知道了
                EventReporter.reportEvent(148, 5, 1, null);
                // Saved on every confirm tap, before the flag decides what happens next.
                AppConfig.getInstance().setHealthFirstFlag(1);
                if (this.flag == 0) {
                    if (this.animation != null) {
                        this.animation.stop();
                    }

                    this.finish();
                } else {
                    // When the check reports no permission, opening waits for
                    // onRequestPermissionsResult.
                    this.requestCameraPermission();
                    if (this.cameraPermitted) {
                        this.openMeasure();
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * 动态获取相机授权
     */
    private void requestCameraPermission() {
        if (PermissionUtils.checkPermission(this, "android.permission.CAMERA", PermissionRequestCode.getCode(PermissionRequestCode.kRequestCodeCamera))) {
            this.cameraPermitted = true;
        } else {
            this.cameraPermitted = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Empty arrays, as from an interrupted request, are ignored.
        if (permissions == null || permissions.length <= 0 || grantResults == null || grantResults.length <= 0) {
            return;
        }

        // Only the first entry is examined, and the request code is not checked.
        if (permissions[0].equals("android.permission.CAMERA")) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.cameraPermitted = true;

                this.openMeasure();
            }
        }
    }

    /**
     * 进入脉搏检测页面
     */
    private void openMeasure() {

        if (this.animation != null) {
            this.animation.stop();
        }

        // The screen ratio lets the measurement page choose its layout; values below 20 give the
        // mini layout.
        HealthFingerActivity.start(this, HealthLevels.screenRatio(this));

        // Finishing means back from the measurement page does not return here.
        finish();
    }
}
