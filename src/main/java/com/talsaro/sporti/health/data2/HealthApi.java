/*
 * Builds and posts the app's purchase and health-examination requests. Each static method makes a
 * fresh ParamMap carrying the current account's user id and adds its own fields. It then posts the
 * map through the shared ApiClient to a path under AppConfig.apiHost and returns the okhttp Call,
 * so the caller can cancel it. The response reaches the NetCallback passed in, and nothing is kept
 * between calls.
 */
package com.talsaro.sporti.health.data2;

import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.net.ApiClient;

import okhttp3.Call;

public class HealthApi {
    /**
     * Full endpoint URLs, built once when the class loads, from whatever AppConfig.apiHost holds
     * at that moment.
     */
    private static final String PRODUCT_INFO_URL = AppConfig.apiHost + "/inapp_purchase/get_product_infos";
    private static final String IAP_ACK_URL = AppConfig.apiHost + "/inapp_purchase/android_ack";
    private static final String RECORD_ONE_URL = AppConfig.apiHost + "/ai_health_examination/get_health_examination_record_one";
    private static final String DEPLOY_URL = AppConfig.apiHost + "/ai_health_examination/get_ai_health_deploy";
    private static final String IAP_CALLBACK_URL = AppConfig.apiHost + "/inapp_purchase/android_iap_callback";


    public static Call getProductInfos(NetCallbacks.NetCallback callback) {
        ParamMap params = ParamMap.create();
        params.putLong("user_id", AccountHelper.getUid());
        params.put("source", "android_app");
        return ApiClient.getInstance().post(PRODUCT_INFO_URL, params, callback);
    }


    /**
     * Sends a purchase token with this app's runtime package name and a product id taken from the
     * account's vip key.
     */
    public static Call reportIapCallback(NetCallbacks.NetCallback callback, String token) {
        ParamMap params = ParamMap.create();
        params.putLong("user_id", AccountHelper.getUid());
        params.put("package_name", AppContext.getContext().getPackageName());
        params.put("product_id", AccountHelper.getAccount().getVipKey());
        params.put("token", token);
        return ApiClient.getInstance().post(IAP_CALLBACK_URL, params, callback);
    }
    /**
     * Unlike reportIapCallback, this request uses a fixed package-name literal and adds a source
     * field; product_id again comes from the account's vip key.
     */
    public static Call ackPurchase(NetCallbacks.NetCallback callback, String token) {
        ParamMap params = ParamMap.create();
        params.putLong("user_id", AccountHelper.getUid());
        params.put("package_name", "com.talsaro.sporti");
        params.put("product_id", AccountHelper.getAccount().getVipKey());
        params.put("source", "android_app");
        params.put("token", token);
        return ApiClient.getInstance().post(IAP_ACK_URL, params, callback);
    }

    /**
     * Asks for one stored examination report, by its id, for the current user.
     */
    public static Call getRecordDetail(NetCallbacks.NetCallback callback, String reportId) {
        ParamMap params = ParamMap.create();
        params.putLong("user_id", AccountHelper.getUid());
        params.put("report_id", reportId);
        return ApiClient.getInstance().post(RECORD_ONE_URL, params, callback);
    }

    public static Call getDeployConfig(NetCallbacks.NetCallback callback) {
        ParamMap params = ParamMap.create();
        params.putLong("user_id", AccountHelper.getUid());
        return ApiClient.getInstance().post(DEPLOY_URL, params, callback);
    }
}
