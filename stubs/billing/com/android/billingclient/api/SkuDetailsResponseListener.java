// Stand-in for Play Billing's SkuDetailsResponseListener (com.android.billingclient.api).
package com.android.billingclient.api;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, java.util.List<SkuDetails> skuDetailsList);
}
