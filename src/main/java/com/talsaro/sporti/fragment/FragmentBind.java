/*
 * Drives a phone-binding form: the user enters a country code, a phone number and an SMS code,
 * asks the server for a code, then submits all three for verification. bindViews looks up the
 * views, sets texts, hints and listeners, and fills the country code from preferences. A
 * successful code request starts a 60-second countdown on a main-thread Handler, which disables
 * the send button. Field errors show for three seconds. Submit progress and completion go to the
 * host activity as EventBus events, while code requests call the host activity's progress methods
 * directly.
 */
package com.talsaro.sporti.fragment;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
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
import com.talsaro.sport.common.uibase.ActivityBase;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.appconfig.DataSyncManager;
import com.talsaro.sport.health.base.account.AppConfig;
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

public class FragmentBind extends BaseLazyLoadFragment {

    private TextView codeError;
    private TextView phoneError;

    /**
     * Time of the last accepted send tap, used to ignore send taps within one second of it. It is
     * 0 until the first send.
     */
    long lastSendTime ;

    private TextView sendCodeButton;
    private TextView countryView;

    private EditText phoneEditor;
    private EditText codeEditor;
    private ImageView phoneClear;

    private TextView topDesc;
    private TextView withdrawTip;
    private TextView feedBackTip;

    @Override
    public void bindViews(View fragmentRootView) {
        // findViews must run first, because every later step reads the view fields.
        // updateSendButton runs after bindListeners so that a running countdown can remove the
        // send listener again.
        findViews(fragmentRootView);
        initTexts();
        bindListeners(fragmentRootView);
        updateSendButton();
        initHints();
        initCountry();
    }


    private void initTexts(){
        topDesc.setText(getResources().getString(R.string.string_20000013));
        withdrawTip.setText(getResources().getString(R.string.string_504));
        String feedBack = getString(R.string.string_1000008);
        String feedBackAction = getString(R.string.string_1259);
        // Grey text followed by a blue action in one TextView. A tap anywhere on it opens the FAQ
        // through clickListener.
        StyledSegment line2 = new StyledSegment(feedBack,Color.parseColor("#999999"),false);
        StyledSegment line3 = new StyledSegment(feedBackAction,Color.BLUE,false);
        SpannableTextBuilder builder = SpannableTextBuilder.create();
        builder.addSegment(line2);
        builder.addSegment(line3);
        feedBackTip.setText(builder.build());
    }


    private void findViews(View fragmentRootView){
        sendCodeButton = (TextView) fragmentRootView.findViewById(R.id.code_send_action);
        phoneError = (TextView) fragmentRootView.findViewById(R.id.phone_error);
        codeError = (TextView) fragmentRootView.findViewById(R.id.code_error);
        sendCodeButton = (TextView) fragmentRootView.findViewById(R.id.code_send_action);
        countryView = (TextView) fragmentRootView.findViewById(R.id.country_action);
        phoneEditor = (EditText)fragmentRootView.findViewById(R.id.phone_editor);
        codeEditor = (EditText)fragmentRootView.findViewById(R.id.code_editor);
        phoneClear = (ImageView)fragmentRootView.findViewById(R.id.phone_clear);
        topDesc = (TextView)fragmentRootView.findViewById(R.id.top_desc);
        withdrawTip = (TextView)fragmentRootView.findViewById(R.id.withdraw_tip);
        feedBackTip = (TextView)fragmentRootView.findViewById(R.id.feed_back_tip);
    }


    private void bindListeners(View fragmentRootView){
        fragmentRootView.findViewById(R.id.login_action).setOnClickListener(clickListener);
        phoneClear.setOnClickListener(clickListener);
        sendCodeButton.setOnClickListener(clickListener);
        countryView.setOnClickListener(clickListener);
        phoneEditor.addTextChangedListener(phoneWatcher);
        feedBackTip.setOnClickListener(clickListener);
    }

    private void openFaq(){
        ActivityBase.open(getContext(),ActivityFaq.class);
    }

