/*
 * Runs a reward claim for a screen. A public draw call first requires a logged-in account, or else
 * shows a login prompt. It then stores the item, optional target date and callback, and shows a
 * waiting dialog. Tapping that dialog's reward button sends one of three claim requests, chosen by
 * the item's type. Each reply dismisses the dialog, shows a toast or FAQ dialog, then goes to the
 * stored callback. A new draw overwrites the previous item, date and callback. The login prompt's
 * listeners either finish the activity or log out and open the login selection screen.
 */
package com.talsaro.sporti.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.common.uibase.ActivityBase;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.account.FacebookLogin;
import com.talsaro.sport.health.base.account.GoogleLogin;
import com.talsaro.sport.health.base.log.DebugLog;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sport.health.out.TalsaroSdk;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.activity.ActivityFaq;
import com.talsaro.sporti.activity.LoginSelectActivity;
import com.talsaro.sporti.bean.StatusLabel;
import com.talsaro.sporti.dialog.ConfirmInfoDialog;
import com.talsaro.sporti.dialog.HintLoginDialog;
import com.talsaro.sporti.dialog.RewardDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class RewardDrawManager {
    /**
     * Hosts every dialog built here and is the activity finished by the login and logout flows.
     */
    private Activity activity;

    private RewardDialog waitingDialog;

    private ProgressDialog progressDialog;

    private HintLoginDialog loginDialog;

    /**
     * Set per draw; it receives the raw ApiResult after this class has shown its own feedback, on
     * success and failure alike.
     */
    private NetCallbacks.NetCallback resultCallback;

    private StatusLabel rewardItem;

    /**
     * The ENGLISH locale keeps the yyyy-MM-dd output in Latin digits whatever the device language.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    /**
     * Null makes the group-run request use today's date as target_date.
     */
    private String targetDate;

    public RewardDrawManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * When the user is not logged in, or the item is null, the call returns before replacing the
     * stored callback.
     */
    public void draw(StatusLabel item, NetCallbacks.NetCallback onDrawResultCallback) {
        if (!checkLogin()) {
            return;
        }
        if (!setRewardItem(item, null)) {
            return;
        }

        this.resultCallback = onDrawResultCallback;
        showWaitingDialogAndDraw();
    }

    public void drawDefault(StatusLabel item, NetCallbacks.NetCallback onDrawResultCallback) {
        if (!checkLogin()) {
            return;
        }
        if (!setRewardItem(item, null)) {
            return;
        }

        this.resultCallback = onDrawResultCallback;
        showWaitingDialogAndDraw();
    }

    /**
     * The date passed here affects only the group-run claim (type 1); the other request types send
     * no date.
     */
    public void drawForDate(StatusLabel item, String targetDate, NetCallbacks.NetCallback onDrawResultCallback) {
        if (!checkLogin()) {
            return;
        }
        if (!setRewardItem(item, targetDate)) {
            return;
        }

        this.resultCallback = onDrawResultCallback;
        showWaitingDialogAndDraw();
    }

    private boolean checkLogin() {
        boolean isLogin = AccountHelper.getAccount().hasLogin();
        if (!isLogin) {
            showLoginDialog();
            return false;
        } else {
            return true;
        }
    }

    /**
     * draw and drawDefault pass null here, which clears a date left by an earlier drawForDate so
     * it cannot reach the next group-run claim.
     */
    private boolean setRewardItem(StatusLabel item, String targetDate) {
        if (item == null) {
            return false;
        }
        this.rewardItem = item;
        this.targetDate = targetDate;
        return true;
    }

    /**
     * Any other type sends no request, so the waiting dialog stays open and the callback never
     * fires.
     */
    private void dispatchReward() {
        int type = rewardItem.type;
        switch (type) {
            case 1:// 加入团跑,连跑
                requestGroupRunReward();
                break;
            case 11:// 新手奖励
                requestNewReward();
                break;
            case 4:// 被邀请
                requestInviteeReward();
                break;
        }
    }

    private long lastClickTime = 0;

    private boolean isClickAllowed() {
        long current = System.currentTimeMillis();
        // lastClickTime starts at 0, so the first tap passes. For example, a tap at 10,000 ms
        // stores 10,000. One at 11,500 is rejected (1,500 < 3,000) without moving the mark, and
        // one at 13,000 passes.
        if (current - lastClickTime < 3000) {
            return false;
        } else {
            lastClickTime = System.currentTimeMillis();
            return true;
        }
    }

    /**
     * The dialog is built once and reused. Its listener is replaced on every call so a tap
     * dispatches against the latest item. No request is sent until the user taps the reward
     * button.
     */
    private void showWaitingDialogAndDraw() {
        if (waitingDialog == null) {
            waitingDialog = new RewardDialog(activity);
        }
        waitingDialog.setRewardType(1);
        waitingDialog.setListener(new RewardDialog.RewardListener() {
            @Override
            public void onRewardClicked() {
                if (isClickAllowed()) {
                    dispatchReward();
                }
            }
        });
        waitingDialog.show();
    }

    private void requestGroupRunReward() {
        String url = AppConfig.apiHost + "/sport/v2/draw_group_run_reward";
        ParamMap map = ParamMap.create();
        map.putLong("user_id", AccountHelper.getUid());
        Date date = new Date();
        map.put("local_date", dateFormat.format(date));
        // Without a stored date, target_date equals the same formatted today as local_date.
        map.put("target_date", targetDate == null ? dateFormat.format(date) : targetDate);
        map.putInt("nearby", 1);
        ApiClient.getInstance().request(url, map, new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult result) {
                // The waiting dialog is closed on every reply, before success or failure is
                // handled.
                if (waitingDialog != null) {
                    waitingDialog.dismiss();
                }
                if (result.isSuccess()) {
                    TalsaroSdk.get().syncInfo();
                    // optInt gives 0 when "integral" is absent, so the toast then shows 0. The
                    // amount is written back onto the caller's item, where the callback's owner
                    // can read it.
                    rewardItem.count = result.getBody().optJSONObject("data").optInt("integral");
                    ToastUtils.showToastWithAppContext(
                            AppContext.getContext().getResources().getString(R.string.string_1511,
                                    String.valueOf(rewardItem.count)));
                    // Posts the plain string event "delete_item" on the default EventBus for any
                    // subscriber.
                    EventBus.getDefault().post("delete_item");
                } else {
                    // Code 600 shows nothing, and 21 opens the FAQ dialog with the server message.
                    // Codes 17 and 20 replace the server message with local strings, and 17 also
                    // posts "delete_item". Every other code toasts the server message.
                    switch (result.getCode()) {
                        case 600:
                            break;
                        case 21:
                            showFaqDialog(result.getMessage());
                            break;
                        default:
                            String toast = result.getMessage();
                            if (result.getCode() == 17) {
                                toast = AppContext.getContext().getResources().getString(R.string.string_394);
                                EventBus.getDefault().post("delete_item");
                            } else if (result.getCode() == 20) {
                                toast = AppContext.getContext().getResources().getString(R.string.string_392);
                            }
                            ToastUtils.showToastWithAppContext(toast);
                            break;
                    }
                }
                // The stored callback runs last, for both outcomes, after the user has already
                // seen the toast or dialog.
                if (resultCallback != null) {
                    resultCallback.onNetFinished(result);
                }
            }
        });
    }

    /**
     * Follows the group-run flow but sends no dates and posts no event, and only code 600 is
     * handled specially.
     */
    private void requestNewReward() {
        String url = AppConfig.apiHost + "/sport/v2/draw_new_reward";
        ParamMap map = ParamMap.create();
        map.putLong("user_id", AccountHelper.getUid());
        ApiClient.getInstance().request(url, map, new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult result) {
                if (waitingDialog != null) {
                    waitingDialog.dismiss();
                }
                if (result.isSuccess()) {
                    TalsaroSdk.get().syncInfo();
                    rewardItem.count = result.getBody().optJSONObject("data").optInt("integral");
                    ToastUtils.showToastWithAppContext(
                            AppContext.getContext().getResources().getString(R.string.string_1511,
                                    String.valueOf(rewardItem.count)));
                } else {
                    switch (result.getCode()) {
                        case 600:
                            break;
                        default:
                            ToastUtils.showToastWithAppContext(result.getMessage());
                            break;
                    }
                }
                if (resultCallback != null) {
                    resultCallback.onNetFinished(result);
                }
            }
        });
    }

    /**
     * Handles its reply exactly like requestNewReward; only the endpoint differs.
     */
    private void requestInviteeReward() {
        String url = AppConfig.apiHost + "/sport/v2/draw_invitee_reward";
        ParamMap map = ParamMap.create();
        map.putLong("user_id", AccountHelper.getUid());
        ApiClient.getInstance().request(url, map, new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult result) {
                if (waitingDialog != null) {
                    waitingDialog.dismiss();
                }
                if (result.isSuccess()) {
                    TalsaroSdk.get().syncInfo();
                    rewardItem.count = result.getBody().optJSONObject("data").optInt("integral");
                    ToastUtils.showToastWithAppContext(
                            AppContext.getContext().getResources().getString(R.string.string_1511,
                                    String.valueOf(rewardItem.count)));
                } else {
                    switch (result.getCode()) {
                        case 600:
                            break;
                        default:
                            ToastUtils.showToastWithAppContext(result.getMessage());
                            break;
                    }
                }
                if (resultCallback != null) {
                    resultCallback.onNetFinished(result);
                }
            }
        });
    }

    /**
     * Confirm opens the FAQ activity, while the cancel and close listeners do nothing beyond what
     * the dialog itself does.
     */
    private void showFaqDialog(String message) {
        final ConfirmInfoDialog faqDialog = new ConfirmInfoDialog(activity);
        faqDialog.setTitleText(message);
        faqDialog.setConfirmText(AppContext.getContext().getResources().getString(R.string.string_1424));
        faqDialog.setCancelText(AppContext.getContext().getResources().getString(R.string.string_229));

        faqDialog.setConfirmListener(new ConfirmInfoDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                ActivityBase.open(activity, ActivityFaq.class);
            }
        });

        faqDialog.setCancelListener(new ConfirmInfoDialog.CancelListener() {
            @Override
            public void onCancel() {// 取消
            }
        });
        faqDialog.setCloseListener(new ConfirmInfoDialog.CloseListener() {
            @Override
            public void onClose() {
            }
        });
        faqDialog.show();
    }

    /**
     * The prompt is built once with the two public listeners. It is shown only if the activity is
     * not finishing and the prompt is not already up, so repeated draw attempts do not stack
     * dialogs.
     */
    private void showLoginDialog() {
        if (loginDialog == null) {
            loginDialog = new HintLoginDialog(activity);
            loginDialog.setLoginListener(noLoginListener);
            loginDialog.setCloseListener(dismissListener);
        }
        if (!activity.isFinishing() && !loginDialog.isShowing()) {
            loginDialog.show();
        }
        // While still logged out, outside touches cannot dismiss the prompt, so the user must
        // choose login or close, and those listeners decide what follows.
        if (!AccountHelper.getAccount().hasLogin()) {
            loginDialog.setCanceledOnTouchOutside(false);
        }
    }

    private void logout() {
        try {
            showProgressDialog();
            if (AccountHelper.getAccount().hasLogin()) {
                // Login-way codes 4, 5 and 6 select the Facebook logout, the Google logout or
                // WebView cookie removal; any other code skips the provider step.
                if (AppConfig.getInstance().getPersonLoginWay() == 4) {
                    FacebookLogin.getInstance().logout();
                } else if (AppConfig.getInstance().getPersonLoginWay() == 5) {
                    GoogleLogin.getInstance().logout();
                } else if (AppConfig.getInstance().getPersonLoginWay() == 6) {
                    CookieSyncManager.createInstance(activity);
                    CookieManager.getInstance().removeAllCookie();
                }
                // Runs while the account is still logged in, so its user info can be read before
                // the SDK logout.
                saveLastLogin();
            }
            // The SDK logout and the move to the login selection screen happen whether or not an
            // account was logged in.
            TalsaroSdk.get().logout();

            ActivityBase.closeExpect((ActivityBase) activity);
            LoginSelectActivity.open(AppContext.getContext(), LoginSelectActivity.class);
            activity.finish();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void saveLastLogin() {
        AccountHelper.getCache().putInt("last_login_type", AppConfig.getInstance().getPersonLoginWay());
        AccountHelper.getCache().putString("last_login_id", AccountHelper.getAccount().getUserInfo().getId());
    }

    /**
     * The spinner is built once; the back key can cancel it but outside touches cannot.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (!activity.isFinishing() && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * When the account is not logged in, stores the current uid string under "no_login_user_id" in
     * the app preferences, then calls logout, which ends at LoginSelectActivity. If already logged
     * in, it only writes an error log.
     */
    public HintLoginDialog.LoginListener noLoginListener = new HintLoginDialog.LoginListener() {
        @Override
        public void onLogin() {
            if (AccountHelper.getAccount().hasLogin()) {
                DebugLog.error("dev", "error !!!! Device User had set Login???");
            } else {
                DebugLog.error("dev", "no login user_id : " + AccountHelper.getUid());
                AppContext.getInstance().getAppPreferences().edit().putString(
                        "no_login_user_id", AccountHelper.getUidString()).apply();
                logout();
            }
        }
    };

    /**
     * Closing the login prompt while still logged out finishes the host activity.
     */
    public HintLoginDialog.CloseListener dismissListener = new HintLoginDialog.CloseListener() {
        @Override
        public void onClose() {
            if (!AccountHelper.getAccount().hasLogin()) {
                activity.finish();
            }
        }
    };
}
