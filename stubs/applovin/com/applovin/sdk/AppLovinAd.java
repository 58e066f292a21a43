// Stand-in for the AppLovin SDK's AppLovinAd (com.applovin.sdk).
package com.applovin.sdk;

public interface AppLovinAd {
}
