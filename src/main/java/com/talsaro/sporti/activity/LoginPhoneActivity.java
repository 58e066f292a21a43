/*
 * Runs a phone-number login screen: the user picks a dial code, types a number, asks for an SMS
 * code, types the code and logs in, then the screen routes to a follow-up screen and finishes. The
 * text of the country code view is the shared state that feeds validation, the SMS request and the
 * login call. The default-country loader, the bottom-sheet picker and activity results all write
 * it. Text watchers keep the send and login buttons in step with the inputs, a main-looper handler
 * runs the resend countdown, and onDestroy removes the handler's posted tasks.
 */
package com.talsaro.sporti.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.common.uibase.ActivityBase;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.account.Account;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sport.health.util.DisplayUtils;
import com.talsaro.sport.health.util.StatusBarUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.api.FeatureSwitch;
import com.talsaro.sporti.api.KeyboardUtils;
import com.talsaro.sporti.bean.TextBean;
import com.talsaro.sporti.bean.i18n.ContryView;
import com.talsaro.sporti.bean.i18n.Country;
import com.talsaro.sporti.manager.SportReporter;

import java.util.ArrayList;

public class LoginPhoneActivity extends ActivitySportBase {
    private static final String TAG = "LoginPhoneActivity";
    private TextView phoneErrorView;
    private TextView codeErrorView;
    private TextView codeSendButton;
    private TextView countryCodeView;
    private ImageView countryFlagView;
    private View countryContainer;
    private EditText phoneEditor;
    private EditText codeEditor;
    private ImageView phoneClearView;
    private RelativeLayout loginButton;
    private ContryView contryView;
    /**
     * Set only from an activity result with request code 121; the bottom-sheet picker never sets
     * it.
     */
    TextBean selectedCountry;
    private BottomSheetBehavior bottomSheetBehavior;
    private int peekHeight;
    /**
     * Bound to the main looper so posted tasks may touch views directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Seconds left before another code can be requested; 0 means no countdown is running.
     */
    private int countdownSeconds = 0;
    /**
     * Time of the last accepted send-code tap in epoch milliseconds; starting at 0 lets the first
     * tap through.
     */
    long    lastClickTime;
    @Override
    protected void setUseStatusBarColor(int statusBarColor, int transparent) {
        // Ignores both arguments and always passes white to the base class.
        super.setUseStatusBarColor(Color.WHITE, Color.WHITE);
    }

    @Override
    protected void setSystemStatus() {
        StatusBarUtils.setLightStatusBar(this, false, true);
    }

    @Override
    protected boolean isTransparentNavigation() {
        return true;
    }

