package com.talsaro.sporti.web;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.talsaro.sport.common.utils.StringUtils;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.net.ApiClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebUtils {

    /**
     * 为本站相关的网址添加时间戳与用户参数
     */
    public static String buildUrl(String url) {
        if (url.indexOf("sportsite.example") >= 0 || url.indexOf("runsite.example") >= 0 || url.indexOf("walksite.example") >= 0) {
            String timestamp = "timestamp=" + System.currentTimeMillis();
            if (Pattern.compile("timestamp=[1-9][0-9]+").matcher(url).find()) {
                url = url.replaceAll("timestamp=[0-9][0-9]+", timestamp);
            } else {
                url += ((url.indexOf("?") != -1) ? "&" : "?") + timestamp;
            }

            url = url.replaceAll("&is_share=", "&xxx=");
            url = url.replaceAll("\\?is_share=", "?xxx=");

            Pattern pat = Pattern.compile("user_id=[0-9][0-9]+");
            Matcher matcher = pat.matcher(url);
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
     * 在WebView中执行js语句
     *
     * @param webView WebView
     * @param jsString js语句，如：javascript:alertMsg({"m":"interfaceTest","msg":{"active":1,"key":"xxxx"}})
     */
    public static void runJavaScript(WebView webView, String jsString) {
        if (webView == null || TextUtils.isEmpty(jsString)) return;
        if (Build.VERSION.SDK_INT >= 19)
            webView.evaluateJavascript(jsString, null);
        else
            webView.loadUrl(StringUtils.toJsUrl(jsString));
    }
}
