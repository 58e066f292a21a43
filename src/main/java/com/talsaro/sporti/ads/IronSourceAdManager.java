/*
 * Keeps one lazily created manager that forwards activity lifecycle, user id and interstitial
 * requests to y and receives its callbacks, each named by the message it logs. init must run
 * first: it stores the activity, starts a background advertising-id lookup and then hands this
 * object to y once per implemented interface, followed by the user id. The rewarded callbacks hold
 * the last rewarded item until the close callback passes it to rewardedCallback and clears it. The
 * interstitial close callback notifies interstitialCallback and asks for another load. The enabled
 * flag gates init, the lifecycle, interstitial and SDK setup calls; showOfferwall, reportPlatform
 * and getTaskName ignore it.
 */
package com.talsaro.sporti.ads;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.e.l;
import com.ironsource.mediationsdk.f.k;
import com.ironsource.mediationsdk.f.p;
import com.ironsource.mediationsdk.f.t;
import com.ironsource.mediationsdk.y;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class IronSourceAdManager implements k,p,t{

    /**
     * Created on the first getInstance call through the private constructor.
     */
    private static IronSourceAdManager instance;

    private final String tag = "AdIronSourceManager";
    private final String appKey = "YOUR_IRONSOURCE_APP_KEY";
    /**
     * Read once when the singleton is built, so later account changes do not update it.
     */
    private final String userId;
    public static final String canRequestAdsUrl = AppConfig.apiHost + "/ads/can_request_ads";
    private boolean loadRequested;
    /**
     * Stored by init; showOfferwall and the advertising-id lookup use it, so both need init to
     * have run.
     */
    private Activity activity;
    /**
     * Maps numeric task ids to task names. Ids 10, 11, 16 and 17 have no entry, so getTaskName
     * returns null for them and for any other unlisted id.
     */
    private Map<Integer,String> taskNames = new HashMap<>();
    private boolean enabled = true;

    private IronSourceAdManager(){
        userId = AccountHelper.getUidString();
        loadRequested = false;
        //1. 关注指定用户，2. 点赞指定消息,3. 邀请好友,4. 设置头像,5. 设置昵称,6. 设置性别,7. 设置生日,
        //8. 新手引导阅读,9 广告任务,12 专属广告任务
        taskNames.clear();
        taskNames.put(1,"follow_task");
        taskNames.put(2,"click_like_task");
        taskNames.put(3,"invite_task");
        taskNames.put(4,"set_avatar_task");
        taskNames.put(5,"set_name_task");
        taskNames.put(6,"set_sex_task");
        taskNames.put(7,"set_birthday_task");
        taskNames.put(8,"read_new_guide_task");
        taskNames.put(9,"task_integral_ad");
        taskNames.put(12,"exclusive_task_integral_ad");
        taskNames.put(13,"upload_invite_code_task");
        taskNames.put(14,"invite_10_people_task");
        taskNames.put(15,"invite_100_people_task");

        taskNames.put(18,"exercise_3_days_task");
        taskNames.put(19,"exercise_7_days_task");
        taskNames.put(20,"exercise_21_days_task");
        taskNames.put(21,"run_3_days_task");
        taskNames.put(22,"run_7_days_task");
        taskNames.put(23,"run_21_days_task");
    }

    public static IronSourceAdManager getInstance() {
        if (instance == null) {
            instance = new IronSourceAdManager();
        }
        return instance;
    }

    public void init(Activity activity) {
        if (!enabled) {
            return;
        }
        this.activity = activity;
        // Starts the background lookup and also runs initSdk synchronously, so listener and user
        // id setup happen before the y.a(activity, true) call below.
        fetchAdvertisingId();
        y.a(activity, true);
    }

    /**
     * onResume and onPause forward the activity to y when enabled and do nothing otherwise.
     */
    public void onResume(Activity activity){
        if (!enabled) {
            return;
        }
        y.a(activity);
    }

    public void onPause(Activity activity){
        if (!enabled) {
            return;
        }
        y.b(activity);
    }

    /**
     * Returns null for ids missing from the map; callers must handle that.
     */
    public String getTaskName(int taskId) {
        return taskNames.get(taskId);
    }

    /**
     * Ignores enabled and always passes a single pair, is_platform=android.
     */
    public void reportPlatform() {
        HashMap<String, String> map = new HashMap<>();
        map.put("is_platform", "android");
        y.a(map);
    }

    /**
     * Requests a load only when isInterstitialReady is false, and sets loadRequested in either
     * case. The ready callback calls back into this method, and this check keeps that call from
     * starting another load.
     */
    public void loadInterstitial() {
        if (!enabled) {
            return;
        }
        if (!isInterstitialReady()) {
            y.a();
        }
        loadRequested = true;
    }

    public boolean isInterstitialReady() {
        if (!enabled) {
            return false;
        }
        return y.b();
    }

    private void fetchAdvertisingId() {
        if (!enabled) {
            return;
        }
        // Raw AsyncTask: doInBackground queries y off the main thread, and onPostExecute logs the
        // result, or userId when the result is null or empty.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                return queryAdvertisingId((Void[])objects);
            }

            @Override
            protected void onPostExecute(Object advertisingId) {
                logAdvertisingId((String)advertisingId);
            }

            protected String queryAdvertisingId(Void... voids) {
                return y.a((Context) activity);
            }

            protected void logAdvertisingId(String gaid) {
                Log.e(tag, "advertisingId: " + (TextUtils.isEmpty(gaid) ? userId : gaid));
            }

        }.execute(new Void[0]);
        // Runs at once, not after the lookup finishes.
        initSdk();
    }

    private void initSdk() {
        if (!enabled) {
            return;
        }
        // This object is passed once as each implemented interface. Client-side callbacks are then
        // switched on in SupersonicConfig before the user id and a true flag are passed.
        y.a((t) this);
        y.a((p) this);
        y.a((k) this);
        SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
        y.a(userId);
        y.a(true);
    }


    /**
     * Ignores enabled and uses the stored activity, which is null if init never ran.
     */
    public void showOfferwall() {
        y.a(activity, appKey);
    }

    /**
     * RewardedVideoAdListener
     */

    @Override
    public void h() {
        Log.d(tag, "onRewardedVideoAdOpened");
    }

    public interface InterstitialClosedCallback {
        void onClosed();
    }

    /**
     * Called on every interstitial close while it is non-null.
     */
    private InterstitialClosedCallback interstitialCallback;

    @Override
    public void i() {
        Log.d(tag, "onRewardedVideoAdClosed");
        // Passes along the item stored by the rewarded callback, which is null if no reward
        // arrived. It is cleared afterwards so the next show starts empty, and then the close
        // event is reported.
        if (rewardedCallback != null) {
            rewardedCallback.onRewarded(rewardedItem);
        }
        if (rewardedItem != null) {
            rewardedItem = null;
        }
        AdTaskReporter.reportRewardedClosed();
    }

    @Override
    public void b(boolean available) {
        Log.d(tag, "onRewardedVideoAvailabilityChanged " + available);
    }

    /**
     * Held between the rewarded callback and the close callback of the same show.
     */
    private l rewardedItem;
    @Override
    public void a(l item) {
        Log.d(tag, "onRewardedVideoAdRewarded " + item);
        rewardedItem = item;
        AdTaskReporter.reportRewardedEarned();
    }

    @Override
    public void e(com.ironsource.mediationsdk.d.b_2 error) {
        Log.d(tag, "onRewardedVideoAdShowFailed " + error);
    }

    @Override
    public void b(l item) {
        Log.d(tag, "onRewardedVideoAdClicked " + item.toString());
    }

    /**
     * OfferwallListener
     */
    @Override
    public void a(boolean available) {
        Log.d(tag, "onOfferwallAvailable " + available);
    }

    @Override
    public void a() {
        Log.d(tag, "onOfferwallOpened");
    }

    @Override
    public void a(com.ironsource.mediationsdk.d.b_2 error) {
        Log.d(tag, "onOfferwallShowFailed " + error);
    }

    @Override
    public boolean a(int credits, int totalCredits, boolean totalCreditsFlag) {
        Log.d(tag, "onOfferwallAdCredited credits:" + credits + " totalCredits:" + totalCredits + " totalCreditsFlag:" + totalCreditsFlag);
        return false;
    }

    @Override
    public void b(com.ironsource.mediationsdk.d.b_2 error) {
        Log.d(tag, "onGetOfferwallCreditsFailed " + error);
    }


    @Override
    public void b() {
        Log.d(tag, "onOfferwallClosed");
    }

    /**
     * InterstitialListener
     */

    @Override
    public void g() {
        Log.d(tag, "onInterstitialAdClicked");
    }

    @Override
    public void c() {
        Log.d(tag, "onInterstitialAdReady");
        // Calls loadInterstitial again; while isInterstitialReady reports true, no new load is
        // requested.
        loadInterstitial();
    }

    @Override
    public void c(com.ironsource.mediationsdk.d.b_2 error) {
        Log.d(tag, "onInterstitialAdLoadFailed " + error);

    }

    @Override
    public void d() {
        Log.d(tag, "onInterstitialAdOpened");
    }

    @Override
    public void e() {
        Log.d(tag, "onInterstitialAdClosed");
        // The callback runs before the close event is reported and before the next load is
        // requested.
        if (interstitialCallback != null) {
            interstitialCallback.onClosed();
        }
        AdTaskReporter.reportInterstitialClosed();
        //关闭后重新loadInterstitial
        loadInterstitial();
    }

    @Override
    public void f() {
        Log.d(tag, "onInterstitialAdShowSucceeded");
    }

    @Override
    public void d(com.ironsource.mediationsdk.d.b_2 error) {
        Log.d(tag, "onInterstitialAdShowFailed " + error);

    }

    /**
     * Receives the stored item on each rewarded close, possibly null.
     */
    public interface RewardedVideoCallback {
        void onRewarded(l item);
    }

    /**
     * Read in the close callback and skipped while null.
     */
    private RewardedVideoCallback rewardedCallback;
}
