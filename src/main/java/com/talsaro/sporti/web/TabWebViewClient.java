/*
 * WebViewClient that routes every link in a tab group's WebView. App-specific yodo links trigger
 * logout or a toast, other schemes go to external apps, and http(s) links load in place with a
 * Referer header. It drives TabGroupRun, set after construction, for loading, back and share
 * state, and for opening links in a detail screen when interceptAll is on. After an external app
 * has been started, page finishes close the activity instead of running page script.
 */
package com.talsaro.sporti.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talsaro.sport.common.uibase.ActivityBase;
import com.talsaro.sport.common.utils.StringUtils;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.account.FacebookLogin;
import com.talsaro.sport.health.base.account.GoogleLogin;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sport.health.out.TalsaroSdk;

import java.util.HashMap;

public class TabWebViewClient extends WebViewClient
{
    private TabGroupRun tabGroup = null;
    private boolean loading = false;

    public TabWebViewClient(Context context)
    {
        this.context = context;
    }

    public void setTabGroup(TabGroupRun tabGroup)
    {
        this.tabGroup = tabGroup;
    }

    private Context context = null;

    public void setInterceptAll(boolean interceptAll)
    {
        this.interceptAll = interceptAll;
    }

    private boolean interceptAll = false;

    /**
     * Set once an external app has been started and never reset, so every later onPageFinished
     * finishes the activity.
     */
    private boolean openedExternalApp = false;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.contains("yodo://wook_h5?")) {
            if (url.contains("action=jump_login")) {
                if (AccountHelper.getAccount().hasLogin()){
                    // Login way 4 signs out of Facebook, 5 signs out of Google, and 6 clears all
                    // WebView cookies. The way and user id are saved as last_login_type and
                    // last_login_id while the account still reports logged in, before TalsaroSdk
                    // logout.
                    if (AppConfig.getInstance().getPersonLoginWay() == 4) {
                        FacebookLogin.getInstance().logout();
                    }else if (AppConfig.getInstance().getPersonLoginWay() == 5) {
                        GoogleLogin.getInstance().logout();
                    }
                    else if (AppConfig.getInstance().getPersonLoginWay() == 6) {
                        CookieSyncManager.createInstance(context);
                        CookieManager.getInstance().removeAllCookie();
                    }
                    AccountHelper.getCache().putInt("last_login_type", AppConfig.getInstance().getPersonLoginWay());
                    AccountHelper.getCache().putString("last_login_id", AccountHelper.getAccount().getUserInfo().getId());
                }
                TalsaroSdk.get().logout();
                // All other activities are closed, the login selector is started by its action
                // name, and the tab group's activity finishes.
                ActivityBase.closeExpect((ActivityBase) context);
                context.startActivity(new Intent("com.talsaro.sporti.LoginSelectActivity"));
                tabGroup.finishActivity();
            } else {
                // The toast text begins at the message': marker itself and ends before the next
                // closing brace, so a link ending in message':Hi} shows message':Hi.
                String message = url.substring(url.indexOf("message':"));
                ToastUtils.showShortToast(context, message.substring(0, message.indexOf("}")));
            }
            return true;
        }
        // Reaching this exact shop address fires the finish listener, which WebActivityDetail_
        // uses to close itself. The link is still processed below.
        if (url.equals("http://shop.runshop.example/")) {
            if (tabGroup.finishListener != null) {
                tabGroup.finishListener.onFinish();
            }
        }
        if (tabGroup != null) {
            tabGroup.blockImages();
            tabGroup.hideShareIfNotShop();
        }

        if (interceptAll) {
            if (tabGroup != null) {
                tabGroup.openDetail(url);
                return true;
            }
        }
        if (tabGroup != null) {
            tabGroup.showBackButton();
        }
        if (tabGroup != null && view.getUrl() != null) {
            tabGroup.addBackUrl(view.getUrl());
        }
        Intent intent;
        // Non-web schemes are parsed as intents; a parse failure returns false so the WebView
        // handles the URL itself.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            try {
                if (url.startsWith("android-app://")) {
                    intent = Intent.parseUri(url, Intent.URI_ANDROID_APP_SCHEME);
                } else {
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                }
            } catch (Throwable e) {
                return false;
            }
            // Adding BROWSABLE and clearing the component and selector stops a page from
            // addressing a specific activity, so only apps that accept browsable links can receive
            // it.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            try {
                // When this check on the intent's package is true, the app is started and the flag
                // is set. Otherwise, the intent's browser_fallback_url extra is loaded here.
                // Exceptions from either path are logged, and the method still returns true.
                if (com.litesuits.common.b.c.a(context.getApplicationContext(),intent.getPackage())){
                    context.startActivity(intent);
                    openedExternalApp = true;
                }else {
                    view.loadUrl(intent.getExtras().getString("browser_fallback_url"));
                    return true;
                }
            } catch (Throwable e) {
                LogHelper.error("WebView", new Object[]{"error message is --> " + e.getMessage()});
            }
        } else {
            // Loads http and https links in this WebView with the previous original URL as
            // Referer. Returning true keeps the WebView from loading them again.
            tabGroup.showLoading();
            HashMap<String, String> extra = new HashMap<>();
            extra.put("Referer", view.getOriginalUrl());
            view.loadUrl(url, extra);
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
        loading = false;
    }

    /**
     * Enables a hardware layer on API 19 and above and hides the loading view. It then either
     * finishes the activity after an external app launch or calls viewWillAppear() in the page.
     * Any exception is only printed.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        try {
            if (Build.VERSION.SDK_INT >= 19) {
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
            if (loading) {
                return;
            }

            if (tabGroup != null) {
                tabGroup.hideLoading();
            }
            if (openedExternalApp) {
                tabGroup.finishActivity();
                // 如果打开外部应用成功并展示页面，finish自身activity
                return;
            }
            if (tabGroup.getWebView() != null) {
                WebUtils.runJavaScript(tabGroup.getWebView(), StringUtils.concat("javascript:", "viewWillAppear()"));
            }

        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onReceivedSslError(final WebView mWebView, SslErrorHandler sslErrorHandler, SslError sslError) {
        if (context == null) {
            sslErrorHandler.cancel();
        }
    }

}
