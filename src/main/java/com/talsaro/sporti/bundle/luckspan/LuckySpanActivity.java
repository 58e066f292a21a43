/*
 * Drives the lucky-spin screen by building a LuckySpanPresenter, which hands itself back through
 * accept and triggers the first status load, and then rendering whatever the presenter reports. A
 * start tap hides the button and asks the presenter to spin. The presenter's result starts
 * LuckySpanView, and the wheel's finish callback shows the prize dialog and refreshes status from
 * the shared store. Rewarded videos from AppLovinAdManager either offer a doubled prize display
 * or, on the recover path, reload status after a reward.
 */
package com.talsaro.sporti.bundle.luckspan;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.ads.AppLovinAdManager;
import com.talsaro.sporti.dialog.RecoverVideoDialog;
import com.talsaro.sporti.dialog.SignRewardDialog;
import com.talsaro.sporti.dialog.VideoRewardDialog;

import java.util.ArrayList;
import java.util.List;

public class LuckySpanActivity
    extends ActivitySportBase
    implements LuckySpanContract.LuckySpanContractView {

    /**
     * Assigned twice to the same object: first inside accept while the presenter's constructor
     * runs, then by the assignment in onCreate.
     */
    private LuckySpanPresenter presenter;

    private LuckySpanView spanView;
    private TextView startButton;
    private ImageView pointIcon;
    private FrameLayout recoverLayout;
    private View remainTimeContainer;
    private TextView remainTimeText;
    private ImageView loverIcon1;
    private ImageView loverIcon2;
    private ImageView loverIcon3;
    private ImageView loverIcon4;
    private ImageView loverIcon5;

    private long lastSpinTime = 0;

    private SignRewardDialog spinResultDialog;
    private RecoverVideoDialog recoverDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lucky_span);

        initViews();

        // The constructor calls accept, which stores the presenter and starts loadStatus, so the
        // first status request is already running when this line returns.
        presenter = new LuckySpanPresenter(this);
        // Starts loading a reward video up front; both video paths below refuse to play and
        // preload again when none is ready.
        AppLovinAdManager.getInstance().preloadRewardVideo();
    }

    @Override
    protected void onDestroy() {
        // Stops the presenter's countdown so its timer does not reload status after the screen is
        // gone.
        presenter.cancelCountDown();
        super.onDestroy();
    }

    @Override
    public void onNavLeftBnClicked() {
        // Both exits report RESULT_OK to the caller, whatever happened on this screen.
        setResult(Activity.RESULT_OK);
        super.onNavLeftBnClicked();
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        // Finishes directly after setting the result, without calling super.
        finish();
    }

    private void initViews() {
        spanView = (LuckySpanView) findViewById(R.id.lucky_span);
        startButton = (TextView) findViewById(R.id.lucky_span_start);
        pointIcon = (ImageView) findViewById(R.id.lucky_span_point);
        recoverLayout = (FrameLayout) findViewById(R.id.lucky_span_recover);
        remainTimeContainer = findViewById(R.id.lucky_span_remain_time_con);
        remainTimeText = (TextView) findViewById(R.id.lucky_span_remain_time);
        loverIcon1 = (ImageView) findViewById(R.id.lucky_span_lover1);
        loverIcon2 = (ImageView) findViewById(R.id.lucky_span_lover2);
        loverIcon3 = (ImageView) findViewById(R.id.lucky_span_lover3);
        loverIcon4 = (ImageView) findViewById(R.id.lucky_span_lover4);
        loverIcon5 = (ImageView) findViewById(R.id.lucky_span_lover5);

        startButton.setOnClickListener(buttonClickListener);
        recoverLayout.setOnClickListener(buttonClickListener);

        spanView.setOnLuckySpanListener(spanListener);
    }

    private void showSpinResult(final int value) {
        // Created on the first result and reused for every later spin.
        if (spinResultDialog == null) {
            spinResultDialog = new SignRewardDialog(this);
        }
        // The dialog text is string_185 followed by string_1530 formatted with the prize value.
        String points = getResources().getString(R.string.string_1530, String.valueOf(value));
        String info = getResources().getString(R.string.string_185) + points;
        spinResultDialog.setInfoText(info);
        // The listener is replaced on every show, so confirm doubles the value of this spin and
        // not an earlier one.
        spinResultDialog.setListener(new SignRewardDialog.SignRewardListener() {
            @Override
            public void onConfirmClicked() {
                playDoubleRewardVideo(value, "lucky_spin");
            }

            @Override
            public void onCancelClicked() {

            }

            @Override
            public void onCloseClicked() {

            }
        });
        spinResultDialog.show();
    }

    private void dismissSpinResult() {
        // Skips dismissing once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        if (spinResultDialog != null) {
            spinResultDialog.dismiss();
        }
    }

    private LuckySpanView.OnLuckySpanListener spanListener = new LuckySpanView.OnLuckySpanListener() {
        @Override
        public void onSpinFinished(int value) {
            // Re-enabled only when the wheel animation ends. presenter.updateView re-reads the
            // state stored by doSpin, and showStatus makes the start button visible again when
            // timesUsed is above zero.
            startButton.setEnabled(true);
            showSpinResult(value);
            presenter.updateView();
        }
    };

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int resId = view.getId();
            if (R.id.lucky_span_start == resId) {
                if (System.currentTimeMillis() - lastSpinTime < 5 * 1000) {
                    ToastUtils.showToastWithAppContext("waiting.....");
                    return;
                }
                // The button stays disabled from the tap until onSpinFinished, so this rejects
                // taps while a spin is in progress.
                if (!startButton.isEnabled()) {
                    ToastUtils.showToastWithAppContext("waiting.....");
                    return;
                }
                // Hidden and disabled before the request is sent; onSpinFinished re-enables it and
                // showStatus shows it again.
                startButton.setVisibility(View.GONE);
                startButton.setEnabled(false);
                presenter.doSpin();
            } else if (R.id.lucky_span_recover == resId) {
                showRecoverDialog();
            }
        }
    };

    /* * * * * * * * * * * * * * * * *
     * support video reward
     */

    private void playDoubleRewardVideo(final int points, final String spot) {
        // When no video is ready, the user gets a toast and a new preload; nothing is queued to
        // play once loading finishes.
        if (!AppLovinAdManager.getInstance().isRewardVideoReady()) {
            ToastUtils.showToastWithAppContext("loading.....");
            AppLovinAdManager.getInstance().preloadRewardVideo();
            return;
        }
        AppLovinAdManager.getInstance().setRewardCallback(
                new AppLovinAdManager.RewardEarnedCallback() {
                    @Override
                    public void onRewardEarned(String reason, int amount) {
                        // Cleared first so later rewards from the shared manager do not reach this
                        // callback.
                        AppLovinAdManager.getInstance().clearRewardCallback();
                        // Only a non-empty reason with a positive amount counts. The reward dialog
                        // then shows double the spin value, e.g. 15 points become "30", and the
                        // prize dialog is closed.
                        if (!TextUtils.isEmpty(reason) && amount > 0) {
                            showRewardDialog(String.valueOf(points * 2));
                            dismissSpinResult();
                        }
                    }
                });
        AppLovinAdManager.getInstance().showRewardVideo(this, spot);
    }

    private void showRewardDialog(final String reward) {
        com.litesuits.common.b.a_2.a(new Runnable() {

            // Each call builds a new Runnable, so this field is always null when run and a fresh
            // VideoRewardDialog is created every time.
            private VideoRewardDialog rewardDialog;

            @Override
            public void run() {
                // Skips showing when the activity is finishing.
                if (isFinishing()) {
                    return;
                }
                if (rewardDialog == null) {
                    rewardDialog = new VideoRewardDialog(LuckySpanActivity.this);
                }
                rewardDialog.setRewardText(reward);
                rewardDialog.setListener(new VideoRewardDialog.VideoRewardListener() {
                    @Override
                    public void onRewardConfirmed() {

                    }
                });
                rewardDialog.show();
            }
        });
    }

    /* * * * * * * * * * * * * * * * *
     * Remain / Recover related
     */

    private void recoverSpin() {
        // Uses the same readiness gate as the double-reward path, but this toast goes through
        // showShortToast with the app context.
        if (!AppLovinAdManager.getInstance().isRewardVideoReady()) {
            ToastUtils.showShortToast(AppContext.getContext(), "loading.....");
            AppLovinAdManager.getInstance().preloadRewardVideo();
            return;
        }
        AppLovinAdManager.getInstance().setRewardCallback(
                new AppLovinAdManager.RewardEarnedCallback() {
                    @Override
                    public void onRewardEarned(String reason, int amount) {
                        AppLovinAdManager.getInstance().clearRewardCallback();
                        // The recover dialog is closed on any reward callback, even one with no
                        // reason or amount.
                        dismissRecoverDialog();
                        if (TextUtils.isEmpty(reason)) {
                            return;
                        }
                        // A positive amount shows a progress message and passes a loadStatus call,
                        // with 3000, to a. The refreshed status then decides through updateView
                        // whether spinning is possible again.
                        if (amount > 0) {
                            showProgress("waiting to recover.....");
                            com.litesuits.common.b.a_2.a(new Runnable() {
                                @Override
                                public void run() {
                                    presenter.loadStatus();
                                }
                            }, 3000);
                        }
                    }
                });
        AppLovinAdManager.getInstance().showRewardVideo(this, "lucky_spin_recover");
    }

    /**
     * Marks the first left entries true, e.g. left 2 gives true, true, false, false, false. A
     * value of zero or less gives all false, and 5 or more gives all true.
     */
    private List<Boolean> buildLoveStates(int left) {
        List<Boolean> states = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            if (i < left) {
                states.add(true);
            } else {
                states.add(false);
            }
        }
        return states;
    }

    private void updateLoveIcons(List<Boolean> loveStates) {
        // Any list other than exactly five states leaves the icons untouched; index i drives heart
        // i+1.
        if (loveStates == null || loveStates.isEmpty() || loveStates.size() != 5) {
            return;
        }

        if (loveStates.get(0)) {
            loverIcon1.setImageResource(R.mipmap.icon_love_solid);
        } else {
            loverIcon1.setImageResource(R.mipmap.icon_love_stroken);
        }
        if (loveStates.get(1)) {
            loverIcon2.setImageResource(R.mipmap.icon_love_solid);
        } else {
            loverIcon2.setImageResource(R.mipmap.icon_love_stroken);
        }
        if (loveStates.get(2)) {
            loverIcon3.setImageResource(R.mipmap.icon_love_solid);
        } else {
            loverIcon3.setImageResource(R.mipmap.icon_love_stroken);
        }
        if (loveStates.get(3)) {
            loverIcon4.setImageResource(R.mipmap.icon_love_solid);
        } else {
            loverIcon4.setImageResource(R.mipmap.icon_love_stroken);
        }
        if (loveStates.get(4)) {
            loverIcon5.setImageResource(R.mipmap.icon_love_solid);
        } else {
            loverIcon5.setImageResource(R.mipmap.icon_love_stroken);
        }
    }

    private void showRecoverDialog() {
        if (isFinishing()) {
            return;
        }
        // Created once; the listener is set again on every show.
        if (recoverDialog == null) {
            recoverDialog = new RecoverVideoDialog(this);
        }
        recoverDialog.setListener(recoverListener);
        recoverDialog.show();
    }

    private void dismissRecoverDialog() {
        if (isFinishing()) {
            return;
        }
        if (recoverDialog != null) {
            recoverDialog.dismiss();
        }
    }

    private RecoverVideoDialog.RecoverVideoListener recoverListener = new RecoverVideoDialog.RecoverVideoListener() {
        @Override
        public void onStartClicked() {
            recoverSpin();
        }

        @Override
        public void onCancelClicked() {

        }

        @Override
        public void onCloseClicked() {

        }
    };

    /* * * * * * * * * * * * * * * * * *
     * Implementation of LuckySpanContractView
     */

    @Override
    public void showIntegral(LuckySpanState state) {
        // Starts the wheel toward the prize; the result dialog waits for the animation to end, not
        // for this call.
        spanView.setTargetValue(state.points);
    }

    @Override
    public void showMessage(String message) {
        // Message, warning and error all appear as the same app-context toast, so the presenter's
        // choice among them has no visual effect here.
        ToastUtils.showToastWithAppContext(message);
    }

    @Override
    public void showWarning(String message) {
        ToastUtils.showToastWithAppContext(message);
    }

    @Override
    public void showError(String message) {
        ToastUtils.showToastWithAppContext(message);
    }

    @Override
    public void showStatus(LuckySpanState state, String status) {
        // show love icons
        List<Boolean> loveStates = buildLoveStates(state.timesUsed);
        // Hearts follow timesUsed, e.g. timesUsed 3 fills the first three hearts.
        updateLoveIcons(loveStates);

        // Above zero, the spin controls are shown and status is ignored. At zero or less, they are
        // hidden, and status, which the presenter fills with countdown text, appears in the
        // remaining-time row next to the recover button.
        if (state.timesUsed > 0) {
            remainTimeContainer.setVisibility(View.GONE);
            recoverLayout.setVisibility(View.GONE);
            pointIcon.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.VISIBLE);
        } else {
            remainTimeContainer.setVisibility(View.VISIBLE);
            recoverLayout.setVisibility(View.VISIBLE);
            pointIcon.setVisibility(View.GONE);
            startButton.setVisibility(View.GONE);

            remainTimeText.setText(status);
        }
    }

    @Override
    public void showLoading() {
        showProgress();
    }

    @Override
    public void hideLoading() {
        dismissProgress();
    }

    @Override
    public void accept(LuckySpanPresenter payload) {
        // Runs inside the LuckySpanPresenter constructor, before onCreate's own assignment.
        this.presenter = payload;

        // Loads status at once, so every new presenter immediately requests the spin info.
        this.presenter.loadStatus();
    }
}
