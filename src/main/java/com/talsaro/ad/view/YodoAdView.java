/*
 * Abstract RelativeLayout that fixes the contract each banner implements, letting SmartBannerView
 * swap Google and Facebook banners behind one type.
 */
package com.talsaro.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 封装的广告view
 */
public abstract class YodoAdView extends RelativeLayout{

    public YodoAdView(Context context) {
        this(context,null);
    }

    public YodoAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YodoAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void setListener(BannerListener listener);

    public abstract void setEventValues(int eventValue);

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onDestroy();

    public abstract void loadAd();

    /**
     * Implementations destroy their ad and drop the listener here; SmartBannerView calls onDestroy
     * and then release on an outgoing child.
     */
    public abstract void release();
}
