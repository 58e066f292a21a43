/*
 * Turns the server's user-health JSON into a HealthReport. parseHealthInfo reads the top-level
 * counters and, when a non-empty user_health object is present, hands it to fillHealthInfo.
 * fillHealthInfo fills each reading that appears and files it into one of the report's three lists
 * by its risk flag. fillHealthItem and fillPairedItems do this per-item work and append to the
 * lists of the report passed in, so running them twice on one report adds the items twice. Keys
 * that are missing read as empty strings or zero through the opt accessors.
 */
package com.talsaro.sporti.health.data2;

import com.talsaro.sporti.health.model.HealthItem;
import com.talsaro.sporti.health.model.HealthReport;

import org.json.JSONObject;

public class HealthInfoParser {
    public static HealthReport parseHealthInfo(JSONObject data) {
        if (data == null) {
            return null;
        }
        HealthReport healthInfo = new HealthReport();
        healthInfo.joinCount = data.optInt("join_cnt");
        healthInfo.syncStatus = data.optInt("pay_flag");
        JSONObject userHealth = data.optJSONObject("user_health");
        // A missing or empty user_health gives a report with noHealthData true and no items.
        // Otherwise fillHealthInfo sets noHealthData to false.
        if (userHealth != null && userHealth.length() != 0) {
            fillHealthInfo(healthInfo, userHealth);
        } else {
            healthInfo.noHealthData = true;
        }
        return healthInfo;
    }

    /**
     * Also called directly for each entry of a records array. Readings are added in a fixed order
     * (blood viscosity, pulse, blood pressure, blood oxygen, heart rate, BMI), so each list keeps
     * that order. update_ts arrives in seconds and is scaled to milliseconds: 60 becomes 60000.
     */
    public static void fillHealthInfo(HealthReport healthInfo, JSONObject userHealth) {
        healthInfo.noHealthData = false;
        healthInfo.setReportId(userHealth.optLong("report_id"));
        healthInfo.highRiskCount = userHealth.optInt("high_risk_num");
        healthInfo.potentialRiskCount = userHealth.optInt("potential_risk_num");
        healthInfo.updateTs = (userHealth.optLong("update_ts") * 1000);
        JSONObject bloodViscosityInfo = userHealth.optJSONObject("blood_viscosity_info");
        if (bloodViscosityInfo != null) {
            fillHealthItem(healthInfo, bloodViscosityInfo, healthInfo.bloodViscosityItem, "blood_viscosity");
        }
        JSONObject pulseInfo = userHealth.optJSONObject("pulse_info");
        if (pulseInfo != null) {
            fillHealthItem(healthInfo, pulseInfo, healthInfo.pulseItem, "pulse");
        }
        JSONObject systolicInfo = userHealth.optJSONObject("systolic_pressure_info");
        JSONObject diastolicInfo = userHealth.optJSONObject("diastolic_pressure_info");
        // When both pressure readings are present they become one combined entry; when only one is
        // present, that reading is filed on its own under its own key.
        if ((systolicInfo != null) && 
                (diastolicInfo != null)) {
            fillPairedItems(healthInfo, systolicInfo, diastolicInfo, healthInfo.systolicItem, "systolic_pressure", healthInfo.diastolicItem, "diastolic_pressure");
        } else if (diastolicInfo != null) {
            fillHealthItem(healthInfo, diastolicInfo, healthInfo.diastolicItem, "diastolic_pressure");
        } else if (systolicInfo != null) {
            fillHealthItem(healthInfo, systolicInfo, healthInfo.systolicItem, "systolic_pressure");
        }
        JSONObject bloodOxygenInfo = userHealth.optJSONObject("blood_oxygen_info");
        if (bloodOxygenInfo != null) {
            fillHealthItem(healthInfo, bloodOxygenInfo, healthInfo.bloodOxygenItem, "blood_oxygen");
        }
        JSONObject heartRateInfo = userHealth.optJSONObject("heart_rate_info");
        if (heartRateInfo != null) {
            fillHealthItem(healthInfo,heartRateInfo, healthInfo.heartRateItem, "heart_rate");
        }
        JSONObject bmiInfo = userHealth.optJSONObject("bmi_info");
        if (bmiInfo != null) {
            fillHealthItem(healthInfo,bmiInfo, healthInfo.bmiItem, "bmi");
        }
    }

    /**
     * Copies the value stored under key, plus the shared flag and text fields, into item. It then
     * files the item by risk flag: 2 goes to bloodItems, 1 to warningItems, and any other value,
     * including a missing flag read as 0, goes to adviceItems.
     */
    public static void fillHealthItem(HealthReport healthInfo, JSONObject info, HealthItem item, String key) {
        item.value = info.optString(key);
        item.normalFlag = info.optInt("normal_flag");
        item.showFlag = info.optInt("show_flag");
        item.riskFlag = info.optInt("risk_flag");
        item.healthResult = info.optString("health_result");
        item.healthRecommendContent = info.optString("health_recommend_content");
        if (item.riskFlag == 2) {
            healthInfo.bloodItems.add(item);
        } else if (item.riskFlag == 1) {
            healthInfo.warningItems.add(item);
        } else {
            healthInfo.adviceItems.add(item);
        }
    }

    /**
     * Fills both pressure items but adds only a new combined item to the report's lists; the two
     * individual items stay off every list.
     */
    public static void fillPairedItems(HealthReport healthInfo, JSONObject system, JSONObject diastolic, HealthItem sysItem, String sysKey, HealthItem diaItem, String diaKey) {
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
        // For example, systolic "120" and diastolic "80" give "120/80". The result text and the
        // advice come from the systolic side only.
        pressureItem.value = (sysItem.value + "/" + diaItem.value);
        pressureItem.healthResult = sysItem.healthResult;
        pressureItem.healthRecommendContent = sysItem.healthRecommendContent;
        // For example, systolic flag 0 with diastolic flag 2 gives a combined flag of 2, filed
        // under bloodItems. The combined item takes no normal flag or show flag from either side.
        if ((sysItem.riskFlag == 2) || (diaItem.riskFlag == 2)) {
            pressureItem.riskFlag = 2;
            healthInfo.bloodItems.add(pressureItem);
        } else if ((sysItem.riskFlag == 1) || (diaItem.riskFlag == 1)) {
            pressureItem.riskFlag = 1;
            healthInfo.warningItems.add(pressureItem);
        } else {
            pressureItem.riskFlag = 0;
            healthInfo.adviceItems.add(pressureItem);
        }
    }
}
