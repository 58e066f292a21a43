// Stand-in for the AppLovin SDK's AppLovinSdkConfiguration (com.applovin.sdk).
package com.applovin.sdk;

/**
 * It has no members here, unlike the SDK's configuration, which reports values such as the country
 * code.
 */
public class AppLovinSdkConfiguration {
}
