/*
 * Holds one health measurement: a type code, its value as text, result and advice strings, and
 * integer flags. toJsonWithKey writes the value under a key the caller chooses, with the flags and
 * texts under fixed keys.
 */
package com.talsaro.sporti.health.model;

import java.io.Serializable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthItem implements MultiItemEntity, Serializable {
    public int type; // 0:血液粘稠,1:心率,2:血氧,3:收缩压,4:舒张压,5:细述备注,6:BMI
    public String value;
    public String healthResult; //健康结果
    public String healthRecommendContent; //健康建议
    /**
     * Defaults: shown, normal, not at risk.
     */
    public int normalFlag = 1;
    public int showFlag   = 1;
    public int riskFlag   = 0;
    /**
     * List-adapter view type, returned by getItemType instead of the measurement type.
     */
    public int itemStyle  = 1;


    public HealthItem(int type) {
        this.type = type;
    }

    @Override
    public int getItemType() {
        return itemStyle;
    }

    public JSONObject toJsonWithKey(String key) {
        JSONObject jObj = new JSONObject();
        try {
            // A JSONObject put with a null value removes that key instead of storing it, so a null
            // value or text is left out of the output.
            jObj.put(key, value);
            jObj.put("normal_flag", normalFlag);
            jObj.put("show_flag", showFlag);
            jObj.put("risk_flag", riskFlag);
            jObj.put("health_result", this.healthResult); //健康结果
            jObj.put("health_recommend_content", healthRecommendContent); //健康建议
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return jObj;
    }
}
