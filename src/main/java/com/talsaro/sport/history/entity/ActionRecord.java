/*
 * Holds one finished action: course and action ids, start and end times, calorie cost, upload
 * status and like count. Records built locally start as waiting for upload, with costTime derived
 * from the times. Records parsed from server JSON are marked uploaded and take every value from
 * the payload, defaulting missing keys to 0. The k-prefixed strings are the JSON keys.
 */
package com.talsaro.sport.history.entity;

import org.json.JSONObject;

public class ActionRecord {
    /**
     * Not set by either constructor; it is assigned through setLocalId.
     */
    private int localId;
    private int serverId;
    private int courseId;
    private int actionId;
    private long startTimeSc;
    private long endTimeSc;
    private long costCaloric;
    private int status;
    private long costTime;
    private long planTime;
    private int like_cnt = 0;

    /**
     * Status values: 0 for a record not yet sent and 1 for a record already on the server.
     */
    public static final int kRecordStatuWaitUpload = 0;
    public static final int kRecordStatusUploaded = 1;

    public static final String kServerId = "train_id";
    public static final String kCourseId = "course_id";
    public static final String kActionId = "action_id";
    public static final String kStartTime = "begin_sec";
    public static final String kEndTime = "end_sec";
    public static final String kCostTime = "cost_time";
    public static final String kCaloric = "caloric";
    public static final String kPlanTime = "plan_time";
    public static final String kLikeCnt = "like_cnt";
    public static final String kUserId = "user_id";


    public ActionRecord(){}

    /**
     * costTime is end minus start, so start 1000 and end 1600 give 600; serverId and localId stay
     * 0.
     */
    public ActionRecord(int courseId, int actionId, long startTimeSc, long endTimeSc, long planTime, long costCaloric){
        this.courseId = courseId;
        this.actionId = actionId;
        this.startTimeSc = startTimeSc;
        this.endTimeSc = endTimeSc;
        this.costCaloric = costCaloric;
        this.status = kRecordStatuWaitUpload;
        this.costTime = endTimeSc - startTimeSc;
        this.planTime = planTime;
        this.like_cnt = 0;
    }

    /**
     * Status is set before parsing and parseJson never changes it, so every JSON-built record is
     * marked uploaded.
     */
    public ActionRecord(JSONObject json){
        this.status = kRecordStatusUploaded;
        parseJson(json);
    }

    private void parseJson(JSONObject json){
        this.startTimeSc = json.optLong(kStartTime, 0);
        this.endTimeSc = json.optLong(kEndTime, 0);
        this.courseId = json.optInt(kCourseId, 0);
        this.actionId = json.optInt(kActionId, 0);
        this.serverId = json.optInt(kServerId, 0);
        // Read with optInt, so the value is limited to int range before being widened to long; a
        // missing key gives 0.
        this.costTime = json.optInt(kCostTime);
        this.costCaloric = json.optLong(kCaloric, 0);
        this.planTime = json.optLong(kPlanTime,0);
        this.like_cnt = json.optInt(kLikeCnt);
    }


    public int getLocalId() {
        return localId;
    }

    public int getServerId() {
        return serverId;
    }

    public int getCourseId() {
        return courseId;
    }

    public int getActionId() {
        return actionId;
    }

    public long getStartTimeSc() {
        return startTimeSc;
    }

    public long getEndTimeSc() {
        return endTimeSc;
    }

    public long getCostCaloric() {
        return costCaloric;
    }

    public int getStatus() {
        return status;
    }

    public long getCostTime() {
        return costTime;
    }

    public long getPlanTime() {
        return planTime;
    }

    public void setLocalId(int localId) {
        this.localId = localId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public void setStartTimeSc(long startTimeSc) {
        this.startTimeSc = startTimeSc;
    }

    public void setEndTimeSc(long endTimeSc) {
        this.endTimeSc = endTimeSc;
    }

    public void setCostCaloric(long costCaloric) {
        this.costCaloric = costCaloric;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCostTime(long costTime) {
        this.costTime = costTime;
    }

    public void setPlanTime(long planTime) {
        this.planTime = planTime;
    }

    public int getLike_cnt() {
        return like_cnt;
    }

    public void setLike_cnt(int like_cnt) {
        this.like_cnt = like_cnt;
    }
}
