package com.talsaro.sport.health.controller;

import com.talsaro.sport.health.base.geo.TrackPoint;

import java.util.List;

/**
 * Callbacks for one sport session: distance, time, route points, progress and state. Also answers
 * the step count and distance checks.
 */
public interface SportListener {
    int getStepCount();

    void onDistanceChanged(float distance);

    void onFinish();

    void onPointAdded(TrackPoint point, float value);

    void onProgress(int index, float value, int count);

    void onRouteUpdated(TrackPoint point, List<TrackPoint> points);

    void onRunStateChanged(boolean running, int state);

    void onStateChanged(int state);

    void onTimeChanged(long time);

    boolean checkDistance(float distance);

    void setAutoPause(boolean autoPause);

    void setPaused(boolean paused);
}
