/*
 * Bridges page JavaScript to the native app. Each @JavascriptInterface method either returns
 * account and device data as a string or forwards the call to the hosting Activity or an optional
 * TabGroupRun. The Activity comes from the constructor and the TabGroupRun from setTabGroup.
 * release() clears the Activity, so later calls that check it do nothing. Calls from JavaScript
 * arrive on a WebView thread rather than the UI thread, which is why closeWebBrowser posts its
 * work.
 */
package com.talsaro.sporti.web;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.talsaro.sport.common.base.ReleaseAble;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.data.NotificationUtils;
import com.talsaro.sport.health.view.dialog.ConfirmDialog;
import com.talsaro.sport.language.LanguageManager;
import com.talsaro.sporti.activity.ActivityInvitationFriend;
import com.talsaro.sporti.activity.ActivityWithdrawNew;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Js调用Android的接口
 */

public class WebJsInterface implements ReleaseAble {

    private final String tag = "YDWebJsInterface";

    private Activity activity = null;
    private ConfirmDialog loadingDialog = null;

    private TabGroupRun tabGroup = null;

    public WebJsInterface(Activity context) {
        activity = context;
    }

    public void setTabGroup(TabGroupRun t) {
        tabGroup = t;
    }

    /**
     * Asks the tab group to reload this page later; ignored when no tab group has been set.
     */
    @JavascriptInterface
    public void setCurWebRefresh() {
        if (tabGroup != null) {
            tabGroup.markNeedReload();
        }
    }

    @JavascriptInterface
    public void setHardwareLayerType(boolean enable) {
        tabGroup.setHardwareLayerType(enable);
    }

    @JavascriptInterface
    public String getAndroidXyy() {
        return AccountHelper.getAccount().xyy();
    }

    /**
     * Only a false argument has an effect, disabling refresh on the tab group; passing true does
     * not re-enable it.
     */
    @JavascriptInterface
    public void setPageRefresh(boolean refreshble) {
        if (!refreshble) {
            if (tabGroup != null) {
                tabGroup.disableRefresh();
            }
        }
    }

    /**
     * Despite the getter name, this pushes the page's share title, image and link to the tab
     * group's share handler, in the order image, url, title.
     */
    @JavascriptInterface
    public void getShareInfo(String title, String img_url, String url) {
        Log.d("dev", "ad_url" + url + "ad_title=" + title);
        tabGroup.shareText(img_url, url, title);
    }

    @JavascriptInterface
    public void openThirdPartyWallet() {
        ActivityWithdrawNew.start(activity, 0);
        EventReporter.reportEvent(102, 2, 1, null);
    }

    @JavascriptInterface
    public void openNotificationSeting() {
        NotificationUtils.openNotificationSettings(activity);
    }

    @JavascriptInterface
    public void openActivityFriendInterst() {
        ActivityInvitationFriend.start(activity, "1");
    }

    /**
     * Opens the link in a new WebActivityDetail_ screen under the "open_url" extra. Empty strings,
     * text without a letter run followed by "://", and calls after release() are dropped.
     */
    @JavascriptInterface
    public void openWindow(final String internalUrl) {
        if (TextUtils.isEmpty(internalUrl)) {
            return;
        }
        Pattern pat = Pattern.compile("[a-zA-z]+://[^s]*");
        Matcher matcher = pat.matcher(internalUrl);
        if (!matcher.find()) {
            return;
        }
        if (activity == null) return;
        Intent intent = new Intent();
        intent.setClass(activity.getApplicationContext(), WebActivityDetail_.class);
        intent.putExtra("open_url", internalUrl);
        activity.startActivity(intent);
    }

    /**
     * finish() must run on the UI thread, so it is posted. activity is checked again inside the
     * Runnable because release() may clear it before the post runs.
     */
    @JavascriptInterface
    public void closeWebBrowser() {
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity != null) activity.finish();
                }
            });
    }

    //用户信息
    @JavascriptInterface
    public String getDeviceInfo() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("user_id", AccountHelper.getUid());
            obj.put("xyy", AccountHelper.getAccount().xyy());
            obj.put("device_id", ApiClient.deviceId);
            obj.put("phone_type", ApiClient.phoneType);
            obj.put("currency", AccountHelper.getAccount().currency);
            obj.put("cy", AccountHelper.getAccount().currentCountryCode);
            obj.put("ver", ApiClient.appVersionName);
            obj.put("language", LanguageManager.getInstance().getSavedLanguageId());
            obj.put("source", "android_app");
            obj.put("os", ApiClient.osVersion);
            obj.put("channel", ApiClient.channel);
            obj.put("notify_auth", isNotificationEnabled() ? 1 : 0);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return obj.toString();
    }

    private boolean isNotificationEnabled() {
        return NotificationUtils.isNotificationEnabled(activity);
    }

    /**
     * Dismisses a showing loading dialog, drops the Activity reference and unregisters this object
     * from the default EventBus.
     */
    @Override
    public void release() {
        activity = null;
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
        EventBus.getDefault().unregister(this);
    }
}
