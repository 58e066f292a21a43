/*
 * Prepares URLs for the in-app WebView. buildUrl stamps pages on the app's own domains with a
 * fresh timestamp plus user, version and channel query parameters. resolveHost routes a page's
 * scheme-and-host prefix through AppConfig. runJavaScript sends script to a WebView using the call
 * the running Android version supports.
 */
package com.talsaro.sporti.web;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.talsaro.sport.common.utils.StringUtils;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.net.ApiClient;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebUtils {

    /**
     * 为本站相关的网址添加时间戳与用户参数
     */
    public static String buildUrl(String url) {
        if (isOwnHost(url)) {
            String timestamp = "timestamp=" + System.currentTimeMillis();
            if (Pattern.compile("timestamp=[1-9][0-9]+").matcher(url).find()) {
                url = url.replaceAll("timestamp=[0-9][0-9]+", timestamp);
            } else {
                url += ((url.indexOf("?") != -1) ? "&" : "?") + timestamp;
            }

            // is_share parameters are renamed to xxx, so the page no longer receives a value under
            // that name.
            url = url.replaceAll("&is_share=", "&xxx=");
            url = url.replaceAll("\\?is_share=", "?xxx=");

            Pattern pat = Pattern.compile("user_id=[0-9][0-9]+");
            Matcher matcher = pat.matcher(url);
            // With no numeric user_id present, any empty "user_id=" is stripped before a fresh one
            // is added.
            if (!matcher.find()) {
                url = url.replace("user_id=", "");
                pat = Pattern.compile("/\\w+.?\\w+\\?\\w+=\\w+");
                matcher = pat.matcher(url);
                if (matcher.find()) {
                    url += "&user_id=" + AccountHelper.getUid();
                    if (url.indexOf("&v=") == -1) {
                        url += "&v=" + ApiClient.appVersionName;
                    }
                } else {
                    url += (url.indexOf("?") != -1) ? "&user_id=" : "?user_id=";
                    url += AccountHelper.getUid();
                    if (url.indexOf("&v=") == -1) {
                        url += "&v=" + ApiClient.appVersionName;
                        url += "&f=android";
                    }
                    if (url.indexOf("&channel=") == -1) {
                        if (!TextUtils.isEmpty(ApiClient.channel)) {
                            url += "&channel=" + ApiClient.channel;
                        }
                    }
                }
            } else {
                if (url.indexOf("&v=") == -1) {
                    url += "&v=" + ApiClient.appVersionName;
                }
            }
        }

        return url;
    }

    /**
     * Matches the exact domain or any subdomain, ignoring case. URLs with no parsable host, such
     * as javascript:, return false, so buildUrl leaves them unchanged.
     */
    private static boolean isOwnHost(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) return false;
        host = host.toLowerCase(Locale.ROOT);
        for (String domain : new String[]{"sportsite.example", "runsite.example", "walksite.example"}) {
            if (host.equals(domain) || host.endsWith("." + domain)) return true;
        }
        return false;
    }

    /**
     * The page's scheme and host go through the host setting (AppConfig.resolveHost); the path and
     * query stay. Other URLs (javascript:, file:) are left as they are.
     */
    public static String resolveHost(String url) {
        int start = url.indexOf("://");
        if (!url.startsWith("http") || start < 0) return url;
        int end = url.indexOf('/', start + 3);
        int query = url.indexOf('?', start + 3);
        if (end < 0 || (query >= 0 && query < end)) end = query;
        if (end < 0) end = url.length();
        return AppConfig.resolveHost(url.substring(0, end)) + url.substring(end);
    }

    /**
     * 在WebView中执行js语句
     *
     * @param webView WebView
     * @param jsString js语句，如：javascript:alertMsg({"m":"interfaceTest","msg":{"active":1,"key":"xxxx"}})
     */
    public static void runJavaScript(WebView webView, String jsString) {
        if (webView == null || TextUtils.isEmpty(jsString)) return;
        // evaluateJavascript exists from API 19; older versions run the script through loadUrl.
        if (Build.VERSION.SDK_INT >= 19)
            webView.evaluateJavascript(jsString, null);
        else
            webView.loadUrl(StringUtils.toJsUrl(jsString));
    }
}
