/*
 * Binds a phone number before a withdrawal can go ahead. The user types a number, requests a code,
 * and then submits the code with the number and the country prefix shown on screen. A successful
 * verification stores the phone and country in app preferences and forwards the same
 * WithdrawChannel to ActivityPhoneBill for type "phone" or to ActivityThirdPartyWallet otherwise,
 * then closes. A main-looper handler drives a 60-second resend countdown and hides error texts
 * three seconds after they appear.
 */
package com.talsaro.sporti.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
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
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.bean.TextBean;
import com.talsaro.sporti.bean.WithdrawChannel;
import com.talsaro.sporti.bean.i18n.Country;
import com.talsaro.sporti.manager.WithdrawApi;

import java.util.ArrayList;

/**
 * 提现前绑定手机号
 */
public class ActivityUnBindMobile extends ActivitySportBase {
    private TextView phoneError;
    private TextView codeError;
    private EditText phoneInput;
    private EditText codeInput;
    private TextView sendCodeButton;
    private ImageView phoneClear;
    private TextView countryText;
    /**
     * Zero means the send button is active; a positive value is the number of seconds shown on the
     * button.
     */
    private int countdownSeconds = 0;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The channel received from the caller, passed on unchanged after a successful bind.
     */
    private WithdrawChannel bindInfo;