    @Override
    protected boolean hasNavigationBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_phone);

        setTitle(R.string.string_319);
        initViews();
        SportReporter.reportPrimaryCategory(SportReporter.PHONE_LOGIN_SHOW);
    }

    private void initViews() {
        phoneErrorView = (TextView) findViewById(R.id.phone_error);
        codeErrorView = (TextView) findViewById(R.id.code_error);
        codeSendButton = (TextView) findViewById(R.id.code_send_action);
        countryCodeView = (TextView) findViewById(R.id.country_action);
        countryFlagView = (ImageView) findViewById(R.id.country_flag_iv);
        countryContainer = findViewById(R.id.country_action_container);
        phoneEditor = (EditText) findViewById(R.id.phone_editor);
        codeEditor = (EditText) findViewById(R.id.code_editor);
        phoneClearView = (ImageView) findViewById(R.id.phone_clear);
        loginButton = findViewById(R.id.login_action);

        phoneClearView.setOnClickListener(clickListener);
        codeSendButton.setOnClickListener(clickListener);
        countryCodeView.setOnClickListener(clickListener);
        countryContainer.setOnClickListener(clickListener);
        // This watcher only toggles the clear icon; the anonymous watcher added below updates the
        // buttons and the phone error.
        phoneEditor.addTextChangedListener(phoneTextWatcher);
        loginButton.setOnClickListener(clickListener);
        contryView = (ContryView) findViewById(R.id.login_bottom);

        phoneEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Passing false judges the send button by phone length alone, so typing during a
                // countdown re-enables it at 7 or more digits until the next countdown tick
                // disables it again.
                updateSendCodeButton(false);
                updateLoginButtonState();
                phoneErrorView.setVisibility(View.GONE);
            }
        });

        codeEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateLoginButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
                codeErrorView.setVisibility(View.GONE);
            }
        });

        // Fills the dial code and flag before the picker is built.
        loadDefaultCountry();
        // Both buttons start disabled; an empty phone field fails the 7-digit send rule.
        updateSendCodeButton(false);
        setLoginEnabled(false);

        // The sheet's first peek height covers the full screen plus the status bar; the picker
        // callbacks later drop it to 0.
        peekHeight = DisplayUtils.getScreenHeight(AppContext.getContext()) + StatusBarUtils.getStatusBarHeight(this);
        setupCountryPicker();
    }

    private void updateLoginButtonState() {
        // Only the exact text "+86" accepts a single digit; every other dial code needs 7.
        // Example: "+44" with 6 digits keeps login disabled, while "+86" with 1 digit and a
        // 4-character code enables it.
        int minPhoneLength = countryCodeView.getText().toString().equalsIgnoreCase("+86") ? 1 : 7;
        boolean hasPhoneNumber = phoneEditor.getText().length() >= minPhoneLength;
        // Four characters enable the button, but login() separately requires 6, so a 4- or
        // 5-character code shows the code error instead of calling the server.
        boolean hasCode = codeEditor.getText().length() >= 4;
        if (hasPhoneNumber && hasCode) {
            setLoginEnabled(true);
        } else {
            setLoginEnabled(false);
        }
    }

    private void setupCountryPicker() {
        // from() throws unless contryView is a CoordinatorLayout child carrying a bottom-sheet
        // behavior.
        bottomSheetBehavior = BottomSheetBehavior.from(contryView);
        contryView.setHideCode(false);
        contryView.showDefaultCountry();
        // Hideable must be true for STATE_HIDDEN to take effect, so the sheet starts off screen.
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setPeekHeight(peekHeight);
        contryView.setContryCallback(new ContryView.CountryCallback() {
            @Override
            public void onCloseClicked() {
                // Hideable is set again before hiding so the hidden state is accepted.
                bottomSheetBehavior.setHideable(true);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }

            @Override
            public void onArrowClicked() {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                // Collapsing with a peek height of 0 also moves the sheet off screen, but leaves
                // it in the collapsed state, not hidden.
                bottomSheetBehavior.setPeekHeight(0);
            }

            @Override
            public void onCountrySelected(Country country) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                bottomSheetBehavior.setPeekHeight(0);
                // The picker path updates both the code text and the flag together.
                countryCodeView.setText("+" + country.code);
                countryFlagView.setImageResource(country.flag);
                SportReporter.reportPrimaryCategory(SportReporter.COUNTRY_SELECTED);
            }
        });
    }

    private void loadDefaultCountry() {
        ArrayList<Country> countries = Country.loadCountries(AppContext.getContext());
        // The first loaded country becomes the default; on a null or empty list the code falls
        // back to "+86" and the flag keeps its layout image.
        if (countries != null && !countries.isEmpty()) {
            Country c = countries.get(0);
            countryCodeView.setText("+" + c.code);
            countryFlagView.setImageResource(c.flag);
        } else {
            countryCodeView.setText("+86");
        }
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.code_send_action: {
                    long time = System.currentTimeMillis();

                    // Allows one send per second: taps at 5000 ms and 5600 ms send once, a tap at
                    // 6100 ms sends again. The report below runs on every tap, throttled or not.
                    if ((time - lastClickTime) > 1000) {
                        sendSmsCode();
                        lastClickTime = time;
                    }
                    SportReporter.reportPrimaryCategory(SportReporter.SEND_CODE_CLICK);
                    break;
                }
                case R.id.country_action:
                case R.id.country_action_container:
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    // Keyboards are hidden so they do not cover the opened sheet.
                    hideInputs();
                    SportReporter.reportPrimaryCategory(SportReporter.COUNTRY_PICK_CLICK);
                    break;
                case R.id.phone_clear:
                    phoneEditor.setText("");
                    break;
                case R.id.login_action:
                    // Disabled before the request so a second tap cannot start another login; each
                    // failure path in login() re-enables it, and success finishes the activity.
                    loginButton.setEnabled(false);
                    login();
                    SportReporter.reportPrimaryCategory(SportReporter.LOGIN_CLICK);
                    break;
                default:
                    break;
            }
        }
    };

    private final Runnable hidePhoneErrorTask = new Runnable() {
        @Override
        public void run() {
            phoneErrorView.setVisibility(View.GONE);
        }
    };

    private final Runnable hideCodeErrorTask = new Runnable() {
        @Override
        public void run() {
            codeErrorView.setVisibility(View.GONE);
        }
    };

    private void login() {
        String phone = phoneEditor.getText().toString().trim();
        String code = codeEditor.getText().toString().trim();
        String countryCode = countryCodeView.getText().toString().trim();
        // A trimmed code shorter than 6 characters never reaches the server.
        if (TextUtils.isEmpty(code) || code.length() < 6) {
            showCodeError(getString(R.string.string_329));
            loginButton.setEnabled(true);
            return;
        }
        showProgress();
        AccountHelper.getAccount().loginInternationalPhone(phone, countryCode, code, new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult apiResult) {
                // Progress is dismissed first on every outcome.
                dismissProgress();
                if (apiResult.isSuccess()) {
                    // Login way 0 is recorded before routing.
                    AppConfig.getInstance().setPersonLoginWay(0);
                    onLoginSuccess();
                } else if (apiResult.getCode() == 700){
                    loginButton.setEnabled(true);
                }else {
                    showCodeError(apiResult.getMessage());
                    loginButton.setEnabled(true);
                }
            }
        });
    }

    private void onLoginSuccess() {

        // Branches are checked in order and the first match wins; each one falls through to
        // finish() below.
        if (AccountHelper.getAccount().need_currency) {
            // The login status is cleared before the user is sent to country selection.
            Account.setLoginStatus(false);
            CountryOrRegionSelectActivity.start(this, "");
        } else if (FeatureSwitch.isEnabled()) {
            BasicInformationActivity.start(this);
        } else if (AccountHelper.getAccount().can_invite
                && AppContext.getInstance().getAppPreferences().getBoolean(InviteCodeActivity.getUserSpKey(), false)) {
            // Needs both the account's invite flag and a stored preference under the user key; a
            // missing preference counts as false.
            InviteCodeActivity.start(this, true);
        } else {
            // 默认跳转首页
            startActivity(new Intent(this, MainActivity.class));
            ActivityBase.closeExpect(LoginPhoneActivity.this);
        }

        // Reached by every branch, so the login screen is closed after any successful login.
        finish();
    }

    private void hideInputs() {
        KeyboardUtils.hideKeyboard(phoneEditor);
        KeyboardUtils.hideKeyboard(countryCodeView);
    }

    private void sendSmsCode() {
        String phone = phoneEditor.getText().toString().trim();
        String countryText = countryCodeView.getText().toString().trim();
        // Only emptiness is checked here; the 7-digit rule is kept by the send button's enabled
        // state.
        if (TextUtils.isEmpty(phone)) {
            showPhoneError(getString(R.string.string_328));
            return;
        }
        requestSmsCode(countryText, phone);
    }

    private void showPhoneError(String message) {
        String errorMessage = message;
        phoneErrorView.setVisibility(View.VISIBLE);
        phoneErrorView.setText("*" + errorMessage);
    }

    private void showCodeError(String message) {
        String errorMessage = message;
        codeErrorView.setVisibility(View.VISIBLE);
        codeErrorView.setText("*" + errorMessage);
        // Also writes the same text into the phone error view without changing its visibility.
        phoneErrorView.setText("*" + errorMessage);
    }

    private void requestSmsCode(String countryCode, String phone) {
        showProgress();
        // Sends the trimmed phone number and the dial code with its leading "+".
        ParamMap params = ParamMap.of("phone", phone);
        params.put("country_code", countryCode);
        String url = AppConfig.apiHost + "/sport/login/phone/upload";
        ApiClient.getInstance().request(url, params, new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult apiResult) {
                dismissProgress();
                if (apiResult.isSuccess()) {
                    // The countdown starts only on success; a failure shows the server message
                    // under the phone field.
                    startCountdown();
                } else {
                    showPhoneError(apiResult.getMessage());
                }
            }
        });
    }

    private void updateSendCodeButton(boolean afterSend) {
        if (afterSend) {
            if (countdownSeconds > 0) {
                codeSendButton.setEnabled(false);
                codeSendButton.setText(String.valueOf(countdownSeconds) + "s");
                codeSendButton.setTextColor(getResources().getColor(R.color.color_cccccc));
            } else {
                codeSendButton.setEnabled(true);
                codeSendButton.setText(R.string.string_663);
                codeSendButton.setTextColor(getResources().getColor(R.color.nokia_theme));
            }
        } else {
            // Outside a countdown, enablement depends only on a length of 7 or more, whatever the
            // dial code, unlike the "+86" rule for login.
            if (phoneEditor.getText().length() >= 7) {
                codeSendButton.setEnabled(true);
                codeSendButton.setText(R.string.string_663);
                codeSendButton.setTextColor(getResources().getColor(R.color.nokia_theme));
            } else {
                codeSendButton.setEnabled(false);
                codeSendButton.setText(R.string.string_663);
                codeSendButton.setTextColor(getResources().getColor(R.color.color_cccccc));
            }
        }
    }

    private void setLoginEnabled(boolean enabled) {
        loginButton.setEnabled(enabled);
    }

    private void startCountdown() {
        countdownSeconds = 60;
        // Removing first keeps a single chain of ticks if another code is sent mid-countdown.
        handler.removeCallbacks(countdownTask);
        handler.post(countdownTask);
    }

    private final Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Trace from 60: shows "60s" and drops to 59, and so on down to "1s" and 0; a second
            // later the else branch restores the enabled send label, so the countdown lasts about
            // 60 seconds.
            if (countdownSeconds > 0) {
                updateSendCodeButton(true);
                countdownSeconds--;
                handler.postDelayed(countdownTask, 1000);
            } else {
                updateSendCodeButton(true);
            }
        }
    };

    private final TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            String phone = phoneEditor.getText().toString().trim();
            phoneClearView.setVisibility(TextUtils.isEmpty(phone) ? View.INVISIBLE : View.VISIBLE);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending tasks are removed so no tick touches views after the activity is destroyed.
        handler.removeCallbacks(hidePhoneErrorTask);
        handler.removeCallbacks(hideCodeErrorTask);
        handler.removeCallbacks(countdownTask);
        Country.clearCache();
    }

    @Override
    protected void adaptImmersion(View topView, boolean makeTransparent) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on request code 121 with RESULT_OK; only the code text changes, and the flag
        // keeps its previous image.
        if (requestCode == 121 && resultCode == RESULT_OK) {
            selectedCountry = (TextBean) data.getSerializableExtra("country_result");
            countryCodeView.setText("+" + selectedCountry.text);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an expanded picker instead of leaving; with the sheet collapsed or hidden,
        // back goes to the base class.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setHideable(true);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            super.onBackPressed();
        }
    }
}
