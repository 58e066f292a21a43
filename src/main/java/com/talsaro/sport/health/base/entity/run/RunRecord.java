/*
 * Holds one run's totals, identifiers and upload flags, and carries them to and from org.json.
 * toJson writes each field under a fixed key, and parseJson reads the same keys back, replacing
 * every field. A record survives a round trip except that a null deviceSource comes back as "",
 * and caloric, which parseJson reads, is never written. The order keys travel only when
 * orderSource is non-empty. compareTo orders records through compareByRunnerId.
 */
package com.talsaro.sport.health.base.entity.run;

import android.text.TextUtils;

import com.talsaro.sport.health.base.entity.json.JsonEntity;

import java.io.Serializable;

import org.json.JSONObject;

public class RunRecord extends JsonEntity implements Serializable, Comparable {
    /**
     * avgPace and avgSpeed have no accessors; they change only through parseJson.
     */
    private double avgPace = 0.0D;
    private double avgSpeed = 0.0D;
    private long costTime = 0L;
    private double distance = 0.0D;
    private String feeling = "";
    private int kindId = 0;
    private long runnerId = 0L;
    private long time = 0L;
    private int userId = 0;
    private int likeCnt = 0;
    private String record = "";
    /**
     * localId, orderSource and orderId are public, so callers can set them directly as well as
     * through setLocalId.
     */
    public long localId = 0L;
    private String audioId = "";
    private String audioUrl = "";
    private int subtype = 0;
    private int uSteps = 0;
    private String expand = "";
    private int locationSdk = 0;
    private int steps = 0;
    private int kCal = 0;
    private int caloric = 0;
    private String stepLevelName="";
    public String orderSource = "";
    public String orderId = "";

    /**
     * The only string field without an initial value; parseJson turns a missing key into "".
     */
    private String deviceSource;

    // state flag
    private int isup = 0;
    private int voiceIsup = 0;
    private int status = 0;


    /**
     * Throws ClassCastException when given anything other than a RunRecord.
     */
    @Override
    public int compareTo(Object another) {

        return compareByRunnerId((RunRecord) another);
    }

    public RunRecord() {

    }

    /**
     * Equivalent to new RunRecord() followed by parseJson(json).
     */
    public  RunRecord(JSONObject json){
        parseJson(json);
    }

    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public String getDeviceSource() {
        return deviceSource;
    }

    public void setDeviceSource(String deviceSource) {
        this.deviceSource = deviceSource;
    }

    public long getRunnerId() {
        return runnerId;
    }

    public void setRunnerId(long runner_id) {
        this.runnerId = runner_id;
    }

    public String getExpand() {
        return expand;
    }

