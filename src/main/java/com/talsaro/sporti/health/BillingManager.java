/*
 * Wraps a Play Billing client for one Activity: it connects on construction, loads product
 * details, launches purchases, then consumes and acknowledges completed ones while reporting to a
 * BillingListener. Each public request goes through runWhenConnected, which runs the request at
 * once when the connected flag is set, or otherwise starts a new connection and runs it only if
 * setup returns OK. Purchase results reach onPurchasesUpdated through the client's listener, not
 * through launchPurchaseFlow. Results that pass through showResponseError show a toast for every
 * code except OK.
 */
package com.talsaro.sporti.health;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.talsaro.sport.health.util.ToastUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Callbacks from the manager, all optional because the listener field may be null.
     */
    public interface BillingListener{
        void onSetupSuccess();
        /**
         * Called only for purchases in the PURCHASED state, before their consume and acknowledge
         * requests are sent.
         */
        void onPurchaseCompleted(Purchase purchase);
        void onInventoryLoaded(List<SkuDetails> details);
    }

    /**
     * Holds the code from the latest onBillingSetupFinished and stays SERVICE_DISCONNECTED until
     * the first setup reply arrives.
     */
    private int responseCode = BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;

    /**
     * Tokens already sent for consumption; created on first use and never cleared, so each token
     * is consumed at most once per manager.
     */
    private Set<String> consumedTokens;

    private final Activity activity;
    private BillingListener listener;
    private BillingClient billingClient;

    /**
     * Set to true only by an OK setup and set to false on disconnect; runWhenConnected reads it to
     * decide whether to reconnect first.
     */
    private boolean connected;


    public BillingManager(Activity activity, BillingListener listener) {

        Log.d(TAG, "Creating Billing client.");
        this.activity = activity;
        this.listener = listener;
        // Passing this as the listener sends every purchase result to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
        Log.d(TAG, "Starting setup.");

        // The setup runs asynchronously, so onSetupSuccess may fire after the constructor returns,
        // and it never fires if setup fails.
        startSetup(new Runnable() {
            @Override
            public void run() {
                if (BillingManager.this.listener != null) {
                    BillingManager.this.listener.onSetupSuccess();
                }
                Log.d(TAG, "Setup successful. Querying inventory.");
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // This local value hides the field of the same name and does not update it.
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        } else {
            Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + responseCode);
        }

        // Runs for every outcome: OK returns silently, but a user cancel (code 1) still shows a
        // toast.
        showResponseError(responseCode);
    }

    private void handlePurchase(Purchase purchase) {
        // Pending and other states skip the listener and the consume request, but the log line
        // below still runs for them.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (listener != null) {
                listener.onPurchaseCompleted(purchase);
            }
            consumePurchase(purchase.getPurchaseToken());
            acknowledgePurchase(purchase);
        }
        Log.d(TAG, "Got a verified purchase: " + purchase);
    }

    public void consumePurchase(final String purchaseToken) {
        // The token is recorded before the async call, so a second call with the same token while
        // the first is still pending is skipped.
        if(consumedTokens == null){
            consumedTokens = new HashSet<>();
        }else if(consumedTokens.contains(purchaseToken)){
            Log.i(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }

        consumedTokens.add(purchaseToken);
        ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                // The consume result is only logged; nothing is retried or reported to the
                // listener.
                Log.e(TAG, "onConsumeResponse: "+billingResult.getResponseCode()+",purchaseToken:"+purchaseToken);
            }
        };

        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchaseToken)
                                .build();
                billingClient.consumeAsync(consumeParams, consumeListener);
            }
        });
    }

    /**
     * Calls the client directly without runWhenConnected, and does nothing for a purchase that is
     * already acknowledged.
     */
    public void acknowledgePurchase(Purchase purchase) {
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams params =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            AcknowledgePurchaseResponseListener ackPurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    Log.d(TAG, "onAcknowledgePurchaseResponse: "+billingResult.getResponseCode());
                }
            };


            billingClient.acknowledgePurchase(params, ackPurchaseResponseListener);
        }
    }

    private static final String TAG = "gss";

    /**
     * Each call registers a new state listener; onSuccess runs only on an OK reply, and any other
     * reply shows its debug message as a toast.
     */
    public void startSetup(final Runnable onSuccess){
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                String responseMsg = billingResult.getDebugMessage();
                Log.d(TAG, "Setup finished. Response code: " + responseCode);
                Log.d(TAG, "Setup finished. Response debug message: " + responseMsg);
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    connected = true;
                    if (onSuccess != null) onSuccess.run();

                }else {
                    ToastUtils.showToastWithAppContext(responseMsg);
                }

                // Set after onSuccess has run, so code inside onSuccess still sees the previous
                // value.
                BillingManager.this.responseCode = responseCode;
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Try to restart the connection on the next request to
                // Google Play by calling the startConnection() method.
                connected = false;
            }
        });
    }

    public void querySkuDetails(final List<String> sku, final String skuType){
        // Null or empty lists return at once, so the listener gets no onInventoryLoaded for them.
        if(sku == null || sku.isEmpty()){
            Log.d(TAG, "querySkuDetailsAsync: sku is null or isEmpty");
            return;
        }
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(sku).setType(skuType);
                // The time is taken when the request is sent, so the logged figure covers the
                // round trip up to the response.
                final long startTime = System.currentTimeMillis();
                billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        Log.i(TAG, "Querying purchases elapsed time: "
                                + (System.currentTimeMillis() - startTime) + "ms");
                        onInventoryResult(billingResult, skuDetailsList);
                        showResponseError(billingResult.getResponseCode());

                    }
                });
            }
        });

    }

    public void launchPurchaseFlow(final SkuDetails details){
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(details)
                        .build();
                // Only the launch result is logged here; the outcome of the purchase itself
                // arrives later in onPurchasesUpdated.
                BillingResult responseCode = billingClient.launchBillingFlow(activity, flowParams);
                Log.d(TAG, "payDetail: "+responseCode.getResponseCode()+","+ responseCode.getDebugMessage());
            }
        });
    }

    /**
     * Example: a request made before the first setup finishes sees connected as false and starts a
     * second connection; the request then runs from that setup's callback.
     */
    private void runWhenConnected(Runnable onConnect) {
        if (connected) {
            onConnect.run();
        } else {
            startSetup(onConnect);
        }
    }

    private void onInventoryResult(BillingResult billingResult, List<SkuDetails> details) {
        // On a failed query the listener is not called, so callers waiting on onInventoryLoaded
        // get no reply.
        if (billingClient == null || billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "Billing client was null or result code (" + billingResult.getResponseCode()
                    + ") was bad - quitting,error msg:"+ billingResult.getDebugMessage());
            return;
        }
        for(SkuDetails mDetail: details) {
            Log.d(TAG, "onSkuDetailsResponse: " + mDetail.toString());
        }

        Log.d(TAG, "Query inventory was successful.");

        if (listener != null) listener.onInventoryLoaded(details);
    }

    /**
     * Maps the codes -3 to 8 to messages for a toast; code 0 returns early, so success never shows
     * a toast.
     */
    private void showResponseError(int responseCode){
        String error = "";
        switch (responseCode) {
            case -3://	The request has reached the maximum timeout before Google Play responds.
                error = "The request has reached the maximum timeout before Google Play responds.";
                break;
            case -2://	Requested feature is not supported by Play Store on the current device.
                error = "Requested feature is not supported by Play Store on the current device.";
                break;
            case -1://	Play Store service is not connected now - potentially transient state.
                error = "Play Store service is not connected now - potentially transient state.";
                break;
            case 0://	Success
                return;
            case 1://	User pressed back or canceled a dialog
                error = "User pressed back or canceled a dialog";
                break;
            case 2://	Network connection is down
                error = "Network connection is down";
                break;
            case 3://	Billing API version is not supported for the type requested
                error = "Billing API version is not supported for the type requested ";
                break;
            case 4: //	Requested product is not available for purchase
                error = "Requested product is not available for purchase";
                break;
            case 5: //	Invalid arguments provided to the API
                error = "Invalid arguments provided to the API";
                break;
            case 6: //	Fatal error during the API action
                error = "Fatal error during the API action";
                break;
            case 7: //	Failure to purchase since item is already owned
                error = "Failure to purchase since item is already owned";
                break;
            case 8: //	Failure to consume since item is not owned
                error = "Failure to consume since item is not owned";
                break;
        }
        ToastUtils.showToastWithAppContext(error);

    }

}
