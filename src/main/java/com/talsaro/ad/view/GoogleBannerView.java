/*
 * Shows one Google Mobile Ads banner of size AdSize.BANNER that fills the parent's width, and
 * requests an ad during construction. GoogleAdListener logs outcomes, reports load and open events
 * through EventReporter with the value from setEventValues, and forwards load and failure to the
 * BannerListener. onResume and onPause pass straight to the AdView. onDestroy destroys it but
 * keeps the reference, while release destroys it, nulls it and drops the listener, after which
 * loadAd, onResume and onPause do nothing.
 */
package com.talsaro.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.talsaro.sport.R;
import com.talsaro.sport.health.base.log.DebugLog;
import com.talsaro.sport.health.base.report.EventReporter;

import java.util.HashMap;

/**
 * 谷歌横幅广告
 */
public class GoogleBannerView extends YodoAdView {

    private AdView adView;
    /**
     * Billing value sent with every report; it stays 0 until setEventValues is called.
     */
    private int eventValue;
    private HashMap<String, String> eventParams = new HashMap<>();
    private BannerListener listener = null;

    public GoogleBannerView(Context context) {
        this(context, null);
    }

    public GoogleBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoogleBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        adView = new AdView(context);
        adView.setAdUnitId(context.getString(R.string.google_banner_ad_unit_id));
        adView.setAdSize(AdSize.BANNER);

        // The ad is requested during construction, so setListener and setEventValues only affect
        // callbacks that arrive after they are called.
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);

        adView.setLayoutParams(layoutParams);
        adView.setAdListener(new GoogleAdListener());
        addView(adView);
    }

    /**
     * 设置广告加载
     *
     * @param listener
     */
    @Override
    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    /**
     * 设置计费代码
     *
     * @param eventValue
     */
    @Override
    public void setEventValues(int eventValue) {
        this.eventValue = eventValue;
    }

    @Override
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * 获取广告数据
     */
    @Override
    public void loadAd() {
        if (adView != null) {
            // Skipping the request while one is in flight avoids a second overlapping load; after
            // release adView is null and this does nothing.
            if (!adView.isLoading()) {
                adView.loadAd(new AdRequest.Builder().build());
            }
        }
    }

    @Override
    public void release() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        listener = null;
    }

    public final class GoogleAdListener extends AdListener {
        @Override
        public void onAdClosed() {
            DebugLog.info("googleAD", "onAdClosed");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // Codes 0 to 3 each get a specific log message; any other code is not logged, but the
            // failure is still forwarded below.
            switch (errorCode) {
                case 0:
                    DebugLog.info("googleAD", "onAdFailedToLoad: var1: " + errorCode + " 内部出现问题；例如，收到广告服务器的无效响应");
                    break;
                case 1:
                    DebugLog.info("googleAD", "onAdFailedToLoad: var1: " + errorCode + " 广告请求无效；例如，广告单元 ID 不正确");
                    break;
                case 2:
                    DebugLog.info("googleAD", "onAdFailedToLoad: var1: " + errorCode + "由于网络连接问题，广告请求失败");
                    break;
                case 3:
                    DebugLog.info("googleAD", "onAdFailedToLoad: var1: " + errorCode + "广告请求成功，但由于缺少广告资源，未返回广告");
                    break;
            }

            if (listener != null) listener.onAdFailed();
        }

        @Override
        public void onAdOpened() {
            DebugLog.info("googleAD", "onAdOpened");

            eventParams.clear();
            eventParams.put("event_value2", String.valueOf(1));
            // Google reports use 1 as the second argument where the Facebook banner uses 2;
            // event_value2 is "1" for an opened ad and "0" for a load.
            EventReporter.reportEvent(123, 1, eventValue, eventParams);
        }

        @Override
        public void onAdLoaded() {
            DebugLog.info("googleAD", "onAdLoaded");

            // Clearing first ensures the map holds only this event's value.
            eventParams.clear();
            eventParams.put("event_value2", String.valueOf(0));
            EventReporter.reportEvent(123, 1, eventValue, eventParams);
            if (listener != null) listener.onAdLoaded();
        }
    }
}
