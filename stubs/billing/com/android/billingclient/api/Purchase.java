// Stand-in for Play Billing's Purchase (com.android.billingclient.api): a purchase record read
// from its JSON. The obfuscated getters (c, e) are the ones callers use.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public int getPurchaseState() {
        // Returns the JSON's number as it is, whereas Play Billing's getPurchaseState() gives
        // PENDING for the JSON's pending code and PURCHASED for anything else.
        return json.optInt("purchaseState", PurchaseState.PURCHASED);
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged", false);
    }

    /** getPurchaseToken */
    public String c() {
        return getPurchaseToken();
    }

    /** getSku */
    public String e() {
        return getSku();
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