    public void setExpand(String expand) {
        this.expand = expand;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setKCal(int kCal) {
        this.kCal = kCal;
    }

    public void setStepLevelName(String stepLevelName) {
        this.stepLevelName = stepLevelName;
    }

    public void setUSteps(int uSteps) {
        this.uSteps = uSteps;
    }

    public int getUSteps() {
        return uSteps;
    }

    @Override
    public String toString() {
        // runnerId, likeCnt, uSteps, kCal, stepLevelName and the order fields are left out, so two
        // records differing only in those print alike.
        return "RunRecord{" +
                "avg_pace=" + avgPace +
                ", avg_speed=" + avgSpeed +
                ", cost_time=" + costTime +
                ", distance=" + distance +
                ", feeling='" + feeling + '\'' +
                ", kind_id=" + kindId +
                ", time=" + time +
                ", user_id=" + userId +
                ", record='" + record + '\'' +
                ", local_id=" + localId +
                ", audio_id='" + audioId + '\'' +
                ", audio_url='" + audioUrl + '\'' +
                ", steps=" + steps +
                ", subtype=" + subtype +
                ", expand='" + expand + '\'' +
                ", location_sdk=" + locationSdk +
                ", isup=" + isup +
                ", voiceIsup=" + voiceIsup +
                ", status=" + status +
                ", device_source=" + deviceSource +
                '}';
    }

    /**
     * The long cost time is narrowed to int on read.
     */
    public int getCostTime() {
        // A stored 3000000000 reads back as -1294967296.
        return (int) costTime;
    }

    public void setCostTime(int cost_time) {
        this.costTime = (long) cost_time;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getFeeling() {
        return feeling;
    }

    public int getKindId() {
        return kindId;
    }

    /**
     * Narrowed to int, so values outside int range wrap.
     */
    public void setKindId(long i) {
        // setKindId(4294967297L) stores 1.
        this.kindId = (int) i;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getLikeCnt() {
        return likeCnt;
    }

    public void setLikeCnt(int like_cnt) {
        this.likeCnt = like_cnt;
    }

    public int getIsup() {
        return isup;
    }

    public void setIsup(int isup) {
        this.isup = isup;
    }

    /**
     * Narrowed to int, so values outside int range wrap.
     */
    public void setIsupLong(long isup) {
        this.isup = (int) isup;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * "0" is stored as an empty id. A null argument throws NullPointerException.
     */
    public void setAudioId(String l) {
        // The match is on the exact text "0", so "00" or " 0" are stored unchanged.
        if (l.equalsIgnoreCase("0")) {
            l = "";
        }
        this.audioId = l;
    }

    public void setAudioUrl(String url) {
        this.audioUrl = url;
    }

    public int getLocationSdk() {
        return locationSdk;
    }

    public void setLocationSdk(int locationSdk) {
        this.locationSdk = locationSdk;
    }

    /**
     * equals is the Object identity test, so only the same instance short-circuits to 0, and
     * distinct objects with equal runnerIds also give 0. Larger runnerIds sort first: this 5
     * against rhs 9 gives 4, placing this after. The long difference is narrowed to int, so its
     * sign holds only while ids differ by less than 2^31.
     */
    public int compareByRunnerId(RunRecord rhs) {
        if (this.equals(rhs)) {
            return 0; // 相等
        }
        return (int) (rhs.getRunnerId() - this.getRunnerId());
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("avg_pace", avgPace);
            object.put("avg_speed", avgSpeed);
            // Written as the full long, not the int that getCostTime returns.
            object.put("cost_time", costTime);
            object.put("distance", distance);
            object.put("feeling", feeling);
            object.put("kind_id", kindId);
            object.put("runner_id", runnerId);
            object.put("time", time);
            object.put("user_id", userId);
            object.put("local_id", localId);
            object.put("record", record);
            object.put("audio_id", audioId);
            object.put("audio_url", audioUrl);
            object.put("expand", expand);
            object.put("location_sdk", locationSdk);
            object.put("subtype", subtype);
            object.put("steps", steps);
            // Keys mix snake_case and camelCase (kCal, stepLevelName, voiceIsup), and parseJson
            // reads back the same spellings.
            object.put("kCal", kCal);
            object.put("stepLevelName", stepLevelName);
            object.put("isup", isup);
            object.put("voiceIsup", voiceIsup);
            object.put("isup", isup);
            object.put("status", status);
            // org.json drops a key whose value is null, so device_source is absent while
            // deviceSource is unset.
            object.put("device_source", deviceSource);
            object.put("like_cnt", likeCnt);
            object.put("u_steps",uSteps);
            // Order fields are written only together, and only when orderSource is non-empty.
            if (!TextUtils.isEmpty(orderSource)){
                object.put("order_id",orderId);
                object.put("order_source",orderSource);
            }
        } catch (Throwable e) {
            // Reached only for a failing put; the exception is printed, not rethrown, and the
            // partial object is still returned.
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public void parseJson(JSONObject json) {
        // A null object leaves the field defaults untouched.
        if(json == null){
            return;
        }
        // Every field is overwritten. A missing int or long becomes 0, a missing double becomes
        // 0.0, and a missing string becomes "".
        avgPace = json.optDouble("avg_pace", 0.0D);
        avgSpeed = json.optDouble("avg_speed", 0.0D);
        // optLong also accepts a numeric string or a double, truncating 12.9 to 12.
        costTime = json.optLong("cost_time");
        distance = json.optDouble("distance", 0.0D);
        feeling = json.optString("feeling");
        kindId = json.optInt("kind_id");
        runnerId = json.optLong("runner_id");
        time = json.optLong("time");
        userId = json.optInt("user_id");
        localId = json.optLong("local_id");
        record = json.optString("record");
        audioId = json.optString("audio_id");
        audioUrl = json.optString("audio_url");
        expand = json.optString("expand");
        locationSdk = json.optInt("location_sdk");
        subtype = json.optInt("subtype");
        steps = json.optInt("steps");
        kCal = json.optInt("kCal");
        stepLevelName = json.optString("stepLevelName");
        isup = json.optInt("isup");
        voiceIsup = json.optInt("voiceIsup");
        isup = json.optInt("isup");
        status = json.optInt("status");
        // A missing device_source becomes "" rather than null. A record read this way therefore
        // writes the key back out, unless setDeviceSource(null) is called afterwards.
        deviceSource = json.optString("device_source");
        caloric = json.optInt("caloric");
        // A missing order_source gives "", which makes toJson skip both order keys.
        orderSource = json.optString("order_source");
        orderId = json.optString("order_id");
        likeCnt = json.optInt("like_cnt");
        uSteps = json.optInt("u_steps");
    }
}
