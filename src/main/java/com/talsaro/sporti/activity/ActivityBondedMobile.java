/*
 * Verifies the user's phone by SMS code and then submits a withdrawal. The amount and account come
 * in as intent extras, and the phone number and country code come from app preferences. Sending a
 * code posts the phone and country shown on screen, and success starts a 60-second countdown that
 * disables the send button. Confirming a code of at least six characters sends the preference
 * values to WithdrawApi.verifyPhoneCode. On success it reports an event and, when an account was
 * given, applies the withdrawal and opens the success screen. One main-thread handler runs the
 * countdown and the timed hiding of both error labels.
 */
package com.talsaro.sporti.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.log.DebugLog;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.bean.TextBean;
import com.talsaro.sporti.bean.i18n.Country;
import com.talsaro.sporti.manager.WithdrawApi;

import java.util.ArrayList;

public class ActivityBondedMobile extends ActivitySportBase {

    private EditText codeEditor;
    private TextView phoneEditor;
    private TextView countryButton;
    private TextView codeError;
    private TextView phoneError;
    private ImageView phoneClear;
    private TextView sendCodeButton;
    /**
     * Time of the last accepted send tap; taps within one second of it are ignored.
     */
    long lastSendTime;
    /**
     * Read from preferences in loadSavedAccount. verifyAndBind sends these values rather than the
     * current text of the phone view or the country button.
     */
    private String phoneNum;
    private String countryCode;
    TextBean selectedCountry;
    int withdrawType;
    /**
     * withdrawNum and withdrawAccount are sent by bindWithdrawAccount; when the account is
     * missing, verification succeeds without any withdrawal being applied.
     */
    int withdrawNum;
    String withdrawAccount;
    /**
     * Set when a withdrawal request is sent, so a second verify success cannot send another. Only
     * the generic failure branch clears it, so after codes 2, 3 or 4 no further request goes out
     * from this screen.
     */
    private boolean withdrawPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonded_mobile);
        withdrawPending = false;
        setTitle(R.string.string_5);
        // Extras and the saved account are read before initViews, which writes phoneNum into the
        // phone view.
        readIntentExtras();
        loadSavedAccount();
        initViews();
    }

    private void loadSavedAccount() {
        phoneNum = AppContext.getInstance().getAppPreferences().getString("phone_num", "");
        countryCode = AppContext.getInstance().getAppPreferences().getString("country_code", "");
    }

    private void initViews() {
        sendCodeButton = findViewById(R.id.code_send_action);
        phoneError = findViewById(R.id.phone_error);
        codeError = findViewById(R.id.code_error);
        sendCodeButton = findViewById(R.id.code_send_action);
        countryButton = findViewById(R.id.country_action);
        phoneEditor = findViewById(R.id.phone_editor);
        codeEditor = findViewById(R.id.code_editor);
        phoneClear = findViewById(R.id.phone_clear);
        findViewById(R.id.login_action).setOnClickListener(clickListener);
        phoneClear.setOnClickListener(clickListener);
        sendCodeButton.setOnClickListener(clickListener);
        countryButton.setOnClickListener(clickListener);
        phoneEditor.setText(phoneNum);
        // countdown is still 0 here, so this sets the normal send label, colours and click
        // listener.
        refreshSendButton();
        updateCodeHint();
        loadCountryCode();
    }

    private void updateCodeHint() {
        String codeHint = getString(R.string.string_515);
        SpannableString codeHintSp = new SpannableString(codeHint);
        // The size is 11 in dip units because the second argument is true. The span covers the
        // whole hint, so only the hint text is made smaller.
        CharacterStyle hintStyle = new AbsoluteSizeSpan(11, true);
        codeHintSp.setSpan(hintStyle, 0, codeHintSp.length(), 33);
        codeEditor.setHint(new SpannedString(codeHintSp));
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        withdrawType = intent.getIntExtra("withdraw_type", 0);
        withdrawNum = intent.getIntExtra("withdraw_num", 0);
        withdrawAccount = intent.getStringExtra("withdraw_account");
    }

    /**
     * While counting down, the click listener is removed so the button cannot send, and the
     * seconds left fill the string_20000054 format. At 0 the listener and the normal look come
     * back.
     */
    private void refreshSendButton() {
        if (countdown > 0) {
            sendCodeButton.setOnClickListener(null);
            String stxt = String.format(getString(R.string.string_20000054), String.valueOf(countdown));
            sendCodeButton.setText(stxt);
            sendCodeButton.setTextColor(getResources().getColor(R.color.color_cccccc));
            sendCodeButton.setBackgroundResource(R.drawable.bg_send_complete);
        } else {
            sendCodeButton.setOnClickListener(clickListener);
            sendCodeButton.setText(R.string.string_324);
            sendCodeButton.setTextColor(getResources().getColor(R.color.nokia_theme));
            sendCodeButton.setBackgroundResource(R.drawable.bg_send_try);
        }
    }

    /**
     * Shows the first entry of the loaded country list as "+code", or "+86" when the list is null
     * or empty.
     */
    private void loadCountryCode() {
        ArrayList<Country> list = Country.loadCountries(AppContext.getContext());
        if (list != null && !list.isEmpty()) {
            Country country = list.get(0);
            countryButton.setText("+" + country.code);
        } else {
            countryButton.setText("+86");
        }
    }

    /**
     * Seconds left before another code may be asked for; the runnable below is the only thing that
     * decrements it.
     */
    private int countdown = 0;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each tick draws the current value, then decrements it and re-posts itself after 1000 ms.
     * Starting from 60, the button shows 60, 59 and so on down to 1, and the tick that finds 0
     * restores the normal button about 60 seconds later.
     */
    private final Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (countdown > 0) {
                refreshSendButton();
                --countdown;
                handler.postDelayed(countdownRunnable, 1000);
            } else {
                refreshSendButton();
            }
        }
    };

    private void startCountdown() {
        countdown = 60;
        // Removing any queued tick first keeps two chains from running at once and counting down
        // twice as fast.
        handler.removeCallbacks(countdownRunnable);
        handler.post(countdownRunnable);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.login_action:
                    verifyAndBind();
                    break;
                case R.id.code_send_action:
                    long now = System.currentTimeMillis();
                    // Taps within 1000 ms of the last accepted tap are dropped. lastSendTime is
                    // updated even when sendCode only shows the empty-phone error.
                    if (now - lastSendTime > 1000) {
                        sendCode();
                        lastSendTime = now;
                    }
                    break;
                case R.id.phone_clear:
                    phoneEditor.setText("");
                    break;

                default:
                    break;
            }
        }
    };

    private void sendCode() {
        String phone = phoneEditor.getText().toString().trim();
        // The button's text, such as "+86", is used as the country code.
        String countryCode = countryButton.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showPhoneError(getString(R.string.string_328));
        } else {
            requestCode(countryCode, phone);
        }
    }

    private void requestCode(String countryCode, String phone) {
        showProgress();
        ParamMap params = ParamMap.of(new Object[]{"phone", phone});
        params.put("country_code", countryCode);
        String url = AppConfig.apiHost + "/sport/login/phone/upload";
        ApiClient.getInstance().post(url, params, new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult apiResult) {
                dismissProgress();
                if (apiResult.isSuccess()) {
                    // The countdown starts only after the server accepts the request; on failure
                    // the server message appears under the phone field.
                    startCountdown();
                } else {
                    showPhoneError(apiResult.getMessage());
                }
            }
        });
    }

    private void showPhoneError(String error) {
        phoneError.setVisibility(View.VISIBLE);
        phoneError.setText("*" + error);
        // Removing the pending hide restarts the 3000 ms timer, so a second error stays visible
        // for a full three seconds.
        handler.removeCallbacks(hidePhoneErrorRunnable);
        handler.postDelayed(hidePhoneErrorRunnable, 3000);
    }

    private final Runnable hidePhoneErrorRunnable = new Runnable() {
        @Override
        public void run() {
            phoneError.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 121 marks a country pick. The returned TextBean's text becomes the button's
        // "+" label, which later send requests use.
        if (requestCode == 121 && resultCode == RESULT_OK) {
            selectedCountry = (TextBean) data.getSerializableExtra("country_result");
            countryButton.setText("+" + selectedCountry.text);
        }
    }

    private void showCodeError(String error) {
        codeError.setVisibility(View.VISIBLE);
        codeError.setText("*" + error);
        phoneError.setText("*" + error);
        handler.removeCallbacks(hideCodeErrorRunnable);
        handler.postDelayed(hideCodeErrorRunnable, 3000);
    }

    private final Runnable hideCodeErrorRunnable = new Runnable() {
        @Override
        public void run() {
            codeError.setVisibility(View.GONE);
        }
    };

    private void verifyAndBind() {
        String phone = phoneNum;
        String code = codeEditor.getText().toString().trim();
        String country = countryCode;
        // Codes shorter than 6 characters fail locally without a request; for example "12345"
        // shows the string_329 error.
        if (TextUtils.isEmpty(code) || code.length() < 6) {
            showCodeError(getString(R.string.string_329));
        } else {
            showProgress();
            WithdrawApi.verifyPhoneCode(country, phone, code, new NetCallbacks.NetCallback() {
                @Override
                public void onNetFinished(ApiResult apiResult) {
                    DebugLog.error("dbg", "bind code == " + apiResult.getCode());
                    dismissProgress();
                    if (apiResult.isSuccess()) {
                        trackBindSuccess();
                        bindWithdrawAccount();
                    } else {
                        // Code 2 gets the same message as a too-short code, and code 3 gets the
                        // server message. Any other failure code shows nothing.
                        if (apiResult.getCode() == 2) {
                            ToastUtils.showShortToast(ActivityBondedMobile.this,
                                    getString(R.string.string_329));
                        } else if (apiResult.getCode() == 3) {
                            ToastUtils.showShortToast(ActivityBondedMobile.this,
                                    apiResult.getMessage());
                        }
                    }
                }
            });
        }
    }

    private void trackBindSuccess() {
        EventReporter.reportEvent(107, 1, 1, null);
    }

    private void bindWithdrawAccount() {
        // Applies the withdrawal only when an account was passed in and no request is already in
        // flight.
        if (!TextUtils.isEmpty(withdrawAccount) && !withdrawPending) {
            withdrawPending = true;
            WithdrawApi.applyWithdraw(withdrawNum, withdrawAccount, new NetCallbacks.NetCallback() {
                @Override
                public void onNetFinished(ApiResult apiResult) {
                    if (apiResult.isSuccess()) {
                        withdrawPending = true;
                        goToSuccess();
                    } else {
                        if (apiResult.getCode() == 2) {
                            LogHelper.error("ActivityBondedMobile", "提现失败 未绑定手机号 code == 2");
                        } else if (apiResult.getCode() == 3) {
                            ToastUtils.showShortToast(ActivityBondedMobile.this,
                                    apiResult.getMessage() != null ?
                                            apiResult.getMessage() : "error");
                            LogHelper.error("ActivityBondedMobile", "提现失败 余额不足 code == 3");
                        } else if (apiResult.getCode() == 4) {
                            ToastUtils.showShortToast(ActivityBondedMobile.this,
                                    apiResult.getMessage() != null ?
                                            apiResult.getMessage() : "error");
                            LogHelper.error("ActivityBondedMobile", "提现失败 本月提现超过两次 code == 4");
                        } else {
                            // Only this branch clears withdrawPending, so a later verify success
                            // can send again; codes 2, 3 and 4 leave it set.
                            withdrawPending = false;
                            ToastUtils.showShortToast(ActivityBondedMobile.this,
                                    apiResult.getMessage() != null ?
                                            apiResult.getMessage() : "error code = " + apiResult.getCode());
                            LogHelper.error("ActivityBondedMobile", "提现失败 code == " + apiResult.getCode());
                        }
                    }
                }
            });
        }
    }

    /**
     * Finishing after starting the success screen removes this screen from the back stack.
     */
    private void goToSuccess() {
        ActivityWithdrawSuccess.start(ActivityBondedMobile.this);
        ActivityBondedMobile.this.finish();
    }

    @Override
    protected void onDestroy() {
        // Clears the Country cache before the base class tears down.
        Country.clearCache();
        super.onDestroy();
    }
}
