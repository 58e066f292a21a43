/*
 * Holds progress for one activity kind. When filled from JSON, the kind decides which keys are
 * read; it is written back to JSON under different key names.
 */
package com.talsaro.sport.health.base.entity.run;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class StepInfo implements Serializable, Cloneable {
    private int status;//状态
    private int runDistance;//跑步距离
    /**
     * Assigned directly by HomeData.initDefaults from the step counter.
     */
    public int todaySteps;
    private int target;//运动目标
    private int kindId;//0：跑步模式, 2:计步模式

    public StepInfo() {
    }

    /**
     * A null object returns before kindId is set, so the entry keeps kind 0 whatever kind was
     * requested. Kind 2 reads steps and kind 0 reads distance, both also read target, and any
     * other kind reads only status.
     */
    public StepInfo(JSONObject jsonObject, int kindId) {
        if (jsonObject == null) {
            return;
        }
        this.status = jsonObject.optInt("status");
        this.kindId = kindId;
        if (kindId == 2) {
            this.todaySteps = jsonObject.optInt("today_steps");
            this.target = jsonObject.optInt("target");
        } else if (kindId == 0) {
            this.runDistance = jsonObject.optInt("run_distance");
            this.target = jsonObject.optInt("target");
        }
    }

    /**
     * Output keys differ from the constructor's input keys: run_distance becomes today_distance,
     * today_steps becomes today_step and target becomes aim_distance. The result therefore cannot
     * be passed back to the constructor unchanged, and every field is written whatever the kind.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", this.status);
            jsonObject.put("today_distance", this.runDistance);
            jsonObject.put("today_step", this.todaySteps);
            jsonObject.put("aim_distance", this.target);
            jsonObject.put("kind_id", this.kindId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public int getStatus() {
        return status;
    }

    public int getRunDistance() {
        return runDistance;
    }

    public void setRunDistance(int runDistance) {
        this.runDistance = runDistance;
    }

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public int getKindId() {
        return kindId;
    }

    public void setKindId(int kindId) {
        this.kindId = kindId;
    }

}
