/*
 * Loads pages in a WebView after adding channel, source, device model and app version query
 * parameters to URLs of one host and its subdomains. It also forwards scroll changes to an
 * optional listener. loadUrl skips empty URLs, builds the final URL, and puts the real
 * super.loadUrl call in a Runnable that swallows any error it throws.
 */
package com.talsaro.sport.health.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.talsaro.sport.health.base.net.ApiClient;

public class YdWebView extends WebView {
    public YdWebView(Context context) {
        super(context);
    }

    public YdWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public YdWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Pages of the app's own host get channel/device/version query parameters appended
    @Override
    public void loadUrl(final String url) {
        if (TextUtils.isEmpty(url)){
            return;
        }

        String newUrl = url;
        // Only URLs whose host is this host or one under it get the extra parameters; any other
        // URL is loaded unchanged.
        String host = Uri.parse(url).getHost();
        if (host != null && (host.equals("webhost.example") || host.endsWith(".webhost.example"))){
            // For example, host/page becomes host/page?channel=..., while host/page?x=1 gets
            // &channel=... after the existing query.
            if (!url.contains("?")){
                newUrl += "?";
            }

            if (newUrl.endsWith("?")){
                newUrl += getFillExtraInfo();
            }else{
                newUrl += "&" + getFillExtraInfo();
            }
        }
        // Copied to a final local so the Runnable can capture it.
        final String finalUrl = newUrl;
        com.litesuits.common.b.a_2.a(new Runnable() {
            @Override
            public void run() {
                try {
                    if (YdWebView.this != null)
                        YdWebView.super.loadUrl(finalUrl);
                } catch (Throwable e) {
                }
            }
        });
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    /**
     * Built once on first use and shared by every instance, so later changes to the ApiClient
     * values are not picked up.
     */
    static StringBuilder extraInfo = null;
    private String getFillExtraInfo(){
        if (extraInfo == null){
            extraInfo = new StringBuilder(256);
            extraInfo.append("channel=").append(ApiClient.channel);
            extraInfo.append("&source=android_app&");
            extraInfo.append("&phone_type=").append(ApiClient.deviceModel);
            extraInfo.append("&ver=").append(ApiClient.appVersionName);
        }
        return extraInfo.toString();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Runs after the base handling and passes the new offsets and then the old ones; with no
        // listener set, nothing more happens.
        if (scrollListener != null){
            scrollListener.onScroll(l, t, oldl, oldt);
        }
    }

    OnScrollListener scrollListener = null;

    public void setOnScrollListener(OnScrollListener listener){
        scrollListener = listener;
    }

    public interface OnScrollListener{
        void onScroll(int l, int t, int oldl, int oldt);
    }
}
