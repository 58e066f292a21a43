// Stand-in for Play Billing's BillingClient (com.android.billingclient.api). There is no Play
// Store here: the client connects, knows only the products a test puts in its catalogue, and
// every purchase flow ends unpaid (cancelled by the user) unless a test's own call lets it buy.
// A purchase that goes through is recorded as Play's order (token -> product id, a JDK map under
// the system property ORDERS, seen by every class loader), which the backend replacement checks
// as the app's server checks a token with Google. Answers come on the main thread, as the real
// client's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    /** Products the store offers: empty unless a test adds some. */
    private static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    /** Off unless a test turns it on: then a purchase flow buys instead of being cancelled. */
    private static boolean purchasesGoThrough;
    private static final Set<String> consumedTokens = new HashSet<>();
    /** System property holding Play's orders: a Map of purchase token to product id. */
    public static final String ORDERS = "play.billing.orders";

    /** For tests: offer a product in the store. */
    public static void addTestProduct(SkuDetails details) {
        catalogue.put(details.getSku(), details);
    }

    /** For tests: let purchase flows buy (true) or leave them cancelled (false, the default). */
    public static void setTestPurchasesGoThrough(boolean goThrough) {
        purchasesGoThrough = goThrough;
    }

    /** For tests: back to an empty store where nothing is bought. */
    public static void resetTestStore() {
        catalogue.clear();
        purchasesGoThrough = false;
        consumedTokens.clear();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> orders() {
        // Locking the Properties object makes the lookup and the creation of the map one step, so
        // every class loader ends up sharing the same map.
        synchronized (System.getProperties()) {
            Object orders = System.getProperties().get(ORDERS);
            if (orders == null) {
                orders = new java.util.concurrent.ConcurrentHashMap<String, String>();
                System.getProperties().put(ORDERS, orders);
            }
            return (Map<String, String>) orders;
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            // Ignored here, whereas Play Billing's build() throws unless pending purchases were
            // enabled.
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            // A null purchases listener is accepted here, where Play Billing's build() throws
            // IllegalArgumentException.
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        // Nothing reads this flag, so every call works even before startConnection, whereas Play
        // Billing answers SERVICE_DISCONNECTED until it is connected; the state listener here
        // never gets onBillingServiceDisconnected.
        ready = true;
        main.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            SkuDetails details = catalogue.get(sku);
            if (details != null && (params.getSkuType() == null || params.getSkuType().equals(details.getType()))) {
                found.add(details);
            }
        }
        main.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final SkuDetails details = params.getSkuDetails();
        if (details == null || !catalogue.containsKey(details.getSku())) {
            return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "Item is not available");
        }
        if (!purchasesGoThrough) {
            main.post(() -> purchasesListener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null));
            return new BillingResult(BillingResponseCode.OK, "");
        }
        final Purchase purchase;
        try {
            JSONObject json = new JSONObject();
            json.put("productId", details.getSku());
            json.put("purchaseToken", "test-token-" + java.util.UUID.randomUUID());
            json.put("purchaseState", Purchase.PurchaseState.PURCHASED);
            json.put("acknowledged", false);
            purchase = new Purchase(json.toString(), "");
            orders().put(purchase.getPurchaseToken(), details.getSku());
        } catch (JSONException e) {
            return new BillingResult(BillingResponseCode.ERROR, e.getMessage());
        }
        main.post(() -> purchasesListener.onPurchasesUpdated(
                new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase)));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        // Any token, even one never bought or not listed in ORDERS, is consumed with OK the first
        // time, and only a repeat gets ITEM_NOT_OWNED; acknowledgePurchase answers OK for any
        // token, whereas Play checks tokens against the user's purchases.
        final boolean first = consumedTokens.add(params.getPurchaseToken());
        main.post(() -> listener.onConsumeResponse(new BillingResult(
                first ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED, ""), params.getPurchaseToken()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        main.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, "")));
    }
}
