/*
 * Wraps one AppLovin rewarded video in a lazily created process-wide singleton. initSdk starts the
 * SDK and preloads an ad once it is initialized. showRewardVideo either asks the backend whether a
 * non-empty placement may show an ad or plays straight away, and playRewardVideo shows the
 * preloaded ad or starts a fresh preload instead. The listeners share placementName and
 * rewardAmount: the reward listener records the verified amount, and when the ad is hidden the
 * registered RewardEarnedCallback receives both before the next preload begins.
 */
package com.talsaro.sporti.ads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sport.health.util.ToastUtils;

import java.util.Map;

import okhttp3.Call;

public class AppLovinAdManager {
    /**
     * Set on the first getInstance call; being public it can also be replaced directly.
     */
    public static AppLovinAdManager instance;
    /**
     * Built once from AppConfig.apiHost when the class loads; requestRewardVideo posts to it
     * before every show that carries a placement.
     */
    public static final String canRequestAdsUrl = AppConfig.apiHost + "/ads/can_request_ads";
    private AppLovinIncentivizedInterstitial rewardVideoAd;
    /**
     * True from the moment a preload starts until the load listener reports success or failure;
     * preloadRewardVideo returns early while it is set.
     */
    private boolean loading;
    /**
     * Non-null while a can_request_ads call is outstanding, so further requests are dropped until
     * the response clears it.
     */
    private Call netCall;
    /**
     * placementName and rewardAmount describe the current show: playRewardVideo resets them, the
     * reward listener sets the amount and adHidden reports both.
     */
    private String placementName;
    private int rewardAmount;

    public static AppLovinAdManager getInstance() {
        if (instance == null) {
            instance = new AppLovinAdManager();
        }
        return instance;
    }

