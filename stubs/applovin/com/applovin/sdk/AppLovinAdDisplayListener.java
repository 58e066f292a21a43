// Stand-in for the AppLovin SDK's AppLovinAdDisplayListener (com.applovin.sdk).
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
