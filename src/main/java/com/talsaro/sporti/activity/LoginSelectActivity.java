/*
 * Login-choice screen that sends a returning user straight on, or lets a new user sign in by
 * phone, Facebook, Google or Instagram, or go on without an account. onCreate first checks the
 * saved account and may move on at once, then builds the buttons, the protocol links and a looping
 * background video run by LoginVideoPresenter. Facebook and Google logins go through their SDK
 * singletons; a success reaches onLoginSuccess, which asks the account server to connect, and the
 * server's answer comes back to onFacebookResult or onGoogleResult. Every path that succeeds ends
 * in goToNextPage, which picks the next screen and finishes this one. The loginType field ties
 * these callbacks to the provider that started them.
 */
package com.talsaro.sporti.activity;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.talsaro.ad.base.AdEvents;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks.NetCallback;
import com.talsaro.sport.common.uibase.ActivityBase;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.appconfig.AppConfig;
import com.talsaro.sport.health.base.account.Account;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.FacebookLogin;
import com.talsaro.sport.health.base.account.GoogleLogin;
import com.talsaro.sport.health.base.entity.run.RunRecord;
import com.talsaro.sport.health.base.geo.RunDbHelper;
import com.talsaro.sport.health.base.log.DebugLog;
import com.talsaro.sport.language.LanguageManager;
import com.talsaro.sporti.R;
import com.talsaro.sporti.api.FeatureSwitch;
import com.talsaro.sporti.bundle.login.LoginContract.LoginContractView;
import com.talsaro.sporti.bundle.login.LoginVideoPresenter;
import com.talsaro.sporti.manager.SportReporter;

public class LoginSelectActivity extends ActivitySportBase implements AdEvents, Account.FacebookCallback, Account.GoogleCallback, LoginContractView {
    private ViewGroup facebookLayout;
    private ViewGroup googleLayout;
    private ViewGroup instagramLayout;
    private ViewGroup laterLayout;
    private View facebookButton;
    private View googleButton;
    private View instagramButton;
    private View phoneButton;
    private ViewGroup phoneLoginTips;
    private ViewGroup facebookLoginTips;
    private ViewGroup googleLoginTips;
    private ViewGroup instagramLoginTips;
    /**
     * The three type values are constant variables, which lets them act as case labels in the
     * switches of onActivityResult and onLoginSuccess.
     */
    private final int typeFacebook = 0;
    private final int typeGoogle = 1;
    private final int typeInstagram = 2;
    /**
     * This stays -1 until a provider login starts. It picks which SDK gets onActivityResult and
     * which connect call onLoginSuccess makes.
     */
    private int loginType = -1;
    Dialog dialog;
    private VideoView videoView;
    private LoginVideoPresenter videoController;

