/*
 * Turns step reports into distance for an indoor run and keeps the RunRecord and its stored points
 * up to date. Each batch of steps times the step length is added to the distance once more than 2
 * m is pending. Every addition stores a track point, plus a RunPoint every 10 m for the record's
 * expand data. External time ticks set the cost time and save every third tick; stopping either
 * saves with an interrupt state or finishes by downsampling the RunPoints and announcing the
 * distance.
 */
package com.talsaro.sport.sport.controller;

import com.google.gson.Gson;
import com.talsaro.sport.common.utils.LogUtil;
import com.talsaro.sport.health.base.entity.run.RunRecord;
import com.talsaro.sport.health.base.steps.FootRecordDbHelper;
import com.talsaro.sport.health.base.geo.RunnerDbHelper;
import com.talsaro.sport.health.base.geo.TrackPoint;
import com.talsaro.sport.health.controller.StepManager;
import com.talsaro.sport.health.data.RunExpand;
import com.talsaro.sport.health.data.RunPoint;
import com.talsaro.sport.health.data.StepMetrics;
import com.talsaro.sport.health.voice.VoiceManager;
import com.talsaro.sport.sport.run.inner.IndoorRunCallback;
import com.talsaro.sport.step.StepListener;

import java.util.ArrayList;
import java.util.List;

public class IndoorRunTracker implements StepListener {
    /**
     * Compared with pending metres, not with a step count.
     */
    private final int unitSteps=2;
    float stepLength;
    private float distance = 0.0f;
    private IndoorRunCallback listener;
    private boolean paused = false;

    private long lastSampleTime;

    private float pendingDistance = 0;
    private int tickCount = 0;
    private int ticksPerSave = 3;
    private int lastRecordedDistance = 0;
    private int minRecordGap = 10;
    private RunRecord target;
    private List<RunPoint> points = new ArrayList<>();
    private RunnerDbHelper runHistory;
    private int maxPoints= 50;
    private long runLocalId;
    private long totalSteps;
    /**
     * Stores progress as a track point at (0, 0). Its longitude carries the distance divided by
     * 1,000,000 and its time is in seconds.
     */
    private void saveLocation(long now){
        TrackPoint trackPoint = new TrackPoint(0,0);
        trackPoint.longitude = distance/1000000.0;
        trackPoint.time = now/1000;
        RunnerDbHelper.getInstance().addGpsPoint(target.getLocalId(),trackPoint,true);
    }

    public IndoorRunTracker(IndoorRunCallback cb, RunRecord target) {
        listener = cb;
        this.target = target;
        runLocalId = target.getLocalId();
        // Record time is in seconds. It is set only here, so the timespan in onStepsReported is
        // measured from the record's time.
        this.lastSampleTime = target.getTime()*1000L;
        distance = (float) target.getDistance();
        LogUtil.logError("start indoor run dis:"+distance);
        runHistory = RunnerDbHelper.getInstance();
        stepLength = StepMetrics.getInstance().getPerStepMeter();
        // Estimates the steps already taken from the stored distance, e.g. 700 m at 0.7 m per step
        // gives 1000; a zero step length leaves the count at 0.
        if(stepLength!=0){
            totalSteps = (long) (distance / stepLength);
        }

    }

