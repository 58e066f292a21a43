/*
 * Shows one Facebook Audience Network banner and starts loading it during construction. loadAd
 * destroys any previous AdView, then adds a fresh 50dp-high banner, centered with 10dp side
 * margins, with a FacebookAdListener attached. That listener reports loads and clicks through
 * EventReporter with the value from setEventValues, and forwards load and failure to the
 * BannerListener. onResume and onPause do nothing, and onDestroy and release both destroy the
 * AdView and drop the listener.
 */
package com.talsaro.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.talsaro.sport.R;
import com.talsaro.sport.health.base.log.DebugLog;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.util.DisplayUtils;

import java.util.HashMap;

/**
 * Facebook 广告view
 */

public class FacebookBannerView extends YodoAdView {
    AdView adView;
    private int eventValue;
    /**
     * Shared parameter map reused by each report; it is cleared first, so a load report never
     * carries a leftover click value.
     */
    private HashMap<String, String> eventParams = new HashMap<>();
    private BannerListener listener = null;

    public FacebookBannerView(Context context) {
        this(context, null);
    }

    public FacebookBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FacebookBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Loading starts here, before any caller can set a listener or event value, so those
        // setters only affect callbacks that arrive afterwards.
        init(context);
    }

    @Override
    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    /**
     * 统计计费
     * @param eventValue
     */
    @Override
    public void setEventValues(int eventValue) {
        this.eventValue = eventValue;
    }

    public void init(Context context) {
        loadAd();
    }

    public final class FacebookAdListener implements AdListener {
        @Override
        public void onError(Ad ad, AdError adError) {
            // Only errors from the current AdView are logged, but the listener is told of a
            // failure for any ad.
            if (ad == adView)
                DebugLog.info("FBAudienceNetwork", adError.getErrorMessage());

            if (listener != null) listener.onAdFailed();
        }

        @Override
        public void onAdLoaded(Ad ad) {
            DebugLog.info("FBAudienceNetwork", "onAdLoaded");

            eventParams.clear();
            // event_value2 is "0" for a load and "1" for a click, and 2 is passed as the second
            // report argument where the Google banner passes 1.
            eventParams.put("event_value2", String.valueOf(0));
            EventReporter.reportEvent(123, 2, eventValue, eventParams);
            if (listener != null) listener.onAdLoaded();
        }

        @Override
        public void onAdClicked(Ad ad) {
            DebugLog.info("FBAudienceNetwork", "onAdOpened");

            eventParams.clear();
            eventParams.put("event_value2", String.valueOf(1));
            EventReporter.reportEvent(123, 2, eventValue, eventParams);
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    }

    @Override
    public void loadAd() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }

        removeAllViews();

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        int dp0 = DisplayUtils.dp(getContext(), 0);
        int dp10 = DisplayUtils.dp(getContext(), 10);
        layoutParams.setMargins(dp10, dp0, dp10, dp0);
        adView = new AdView(getContext(), getContext().getString(R.string.face_book_ad_id), AdSize.BANNER_HEIGHT_50);
        adView.setLayoutParams(layoutParams);
        addView(adView);
        adView.setAdListener(new FacebookAdListener());
        adView.loadAd();
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        release();
    }

    @Override
    public void release() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        listener = null;
    }
}
