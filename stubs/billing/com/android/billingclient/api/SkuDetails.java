// Stand-in for Play Billing's SkuDetails (com.android.billingclient.api): a product and its
// price, read from the product's JSON. The obfuscated getters (c, e, a, d) are the ones callers use.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String originalJson;
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.originalJson = jsonSkuDetails;
        // Only malformed JSON is refused here, whereas Play Billing's SkuDetails also throws
        // IllegalArgumentException when the product id is empty.
        this.json = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getType() {
        return json.optString("type");
    }

    public String getPrice() {
        return json.optString("price");
    }

    public long getPriceAmountMicros() {
        return json.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return json.optString("price_currency_code");
    }

    public String getTitle() {
        return json.optString("title");
    }

    /** getTitle */
    public String f() {
        return getTitle();
    }

    /** getPriceAmountMicros */
    public long a() {
        return getPriceAmountMicros();
    }

    /** getPrice */
    public String c() {
        return getPrice();
    }

    /** getPriceCurrencyCode */
    public String d() {
        return getPriceCurrencyCode();
    }

    /** getSku */
    public String e() {
        return getSku();
    }

    @Override
    public String toString() {
        return "SkuDetails: " + originalJson;
    }
}
