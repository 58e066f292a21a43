/*
 * Claims one reward from the server on a see-through screen, then hands off to RedResultActivity
 * or reports the failure. onCreate requires a logged-in account; without one it only shows the
 * login dialog. Otherwise readIntent builds redBean, and dispatchByRedType chooses by type: 1, 4
 * and 11 each call a different draw endpoint, and 2 opens the result directly or asks for login. A
 * successful draw stores the returned integral in redBean.count, calls syncInfo, starts
 * RedResultActivity and finishes. The login dialog's login button ends the session through logout
 * and opens LoginSelectActivity.
 */
package com.talsaro.sporti.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.common.uibase.ActivityBase;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.account.FacebookLogin;
import com.talsaro.sport.health.base.account.GoogleLogin;
import com.talsaro.sport.health.base.log.DebugLog;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sport.health.out.TalsaroSdk;
import com.talsaro.sport.health.util.StatusBarUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.bean.StatusLabel;
import com.talsaro.sporti.dialog.ConfirmInfoDialog;
import com.talsaro.sporti.dialog.HintLoginDialog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 奖励界面 (透明的)
 *
 */

public class RedRewardActivity extends ActivitySportBase {

    /**
     * Set from be_reward only by a successful group draw. openResultWithBefore passes it to
     * RedResultActivity as before_red_reward.
     */
    private int beReward = 0;
    private StatusLabel redBean;
    /**
     * Only the exact value "no_login", together with type 2, makes dispatchByRedType show the
     * login dialog instead of the result.
     */
    private String noLoginFlag;
    /**
     * When non-empty, it forces a type 1 group draw and is sent as target_date. When null, today's
     * date is sent instead.
     */
    private String targetDate;
    private HintLoginDialog loginDialog;
    private ProgressDialog progressDialog;

    /**
     * Locale.ENGLISH keeps the yyyy-MM-dd output in ASCII digits whatever the device language is.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    private void setStatusBarStyle() {
        StatusBarUtils.setLightStatusBar(this, true, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The logged-out path returns before readIntent, so redBean stays null and only the login
        // dialog is on screen.
        super.onCreate(savedInstanceState);
        if (!AccountHelper.getAccount().hasLogin()) {
            showLoginDialog();
            return;
        }
        setStatusBarStyle();
        if (getIntent() != null) {
            readIntent(getIntent());
        }
        setTransparentBackground();
        // readIntent may already have called finish() for a missing bean. This check stops
        // dispatchByRedType from reading a null redBean.
        if (isFinishing()) {
            return;
        }
        dispatchByRedType();
    }

    public static void start(Context context, StatusLabel bean) {
        Intent si = new Intent(context, RedRewardActivity.class);
        si.putExtra("red_bean", bean);
        context.startActivity(si);
    }

    /**
     * Precedence is date first, then red_type 2, then red_bean. Example: a date extra turns even a
     * passed red_bean into a new type 1 label. red_type 2 with red_reward 15 gives a type 2 label
     * with count 15. With none of these, the activity finishes.
     */
    private void readIntent(Intent intent) {
        Serializable object = intent.getSerializableExtra("red_bean");
        int type = intent.getIntExtra("red_type", 0);
        int reward = intent.getIntExtra("red_reward", 0);
        noLoginFlag = intent.getStringExtra("no_login");
        targetDate = intent.getStringExtra("date");
        if (!TextUtils.isEmpty(targetDate)) { //日期选择
            redBean = new StatusLabel();
            redBean.type = 1;
        } else if ((object == null || !(object instanceof StatusLabel)) && type != 2) {
            finish();
        } else {
            if (type != 2) {
                redBean = (StatusLabel) object;
            } else {
                redBean = new StatusLabel();
                redBean.type = 2;
                redBean.count = reward;
            }
        }
    }

    private void setTransparentBackground() {
        // This class sets no layout itself, so the background is made transparent only when a
        // ydroot_view is found.
        View view = findViewById(R.id.ydroot_view);
        if (view != null) {
            view.setBackgroundResource(R.color.transparent);
        }
    }

