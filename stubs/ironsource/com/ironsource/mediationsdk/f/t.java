// Stand-in for IronSource's InterstitialListener under its obfuscated name
// (com.ironsource.mediationsdk.f.t).
package com.ironsource.mediationsdk.f;

import com.ironsource.mediationsdk.d.b_2;

public interface t {
    /** onInterstitialAdReady */
    void c();

    /** onInterstitialAdLoadFailed */
    void c(b_2 error);

    /** onInterstitialAdOpened */
    void d();

    /** onInterstitialAdClosed */
    void e();

    /** onInterstitialAdShowSucceeded */
    void f();

    /** onInterstitialAdShowFailed */
    void d(b_2 error);

    /** onInterstitialAdClicked */
    void g();
}
