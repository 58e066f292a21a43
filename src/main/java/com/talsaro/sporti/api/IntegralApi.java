/*
 * Wraps the points, task, sign-in, lucky-spin and exchange endpoints on AppConfig.apiHost. Each
 * method fills a fresh ParamMap and does one of two things with it. It either posts it through
 * ApiClient, returning an okhttp3 Call that reports to a NetCallback, or hands it with a new bean
 * instance to CancelableRequest, returning a CancelAble. Most calls carry the signed-in user_id,
 * and those tied to a calendar day add local_date. That value is the phone's current date as
 * formatted by DateUtil, so the day follows the device clock. The /market calls and
 * reportTaskComplete send no user_id.
 */
package com.talsaro.sporti.api;

import com.talsaro.sport.common.base.CancelAble;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sport.health.base.net.CancelableRequest;
import com.talsaro.sport.health.base.net.RequestCallback;
import com.talsaro.sporti.bean.ExchangeInfo;
import com.talsaro.sporti.bean.HomeData;
import com.talsaro.sporti.bean.IntegralRecordList;
import com.talsaro.sporti.bean.IntegralTaskData;
import com.talsaro.sporti.bean.SportsRewardInfo;
import com.talsaro.sporti.bean.TaskList;

import java.util.Date;

import okhttp3.Call;

public class IntegralApi {
    private static final String taskCenterUrl = AppConfig.apiHost + "/integral/task_center";
    private static final String drawUrl = AppConfig.apiHost + "/integral/draw";
    private static final String exchangeShowPageUrl = AppConfig.apiHost + "/integral/exchange_show_page";
    private static final String exchangeUrl = AppConfig.apiHost + "/integral/exchange";
    private static final String canExchangeUrl = AppConfig.apiHost + "/integral/can_exchange";
    private static final String recordUrl = AppConfig.apiHost + "/integral/record";
    private static final String recommendUrl = AppConfig.apiHost + "/integral/recommend";

    private static final String historyRewardUrl = AppConfig.apiHost + "/sport/v2/history_reward";

    private static final String drawGroupRunRewardUrl = AppConfig.apiHost + "/sport/v2/draw_group_run_reward";
    private static final String changeQuantityInfoUrl = AppConfig.apiHost + "/market/get_change_quantity_info";

    private static final String reportTaskInfoUrl = AppConfig.apiHost + "/market/report_task_info";
    private static final String taskNumUrl = AppConfig.apiHost + "/market/get_task_num";
    private static final String drawIntegralUrl = AppConfig.apiHost + "/market/draw_integral";
    private static final String luckySpinInfoUrl = AppConfig.apiHost + "/integral/lucky_spin_info";
    private static final String luckySpinRollUrl = AppConfig.apiHost + "/integral/lucky_spin_roll";
    private static final String drawSignIntegralUrl = AppConfig.apiHost + "/integral/draw_sign_integral";
    private static final String replenishSignUrl = AppConfig.apiHost + "/integral/replenish_sign";

    /**
     * Public, unlike the other URLs, so code outside this class can refer to these task endpoints
     * directly.
     */
    public static final String reportCompleteInfoUrl = AppConfig.apiHost + "/task/report_complete_info";
    public static final String tokenUrl = AppConfig.apiHost + "/task/token";

    /**
     * Requests a token for this user and for the device id held in ApiClient.deviceId.
     */
    public static Call fetchToken(NetCallbacks.NetCallback callback) {
        ParamMap params = ParamMap.create();
        params.putLong("user_id", AccountHelper.getUid());
        params.put("device_id", ApiClient.deviceId);
        return ApiClient.getInstance().post(tokenUrl, params, callback);
    }

    /**
     * Sends no user_id. The report is identified by taskId plus the fb ids, token and timestamp,
     * all passed through unchanged.
     */
    public static Call reportTaskComplete(long taskId, long fbUserId, String fbDeviceId, String token, long ts, NetCallbacks.NetCallback callback){
        ParamMap params = ParamMap.create();
        params.putLong("task_id", taskId);
        params.putLong("fb_user_id", fbUserId);
        params.put("fb_device_id", fbDeviceId);
        params.put("token", token);
        params.putLong("ts", ts);
        return ApiClient.getInstance().post(reportCompleteInfoUrl, params, callback);
    }

    public static Call getLuckySpinInfo(NetCallbacks.NetCallback callback){
        ParamMap params = ParamMap.create();
        params.putLong("user_id", AccountHelper.getUid());
        return ApiClient.getInstance().post(luckySpinInfoUrl, params, callback);
    }

    /**
     * Sends the same lone user_id as getLuckySpinInfo, but posts to the roll endpoint.
     */
    public static Call rollLuckySpin(NetCallbacks.NetCallback callback){
        ParamMap params = ParamMap.create();
        params.putLong("user_id", AccountHelper.getUid());
        return ApiClient.getInstance().post(luckySpinRollUrl, params, callback);
    }

    public static Call drawSignIntegral(NetCallbacks.NetCallback callback){
        ParamMap params = ParamMap.create();
        params.putLong("user_id", AccountHelper.getUid());
        // local_date is computed at call time, so a request made just before local midnight
        // carries the earlier day.
        params.put("local_date", DateUtil.formatDate(new Date(System.currentTimeMillis()),null));
        return ApiClient.getInstance().post(drawSignIntegralUrl, params, callback);
    }