    private void updateSendButton(){
        // While counting down, the listener is removed so taps do nothing. The string is formatted
        // with the seconds left.
        if(countdownSeconds > 0){
            sendCodeButton.setOnClickListener(null);
            String countDown = getString(R.string.string_20000054);
            countDown = String.format(countDown,String.valueOf(countdownSeconds));
            sendCodeButton.setText(countDown);
            sendCodeButton.setTextColor(getResources().getColor(R.color.color_cccccc));
            sendCodeButton.setBackgroundResource(R.drawable.bg_send_complete);
        }else{
            // At zero the listener is restored and the resend text and colors come back.
            sendCodeButton.setOnClickListener(clickListener);
            sendCodeButton.setText(R.string.string_324);
            sendCodeButton.setTextColor(getResources().getColor(R.color.nokia_theme));
            sendCodeButton.setBackgroundResource(R.drawable.bg_send_try);
        }
    }


    private void initHints(){
        String mobileHint = getString(R.string.string_326);
        SpannableString spannableString = new SpannableString(mobileHint);
        // 11 with dip set to true means 11 dp, applied across the whole hint.
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(11, true);
        spannableString.setSpan(absoluteSizeSpan, 0, spannableString.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The span is copied into an immutable SpannedString for setHint.
        SpannedString hintMobile = new SpannedString(spannableString);
        phoneEditor.setHint(hintMobile);

        String codeHint = getString(R.string.string_515);
        spannableString = new SpannableString(codeHint);
        absoluteSizeSpan = new AbsoluteSizeSpan(11, true);
        spannableString.setSpan(absoluteSizeSpan, 0, spannableString.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannedString hintCode = new SpannedString(spannableString);
        codeEditor.setHint(hintCode);
    }

    private void initCountry(){
        // A stored country code is shown as it is. With none stored, the first loaded country's
        // code is shown with a '+' prefix, and '+86' is used if that list is null or empty.
        String country = AppContext.getInstance().getAppPreferences().getString("country_code","");
        if(TextUtils.isEmpty(country))
        {
            ArrayList<Country> countryLi = Country.loadCountries(AppContext.getContext());
            if(countryLi!=null && !countryLi.isEmpty())
            {
                countryView.setText("+" + countryLi.get(0).code);
            }
            else
            {
                countryView.setText("+86");
            }
        }else{
            countryView.setText(country);
        }
    }


    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.login_action:
                    submitBind();
                    break;
                case R.id.code_send_action:
                    // Debounce example: a send at time t is accepted, a tap at t + 800 ms is
                    // ignored and a tap at t + 1200 ms is accepted. lastSendTime moves only on
                    // accepted taps.
                    long currentTime = System.currentTimeMillis();
                    if(currentTime-lastSendTime>1000){
                        sendCode();
                        lastSendTime = currentTime;
                    }
                    break;
                case R.id.country_action:
                    onCountryClick();
                    break;
                case R.id.feed_back_tip:
                    openFaq();
                    break;
                case R.id.phone_clear:
                    phoneEditor.setText("");
                    break;
            }
        }
    };

    private final TextWatcher phoneWatcher = new TextWatcher(){

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String phone = phoneEditor.getText().toString().trim();
            // INVISIBLE keeps the icon's space when the trimmed text is empty.
            phoneClear.setVisibility(TextUtils.isEmpty(phone)?View.INVISIBLE:View.VISIBLE);
        }
    };

    private void submitBind(){
        // The click is reported before validation, so empty submissions are counted too.
        reportClick();

        final String phone = phoneEditor.getText().toString().trim();
        final String code = codeEditor.getText().toString().trim();
        final String country = countryView.getText().toString().trim();

        // Both fields must be non-empty after trimming. The country code is not checked.
        if(TextUtils.isEmpty(code)||TextUtils.isEmpty(phone)){
            showCodeError(getString(R.string.string_329));
        }else{
            // The matching ProgressEvent(false) is posted at the end of every callback branch.
            EventBus.getDefault().post(new ActivityBindWithdraw.ProgressEvent(true));
            WithdrawApi.verifyPhoneCodeV2(country,phone,code, new NetCallbacks.NetCallback() {
                @Override
                public void onNetFinished(ApiResult apiResult) {
                    if(apiResult.isSuccess()){
                        // On success, the phone and the displayed country text, including any '+',
                        // are stored, and then FinishEvent is posted to the host.
                        DataSyncManager.getPrefStore().putString("phone_num",phone);
                        DataSyncManager.getPrefStore().putString("country_code",country);
                        EventBus.getDefault().post(new ActivityBindWithdraw.FinishEvent());
                    }else if(apiResult.getCode() == 2){
                        ToastUtils.showShortToast(AppContext.getContext(),getString(R.string.string_329));
                    }else if(apiResult.getCode()==3)
                    {
                        ToastUtils.showShortToast(AppContext.getContext(),apiResult.getMessage());
                    }
                    EventBus.getDefault().post(new ActivityBindWithdraw.ProgressEvent(false));
                }
            });
        }
    }

    private void onCountryClick() {

    }

    private void sendCode(){
        String phone = phoneEditor.getText().toString().trim();
        String country = countryView.getText().toString().trim();
        // Without a phone number, no request is sent and the phone error shows instead.
        if(!TextUtils.isEmpty(phone)){
            requestSmsCode(country,phone);
        }else{
            showPhoneError(getString(R.string.string_328));
        }
    }

    private void reportClick()
    {
        EventReporter.reportEvent(104,1,1,null);
    }

    private void showPhoneError(String tip) {
        phoneError.setVisibility(View.VISIBLE);
        phoneError.setText("*"+tip);
        // Removing the pending hide first restarts the three-second window. So an error shown
        // again after two seconds stays a full three more.
        mainHandler.removeCallbacks(hidePhoneErrorTask);
        mainHandler.postDelayed(hidePhoneErrorTask, 3000);
    }

    private void requestSmsCode(String country,String phone) {
        // The host must be an ActivitySportBase, otherwise the cast throws.
        ActivitySportBase activitySportBase = (ActivitySportBase) getActivity();
        activitySportBase.showProgress();
        ParamMap params = ParamMap.of("phone", phone);
        params.put("country_code",country);
        String url = AppConfig.apiHost + "/sport/login/phone/upload";
        ApiClient.getInstance().post(url, params, new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult apiResult) {
                // The activity is fetched again because the fragment may have been detached while
                // the request was running. With no activity, the response is dropped without
                // dismissing progress or starting the countdown.
                ActivitySportBase activitySportBase = (ActivitySportBase) getActivity();
                if (activitySportBase == null) {
                    return;
                }
                activitySportBase.dismissProgress();
                if (apiResult.isSuccess()) {
                    startCountdown();
                } else {
                    showPhoneError(apiResult.getMessage());
                }
            }
        });
    }

    /**
     * Seconds left before another code can be sent. It is shared by countdownTask and
     * updateSendButton.
     */
    private int countdownSeconds = 0;

    /**
     * Bound to the main looper, so the countdown and the error-hide tasks run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Shows the current value, then decrements it. From 60 the button shows 60 down to 1
            // over about 60 seconds, and the run at 0 restores the button and stops reposting.
            if (countdownSeconds > 0) {
                updateSendButton();
                countdownSeconds--;
                mainHandler.postDelayed(this, 1000);
            }else{
                updateSendButton();
            }
        }
    };

    private void startCountdown() {
        countdownSeconds = 60;
        // Removing any earlier chain first keeps a single countdown running. A second success
        // restarts at 60 instead of ticking twice per second.
        mainHandler.removeCallbacks(countdownTask);
        mainHandler.post(countdownTask);
    }

    private void showCodeError(String tip) {
        codeError.setVisibility(View.VISIBLE);
        codeError.setText("*"+tip);
        // phoneError gets the same text, but its visibility is left unchanged.
        phoneError.setText("*"+tip);
        mainHandler.removeCallbacks(hideCodeErrorTask);
        mainHandler.postDelayed(hideCodeErrorTask, 3000);
    }

    private final Runnable hidePhoneErrorTask = new Runnable() {
        @Override
        public void run() {
            phoneError.setVisibility(View.GONE);
        }
    };

    private final Runnable hideCodeErrorTask = new Runnable() {
        @Override
        public void run() {
            codeError.setVisibility(View.GONE);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending task on this handler, so the countdown and error
        // hides stop changing views after destroy.
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public int getLayoutId() {
        // Inflated by BaseLazyLoadFragment, with bindViews deferred until the fragment is visible.
        return R.layout.activity_unbind_mobile;
    }
}
