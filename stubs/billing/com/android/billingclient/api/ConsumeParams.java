// Stand-in for Play Billing's ConsumeParams (com.android.billingclient.api).
package com.android.billingclient.api;

public class ConsumeParams {
    private String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static class Builder {
        private final ConsumeParams params = new ConsumeParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build() {
            // There is no token check here, where Play Billing's build() throws
            // IllegalArgumentException when no token was set.
            return params;
        }
    }
}