    public void initSdk(Context context) {
        AppLovinSdk.getInstance(context).initializeSdk(new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                preloadRewardVideo();
            }
        });
    }

    /**
     * Ready only when an ad object exists and the SDK says it can be displayed.
     */
    public boolean isRewardVideoReady() {
        if (rewardVideoAd == null) {
            return false;
        }
        if (rewardVideoAd.isAdReadyToDisplay()) {
            return true;
        }
        return false;
    }

    public void setRewardCallback(RewardEarnedCallback rewardCallback) {
        this.rewardCallback = rewardCallback;
    }

    public void clearRewardCallback() {
        rewardCallback = null;
    }

    /**
     * Does nothing when a displayable ad already exists or a load is in flight; otherwise it
     * replaces rewardVideoAd with a new instance, discarding any unready one, and starts loading
     * it.
     */
    public void preloadRewardVideo() {
        if (this.rewardVideoAd != null && this.rewardVideoAd.isAdReadyToDisplay()) {
            Log.e("AppLovinManager", "preLoadRewardVideo: rewardVideoInterstitial is null or isAdReadyToDisplay false");
            return;
        }
        if (loading) {
            Log.e("AppLovinManager", "preLoadRewardVideo: preRewardVideoLoading," + loading);
            return;
        }
        this.rewardVideoAd = AppLovinIncentivizedInterstitial.create(AppContext.getContext());
        this.rewardVideoAd.preload(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                loading = false;
                Log.e("AppLovinManager", "adReceived: ");
            }

            @Override
            public void failedToReceiveAd(int i) {
                loading = false;
                Log.e("AppLovinManager", "Rewarded video failed to load with error code " + i);
            }
        });
        // Marks the load as in flight so repeat calls return early until one of the listener
        // methods above clears it.
        this.loading = true;
    }

    /**
     * A non-empty placement goes through the server check first; null or an empty placement skips
     * it, e.g. "" plays at once while "daily" waits for can_request_ads.
     */
    public void showRewardVideo(final Context context, final String placement) {
        if (!TextUtils.isEmpty(placement)) {
            requestRewardVideo(context, placement);
        } else {
            playRewardVideo(context, placement);
        }
    }

    /**
     * Sends user_id and placement_name. Only one request runs at a time, so a second call while
     * waiting returns silently. On success it plays the ad; otherwise it toasts the server's
     * message.
     */
    private void requestRewardVideo(final Context context, final String placement) {
        if (netCall != null) {
            return;
        }
        ParamMap paramMap = ParamMap.create();
        paramMap.putLong("user_id", AccountHelper.getUid());
        paramMap.put("placement_name", placement);

        netCall = ApiClient.getInstance().request(canRequestAdsUrl, paramMap, new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult response) {
                netCall.cancel();
                // Clearing the field lets the next requestRewardVideo call go through.
                netCall = null;
                if (response.isSuccess()) {
                    playRewardVideo(context, placement);
                } else {
                    ToastUtils.showShortToast(AppContext.getContext(), response.getMessage());
                }
            }
        });
    }


    private void playRewardVideo(final Context context, final String placement) {
        // Reset before any early return so that an ad closed without a verified reward reports 0,
        // never an amount left from an earlier show.
        rewardAmount = 0;
        placementName = placement;

        // With no ad, or one not yet ready, it starts a preload and returns without showing; this
        // attempt produces no callback and the caller must try again later.
        if (this.rewardVideoAd == null) {
            Log.e("AppLovinManager", "showRewardVideo: rewardVideoInterstitial is null");
            preloadRewardVideo();
            return;
        }
        if (!this.rewardVideoAd.isAdReadyToDisplay()) {
            Log.e("AppLovinManager", "showRewardVideo: isAdReadyToDisplay false");
            preloadRewardVideo();
            return;
        }

        String uid = AccountHelper.getUidString();
        // Ties the show to user and placement, e.g. uid 42 and placement "daily" give "42_daily".
        this.rewardVideoAd.setUserIdentifier(uid + "_" + placement);
        this.rewardVideoAd.show(context, rewardListener, videoPlaybackListener, adDisplayListener, adClickListener);
    }

    /**
     * Only userRewardVerified changes state; every other outcome just logs, leaving rewardAmount
     * at 0.
     */
    AppLovinAdRewardListener rewardListener = new AppLovinAdRewardListener() {
        @Override
        public void userRewardVerified(AppLovinAd appLovinAd, Map<String, String> response) {
            String currency = response.get("currency");
            String amount = response.get("amount");
            Log.e("AppLovinManager", "userRewardVerified: " + amount + " " + currency);
            try {
                // The amount arrives as a string and may be fractional: "10.0" becomes 10 and
                // "2.9" becomes 2. A null or non-numeric value throws, the exception is swallowed,
                // and 0 remains.
                rewardAmount = Double.valueOf(amount).intValue();
            } catch (Exception e) {
             }
        }

        @Override
        public void userOverQuota(AppLovinAd appLovinAd, Map<String, String> map) {
            Log.e("AppLovinManager", "Reward validation request exceeded quota with response: " + map);
        }

        @Override
        public void userRewardRejected(AppLovinAd appLovinAd, Map<String, String> map) {
            Log.e("AppLovinManager", "Reward validation request was rejected with response: " + map);
        }

        @Override
        public void validationRequestFailed(AppLovinAd appLovinAd, int i) {
            Log.e("AppLovinManager", "validationRequestFailed: Reward validation request failed with error code: " + i);
        }

        @Override
        public void userDeclinedToViewAd(AppLovinAd appLovinAd) {
            Log.e("AppLovinManager", "userDeclinedToViewAd: User declined to view ad");
        }
    };
    /**
     * The playback and click listeners only log and keep no state.
     */
    AppLovinAdVideoPlaybackListener videoPlaybackListener = new AppLovinAdVideoPlaybackListener() {
        @Override
        public void videoPlaybackBegan(AppLovinAd appLovinAd) {
            Log.e("AppLovinManager", "Video Started");
        }

        @Override
        public void videoPlaybackEnded(AppLovinAd appLovinAd, double v, boolean b) {
            Log.e("AppLovinManager", "videoPlaybackEnded: ");
        }
    };

    AppLovinAdDisplayListener adDisplayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed(AppLovinAd appLovinAd) {
            Log.e("AppLovinManager", "Ad Displayed");
        }

        @Override
        public void adHidden(AppLovinAd appLovinAd) {
            Log.e("AppLovinManager", "Ad Dismissed");
            // Closing the ad is the one place the result is delivered: the callback gets the
            // placement and whatever amount was verified, 0 if none.
            if (rewardCallback != null) {
                rewardCallback.onRewardEarned(placementName, rewardAmount);
            }
            // Starts loading the next ad so a later show does not have to wait for one.
            preloadRewardVideo();
        }
    };

    AppLovinAdClickListener adClickListener = new AppLovinAdClickListener() {
        @Override
        public void adClicked(AppLovinAd appLovinAd) {
            Log.e("AppLovinManager", "Ad Click");
        }
    };

    /**
     * A single receiver at a time, set by setRewardCallback and removed by clearRewardCallback;
     * while null, results are dropped.
     */
    private RewardEarnedCallback rewardCallback;

    /**
     * rewardCount is the integer part of the verified amount, or 0 when no reward was verified
     * during that show.
     */
    public interface RewardEarnedCallback {
        void onRewardEarned(String placementName, int rewardCount);
    }

}