    final Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick shows the current value, then decrements and reposts in 1000 ms. Starting
            // at 60 it shows 60 down to 1, and the run at 0 restores the button, about a minute in
            // all.
            if (countdownSeconds > 0) {
                updateSendButton();
                --countdownSeconds;
                handler.postDelayed(countdownRunnable, 1000);
            } else {
                updateSendButton();
            }
        }
    };

    private void initViews() {
        sendCodeButton = (TextView) findViewById(R.id.code_send_action);
        phoneError = (TextView) findViewById(R.id.phone_error);
        codeError = (TextView) findViewById(R.id.code_error);
        sendCodeButton = (TextView) findViewById(R.id.code_send_action);
        countryText = (TextView) findViewById(R.id.country_action);
        phoneInput = (EditText) findViewById(R.id.phone_editor);
        codeInput = (EditText) findViewById(R.id.code_editor);

        phoneClear = (ImageView) findViewById(R.id.phone_clear);
        findViewById(R.id.login_action).setOnClickListener(clickListener);
        phoneClear.setOnClickListener(clickListener);
        sendCodeButton.setOnClickListener(clickListener);
        countryText.setOnClickListener(clickListener);

        phoneInput.addTextChangedListener(phoneWatcher);
        // With countdownSeconds at 0 this puts the button in its active state.
        updateSendButton();
        setHints();
        loadCountryCode();
    }

    private void setHints() {
        // Hint text only, sized at 11 dip because the span's second argument is true; typed text
        // keeps the field's own size.
        final int hintSize = 11;
        final String phoneHint = getString(R.string.string_326);
        SpannableString ss = new SpannableString(phoneHint);
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(hintSize, true);
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        phoneInput.setHint(new SpannedString(ss));

        final String codeHint = getString(R.string.string_515);
        ss = new SpannableString(codeHint);
        ass = new AbsoluteSizeSpan(hintSize, true);
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        codeInput.setHint(new SpannedString(ss));
    }

    private void updateSendButton() {
        if (countdownSeconds > 0) {
            // Removing the listener during a countdown makes taps do nothing until the count
            // reaches 0, when clickListener is restored.
            sendCodeButton.setOnClickListener(null);
            String leftTime = String.format(getString(R.string.string_20000054), String.valueOf(countdownSeconds));
            sendCodeButton.setText(leftTime);
            sendCodeButton.setTextColor(getResources().getColor(R.color.color_cccccc));
            sendCodeButton.setBackgroundResource(R.drawable.bg_send_complete);
        } else {
            sendCodeButton.setOnClickListener(clickListener);
            sendCodeButton.setText(R.string.string_324);
            sendCodeButton.setTextColor(getResources().getColor(R.color.nokia_theme));
            sendCodeButton.setBackgroundResource(R.drawable.bg_send_try);
        }
    }

    private void loadCountryCode() {
        final ArrayList<Country> countryList = Country.loadCountries(AppContext.getContext());
        if (countryList == null || countryList.isEmpty()) {
            // Falls back to "+86" when the country list is null or empty; otherwise the first
            // entry's code is used.
            countryText.setText("+" + "86");
        } else {
            countryText.setText("+" + countryList.get(0).code);
        }
    }

    private void startCountdown() {
        countdownSeconds = 60;
        // Removing pending ticks first keeps a second request from starting a parallel chain that
        // would count down twice as fast.
        handler.removeCallbacks(countdownRunnable);
        handler.post(countdownRunnable);
    }

    TextBean selectedCountry;

    private void openCountryPicker() {
    }

    private void showPhoneError(final String msg) {
        phoneError.setVisibility(View.VISIBLE);
        // Messages get a "*" prefix.
        phoneError.setText("*" + msg);
        // A new error restarts the three-second timer instead of letting an older hide fire early.
        handler.removeCallbacks(hidePhoneError);
        handler.postDelayed(hidePhoneError, 3000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 121 with RESULT_OK carries the chosen country under "country_result"; its
        // text replaces the shown prefix.
        if (requestCode == 121 && resultCode == RESULT_OK) {
            selectedCountry = (TextBean) data.getSerializableExtra("country_result");
            countryText.setText("+" + selectedCountry.text);
        }
    }

    private void showCodeError(final String msg) {
        codeError.setVisibility(View.VISIBLE);
        codeError.setText("*" + msg);
        // The phone error text is also replaced, but its visibility is left as it is.
        phoneError.setText("*" + msg);
        handler.removeCallbacks(hideCodeError);
        handler.postDelayed(hideCodeError, 3000);
    }

    private void bindPhone() {
        // The event is reported on every tap, before the inputs are checked.
        reportLogin();
        final String phone = phoneInput.getText().toString().trim();
        final String code = codeInput.getText().toString().trim();
        // The country value is the displayed text, so it includes the leading "+".
        final String country = countryText.getText().toString().trim();
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(phone)) {
            showCodeError(getString(R.string.string_329));
        } else {
            showProgress();
            WithdrawApi.verifyPhoneCode(country, phone, code, new NetCallbacks.NetCallback() {
                @Override
                public void onNetFinished(ApiResult result) {
                    dismissProgress();
                    if (result.isSuccess()) {
                        // Phone and country are saved only after the server accepts the code.
                        AppContext.getInstance().getAppPreferences().edit().putString("phone_num", phone).apply();

                        AppContext.getInstance().getAppPreferences().edit().putString("country_code", country).apply();
                        // Type "phone" goes to ActivityPhoneBill; any other type goes to the
                        // wallet screen.
                        if (bindInfo.type.equalsIgnoreCase("phone")) {
                            ActivityPhoneBill.start(ActivityUnBindMobile.this, bindInfo);
                        } else {
                            ActivityThirdPartyWallet.start(ActivityUnBindMobile.this, bindInfo);
                        }
                        finish();
                    } else {
                        // Code 2 shows the same message as empty input, code 3 shows the server
                        // message, and other failures show nothing beyond the progress closing.
                        if (result.getCode() == 2) {
                            ToastUtils.showShortToast(ActivityUnBindMobile.this, getString(R.string.string_329));
                        } else if (result.getCode() == 3) {
                            ToastUtils.showShortToast(ActivityUnBindMobile.this, result.getMessage());

                        }

                    }

                }
            });
        }
    }

    private void reportLogin() {
        EventReporter.reportEvent(104, 1, 1, null);
    }

    private void requestCode(final String country, final String phone) {
        showProgress();
        ParamMap params = ParamMap.of("phone", phone);
        params.put("country_code", country);
        // Posts the phone and country prefix to the host's upload path; a success starts the
        // countdown and a failure shows the server message under the phone field.
        String url = AppConfig.apiHost + "/sport/login/phone/upload";
        ApiClient.getInstance().post(url, params, new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult result) {
                dismissProgress();
                if (result.isSuccess()) {
                    startCountdown();
                } else {
                    showPhoneError(result.getMessage());
                }
            }
        });
    }

    private void sendCode() {
        final String phone = phoneInput.getText().toString().trim();
        final String country = countryText.getText().toString().trim();

        // An empty trimmed number shows an error without any request.
        if (TextUtils.isEmpty(phone)) {
            showPhoneError(getString(R.string.string_328));
        } else {
            requestCode(country, phone);
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.login_action:
                    bindPhone();
                    break;
                case R.id.phone_clear:
                    phoneInput.setText("");
                    break;
                case R.id.code_send_action:
                    long curTime = System.currentTimeMillis();
                    // Taps within 1000 ms of the last send are ignored. lastSendTime starts at 0,
                    // so the first tap always passes.
                    if (curTime - lastSendTime > 1000) {
                        sendCode();
                        lastSendTime = curTime;
                    }
                    break;
                case R.id.country_action:
                    openCountryPicker();
                    break;
                default:
                    break;
            }
        }
    };

    long lastSendTime;

    private final TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        }

        @Override
        public void afterTextChanged(final Editable s) {
            final String phoneNumber = phoneInput.getText().toString().trim();
            // The clear icon appears only while the trimmed number is non-empty; INVISIBLE keeps
            // its space in the layout.
            phoneClear.setVisibility(TextUtils.isEmpty(phoneNumber) ? View.INVISIBLE : View.VISIBLE);
        }
    };

    private final Runnable hideCodeError = new Runnable() {
        @Override
        public void run() {
            codeError.setVisibility(View.GONE);
        }
    };

    private final Runnable hidePhoneError = new Runnable() {
        @Override
        public void run() {
            phoneError.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onDestroy() {
        // Clears the cache that Country.loadCountries fills.
        Country.clearCache();
        super.onDestroy();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unbind_mobile);
        final Intent intent = getIntent();
        if (intent != null) {
            bindInfo = (WithdrawChannel) intent.getSerializableExtra("data");
            if (bindInfo != null) {
                // A missing channel closes the screen before any view setup.
                setTitle(R.string.string_5);
                initViews();
                return;
            }
        }
        finish();
    }
}
