/*
 * Turns raw location samples into track points and reports them to a Listener, leaving the
 * per-sample flow to subclasses through the abstract dispatch(raw sample). A subclass uses
 * acceptSample to reject bad coordinates, convertSample to fill a TrackPoint, computeSpeeds to
 * derive speeds, and the notify methods to reach the listener. dispatch(TrackPoint) tracks pause
 * state: points taken while paused are marked lost, and the first point after start or resume is
 * flagged. Path updates are copied, without lost points, into one shared filteredPoints list. The
 * listener therefore gets the same list object on every call.
 */
package com.talsaro.sport.sport.run.outer;

import com.talsaro.sport.health.base.geo.TrackPoint;
import com.talsaro.sport.health.base.location.DistanceCalculator;
import com.talsaro.sport.health.controller.MapManager;
import com.talsaro.sport.sport.run.outer.listener.RunDataListener;

import java.util.LinkedList;
import java.util.List;

public abstract class TrackProcessor {
    public static double speedThresholdLow = 22.22;   //80km/h -> m/s
    public static double speedThresholdHigh = 27.77;  //100km/h - m/s

    public int maxAccuracy = 80;

    public double minMoveDistance = 1.0;

    public DistanceCalculator calculator;

    protected int sportType;

    private Listener listener;

    protected boolean paused = false;
    protected boolean awaitingFirst = true;

    private LinkedList<TrackPoint> filteredPoints = new LinkedList<>();

    private RunDataListener pointSink = null;

    protected long startTime;

    /**
     * The distance calculator is picked once per sport type, so every distance() call for this
     * processor uses the same measure.
     */
    public TrackProcessor(long time, int sportType) {
        this.sportType = sportType;
        startTime = time;
        calculator = MapManager.getInstance().createDistanceCalculator(sportType);
    }

    public double distance(TrackPoint p1, TrackPoint p2) {
        return calculator.distance(p1, p2);
    }

    public List<? extends TrackPoint> getPoints() {
        return null;
    }

    public void pause() {
        paused = true;
    }

    /**
     * Re-arming awaitingFirst makes the next unpaused point carry resume=true, marking where the
     * track restarts.
     */
    public void resume() {
        paused = false;
        awaitingFirst = true;
    }

    /**
     * Paused points are still delivered, only flagged lost. If a point arrives while paused,
     * awaitingFirst stays set until the first unpaused point arrives.
     */
    protected void dispatch(TrackPoint trackPoint) {
        if (paused) {
            trackPoint.setLostFlag(true);
        } else if (awaitingFirst) {
            trackPoint.resume = true;
            awaitingFirst = false;
        }

        // Reading the field once keeps the null check and the call on the same reference.
        RunDataListener sink = pointSink;
        if (sink != null) {
            sink.onData(trackPoint);
        }
    }

    protected void notifySample(TrackPoint trackPoint, float speed) {
        Listener l = listener;
        if (l != null) {
            l.onPointSpeed(trackPoint, speed);
        }
    }

    /**
     * filteredPoints is cleared and refilled on each call, so a listener must not keep the list
     * beyond the callback.
     */
    protected void notifyPath(TrackPoint trackPoint, List<? extends TrackPoint> filtered) {
        Listener l = listener;
        if (l != null) {
            LinkedList<TrackPoint> list = filteredPoints;
            filterInto(filtered, list);
            l.onPathUpdated(trackPoint, list);
        }
    }

    /**
     * Copies only the points whose isLost() returns false.
     */
    private void filterInto(List<? extends TrackPoint> points,
                            List<TrackPoint> filtered) {
        filtered.clear();
        for (TrackPoint pt : points) {
            if (!pt.isLost()) {
                filtered.add(pt);
            }
        }
    }

    /**
     * A null first point tells the listener that this is the final path update rather than an
     * update starting at a point.
     */
    protected void notifyEnd(List<? extends TrackPoint> filtered) {
        Listener l = listener;
        if (l != null) {
            List<TrackPoint> list = filteredPoints;
            filterInto(filtered, list);
            l.onPathUpdated(null, list);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * A sample at exactly (0,0) is rejected as an empty fix. Coordinates outside ±90 latitude or
     * ±180 longitude are also rejected, for example latitude 91.
     */
    protected boolean acceptSample(com.talsaro.sport.health.base.entity.run.track.TrackPoint a) {
        if (a.getLongitude() == 0 && a.getLatitude() == 0) {
            return false;
        }

        if (a.getLatitude() < -90
                || a.getLatitude() > 90
                || a.getLongitude() < -180
                || a.getLongitude() > 180) {
            return false;
        }
        // Only accepted samples trigger onSampleAccepted.
        notifySampleAccepted();
        return true;
    }

    protected void notifySampleAccepted() {
        Listener l = listener;
        if (l != null) {
            l.onSampleAccepted();
        }
    }

    /**
     * Reuses b when given, so callers can recycle one object. The sample time is wall-clock
     * milliseconds truncated to whole seconds, for example 5,123 ms becomes 5.
     */
    protected TrackPoint convertSample(com.talsaro.sport.health.base.entity.run.track.TrackPoint a, TrackPoint b) {
        if (b == null)
            b = new TrackPoint(a.getLatitude(), a.getLongitude());
        else {
            b.latitude = a.getLatitude();
            b.longitude = a.getLongitude();
            b.updateTime();
        }

        long acquireTime = System.currentTimeMillis() / 1000L;
        b.updateSample(acquireTime, a.getAccuracy(), (float) a.getAltitude());
        return b;
    }

    public abstract void dispatch(com.talsaro.sport.health.base.entity.run.track.TrackPoint aMapTrackPoint);

    /**
     * Each point's speed is its distance from the previous point divided by their time difference,
     * for example 10 over 2 gives 5. The first point's speed is left untouched. Equal times give
     * Infinity or NaN.
     */
    protected void computeSpeeds(List<? extends TrackPoint> filtered) {
        TrackPoint p1 = null;
        for (TrackPoint p0 : filtered) {
            if (p1 != null) {
                double distance = distance(p1, p0);
                double timeDiff = p0.time - p1.time;
                p0.speed = (float) (distance / timeDiff);
            }
            p1 = p0;
        }
    }

    /**
     * Receives callbacks from the notify methods, each of which is skipped while no listener is
     * set.
     */
    public interface Listener {
        void onSampleAccepted();

        void onPointSpeed(TrackPoint trackPoint, float speed);

        void onPathUpdated(TrackPoint updatePointBegin, List<? extends TrackPoint> points);
    }
}