    public void setListener(IndoorRunCallback listener) {
        this.listener = listener;
        if (listener != null) {
            listener.onDistanceUpdate(distance);
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void onStopRequested(boolean interrupt) {
        if (interrupt) {
            // 被迫中断(异常处理)
            saveState(6);
        } else {
            finish();
            if (null != listener) {
                listener.onStopRequested();
            }
        }
        // When the step manager is unavailable or disabled, the run's steps are written to the
        // foot record directly, over a span ending now and starting cost time earlier; any failure
        // is ignored.
        try{
            if(!StepManager.getInstance().isAvailable()||!StepManager.getInstance().isFeatureEnabled()){
                FootRecordDbHelper.getInstance().addRunStep((int) totalSteps, System.currentTimeMillis()- target.getCostTime() * 1000,System.currentTimeMillis());
            }
        }catch (Throwable t){
        }

    }

    public void restore(float distance, float stepLength) {
        this.stepLength = stepLength;
        this.distance = distance;
    }

    public void setStepLength(float length) {
        this.stepLength = length;
    }

    /**
     * Saves the record on every third call, when tickCount reaches ticksPerSave.
     */
    public void onTimeTick(int seconds) {
        if (null != listener) {
            listener.onTimeUpdate(seconds);
        }
        target.setCostTime(seconds);
        tickCount++;
        if (tickCount > ticksPerSave - 1) {
            saveState(4);
            tickCount = 0;
        }
    }

    @Override
    public void onStepsReported(int steps, long startMs, long endMs) {
        if (paused) {
            return;
        }
        long now =System.currentTimeMillis() ;
        // The long gap is cast to int before dividing into seconds; a gap under one second falls
        // back to 10.
        int timespan=(int) (now-lastSampleTime) / 1000;
        if(timespan==0){
            timespan=10;
        }
        totalSteps += steps;
        // The first report sets the distance directly; later ones accumulate until over 2 m. For
        // example, 2 steps at 0.7 m leave 1.4 pending, and 2 more make 2.8, which is added.
        if (distance == 0) {
            distance = steps * stepLength;
            float kmph = distance / timespan;
            addPoint((int) (distance), kmph, (timespan));
            saveLocation(now);
        } else {
            pendingDistance += steps * stepLength;
            if (pendingDistance > unitSteps) {
                distance += pendingDistance;
                float kmph = distance / timespan;
                addPoint((int) (distance), kmph, (timespan));
                pendingDistance = 0;
                saveLocation(now);
            }
        }

        if (null != listener) {
            listener.onDistanceUpdate(distance);
        }


    }

    public void addPoint(int distance, float kmph, int d) {
        // Points fewer than 11 whole metres past the last recorded one are dropped, so the first
        // point needs a distance above 10.
        if (distance - lastRecordedDistance > minRecordGap) {
            RunPoint gps =new RunPoint();
            gps.setDistance(distance);
            gps.setSpeed(kmph);
            gps.setTime(d);
            points.add(gps);
            lastRecordedDistance = distance;
        }
    }

    public void finish() {
        saveState(3);
        uploadPoints();
        VoiceManager.getInstance().announceDistance(target.getKindId(),distance,target.getCostTime());
    }
    public void uploadPoints(){
        List<RunPoint> trueUploadPoints=new ArrayList<>();
        int size=points.size();
        // Above 50 points, the first and last are always kept. Any other point is kept when it
        // lies more than the final distance divided by 50 past the last kept point, or when its
        // distance divided by 1000 is at least 1 more; e.g. a 5000 m run keeps points over 100 m
        // apart.
        if(points.size()>maxPoints) {
            int miniMeterPerPoint = (int) (((float) points.get(size-1).getDistance()) / maxPoints);
            for (int i = 0; i < points.size(); i++) {
                if (i == 0 || points.size() - 1 == i) {
                    trueUploadPoints.add(points.get(i));
                } else {
                    if (points.get(i).getDistance() - trueUploadPoints.get(trueUploadPoints.size() - 1).getDistance() > miniMeterPerPoint) {
                        trueUploadPoints.add(points.get(i));
                    } else if ((points.get(i).getDistance() / 1000 - trueUploadPoints.get(trueUploadPoints.size() - 1).getDistance() / 1000) >= 1) {
                        trueUploadPoints.add(points.get(i));
                    }
                }
            }
        }else{
            trueUploadPoints.addAll(points);
        }
        RunExpand expand = new RunExpand();
        expand.setType(0);
        expand.setRunPoints(trueUploadPoints);
        Gson gson = new Gson();
        target.setExpand(gson.toJson(expand));
        runHistory.saveRecordExtra(runLocalId, target);
    }

    /**
     * Writes the distance and the given state code to the record and flushes buffered track
     * points.
     */
    private void saveState(int state) {
        target.setDistance(distance);
        target.setIsup(state);
        runHistory.saveRecord(runLocalId, target);
        runHistory.flushGpsPoints(runLocalId);
    }

    public long getTotalSteps() {
        return totalSteps;
    }
}