    private void logout() {
        // Any Throwable is only printed, which leaves the screen, and possibly the loading dialog,
        // in place.
        try {
            showLoadingDialog();
            if (AccountHelper.getAccount().hasLogin()) {
                // Login way 4 signs out of Facebook and 5 out of Google. Way 6 clears all WebView
                // cookies, and any other way does no provider step.
                if (AppConfig.getInstance().getPersonLoginWay() == 4) {
                    FacebookLogin.getInstance().logout();
                } else if (AppConfig.getInstance().getPersonLoginWay() == 5) {
                    GoogleLogin.getInstance().logout();
                } else if (AppConfig.getInstance().getPersonLoginWay() == 6) {
                    CookieSyncManager.createInstance(this);
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.removeAllCookie();
                }
                // This runs before TalsaroSdk.logout() so that it reads the account being logged
                // out. When reached from loginCallback, hasLogin() is false, so the whole block is
                // skipped.
                saveLastLogin();
            }
            // After the SDK logout, the other activities are closed, the login selector is opened,
            // and this screen finishes.
            TalsaroSdk.get().logout();
            ActivityBase.closeExpect(this);
            LoginSelectActivity.open(AppContext.getContext(),LoginSelectActivity.class);
            this.finish();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private void saveLastLogin() {
        // The login way and user id are read from the current account, which must still be logged
        // in at this point.
        AccountHelper.getCache().putInt("last_login_type", AppConfig.getInstance().getPersonLoginWay());
        AccountHelper.getCache().putString("last_login_id", AccountHelper.getAccount().getUserInfo().getId());
    }

    private void showLoadingDialog() {
        // The dialog is built once and reused. Back can cancel it, but a touch outside cannot. It
        // is not shown while finishing and is not shown twice.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (!isFinishing()) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    private void dispatchByRedType() {
        // A type other than 1, 2, 4 or 11 starts nothing, and the transparent screen stays open.
        switch (redBean.type) {
            case 1:
                drawGroupReward();
                break;
            case 2:
                if (!TextUtils.isEmpty(noLoginFlag) && noLoginFlag.equals("no_login")) {
                    showLoginDialog();
                } else {
                    openResultAndFinish();
                }
                break;
            case 4:
                drawInviteeReward();
                break;
            case 11:
                drawNewReward();
                break;
        }
    }

    private void showLoginDialog() {
        // The dialog and its two callbacks are created once and reused on later calls.
        if (loginDialog == null) {
            loginDialog = new HintLoginDialog(this);
            loginDialog.setLoginListener(loginCallback);
            loginDialog.setCloseListener(cancelCallback);
        }
        if (!isFinishing()) {
            if (!loginDialog.isShowing()) {
                loginDialog.show();
            }
        }
        // A touch outside the dialog is blocked only for a logged-out user, so that user has to
        // pick login or close.
        if (!AccountHelper.getAccount().hasLogin()) {
            loginDialog.setCanceledOnTouchOutside(false);
        }
    }

    private void openResultAndFinish() {
        // RedResultActivity gets no earlier amount, so its limit row stays hidden.
        RedResultActivity.start(this, redBean);
        finish();
    }


    private void openResultWithBefore() {
        // Only the group draw uses this path, so the result screen can compare be_reward with the
        // new count.
        RedResultActivity.start(this, redBean, beReward);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Dropping the reference means a later showLoadingDialog would build a new dialog
            // instead of reusing a dismissed one.
            progressDialog = null;
        }
    }

    private void drawGroupReward() {
        // user_id, local_date, target_date and nearby=1 are sent. With no targetDate, local_date
        // and target_date are both today's formatted date.
        String url = AppConfig.apiHost + "/sport/v2/draw_group_run_reward";

        ParamMap params = ParamMap.create();
        params.putLong("user_id", AccountHelper.getUid());

        Date date = new Date();
        params.put("local_date", dateFormat.format(date));
        params.put("target_date", targetDate == null ? dateFormat.format(date) : targetDate);
        params.putInt("nearby", 1);

        ApiClient.getInstance().request(url, params, new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult apiResult) {
                // On success, count and beReward come from the data object, the result screen
                // opens, and "delete_item" is posted on the EventBus.
                if (apiResult.isSuccess()) {
                    TalsaroSdk.get().syncInfo();
                    JSONObject data = apiResult.getBody().optJSONObject("data");
                    redBean.count = data.optInt("integral");
                    beReward = apiResult.getBody().optJSONObject("data").optInt("be_reward");
                    openResultWithBefore();
                    EventBus.getDefault().post("delete_item");
                } else if (apiResult.getCode() != 600) {
                    if (apiResult.getCode() == 21) {
                        showRewardErrorDialog(apiResult.getMessage());
                    } else {
                        String hint = apiResult.getMessage();
                        if (apiResult.getCode() == 17) {
                            hint = getString(R.string.string_394);
                            EventBus.getDefault().post("delete_item");
                        } else if (apiResult.getCode() == 20) {
                            hint = getString(R.string.string_392);
                        }
                        showToast(hint);
                    }
                }

            }
        });

    }


    private void showRewardErrorDialog(String hint) {
        // All three exits finish this activity, and only confirm opens the FAQ screen first.
        ConfirmInfoDialog confirmInfoDialog = new ConfirmInfoDialog(this);
        confirmInfoDialog.setTitleText(hint);
        confirmInfoDialog.setConfirmText(getString(R.string.string_1424));
        confirmInfoDialog.setCancelText(getString(R.string.string_229));
        confirmInfoDialog.setConfirmListener(new ConfirmInfoDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                ActivityBase.open(RedRewardActivity.this, ActivityFaq.class);
                finish();
            }
        });
        confirmInfoDialog.setCancelListener(new ConfirmInfoDialog.CancelListener() {
            @Override
            public void onCancel() {
                finish();
            }
        });
        confirmInfoDialog.setCloseListener(new ConfirmInfoDialog.CloseListener() {
            @Override
            public void onClose() {
                finish();
            }
        });
        confirmInfoDialog.show();
    }

    @Override
    public void showToast(final String info) {
        // Posting to the UI thread lets network callbacks call this from whatever thread delivers
        // them.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(RedRewardActivity.this, info, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected boolean hasNavigationBar() {
        return false;
    }

    public HintLoginDialog.LoginListener loginCallback = new HintLoginDialog.LoginListener() {
        @Override
        public void onLogin() {
            // A logged-in user only gets the error log. Otherwise the current uid is stored under
            // no_login_user_id before logout ends the session.
            if (AccountHelper.getAccount().hasLogin()) {//当前一定是没有登录的
                DebugLog.error("hqs", "error !!!! Device User had set Login???");
            } else {
                DebugLog.error("hqs", "no login user_id : " + AccountHelper.getUid());
                // apply() writes the uid to the app preferences in the background before logout
                // ends the session.
                SharedPreferences.Editor editor = AppContext.getInstance().getAppPreferences().edit();
                editor.putString("no_login_user_id", AccountHelper.getUidString()).apply();
                logout();
            }
        }
    };

    /**
     * A logged-in user who closes the dialog keeps this screen. A logged-out user closing it
     * finishes it, since nothing can be drawn.
     */
    public HintLoginDialog.CloseListener cancelCallback = new HintLoginDialog.CloseListener() {
        @Override
        public void onClose() {
            if (!AccountHelper.getAccount().hasLogin()) {
                finish();
            }
        }
    };

    private void drawNewReward() {
        // Unlike the group draw, this path shows a progress indicator and hides it as soon as the
        // reply arrives.
        showProgress();
        String url = AppConfig.apiHost + "/sport/v2/draw_new_reward";
        ParamMap params = ParamMap.create();
        params.putLong("user_id", AccountHelper.getUid());

        ApiClient.getInstance().request(url, params, new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult apiResult) {
                dismissProgress();
                if (apiResult.isSuccess()) {
                    TalsaroSdk.get().syncInfo();
                    JSONObject data = apiResult.getBody().optJSONObject("data");
                    redBean.count = data.optInt("integral");
                    openResultAndFinish();
                } else if (apiResult.getCode() != 600) {
                    showToast(apiResult.getMessage());
                }
            }
        });
    }


    /**
     * 好友邀请
     */
    private void drawInviteeReward() {
        // This follows the same flow as drawNewReward, but against draw_invitee_reward. On
        // success, the integral becomes redBean.count, and the plain result screen opens.
        showProgress();
        String url = AppConfig.apiHost + "/sport/v2/draw_invitee_reward";
        ParamMap params = ParamMap.create();
        params.putLong("user_id", AccountHelper.getUid());

        ApiClient.getInstance().request(url, params, new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult apiResult) {
                dismissProgress();
                if (apiResult.isSuccess()) {
                    TalsaroSdk.get().syncInfo();
                    JSONObject data = apiResult.getBody().optJSONObject("data");
                    redBean.count = data.optInt("integral");
                    openResultAndFinish();
                } else if (apiResult.getCode() != 600) {
                    showToast(apiResult.getMessage());
                }
            }
        });

    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations removes the exit transition. Every finish path, including
        // the dialog and network callbacks, goes through this override.
        overridePendingTransition(0, 0);
    }

}
