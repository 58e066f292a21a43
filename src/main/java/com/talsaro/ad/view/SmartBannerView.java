/*
 * Picks which banner network to show from an ordered list of type codes, and falls back down the
 * list when one fails. loadCurrentAd builds a GoogleBannerView for code 1 or a FacebookBannerView
 * for code 2, and registers this view as the child's listener. Child failures therefore arrive at
 * onAdFailed, which advances currentIndex and builds the next child. Once the list is used up, it
 * wraps to the start and retries after one minute.
 */
package com.talsaro.ad.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.talsaro.sport.health.base.log.DebugLog;
import com.talsaro.sport.health.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 广告选择器
 */
public class SmartBannerView extends YodoAdView implements BannerListener{

    private YodoAdView currentAd;
    private BannerListener listener;
    /**
     * Boxed so that null means no value was set; a new child only receives a value once
     * setEventValues has been called.
     */
    private Integer eventValue;
    private Handler retryHandler;

    private int currentIndex = 0;

    /**
     * setAdTypePriorities adds to this list rather than replacing it, so calling it twice repeats
     * the codes.
     */
    private List<Integer> priorities = new ArrayList<>();

    public SmartBannerView(Context context) {
        this(context, null);
    }

    public SmartBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdTypePriorities(JSONArray priorities) {
        DebugLog.debug("AdBanner", "setAdTypePriorities");
        // Entries that cannot be read as an int are skipped without error.
        for (int i = 0; i < priorities.length();i++) {
            try {
                int pre = priorities.getInt(i);
                this.priorities.add(pre);
            } catch (JSONException e) {
            }
        }

        loadCurrentAd(getContext());
    }

    public void loadCurrentAd(Context context) {
        if (currentAd != null) {
            // The old child is both destroyed and released before a new one is made, so only one
            // network banner is live at a time.
            currentAd.onDestroy();
            currentAd.release();
            currentAd = null;
        }
        removeAllViews();
        if (currentIndex >= 0 && currentIndex < priorities.size()) {
            int pri = priorities.get(currentIndex);
            // Codes other than 1 and 2 leave currentAd null, so nothing is shown and no failure
            // callback can advance to the next code.
            switch (pri) {
                case 1:
                    currentAd = new GoogleBannerView(context);
                    break;
                case 2:
                    currentAd = new FacebookBannerView(context);
                    break;
            }
        }

        if (currentAd != null) {
            currentAd.setListener(this);
            if (eventValue != null)
                currentAd.setEventValues(eventValue);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, DisplayUtils.dp(getContext(), 50));
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            int dp = DisplayUtils.dp(getContext(), 0);
            layoutParams.setMargins(dp, dp, dp, dp);
            currentAd.setLayoutParams(layoutParams);
            addView(currentAd);
        }
    }

    @Override
    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    @Override
    public void setEventValues(int eventValue) {
        this.eventValue = eventValue;
        if (currentAd != null)
            currentAd.setEventValues(eventValue);
    }

    @Override
    public void onResume() {
        if (currentAd != null)
            currentAd.onResume();
    }

    @Override
    public void onPause() {
        if (currentAd != null)
            currentAd.onPause();
    }

    @Override
    public void onDestroy() {
        if (retryHandler != null)
            retryHandler.removeCallbacksAndMessages(null);
        if (currentAd != null)
            currentAd.onDestroy();
    }

    @Override
    public void loadAd() {
        if (currentAd != null)
            currentAd.loadAd();
    }

    @Override
    public void release() {
        if (currentAd != null) {
            currentAd.release();
        }
        currentAd = null;
        listener = null;
    }

    /**
     * 广告处理监听器
     */

    @Override
    public void onAdLoaded() {
        if (listener != null) listener.onAdLoaded();
    }

    @Override
    public void onAdFailed() {
        if (listener != null) listener.onAdFailed();

        currentIndex++;

        // Example with priorities [1, 2]: Google fails, the index becomes 1 and Facebook loads;
        // Facebook fails, the index becomes 2 and wraps to 0, and Google is retried 60000 ms
        // later.
        if (currentIndex < priorities.size()) {
            if (currentAd != null)
                loadCurrentAd(getContext());
        } else {
            if (currentIndex == 0) return;

            //如果当前优先级已经到最低了，那就尝试重取优先级
            currentIndex %= priorities.size();

            if (retryHandler == null)
                retryHandler = new Handler();
            // The retry checks currentAd so that after release, which nulls it, a pending retry
            // builds nothing; onDestroy also removes pending retries.
            retryHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (currentAd != null)
                        loadCurrentAd(getContext());
                }
            }, 60 * 1000);
        }
    }
}