    /**
     * Updates a provider row when its remote switch changes: 1 shows it, any other status removes
     * it from layout. It is registered in initViews and cleared in onDestroy.
     */
    AppConfig.SwitchListener statusListener = new AppConfig.SwitchListener() {
        @Override
        public void onGoogleSwitchChanged(int status) {
            if (status == 1) {
                googleLayout.setVisibility(View.VISIBLE);
            } else {
                googleLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFacebookSwitchChanged(int status) {
            if (status == 1) {
                facebookLayout.setVisibility(View.VISIBLE);
            } else {
                facebookLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onInsSwitchChanged(int status) {
            if (status == 1) {
                instagramLayout.setVisibility(View.VISIBLE);
            } else {
                instagramLayout.setVisibility(View.GONE);
            }
        }

    };

    /**
     * jumpIfLoggedIn may already start another screen and call finish, but finish does not return,
     * so the views and video below are still set up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_select);
        jumpIfLoggedIn();
        initViews();
        initVideo();
        videoController = new LoginVideoPresenter(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoController.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoController.resume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        videoController.stop();
    }

    /**
     * Clears the switch listener so the config singleton no longer holds this activity's callback
     * after it is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoController.stop();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        AppConfig.getInstance().setSwitchListener(null);
        statusListener = null;
    }

    /**
     * A showing dialog takes the first back press; otherwise back leaves the screen as usual. The
     * presenter is told to tear down in both cases.
     */
    @Override
    public void onBackPressed() {
        videoController.onDestroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The unqualified AppConfig in this class is the health.appconfig one; the fully qualified
     * calls reach the account AppConfig, which holds the app-running flag, the later-login flag
     * and the last login way.
     */
    private void jumpIfLoggedIn() {
        try {
            RunRecord runObject = RunDbHelper.getLastRun();
            DebugLog.error("logout_ex", "tryJumpMain ->  runObject != null : " + (runObject != null) + "  isAppRunningStatus : " + com.talsaro.sport.health.base.account.AppConfig.getInstance().isAppRunning());
            // The page counts as shown only when there is no login and the app is not already
            // running; in every other case the account is reloaded and the user moves on.
            if (!AccountHelper.getAccount().hasLogin() && !com.talsaro.sport.health.base.account.AppConfig.getInstance().isAppRunning()) {
                SportReporter.reportPrimaryCategory(SportReporter.loginPageShown);
            } else {
                AccountHelper.getAccount().loadAccountInfo();
                if (AccountHelper.getAccount().hasLogin()){
                    // A logged-in account clears the anonymous user id and resets the counter that
                    // deviceLogin increments.
                    AppContext.getInstance().getAppPreferences().edit().putString("no_login_user_id", "").apply();
                    AppContext.getInstance().getAppPreferences().edit().putInt("times_use_no_login", 0).apply();
                }
                goToNextPage();
            }
        } catch (Throwable t) {
            t.printStackTrace();
            DebugLog.error("logout_ex", "ActivitySetting error :" + t.getMessage());
        }
    }


    private void initViews() {
        phoneButton = findViewById(R.id.login_phone);
        facebookButton = findViewById(R.id.login_facebook);
        laterLayout = (ViewGroup) findViewById(R.id.login_later);
        googleButton = findViewById(R.id.login_google);
        instagramButton = findViewById(R.id.login_instagram);
        facebookLayout = (ViewGroup) findViewById(R.id.rl_facebook);
        googleLayout = (ViewGroup) findViewById(R.id.rl_google);
        instagramLayout = (ViewGroup) findViewById(R.id.rl_instagram);

        phoneLoginTips = findViewById(R.id.phone_login_tips);
        facebookLoginTips = findViewById(R.id.facebook_login_tips);
        googleLoginTips = findViewById(R.id.google_login_tips);
        instagramLoginTips = findViewById(R.id.instagram_login_tips);
        videoView = findViewById(R.id.login_select_video_view);

        // Each provider row starts from the enabled flag read now; statusListener keeps it current
        // if the switch changes later.
        if (AppConfig.getInstance().isGoogleLoginEnabled()) {
            googleLayout.setVisibility(View.VISIBLE);
        } else {
            googleLayout.setVisibility(View.GONE);
        }

        instagramLayout.setVisibility(View.VISIBLE);
        if (AppConfig.getInstance().isInsLoginEnabled()) {
            instagramLayout.setVisibility(View.VISIBLE);
        } else {
            instagramLayout.setVisibility(View.GONE);
        }

        if (AppConfig.getInstance().isFacebookLoginEnabled()) {
            facebookLayout.setVisibility(View.VISIBLE);
        } else {
            facebookLayout.setVisibility(View.GONE);
        }
        if (AppConfig.getInstance().isPhoneLoginEnabled()) {
            phoneButton.setVisibility(View.VISIBLE);
        } else {
            phoneButton.setVisibility(View.GONE);
        }
        updateLoginTips();

        findViewById(R.id.language_choose).setOnClickListener(clickListener);
        setProtocolText();
        phoneButton.setOnClickListener(clickListener);
        facebookButton.setOnClickListener(clickListener);
        laterLayout.setOnClickListener(clickListener);
        googleButton.setOnClickListener(clickListener);
        instagramButton.setOnClickListener(clickListener);

        AppConfig.getInstance().setSwitchListener(statusListener);

        // A value of 1 from getLaterLoginEnable hides the option to go on without an account.
        if (com.talsaro.sport.health.base.account.AppConfig.getInstance().getLaterLoginEnable() == 1) {
            laterLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the text as s1 + s2 + s4 + s3 and turns s2 and s3 into links. Example: lengths 10, 6,
     * 5 and 8 give a first link over 10 to 16 and a second over 21 to 29, since s4 sits between
     * them.
     */
    private void setProtocolText() {
        TextView protocolAction = (TextView) findViewById(R.id.protocol_action);
        String s1 = getString(R.string.string_1613);

        final String url1 = getString(R.string.string_1615);
        String s2 = getString(R.string.string_463);

        final String url2 = getString(R.string.string_1616);
        String s3 = getString(R.string.string_464);
        String s4 = getString(R.string.string_1614);

        SpannableString spannableString = new SpannableString(s1 + s2 + s4 + s3);
        // onClick is overridden so the link opens WebViewActivity with the URL extra rather than
        // going to the span's default handler.
        spannableString.setSpan(new URLSpan(url1) {
            public void onClick(View view) {
                Intent intent = new Intent(LoginSelectActivity.this, WebViewActivity.class);
                intent.putExtra("URL", url1);
                startActivity(intent);
            }
        }, s1.length(), s1.length() + s2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new URLSpan(url2) {
            public void onClick(View view) {
                Intent intent = new Intent(LoginSelectActivity.this, WebViewActivity.class);
                intent.putExtra("URL", url2);
                startActivity(intent);
            }
        }, s1.length() + s2.length() + s4.length(), s1.length() + s2.length() + s3.length() + s4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        protocolAction.setText(spannableString);
        // LinkMovementMethod is needed for taps on the spans to reach their onClick.
        protocolAction.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Gate for each login button: an unchecked privacy box shows a short toast and stops the
     * action. Language choice is not gated.
     */
    private boolean checkPrivacyAccepted() {
        if (isPrivacyChecked()) {
            return true;
        }
        Toast.makeText(LoginSelectActivity.this, getResources().getString(R.string.string_1617), Toast.LENGTH_SHORT).show();
        return false;
    }

    private boolean isPrivacyChecked() {
        CheckBox checkBox = (CheckBox) findViewById(R.id.pri_check);
        if (checkBox.isChecked()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Marks the provider used last time. The stored values 0, 4, 5 and 6 map to phone, Facebook,
     * Google and Instagram; 4 and 5 are written by onFacebookResult and onGoogleResult. A match
     * shows only its own tip and leaves the others as the layout sets them; any other value makes
     * all four invisible.
     */
    private void updateLoginTips() {
        int loginWay = com.talsaro.sport.health.base.account.AppConfig.getInstance().getPersonLoginWay();
        switch (loginWay) {
            case 0:
                phoneLoginTips.setVisibility(View.VISIBLE);
                break;
            case 4:
                facebookLoginTips.setVisibility(View.VISIBLE);
                break;
            case 5:
                googleLoginTips.setVisibility(View.VISIBLE);
                break;
            case 6:
                instagramLoginTips.setVisibility(View.VISIBLE);
                break;
            default:
                phoneLoginTips.setVisibility(View.INVISIBLE);
                facebookLoginTips.setVisibility(View.INVISIBLE);
                googleLoginTips.setVisibility(View.INVISIBLE);
                instagramLoginTips.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Chooses the terms page by the saved language code: "zh" in any case gets the Chinese page,
     * every other code the English one.
     */
    private void openServiceTerms() {
        Intent it = new Intent(this, WebViewActivity.class);
        if (LanguageManager.getInstance().getSavedLanguageCode().equalsIgnoreCase("zh")) {
            it.putExtra("URL", "http://www.sportsite.example/zh_CN/service_terms.html");
        } else {
            it.putExtra("URL", "http://www.sportsite.example/en/service_terms.html");
        }
        startActivity(it);
    }

    /**
     * Removes the WebView cookies before the web login so it does not reuse an earlier session; a
     * failure while clearing is ignored and the login still opens.
     */
    private void openInstagramLogin() {
        try {
            CookieSyncManager.createInstance(this);

            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Set before the web page opens so later callbacks see Instagram and not a previous
        // provider.
        loginType = typeInstagram;
        Intent it = new Intent(this, WebViewActivity.class);
        it.putExtra("URL", "https://api.instagram.com/oauth/authorize/?client_id=YOUR_INSTAGRAM_CLIENT_ID&redirect_uri=http://api.app.example/sport/login/ins/server&response_type=code");
        startActivity(it);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only Facebook and Google use an SDK screen, so only they get the result; Instagram or no
        // login yet (-1) forwards nothing.
        switch (loginType) {
            case typeFacebook:
                FacebookLogin.getInstance().onActivityResult(requestCode, resultCode, data);
                break;
            case typeGoogle:
                GoogleLogin.getInstance().onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    protected void loginFacebook() {
        loginType = typeFacebook;
        FacebookLogin.getInstance().login(this, this);
    }

    private void loginGoogle() {
        loginType = typeGoogle;
        GoogleLogin.getInstance().login(this, this);
    }

    /**
     * The progress shown here is replaced by the one deviceLogin shows with its request, and is
     * dismissed in its callback.
     */
    protected void loginLater() {
        showProgress();
        deviceLogin();
    }

    @Override
    public void onLoginCancel() {
        showToast(R.string.string_20000049);
    }

    /**
     * The SDK login only proves the user to the provider; this call sends the provider's id and
     * token to the account server. The progress it shows is dismissed in onFacebookResult or
     * onGoogleResult.
     */
    @Override
    public void onLoginSuccess() {
        showProgress();
        switch (loginType) {
            case typeInstagram:
                break;
            case typeFacebook:
                AccountHelper.getAccount().facebookConnect(FacebookLogin.getInstance().getUserId(), FacebookLogin.getInstance().getAccessToken(),
                        this);
                break;
            case typeGoogle:
                AccountHelper.getAccount().googleConnect(GoogleLogin.getInstance().getEmail(),
                        GoogleLogin.getInstance().getIdToken(),
                        this);
                break;
        }
    }

    /**
     * Only an error text containing the INTERNAL_ERROR status code produces a message; other
     * errors end with no feedback.
     */
    @Override
    public void onLoginError(String s) {
        if (s.contains("statusCode=INTERNAL_ERROR")) {
            showToast(getString(R.string.string_20000033));
        } else if (s.contains("12501")) {

        }
    }

    @Override
    public void onFacebookResult(ApiResult ret) {
        dismissProgress();
        if (ret.isSuccess()) {
            // Stores 4 as the last login way, so updateLoginTips marks Facebook next time this
            // page is shown.
            com.talsaro.sport.health.base.account.AppConfig.getInstance().setPersonLoginWay(4);
            goToNextPage();
        } else {
            showToast(ret.getMessage());
        }
    }

    /**
     * Order of checks: an account needing a currency goes to country or region selection with
     * login status reset and returns at once. Otherwise a logged-in user goes to basic information
     * when FeatureSwitch is on, to the invite code screen when the account can invite and the
     * stored flag is true, or else to the main screen. A user without login goes to the main
     * screen.
     */
    protected void goToNextPage() {
        if (AccountHelper.getAccount().need_currency) {
            Account.setLoginStatus(false);
            CountryOrRegionSelectActivity.start(this, "");
            finish();
            return;
        }
        if (AccountHelper.getAccount().hasLogin()) {
            if (FeatureSwitch.isEnabled()) {
                BasicInformationActivity.start(this);
            } else {
                if (AccountHelper.getAccount().can_invite && AppContext.getInstance().getAppPreferences().getBoolean(InviteCodeActivity.getUserSpKey(), false)) {
                    InviteCodeActivity.start(this, true);
                } else {
                    startActivity(new Intent(this, MainActivity.class));
                    ActivityBase.closeExpect(this);
                }
            }
        } else {
            startActivity(new Intent(this, MainActivity.class));
            ActivityBase.closeExpect(this);
        }
        // Reached on every branch except the currency one, which already finished and returned.
        finish();
    }

    /**
     * deviceLogin's return value is handed to showProgress together with the callback, and the
     * callback dismisses that progress.
     */
    protected void deviceLogin() {
        showProgress(AccountHelper.getAccount().deviceLogin(new NetCallback() {
            @Override
            public void onNetFinished(ApiResult ret) {
                dismissProgress();
                if (ret.isSuccess()) {
                    // Counts successful device logins without an account; jumpIfLoggedIn sets it
                    // back to 0 once a real account has logged in. Example: a stored 2 becomes 3.
                    int count = AppContext.getInstance().getAppPreferences().getInt("times_use_no_login", 0) + 1;
                    AppContext.getInstance().getAppPreferences().edit().putInt("times_use_no_login", count).apply();
                    goToNextPage();
                } else {
                    showToast(ret.getMessage());
                }
            }
        }));
    }

    @Override
    public void onGoogleResult(ApiResult ret) {
        dismissProgress();
        if (ret.isSuccess()) {
            // Stores 5 as the last login way for updateLoginTips, then signs out of the Google
            // SDK, whose token has already been sent to the server.
            com.talsaro.sport.health.base.account.AppConfig.getInstance().setPersonLoginWay(5);
            GoogleLogin.getInstance().logout();
            goToNextPage();
        } else {
            showToast(ret.getMessage());
        }
    }

    private void initVideo() {
        videoView.setOnErrorListener(errorListener);
        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnCompletionListener(completionListener);
        // Points the player at the bundled raw video through an android.resource URI built from
        // the package name and resource id.
        videoView.setVideoPath("android.resource://" + getPackageName() + "/" + R.raw.login_video);
    }

    /**
     * One listener serves every clickable view and branches on its id; each login option runs only
     * after checkPrivacyAccepted passes, and its click report is sent only in that case.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.login_phone:
                    if (!checkPrivacyAccepted()) {

                    } else {
                        Intent it = new Intent(LoginSelectActivity.this, LoginPhoneActivity.class);
                        startActivity(it);
                        SportReporter.reportPrimaryCategory(SportReporter.loginPhoneClick);
                    }

                    break;
                case R.id.login_facebook:
                    if (!checkPrivacyAccepted()) {

                    } else {
                        loginFacebook();
                        SportReporter.reportPrimaryCategory(SportReporter.loginFacebookClick);
                    }

                    break;
                case R.id.login_later:
                    if (!checkPrivacyAccepted()) {

                    } else {
                        loginLater();
                        SportReporter.reportPrimaryCategory(SportReporter.loginLaterClick);
                    }

                    break;
                case R.id.login_google:
                    if (!checkPrivacyAccepted()) {

                    } else {
                        loginGoogle();
                        SportReporter.reportPrimaryCategory(SportReporter.loginGoogleClick);
                    }

                    break;
                case R.id.login_instagram:
                    if (!checkPrivacyAccepted()) {

                    } else {
                        openInstagramLogin();
                        SportReporter.reportPrimaryCategory(SportReporter.loginInstagramClick);
                    }

                    break;
                // Opens the terms page whenever a view with this id gets this listener; initViews
                // attaches it only to the language and login views.
                case R.id.protocol_action:
                    openServiceTerms();
                    break;
                case R.id.language_choose:
                    Intent intent = new Intent(LoginSelectActivity.this, LanguageChooseActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Tells the base activity that this screen has no navigation bar.
     */
    @Override
    protected boolean hasNavigationBar() {
        return false;
    }

    @Override
    protected String navRightContent() {
        return null;
    }

    /**
     * Returning false means this listener does not handle the error, so the platform's default
     * error handling for the view applies.
     */
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            return false;
        }
    };
    /**
     * Handing the view to the presenter once it is prepared, and again after each completion, lets
     * the presenter start and restart playback.
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            videoController.setVideoView(videoView);
        }
    };
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            videoController.setVideoView(videoView);
        }
    };

    /**
     * Nothing is done with the presenter passed back here; the activity keeps the one it made in
     * onCreate.
     */
    @Override
    public void accept(LoginVideoPresenter controller) {

    }
}
