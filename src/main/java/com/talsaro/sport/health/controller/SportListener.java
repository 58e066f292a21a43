package com.talsaro.sport.health.controller;

import com.talsaro.sport.health.base.geo.TrackPoint;

import java.util.List;

/**
 * Callbacks for one sport session: distance, time, route points, progress and state. Also answers
 * the point count and GPS accuracy checks.
 */
public interface SportListener {
    int getPointCount();

    void onSpeedChanged(float speed);

    void onFinish();

    void onPointAdded(TrackPoint point, float value);

    void onProgress(int index, float value, int count);

    void onRouteUpdated(TrackPoint point, List<TrackPoint> points);

    void onRunStateChanged(boolean running, int state);

    void onSecondsChanged(int seconds);

    void setTimeBase(long time);

    boolean checkGpsAccuracy(float accuracy);

    void onRunFinished(boolean autoPause);

    void setGpsWeak(boolean weak);
}
