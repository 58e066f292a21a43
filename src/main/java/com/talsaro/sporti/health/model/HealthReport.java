/*
 * Models one health report whose readings are kept as text in HealthItem objects, one per measure,
 * alongside counters, sync state and timestamps. parseJson fills the readings and the report id
 * from a JSON object. The typed getters and setters convert each reading between its number and
 * the stored string. getItemType exposes itemType, 2 by default, so a multi-item list adapter can
 * pick a row layout.
 */
package com.talsaro.sporti.health.model;

import java.io.Serializable;
import java.util.LinkedList;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.talsaro.sport.health.base.entity.json.JsonEntity;

import org.json.JSONObject;

public class HealthReport extends JsonEntity implements MultiItemEntity, Serializable {
    public int itemType = 2;
    private int reportType;
    /**
     * parseJson stores this in milliseconds.
     */
    public long updateTs; // 最后更新的时间
    private long reportId = 0;
    public boolean noHealthData;
    public int syncStatus = 0;
    /**
     * Each item is built with its own index, 0 through 6. Its value string is what the typed
     * accessors below read and write.
     */
    public HealthItem bloodViscosityItem = new HealthItem(0);
    public HealthItem heartRateItem = new HealthItem(1);
    public HealthItem bloodOxygenItem = new HealthItem(2);
    public HealthItem systolicItem = new HealthItem(3);
    public HealthItem diastolicItem = new HealthItem(4);
    public HealthItem pulseItem = new HealthItem(5);
    public HealthItem bmiItem = new HealthItem(6);
    public LinkedList<HealthItem> bloodItems   = new LinkedList<HealthItem>(); // 血液指标
    public LinkedList<HealthItem> warningItems = new LinkedList<HealthItem>(); // 风险提示
    public LinkedList<HealthItem> adviceItems  = new LinkedList<HealthItem>(); // 健康建议
    public int joinCount;
    public int highRiskCount;
    public int potentialRiskCount;
    private  long createTime = 0;
    private int syncFlags = 0;


    @Override
    public void parseJson(JSONObject json) {
        // A null object leaves every field as it was.
        if (json == null) { return; }

        // The server value is in seconds and is scaled to milliseconds, so 1700000000 becomes
        // 1700000000000. A missing key gives 0.
        setUpdateTime(json.optLong("update_ts") * 1000);

        JSONObject jObj;
        // A missing info object leaves that reading untouched. A present object without the inner
        // key writes 0 for int readings, or NaN, stored as "NaN", for double readings.
        if ((jObj = json.optJSONObject("blood_viscosity_info")) != null) {
            setBloodViscosity(jObj.optDouble("blood_viscosity"));
        }

        if ((jObj = json.optJSONObject("systolic_pressure_info")) != null) {
            setSystolicPressure(jObj.optInt("systolic_pressure"));
        }

        if ((jObj = json.optJSONObject("diastolic_pressure_info")) != null) {
            setDiastolicPressure(jObj.optInt("diastolic_pressure"));
        }

        if ((jObj = json.optJSONObject("blood_oxygen_info")) != null) {
            setBloodOxygen(jObj.optInt("blood_oxygen"));
        }

        if ((jObj = json.optJSONObject("heart_rate_info")) != null) {
            setHeartRate(jObj.optInt("heart_rate"));
        }

        if ((jObj = json.optJSONObject("bmi_info")) != null) {
            setBmi(jObj.optDouble("bmi"));
        }
        // A missing report_id resets the id to 0 rather than keeping the previous one.
        setReportId(json.optLong("report_id"));
    }

    @Override
    public JSONObject toJson() {
        return null;
    }


    public long getUpdateTime() {
        return updateTs;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTs = updateTime;
    }

    public int getHeartRate() {
        int heartRate = 0;
        try {
            // Falls back to 0 when the stored text is not an integer, such as "72.5" or null,
            // printing the stack trace instead of throwing.
            heartRate = Integer.parseInt(heartRateItem.value);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        heartRateItem.value = String.valueOf(heartRate);
    }

    public double getBmi() {
        double bmiValue = 0.0;
        try {
            // Same fallback to 0.0, but a "NaN" written by parseJson parses back to NaN, not 0.0.
            bmiValue = Double.parseDouble(bmiItem.value);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return bmiValue;
    }

    public void setBmi(double bmi) {
        bmiItem.value = String.valueOf(bmi);
    }

    public int getDiastolicPressure() {
        // Unlike heart rate and BMI, this throws NumberFormatException when the text is not an
        // integer. The systolic and blood oxygen getters behave the same way.
        return Integer.parseInt(diastolicItem.value);
    }

    public void setDiastolicPressure(int diastolicPressure){
        diastolicItem.value = String.valueOf(diastolicPressure);
    }

    public int getSystolicPressure() {
        return Integer.parseInt(systolicItem.value);
    }

    public void setSystolicPressure(int systolicPressure) {
        systolicItem.value = String.valueOf(systolicPressure);
    }

    public double getBloodViscosity() {
        // Throws on non-numeric text, and NullPointerException if the value is null.
        return Double.parseDouble(bloodViscosityItem.value);
    }

    public void setBloodViscosity(double bloodViscosity) {
        bloodViscosityItem.value = String.valueOf(bloodViscosity);
    }

    public int getBloodOxygen() {
        return Integer.parseInt(bloodOxygenItem.value);
    }

    public void setBloodOxygen(int bloodOxygen){
        bloodOxygenItem.value = String.valueOf(bloodOxygen);
    }

    public String getPulse() {
        // Pulse stays raw text with no conversion, and parseJson never sets it.
        return pulseItem.value;
    }

    public void setPulse(String value) {
        pulseItem.value = value;
    }

    public int getReportType() {
        return reportType;
    }

    public void setReportType(int reportType) {
        this.reportType = reportType;
    }

    @Override
    public int getItemType() {
        // The list adapter reads this value to choose the row layout for this report.
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public long getReportId() {
        return reportId;
    }

    public void setReportId(long reportId) {
        this.reportId = reportId;
    }

    public int getSyncFlags() {
        return syncFlags;
    }

    public void setSyncFlags(int syncFlags) {
        this.syncFlags = syncFlags;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
