/*
 * Grants a task's reward through one of two paths, offered in a dialog bound to the given
 * Activity. A request validates the task, stores the ad data and callback, then shows
 * IntegralRewardDialog. Its reward button claims the reward through IntegralApi, and its triple
 * button plays a rewarded video through AppLovinAdManager. A claim dismisses the dialogs, shows a
 * toast with the outcome and refreshes ActivityHomeTask. An earned video reward shows
 * VideoRewardDialog with the amount. taskId, rewardAmount, rewardData and resultCallback are
 * overwritten by every request, so one helper tracks one task at a time.
 */
package com.talsaro.sporti.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.activity.ActivityHomeTask;
import com.talsaro.sporti.ads.AppLovinAdManager;
import com.talsaro.sporti.api.IntegralApi;
import com.talsaro.sporti.dialog.IntegralRewardDialog;
import com.talsaro.sporti.dialog.RewardDialog;
import com.talsaro.sporti.dialog.VideoRewardDialog;

/**
 * 领取任务奖励：直接领取，或观看广告领取
 */
public class TaskRewardHelper {

    /**
     * Created on first use and then reused. Its listener is replaced each time it is shown.
     */
    private IntegralRewardDialog taskDialog;

    private Activity activity;

    private String rewardData;
    private int taskId;
    private int rewardAmount;

    private RewardDialog loadingDialog;

    private NetCallbacks.NetCallback resultCallback;

    private VideoRewardDialog rewardDialog;

    public TaskRewardHelper(Activity activity) {
        this.activity = activity;
    }

    // 直接领取奖励
    public void requestTaskReward(int taskId, int amount, String adData, NetCallbacks.NetCallback callback) {
        if (!validateTask(taskId, amount)) {
            return;
        }
        this.rewardData = adData;
        this.resultCallback = callback;
        showTaskDialog();
    }

    /**
     * Same body as requestTaskReward. Whether the ad option is offered is decided in
     * showTaskDialog from adData, not by which method the caller uses.
     */
    public void requestTaskRewardWithAd(int taskId, int amount, String adData, NetCallbacks.NetCallback callback) {
        if (!validateTask(taskId, amount)) {
            return;
        }
        this.rewardData = adData;
        this.resultCallback = callback;
        showTaskDialog();
    }

    // 播放广告领取奖励
    public void showAdReward(String adData, int amount) {
        this.rewardAmount = amount;
        playAd(adData);
    }

    // 验证任务参数
    private boolean validateTask(int taskId, int amount) {
        // A zero id is rejected with a toast and leaves the previous taskId and amount in place.
        // Otherwise both are stored for the claim and the reward display.
        if (taskId == 0) {
            ToastUtils.showToastWithAppContext("task_id is 0");
            return false;
        }
        this.taskId = taskId;
        this.rewardAmount = amount;
        return true;
    }

    // 手动领取奖励
    private void fetchRewardResult() {
        IntegralApi.drawTaskReward(new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult apiResult) {
                // update ui
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (taskDialog != null) {
                    taskDialog.dismiss();
                }

                // The success text is string_1511 with the stored rewardAmount substituted as
                // text; for example, an amount of 50 inserts "50".
                if (apiResult.isSuccess()) {
                    ToastUtils.showToastWithAppContext(AppContext.getContext().getResources().getString(R.string.string_1511, String.valueOf(rewardAmount)));

                    // If an ActivityHomeTask is already finishing, the method returns here and
                    // resultCallback is never called. Other activity types skip the refresh but
                    // still reach the callback.
                    if (activity instanceof ActivityHomeTask) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        ((ActivityHomeTask) activity).refresh(false);
                    }
                } else {
                    ToastUtils.showShortToast(AppContext.getContext(), apiResult.getMessage());
                }
                if (null != resultCallback){
                    resultCallback.onNetFinished(apiResult);
                }
            }
        }, taskId);
    }

    private void showTaskDialog() {
        if (taskDialog == null) {
            taskDialog = new IntegralRewardDialog(activity);
        }
        // A null or empty rewardData hides the ad option.
        taskDialog.setAdVisible(!TextUtils.isEmpty(rewardData));

        taskDialog.setListener(new IntegralRewardDialog.IntegralRewardListener() {
            @Override
            public void onRewardClicked() {
                fetchRewardResult();
            }

            @Override
            public void onTripleClicked() {
                playAd(rewardData);
            }
        });
        taskDialog.show();
    }

    private void playAd(String adData) {
        // When no video is ready, the user sees only a toast and a preload starts. Nothing retries
        // automatically, so the user must tap again.
        if (!AppLovinAdManager.getInstance().isRewardVideoReady()) {
            ToastUtils.showToastWithAppContext("loading......");
            AppLovinAdManager.getInstance().preloadRewardVideo();
            return;
        }
        // Replaces any callback previously set on the shared manager, so the last helper that
        // plays an ad is the one that receives the reward.
        AppLovinAdManager.getInstance().setRewardCallback(new AppLovinAdManager.RewardEarnedCallback() {
            @Override
            public void onRewardEarned(String rewardType, int rewardAmount) {
                if (taskDialog != null) {
                    taskDialog.dismiss();
                }
                // The types task_integral_ad and exclusive_task_integral_ad show the stored amount
                // unchanged. Any other non-empty type shows three times that amount, so 50 becomes
                // 150. The amount supplied by the ad manager is only checked to be positive; the
                // stored amount is what gets displayed.
                if (!TextUtils.isEmpty(rewardType) && rewardAmount > 0) {
                    if ("task_integral_ad".equalsIgnoreCase(rewardType) || "exclusive_task_integral_ad".equalsIgnoreCase(rewardType)) {
                        showRewardDialog(String.valueOf(TaskRewardHelper.this.rewardAmount));
                    } else {
                        showRewardDialog(String.valueOf(TaskRewardHelper.this.rewardAmount * 3));
                    }
                }
            }
        });
        AppLovinAdManager.getInstance().showRewardVideo(activity, adData);
    }


    private void showRewardDialog(final String reward) {
        // The dialog work is wrapped in a Runnable, so isFinishing is checked when it runs rather
        // than when the reward arrives.
        com.litesuits.common.b.a_2.a(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                // Reused across rewards; only its text and listener change.
                if (rewardDialog == null) {
                    rewardDialog = new VideoRewardDialog(activity);
                }
                rewardDialog.setRewardText(reward);
                rewardDialog.setListener(new VideoRewardDialog.VideoRewardListener() {
                    @Override
                    public void onRewardConfirmed() {
                        if (activity instanceof ActivityHomeTask) {
                            if (activity.isFinishing()) {
                                return;
                            }
                            ((ActivityHomeTask) activity).refresh(true);
                        }
                    }
                });
                rewardDialog.show();
            }
        });

    }



}
