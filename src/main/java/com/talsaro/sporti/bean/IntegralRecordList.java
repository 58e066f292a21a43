/*
 * Parses the integral balance and its record history from a response's data object. Each record
 * keeps change_num as a string, plus its title and ts.
 */
package com.talsaro.sporti.bean;

import com.chad.library.adapter.base.b.a_2;

import java.io.Serializable;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.talsaro.sport.health.base.entity.json.JsonEntity;

public class IntegralRecordList extends JsonEntity implements a_2, Serializable {
    /**
     * Records are appended on each parseJson and never cleared, so parsing twice on one instance
     * doubles the entries.
     */
    public LinkedList<IntegralRecord> records = new LinkedList<IntegralRecord>();
    private int integral;

    @Override
    public void parseJson(JSONObject json) {
        if (json == null) {
            return;
        }
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }
        // Read before the record array, so the balance is set even when record is missing or
        // empty.
        this.integral = data.optInt("integral");
        JSONArray list = data.optJSONArray("record");
        if (list != null) {
            int size = list.length();
            if (size > 0) {
                for (int i = 0; i < size; ++i) {
                    IntegralRecord record = new IntegralRecord();
                    JSONObject object = list.optJSONObject(i);
                    record.changeNum = object.optString("change_num");
                    record.title = object.optString("title");
                    record.ts = object.optLong("ts");

                    records.add(record);
                }
            }
        }
    }

    @Override
    public int a() {
        // Returns 0 regardless of the parsed content.
        return 0;
    }

    @Override
    public JSONObject toJson() {
        return null;
    }

    /**
     * Returns 0 until parseJson has read a data object that contains integral.
     */
    public int getIntegral() {
        return integral;
    }

    public static class IntegralRecord implements Serializable {
        public String changeNum;
        public String title;
        public long ts;
    }
}
