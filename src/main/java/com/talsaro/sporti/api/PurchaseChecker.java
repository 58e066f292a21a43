/*
 * Asks the server whether a product was purchased or a subscription is active. It keeps asking
 * until that is confirmed or the retries run out, then reports the outcome once to a callback.
 * checkPurchased goes through HealthApi.ackPurchase and checkSubscription through
 * HealthApi.reportIapCallback. Both start a recursive chain at count zero. Each network response
 * either ends the chain with a callback or sends the next request with the count raised by one.
 */
package com.talsaro.sporti.api;

import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sporti.health.data2.HealthApi;

public class PurchaseChecker {
    public interface PurchaseCallback {
        void onResult(boolean purchased, String message);
    }

    public static void checkPurchased(String productId, PurchaseCallback callback) {
        checkPurchasedRetry(callback, productId,0);
    }

    /**
     * The count allows retries while it is below 3, so at most four requests are sent. With
     * retryCount 3, any response other than a success with purchased 1 reports false with that
     * last response's message. Retries are sent straight from the response callback, with no delay
     * between them.
     */
    private static void checkPurchasedRetry(final PurchaseCallback callback, final String productId, final int retryCount) {
        HealthApi.ackPurchase(new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult apiResult) {
                if (apiResult.isSuccess()) {
                    // Only a data.purchased value of exactly 1 counts as bought. Any other value,
                    // or a missing field (optInt gives 0), is treated as not yet purchased.
                    if (apiResult.getBody().optJSONObject("data").optInt("purchased") == 1) {
                        callback.onResult(true, apiResult.getMessage());
                    } else {
                        if (retryCount < 3)
                            checkPurchasedRetry(callback, productId, retryCount + 1);
                        else
                            callback.onResult(false, apiResult.getMessage());
                    }
                } else {
                    if (retryCount < 3)
                        checkPurchasedRetry(callback, productId, retryCount + 1);
                    else
                        callback.onResult(false, apiResult.getMessage());
                }
            }
        }, productId);
    }

    public static void checkSubscription(String productId, PurchaseCallback callback) {
        checkSubscriptionRetry(callback, productId,0);
    }

    /**
     * Uses the same retry scheme as checkPurchasedRetry, but every attempt goes through
     * reportIapCallback.
     */
    private static void checkSubscriptionRetry(final PurchaseCallback callback, final String productId, final int retryCount) {
        HealthApi.reportIapCallback(new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult apiResult) {
                if (apiResult.isSuccess()) {
                    if (apiResult.getBody().optJSONObject("data").optInt("purchased") == 1) {
                        callback.onResult(true, apiResult.getMessage());
                    } else {
                        if (retryCount < 3)
                            checkSubscriptionRetry(callback, productId, retryCount + 1);
                        else
                            callback.onResult(false, apiResult.getMessage());
                    }
                } else {
                    if (retryCount < 3)
                        checkSubscriptionRetry(callback, productId, retryCount + 1);
                    else
                        callback.onResult(false, apiResult.getMessage());
                }
            }
        }, productId);
    }

}
