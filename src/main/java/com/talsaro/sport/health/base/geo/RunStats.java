/*
 * Holds per-run statistics and converts them to and from JSON through JsonEntity's
 * toJson/parseJson pair. toJson writes the same keys that parseJson reads, so a round trip keeps
 * all six fields. The string constructor ignores empty input and swallows parse errors, leaving
 * the defaults in place.
 */
package com.talsaro.sport.health.base.geo;

import android.text.TextUtils;

import org.json.JSONObject;

import com.talsaro.sport.health.base.entity.json.JsonEntity;

public class RunStats extends JsonEntity{
    private int count;
    private String runSource = "";
    private double altitude;
    private int trickSensorCount;
    /**
     * The default of 80 holds only until parseJson runs, which sets it to 0 when the UserGpsRadius
     * key is absent.
     */
    public int userGpsRadius = 80;
    private int step;

    public RunStats(){
        count = 0;

        runSource = "";

        trickSensorCount = 0;

        altitude = 0;

        step = 0;
    }

    /**
     * For empty input or malformed JSON, the object keeps its field initializers: an empty source,
     * radius 80 and other values 0.
     */
    public RunStats(String jsonString){
        if (TextUtils.isEmpty(jsonString)) return;

        try{
            JSONObject jsonObject = new JSONObject(jsonString);
            parseJson(jsonObject);
        }
        catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * The object must be non-null, since parseJson reads from it directly.
     */
    public RunStats(JSONObject jsonObject){
        parseJson(jsonObject);
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getTrickSensorCount() {
        return trickSensorCount;
    }

    public void setTrickSensorCount(int trickSensorCount) {
        this.trickSensorCount = trickSensorCount;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public String getRunSource() {
        return runSource;
    }

    public void setRunSource(String runSource) {
        this.runSource = runSource;
    }

    @Override
    public JSONObject toJson(){
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("count", count);
            jsonObject.put("run_source", runSource);
            jsonObject.put("altitude", altitude);
            jsonObject.put("trickSensorCount", trickSensorCount);
            jsonObject.put("UserGpsRadius", userGpsRadius);
            jsonObject.put("step", step);
        }
        catch (Throwable e){
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public void parseJson(JSONObject jsonObject){
        count = jsonObject.optInt("count");
        runSource = jsonObject.optString("run_source");
        altitude = jsonObject.optDouble("altitude", 0);
        trickSensorCount = jsonObject.optInt("trickSensorCount");

        userGpsRadius= jsonObject.optInt("UserGpsRadius");

        step = jsonObject.optInt("step");
    }
}
