/*
 * Fetches and rolls the lucky spin through IntegralApi, keeps the latest LuckySpanState in
 * LuckySpanStore, and tells the view what to show. loadStatus and doSpin both parse the response's
 * data object into a state and store it. updateView then reads the store and either shows a
 * used/max count or runs a countdown that reloads status when it reaches zero. The countdown's
 * remainingSeconds is shared between the timer and the tick that renders it, and cancelCountDown
 * must be called when the view goes away.
 */
package com.talsaro.sporti.bundle.luckspan;

import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.timer.Timer2;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sporti.R;
import com.talsaro.sporti.api.IntegralApi;

import org.json.JSONObject;

public class LuckySpanPresenter implements LuckySpanContract.LuckySpanContractPresenter {

    private LuckySpanContract.LuckySpanContractView view;

    public LuckySpanPresenter(LuckySpanContract.LuckySpanContractView view) {
        this.view = view;
        // Hands itself to the view before the constructor returns; LuckySpanActivity's accept
        // starts loadStatus from here.
        this.view.accept(this);
    }

    private int remainingSeconds;

    private Timer2 countDownTimer;

    /**
     * remainingSeconds is stored even when no timer starts, as with 0 or a negative value. The
     * timer, and with it the tick runnable, is built only on the first call that gets past the
     * check; later calls restart that same timer and keep the first tick.
     */
    private void startCountDown(int remainingTime, final Runnable tick) {
        this.remainingSeconds = remainingTime;
        if (remainingTime <= 0) {
            return;
        }
        if (countDownTimer == null) {
            countDownTimer = new Timer2(1000, true) {
                @Override
                protected void onFire() {
                    // Starting at 3, the fires give 2 (tick), 1 (tick), then 0, which cancels the
                    // timer and reloads status instead of ticking.
                    remainingSeconds--;
                    if (remainingSeconds <= 0) {
                        cancel();
                        loadStatus();
                    } else {
                        tick.run();
                    }
                }
            };
        }
        countDownTimer.start();
    }

    void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public void loadStatus() {
        view.showLoading();

        IntegralApi.getLuckySpinInfo(new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult apiResult) {
                // Loading is hidden before any outcome is handled, including failures.
                view.hideLoading();

                if (view == null) {
                    return;
                }

                if (apiResult.isSuccess()) {
                    JSONObject body = apiResult.getBody();
                    if (body == null) {
                        // A successful reply without a body or a data object is shown as a warning
                        // with the same generic text used for a failed request.
                        view.showWarning(AppContext.getContext().getString(R.string.string_283));
                        return;
                    }
                    JSONObject data = body.optJSONObject("data");
                    if (data == null) {
                        view.showWarning(AppContext.getContext().getString(R.string.string_283));
                        return;
                    }

                    LuckySpanState state = LuckySpanState.fromJson(data);
                    // Stored before updateView, which reads the store rather than this local
                    // state.
                    LuckySpanStore.getInstance().setState(state);

                    updateView();
                } else {
                    view.showError(AppContext.getContext().getString(R.string.string_283));
                }
            }
        });
    }

    public void doSpin() {
        // Unlike loadStatus, no loading indicator is shown while the spin request runs.
        IntegralApi.rollLuckySpin(new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult apiResult) {
                if (apiResult.isSuccess()) {
                    JSONObject body = apiResult.getBody();
                    if (body == null) {
                        view.showMessage(AppContext.getContext().getString(R.string.string_283));
                        return;
                    }
                    JSONObject data = body.optJSONObject("data");
                    if (data == null) {
                        view.showMessage(AppContext.getContext().getString(R.string.string_283));
                        return;
                    }
                    LuckySpanState state = LuckySpanState.fromJson(data);
                    LuckySpanStore.getInstance().setState(state);
                    // The stored state is read by updateView once the wheel stops; showIntegral
                    // only starts the animation.
                    view.showIntegral(state);
                } else {
                    // Failures show the server's message, while missing data uses the generic
                    // string.
                    view.showError(apiResult.getMessage());
                }
            }
        });
    }

    public void updateView() {
        // can spin if times greater than zero
        LuckySpanState state = LuckySpanStore.getInstance().getState();
        // A positive timesUsed stops any countdown and shows, e.g., timesUsed 2 and maxTimes 5 as
        // "2/5".
        if (state.timesUsed > 0) {
            cancelCountDown();

            String timesStatus = String.format("%d/%d", state.timesUsed, state.maxTimes);
            view.showStatus(LuckySpanStore.getInstance().getState(), timesStatus);
        } else {
            // Otherwise the countdown renders on each tick, converting seconds to milliseconds for
            // formatDuration, e.g. 90 becomes 90000. This branch shows nothing until the first
            // tick, and a remainingTime of 0 or less shows nothing at all.
            startCountDown(state.remainingTime, new Runnable() {
                @Override
                public void run() {
                    com.litesuits.common.b.a_2.a(new Runnable() {
                        @Override
                        public void run() {
                            view.showStatus(LuckySpanStore.getInstance().getState(),
                                    DateUtil.formatDuration(remainingSeconds * 1000));
                        }
                    });
                }
            });
        }
    }
}
