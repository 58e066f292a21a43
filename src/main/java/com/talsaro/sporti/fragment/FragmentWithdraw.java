/*
 * Binds a phone number by SMS code. bindViews loads the saved phone and country code from app
 * preferences, fills the form and wires the listeners. The send button posts the phone and
 * displayed country to the upload endpoint; on success it starts a 60-second countdown that
 * disables the button. The login action checks the code length and calls
 * WithdrawApi.verifyPhoneCodeV2, reporting progress to the host through EventBus ProgressEvent
 * posts; on success it stores phone and country and posts FinishEvent. One main-looper Handler
 * drives the countdown and the timed hiding of error lines, and onDestroy clears it.
 */
package com.talsaro.sporti.fragment;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.common.uibase.ActivityBase;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.appconfig.DataSyncManager;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.log.DebugLog;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.activity.ActivityBindWithdraw;
import com.talsaro.sporti.activity.ActivityFaq;
import com.talsaro.sporti.api.SpannableTextBuilder;
import com.talsaro.sporti.api.StyledSegment;
import com.talsaro.sporti.bean.i18n.Country;
import com.talsaro.sporti.manager.WithdrawApi;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class FragmentWithdraw extends BaseLazyLoadFragment {
    private TextView sendCodeButton;
    private TextView phoneErrorView;
    private TextView codeErrorView;
    private TextView countryView;
    private TextView phoneEditor;
    private TextView feedbackTipView;
    private EditText codeEditor;
    private ImageView phoneClearView;
    private String phoneNum;
    private String countryCode;
    private boolean verifying;
    /**
     * Seconds left before another code may be requested; 0 means the button is active.
     */
    private int countdownSeconds = 0;
    /**
     * Shared by the countdown and both error-hiding runnables, so all run on the UI thread and
     * onDestroy can cancel them in one call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One countdown tick: the button shows the current value, the value drops by one, and the next
     * tick is scheduled a second later. Example: from 60 the button reads 60, 59 and so on down to
     * 1 over sixty ticks, and the tick that finds 0 restores the button without rescheduling.
     */
    private final Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (countdownSeconds > 0) {
                updateSendButton();
                countdownSeconds--;
                handler.postDelayed(countdownRunnable, 1000);
            } else {
                updateSendButton();
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_bonded_mobile;
    }

    @Override
    public void bindViews(View view) {
        verifying = false;
        getActivity().setTitle(R.string.string_5);
        // Must run before initViews, which writes phoneNum into the editor.
        loadSavedAccount();
        initViews(view);
    }

    /**
     * Both default to the empty string, so a first run shows an empty phone field and the country
     * falls back in loadCountryCode.
     */
    private void loadSavedAccount() {
        phoneNum = AppContext.getInstance().getAppPreferences()
                .getString("phone_num", "");
        countryCode = AppContext.getInstance().getAppPreferences()
                .getString("country_code", "");
    }

    private void initViews(View view) {
        sendCodeButton = (TextView) view.findViewById(R.id.code_send_action);
        phoneErrorView = (TextView) view.findViewById(R.id.phone_error);
        codeErrorView = (TextView) view.findViewById(R.id.code_error);
        sendCodeButton = (TextView) view.findViewById(R.id.code_send_action);
        countryView = (TextView) view.findViewById(R.id.country_action);
        phoneEditor = (TextView) view.findViewById(R.id.phone_editor);
        codeEditor = (EditText) view.findViewById(R.id.code_editor);
        phoneClearView = (ImageView) view.findViewById(R.id.phone_clear);
        feedbackTipView = (TextView) view.findViewById(R.id.withdraw_feed_back_tip);
        view.findViewById(R.id.login_action).setOnClickListener(clickListener);
        phoneClearView.setOnClickListener(clickListener);
        sendCodeButton.setOnClickListener(clickListener);
        countryView.setOnClickListener(clickListener);
        feedbackTipView.setOnClickListener(clickListener);
        phoneEditor.setText(phoneNum);
        phoneEditor.requestFocus();
        // With countdownSeconds at 0, this shows the active send button and attaches its listener.
        updateSendButton();
        setCodeHint();
        // The displayed country (the saved one if any) is what both the SMS request and the
        // verification send.
        loadCountryCode();
        setFeedbackTip();
    }

    /**
     * The tip is two segments, grey text then blue, and a tap anywhere on the view opens the FAQ
     * through clickListener.
     */
    private void setFeedbackTip() {
        String tip = getString(R.string.string_1000008);
        String feedback = getString(R.string.string_1259);
        SpannableTextBuilder builder = SpannableTextBuilder.create();
        builder.addSegment(new StyledSegment(tip, Color.parseColor("#999999"), false));
        builder.addSegment(new StyledSegment(feedback, Color.BLUE, false));
        feedbackTipView.setText(builder.build());
    }

    private void setCodeHint() {
        String codeHint = getString(R.string.string_515);
        SpannableString spannableString = new SpannableString(codeHint);
        // The true flag makes 11 a dip value, so the size scales with screen density; the span
        // covers the whole hint.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(11, true);
        spannableString.setSpan(ass, 0, spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The hint is set from an immutable SpannedString built from the styled text.
        SpannedString spannedString = new SpannedString(spannableString);
        codeEditor.setHint(spannedString);
    }


    private void updateSendButton() {
        if (countdownSeconds > 0) {
            // Detaching the listener makes taps during the countdown do nothing; the else branch
            // re-attaches it.
            sendCodeButton.setOnClickListener(null);
            // The resource string is formatted with the remaining seconds as text.
            String string = String.format(
                    getString(R.string.string_20000054),
                    String.valueOf(countdownSeconds));
            sendCodeButton.setText(string);
            sendCodeButton.setTextColor(
                    getResources().getColor(R.color.color_cccccc));
            sendCodeButton
                    .setBackgroundResource(R.drawable.bg_send_complete);
        } else {
            sendCodeButton.setOnClickListener(clickListener);
            sendCodeButton.setText(R.string.string_324);
            sendCodeButton.setTextColor(
                    getResources().getColor(R.color.nokia_theme));
            sendCodeButton.setBackgroundResource(R.drawable.bg_send_try);
        }
    }

    private void loadCountryCode() {
        // Only the first entry of the list is ever used, and only when no saved code exists.
        ArrayList<Country> countries = Country.
                loadCountries(AppContext.getContext());
        // The saved code comes first; else a null or empty country list falls back to "+86" and
        // otherwise the first entry is shown.
        if (!TextUtils.isEmpty(countryCode)) {
            countryView.setText(countryCode);
        } else if (countries == null || countries.isEmpty()) {
            countryView.setText("+86");
        } else {
            Country country = countries.get(0);
            countryView.setText("+" + country.code);
        }
    }

    /**
     * Removing any pending tick before posting keeps a single tick chain running, so a second
     * successful send restarts at 60 instead of counting twice as fast.
     */
    private void startCountdown() {
        countdownSeconds = 60;
        handler.removeCallbacks(countdownRunnable);
        handler.post(countdownRunnable);
    }

    /**
     * Shared by the send button, login action, feedback tip and clear icon; updateSendButton swaps
     * it on and off the send button.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.code_send_action) {
                long time = System.currentTimeMillis();
                // A send within 1000 ms of the last accepted one is ignored. Example: taps at 0 ms
                // and 600 ms send once, and a tap at 1200 ms sends again. lastSendTime starts at
                // 0, so the first tap always passes.
                if (time - lastSendTime > 1000) {
                    sendVerifyCode();
                    lastSendTime = time;
                }
            } else if (id == R.id.login_action) {
                bindPhone();
            } else if (id == R.id.withdraw_feed_back_tip) {
                openFaq();
            } else if (id == R.id.phone_clear) {
                phoneEditor.setText("");
            }
        }
    };

    private void openFaq() {
        ActivityBase.open(getContext(), ActivityFaq.class);
    }

    /**
     * Time in milliseconds of the last accepted send tap.
     */
    long lastSendTime;

    private void sendVerifyCode() {
        String phone = phoneEditor.getText().toString().trim();
        // The country code is sent exactly as displayed, with a leading "+" unless it is the saved
        // one.
        String countryCode = countryView.getText().toString().trim();
        // An empty phone shows an inline error and sends nothing; any other format check is left
        // to the server.
        if (TextUtils.isEmpty(phone)) {
            showPhoneError(getString(R.string.string_328));
            return;
        }

        requestSmsCode(countryCode, phone);
    }

    /**
     * Posts phone and country_code to the upload endpoint under AppConfig.apiHost while the host
     * activity shows progress.
     */
    private void requestSmsCode(String countryCode, String phoneNum) {
        ((ActivitySportBase) getActivity()).showProgress();
        ParamMap params = ParamMap.of("phone", phoneNum);
        params.put("country_code", countryCode);
        String url = AppConfig.apiHost + "/sport/login/phone/upload";
        ApiClient.getInstance().request(url, params,
                new NetCallbacks.NetCallback() {
                    @Override
                    public void onNetFinished(ApiResult apiResult) {
                        // A reply arriving after the fragment has left its activity is dropped,
                        // skipping both the countdown and the error display.
                        if (getActivity() == null) {
                            return;
                        }
                        ((ActivitySportBase) getActivity()).dismissProgress();
                        if (apiResult.isSuccess()) {
                            startCountdown();
                        } else {
                            showPhoneError(apiResult.getMessage());
                        }
                    }
                });
    }

    private final Runnable hidePhoneErrorRunnable = new Runnable() {
        @Override
        public void run() {
            phoneErrorView.setVisibility(View.GONE);
        }
    };

    private void showPhoneError(String message) {
        phoneErrorView.setVisibility(View.VISIBLE);
        phoneErrorView.setText("*" + message);
        // Cancelling the pending hide before rescheduling gives each new message a full 3 seconds.
        // Example: errors at 0 s and 2 s keep the line visible until 5 s.
        handler.removeCallbacks(hidePhoneErrorRunnable);
        handler.postDelayed(hidePhoneErrorRunnable, 3000);
    }

    private final Runnable hideCodeErrorRunnable = new Runnable() {
        @Override
        public void run() {
            codeErrorView.setVisibility(View.GONE);
        }
    };

    /**
     * Shows the message on the code error line, which hides again after 3 seconds in the same way
     * as the phone error.
     */
    private void showCodeError(String message) {
        codeErrorView.setVisibility(View.VISIBLE);
        codeErrorView.setText("*" + message);
        phoneErrorView.setText("*" + message);
        handler.removeCallbacks(hideCodeErrorRunnable);
        handler.postDelayed(hideCodeErrorRunnable, 3000);
    }

    private void bindPhone() {
        final String phone = phoneEditor.getText().toString().trim();
        String code = codeEditor.getText().toString().trim();
        // The displayed country text, as sendVerifyCode sent it.
        String country = countryView.getText().toString().trim();
        // The code must have at least six characters after trimming; an empty or shorter code
        // shows the inline code error and sends nothing.
        if (TextUtils.isEmpty(code) || code.length() < 6) {
            showCodeError(getString(R.string.string_329));

        } else {
            // This ProgressEvent(true) is matched by ProgressEvent(false) at the end of every
            // reply, success or failure.
            EventBus.getDefault()
                    .post(new ActivityBindWithdraw.ProgressEvent(true));
            WithdrawApi.verifyPhoneCodeV2(country, phone, code,
                    new NetCallbacks.NetCallback() {
                        @Override
                        public void onNetFinished(ApiResult apiResult) {
                            DebugLog.error("dev", "bind code == " + apiResult.getCode());
                            if (getActivity() != null) {
                                ((ActivitySportBase) getActivity()).dismissProgress();
                            }
                            // On success, the phone and the displayed country are stored under the
                            // key names loadSavedAccount reads, and FinishEvent is posted to the
                            // host.
                            if (apiResult.isSuccess()) {
                                reportBindSuccess();
                                DataSyncManager.getPrefStore().putString("phone_num", phone);
                                DataSyncManager.getPrefStore()
                                        .putString("country_code", country);
                                EventBus.getDefault()
                                        .post(new ActivityBindWithdraw.FinishEvent());
                            } else {
                                // Code 2 shows the same message as the local length check and code
                                // 3 the server's message; other failure codes show no toast.
                                if (apiResult.getCode() == 2) {
                                    ToastUtils.showShortToast(AppContext.getContext(),
                                            getString(R.string.string_329));
                                } else if (apiResult.getCode() == 3) {
                                    ToastUtils.showShortToast(AppContext.getContext(),
                                            apiResult.getMessage());
                                }
                            }
                            EventBus.getDefault().post(new ActivityBindWithdraw.ProgressEvent(false));
                        }
                    });
        }
    }

    /**
     * Reports a fixed event through EventReporter after a successful bind.
     */
    private void reportBindSuccess() {
        EventReporter.reportEvent(107, 1, 1, null);
    }

    /**
     * Removes every pending countdown tick and hide runnable so none runs against the views after
     * destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
