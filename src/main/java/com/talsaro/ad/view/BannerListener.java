/*
 * Callback pair telling a holder whether a banner loaded or failed to load.
 */
package com.talsaro.ad.view;

public interface BannerListener {
    void onAdLoaded();
    void onAdFailed();
}
