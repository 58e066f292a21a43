/*
 * Loads the home screen's health summary and routes it to a RecordCallback view. Creating the
 * presenter immediately starts a sync of pending reports through PendingReportSyncImpl.
 * loadHomepage posts one request and caches the raw data object in shared preferences. It then
 * parses that object into a HealthReport through the healthInfo field, which the item-filling
 * helpers append to, and sends the report to one of two view methods depending on whether the user
 * has any health data. cancelLoading cancels the request that loadHomepage started last.
 */
package com.talsaro.sporti.health.measure;

import android.content.Context;

import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.health.appconfig.DataSyncManager;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.health.model.HealthItem;
import com.talsaro.sporti.health.model.HealthReport;
import com.talsaro.sporti.health.api.PendingReportSync;
import com.talsaro.sporti.health.callback2.RecordCallback;
import com.talsaro.sporti.health.contract.HealthHomePresenter;
import com.talsaro.sporti.health.report.PendingReportSyncImpl;

import okhttp3.Call;

import org.json.JSONObject;

public class HealthHomePresenterImpl implements HealthHomePresenter {
    private static final String HOMEPAGE_URL = AppConfig.apiHost + "/ai_health_examination/get_user_homepage_info";

    private RecordCallback view;
    private Context context;
    private PendingReportSync store;

    /**
     * syncPending runs on every construction, before any homepage load, so a pending-report sync
     * starts each time a presenter is created.
     */
    public HealthHomePresenterImpl(RecordCallback view, Context context) {
        this.view = view;
        this.context = context;
        store = new PendingReportSyncImpl(context);
        store.syncPending();
    }

    /**
     * Holds only the most recent request. A second loadHomepage replaces it, after which the
     * earlier request can no longer be cancelled from here.
     */
    private Call call;