    /**
     * Same fields as drawSignIntegral; only the endpoint differs.
     */
    public static Call replenishSign(NetCallbacks.NetCallback callback){
        ParamMap params = ParamMap.create();
        params.putLong("user_id", AccountHelper.getUid());
        params.put("local_date", DateUtil.formatDate(new Date(System.currentTimeMillis()),null));
        return ApiClient.getInstance().post(replenishSignUrl, params, callback);
    }

    public static CancelAble getTaskCenter(RequestCallback requestCallback) {
        ParamMap params = ParamMap.create();
        params.putLong("user_id", AccountHelper.getUid());
        params.put("local_date", DateUtil.formatDate(new Date(System.currentTimeMillis()),null));
        // cy is the country code stored on the current account.
        params.put("cy",AccountHelper.getAccount().currentCountryCode);
        return new CancelableRequest().request(taskCenterUrl, params, requestCallback, new IntegralTaskData());
    }

    /**
     * Sends an empty parameter map and pairs the request with a TaskList bean.
     */
    public static CancelAble getChangeQuantityInfo(RequestCallback requestCallback) {
        ParamMap params = ParamMap.create();
        return new CancelableRequest().request(changeQuantityInfoUrl, params, requestCallback, new TaskList());
    }

    /**
     * task_id and status are forwarded as given, with no user_id.
     */
    public static Call reportTaskInfo(NetCallbacks.NetCallback callback, long task_id, int status) {
        ParamMap params = ParamMap.create();
        params.putLong("task_id", task_id);
        params.putInt("status", status);
        return ApiClient.getInstance().post(reportTaskInfoUrl, params, callback);
    }

    /**
     * Posts an empty parameter map.
     */
    public static Call getTaskNum(NetCallbacks.NetCallback callback) {
        ParamMap params = ParamMap.create();
        return ApiClient.getInstance().post(taskNumUrl, params, callback);
    }

    /**
     * Posts only task_id to the market endpoint. drawTaskReward below instead adds user_id and
     * local_date and uses the integral draw endpoint.
     */
    public static Call drawIntegral(NetCallbacks.NetCallback callback, long task_id) {
        ParamMap params = ParamMap.create();
        params.putLong("task_id", task_id);
        return ApiClient.getInstance().post(drawIntegralUrl, params, callback);
    }

    public static Call drawTaskReward(NetCallbacks.NetCallback callback, long task_id) {
        ParamMap params = ParamMap.create();
        params.putLong("user_id", AccountHelper.getUid());
        params.putLong("task_id", task_id);
        params.put("local_date", DateUtil.formatDate(new Date(System.currentTimeMillis()),null));
        return ApiClient.getInstance().post(drawUrl, params, callback);
    }

    public static CancelAble getExchangeShowPage(RequestCallback requestCallBack) {
        ParamMap params = ParamMap.create();
        params.putLong("user_id", AccountHelper.getUid());
        return new CancelableRequest().request(exchangeShowPageUrl, params, requestCallBack, new ExchangeInfo());
    }

    /**
     * canExchange and exchange send identical fields; only the endpoint differs.
     */
    public static Call canExchange(NetCallbacks.NetCallback callback, long id) {
        ParamMap params = ParamMap.create();
        params.putLong("user_id", AccountHelper.getUid());
        params.putLong("exchange_id", id);
        params.put("local_date", DateUtil.formatDate(new Date(System.currentTimeMillis()),null));
        return ApiClient.getInstance().post(canExchangeUrl, params, callback);
    }

    public static Call exchange(NetCallbacks.NetCallback callback, long id) {
        ParamMap params = ParamMap.create();
        params.putLong("user_id", AccountHelper.getUid());
        params.putLong("exchange_id", id);
        params.put("local_date", DateUtil.formatDate(new Date(System.currentTimeMillis()),null));
        return ApiClient.getInstance().post(exchangeUrl, params, callback);
    }

    /**
     * type is forwarded as-is alongside page and paired with an IntegralRecordList bean.
     */
    public static CancelAble getRecord(RequestCallback requestCallBack, int page, int type) {
        ParamMap params = ParamMap.create();
        params.putLong("user_id", AccountHelper.getUid());
        params.putInt("page", page);
        params.putInt("type", type);
        return new CancelableRequest().request(recordUrl, params, requestCallBack, new IntegralRecordList());
    }

    /**
     * Pages through results paired with a HomeData bean.
     */
    public static CancelAble getRecommend(RequestCallback requestCallBack, int page) {
        ParamMap params = ParamMap.create();
        params.putLong("user_id", AccountHelper.getUid());
        params.putInt("page", page);
        return new CancelableRequest().request(recommendUrl, params, requestCallBack, new HomeData());
    }

    /**
     * Sends user_id and today's local_date, paired with a SportsRewardInfo bean.
     */
    public static CancelAble getHistoryReward(RequestCallback requestCallBack) {
        ParamMap params = ParamMap.create();
        params.putLong("user_id", AccountHelper.getUid());
        params.put("local_date", DateUtil.formatDate(new Date(System.currentTimeMillis()),null));
        return new CancelableRequest().request(historyRewardUrl, params,requestCallBack, new SportsRewardInfo());
    }

}
