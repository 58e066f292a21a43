/*
 * Hosts a login page in a WebView and turns its redirect into an account login. onCreate loads the
 * page named by the "URL" extra. The page-start hook spots the redirect and passes the code after
 * "=" to insConnect, with this activity as the callback. onInsResult then either shows the failure
 * message or records the login way and routes through openNextPage to the next screen, finishing
 * this one.
 */
package com.talsaro.sporti.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.uibase.ActivityBase;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.account.Account;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.util.StatusBarUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.api.FeatureSwitch;

public class WebViewActivity extends ActivitySportBase implements Account.InsCallback {

    private LinearLayout parentLayout;

    @Override
    protected void setUseStatusBarColor(int status_color, int nav_color) {
        // Ignores the requested colors and always passes -1 for both to the base class.
        super.setUseStatusBarColor(-1, -1);
    }

    @Override
    protected void adaptImmersion(View view, boolean on) {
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
    protected void setSystemStatus() {
        StatusBarUtils.setLightStatusBar(this, false, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView((R.layout.activity_webview));
        parentLayout = (LinearLayout) findViewById(R.id.ll_parent);
        String url = getIntent().getStringExtra("URL");
        WebView webView = new WebView(this);
        webView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Catch the login redirect and hand its code to the account
                if (url != null && url.length() >= 45) {
                    // The prefix literal is exactly 45 characters, so this compares the start of
                    // the URL with it, ignoring case; shorter URLs are already skipped by the
                    // length check.
                    String ins = url.substring(0, 45);
                    if (ins.equalsIgnoreCase("http://api.app.example/sport/login/ins/server")) {
                        // Example: ".../ins/server?code=abc" splits into [".../ins/server?code",
                        // "abc"], giving "abc"; a code that itself holds "=" is cut off at that
                        // sign.
                        String[] spstr = url.split("=");
                        String ccode = spstr[1];
                        showProgress();
                        // The progress shown just above is dismissed in onInsResult, which
                        // receives the outcome of this call.
                        AccountHelper.getAccount().insConnect(ccode, WebViewActivity.this);
                        // The WebView is this layout's only child, so removing it keeps the
                        // redirect page off screen while the login completes.
                        parentLayout.removeAllViews();
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

        });
        webView.loadUrl(url);
        parentLayout.addView(webView);
    }


    private void openNextPage() {
        // Order matters: need_currency wins over the feature switch, which wins over the invite
        // check, and every branch ends with the finish call below.
        if (AccountHelper.getAccount().need_currency) {
            Account.setLoginStatus(false);
            CountryOrRegionSelectActivity.start(this, "");
        } else {
            if (FeatureSwitch.isEnabled()) {
                BasicInformationActivity.start(this);
            } else {
                if (AccountHelper.getAccount().can_invite) {
                    // The invite screen opens only when the user-keyed preference is true; it
                    // defaults to false, so a missing key goes straight to MainActivity.
                    boolean shouldShowInvite = AppContext.getInstance().getAppPreferences().getBoolean(InviteCodeActivity.getUserSpKey(), false);
                    if (shouldShowInvite) {
                        InviteCodeActivity.start(this, true);
                    } else {
                        Intent intent = new Intent(WebViewActivity.this, MainActivity.class);
                        startActivity(intent);
                        ActivityBase.closeExpect(this);
                    }
                } else {
                    Intent intent = new Intent(WebViewActivity.this, MainActivity.class);
                    startActivity(intent);
                    ActivityBase.closeExpect(this);
                }
            }
        }

        finish();
    }

    @Override
    public void onInsResult(ApiResult result) {
        this.dismissProgress();
        if (result.isSuccess()) {
            // Only a successful result records the login way and moves on; a failure leaves the
            // user on this screen with the server message.
            AppConfig.getInstance().setPersonLoginWay(6);
            openNextPage();
        } else {
            showToast(result.getMessage());
        }
    }
}