    @Override
    public void loadHomepage() {
        ParamMap params = new ParamMap();
        params.putLong("user_id", AccountHelper.getUid());
        call = ApiClient.getInstance().post(HOMEPAGE_URL, params, new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult apiResult) {
                if (apiResult.isSuccess() && apiResult.getBody() != null) {
                    JSONObject data = apiResult.getBody().optJSONObject("data");
                    if (data != null) {
                        // The raw data object is saved before parsing and overwrites any earlier
                        // copy under the same key. The cache therefore holds the last successful
                        // response even when parsing yields no items.
                        DataSyncManager.getPrefs("finger_health_data_file")
                                .edit().putString("finger_health_data_json", data.toString()).apply();
                    }
                    // If the body has no data object, parseHealthInfo returns null and
                    // dispatchHealthInfo returns without calling the view, so a success without
                    // data shows nothing.
                    HealthReport report = parseHealthInfo(data);
                    dispatchHealthInfo(report);
                } else {
                    // Any failure, and any success without a body, only shows the server's message
                    // as a toast; the view is not called.
                    ToastUtils.showToastWithAppContext(apiResult.getMessage());
                }
            }
        });
    }

    /**
     * Set by parseHealthInfo at the start of each parse. fillHealthItem and fillPairedItems append
     * to its lists, so it must be assigned before they run.
     */
    private HealthReport healthInfo;

    /**
     * Handles the fields the same way as HealthInfoParser.parseHealthInfo, with two differences.
     * It also copies pay_flag into the account's vip flag, and it builds the report in the
     * healthInfo field so the private helpers can reach the report's lists.
     */
    private HealthReport parseHealthInfo(JSONObject data) {
        if (data == null) {
            return null;
        }
        healthInfo = new HealthReport();
        healthInfo.joinCount = data.optInt("join_cnt");
        healthInfo.syncStatus = data.optInt("pay_flag");
        // After each successful parse, the shared account object holds the server's pay flag.
        AccountHelper.getAccount().setVip_flag(healthInfo.syncStatus);
        JSONObject userHealth = data.optJSONObject("user_health");
        // A missing or empty user_health gives a report with noHealthData true and no items.
        if (userHealth != null && userHealth.length() != 0) {
            healthInfo.noHealthData = false;
            healthInfo.setReportId(userHealth.optLong("report_id"));
            healthInfo.highRiskCount = userHealth.optInt("high_risk_num");
            healthInfo.potentialRiskCount = userHealth.optInt("potential_risk_num");
            // update_ts is in seconds; multiplying by 1000 gives milliseconds, so 90 becomes
            // 90000.
            healthInfo.updateTs = userHealth.optLong("update_ts") * 1000;
            JSONObject bloodViscosityInfo = userHealth.optJSONObject("blood_viscosity_info");
            if (bloodViscosityInfo != null) {
                fillHealthItem(bloodViscosityInfo, healthInfo.bloodViscosityItem, "blood_viscosity");
            }
            JSONObject pulseInfo = userHealth.optJSONObject("pulse_info");
            if (pulseInfo != null) {
                fillHealthItem(pulseInfo, healthInfo.pulseItem, "pulse");
            }
            JSONObject systolicInfo = userHealth.optJSONObject("systolic_pressure_info");
            JSONObject diastolicInfo = userHealth.optJSONObject("diastolic_pressure_info");
            // When both pressure readings are present, only the combined entry goes into a list.
            // When only one is present, that single reading is filed under its own key.
            if (systolicInfo != null && diastolicInfo != null) {
                fillPairedItems(systolicInfo, diastolicInfo, healthInfo.systolicItem, "systolic_pressure", healthInfo.diastolicItem, "diastolic_pressure");
            } else if (diastolicInfo != null) {
                fillHealthItem(diastolicInfo, healthInfo.diastolicItem, "diastolic_pressure");
            } else if (systolicInfo != null) {
                fillHealthItem(systolicInfo, healthInfo.systolicItem, "systolic_pressure");
            }
            JSONObject bloodOxygenInfo = userHealth.optJSONObject("blood_oxygen_info");
            if (bloodOxygenInfo != null) {
                fillHealthItem(bloodOxygenInfo, healthInfo.bloodOxygenItem, "blood_oxygen");
            }
            JSONObject heartRateInfo = userHealth.optJSONObject("heart_rate_info");
            if (heartRateInfo != null) {
                fillHealthItem(heartRateInfo, healthInfo.heartRateItem, "heart_rate");
            }
            JSONObject bmiInfo = userHealth.optJSONObject("bmi_info");
            if (bmiInfo != null) {
                fillHealthItem(bmiInfo, healthInfo.bmiItem, "bmi");
            }
            return healthInfo;
        }
        healthInfo.noHealthData = true;
        return healthInfo;
    }

    private void fillHealthItem(JSONObject info, HealthItem item, String key) {
        item.value = info.optString(key);
        item.normalFlag = info.optInt("normal_flag");
        item.showFlag = info.optInt("show_flag");
        item.riskFlag = info.optInt("risk_flag");
        item.healthResult = info.optString("health_result");
        item.healthRecommendContent = info.optString("health_recommend_content");
        // Risk flag 2 files the item under bloodItems and 1 under warningItems. Any other value,
        // including a 0 read from a missing key, files it under adviceItems.
        if (item.riskFlag == 2) {
            healthInfo.bloodItems.add(item);
        } else if (item.riskFlag == 1) {
            healthInfo.warningItems.add(item);
        } else {
            healthInfo.adviceItems.add(item);
        }
    }

    private void fillPairedItems(JSONObject system, JSONObject diastolic, HealthItem sysItem, String sysKey, HealthItem diaItem, String diaKey) {
        sysItem.value = system.optString(sysKey);
        sysItem.normalFlag = system.optInt("normal_flag");
        sysItem.riskFlag = system.optInt("risk_flag");
        sysItem.showFlag = system.optInt("show_flag");
        sysItem.healthResult = system.optString("health_result");
        sysItem.healthRecommendContent = system.optString("health_recommend_content");

        diaItem.value = diastolic.optString(diaKey);
        diaItem.normalFlag = diastolic.optInt("normal_flag");
        diaItem.riskFlag = diastolic.optInt("risk_flag");
        diaItem.showFlag = diastolic.optInt("show_flag");
        diaItem.healthResult = diastolic.optString("health_result");
        diaItem.healthRecommendContent = diastolic.optString("health_recommend_content");

        // combined systolic/diastolic item, ranked by the higher risk of the two
        HealthItem pressureItem = new HealthItem(7);
        // For example, "130" and "85" give "130/85". The result text and the advice come from the
        // systolic reading only.
        pressureItem.value = sysItem.value + "/" + diaItem.value;
        pressureItem.healthResult = sysItem.healthResult;
        pressureItem.healthRecommendContent = sysItem.healthRecommendContent;
        // For example, flags 1 and 0 give a combined flag of 1 in warningItems, and a 2 on either
        // side outranks a 1 on the other. The individual pressure items are never added to the
        // lists.
        if (sysItem.riskFlag == 2 || diaItem.riskFlag == 2) {
            pressureItem.riskFlag = 2;
            healthInfo.bloodItems.add(pressureItem);
        } else if (sysItem.riskFlag == 1 || diaItem.riskFlag == 1) {
            pressureItem.riskFlag = 1;
            healthInfo.warningItems.add(pressureItem);
        } else {
            pressureItem.riskFlag = 0;
            healthInfo.adviceItems.add(pressureItem);
        }
    }

    private void dispatchHealthInfo(HealthReport report) {
        if (report == null) {
            return;
        }
        // Reports with noHealthData true go to onNewUserInfo, all others to onUserHealthInfo.
        if (report.noHealthData) {
            view.onNewUserInfo(report);
        } else {
            view.onUserHealthInfo(report);
        }
    }


    @Override
    public void cancelLoading() {
        // Clearing call after cancelling means that a repeated cancelLoading, or one called before
        // any load, does nothing.
        if (call != null) {
            call.cancel();
            call = null;
        }
    }
}
