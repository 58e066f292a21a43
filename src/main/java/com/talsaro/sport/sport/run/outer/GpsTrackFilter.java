/*
 * Filters incoming location samples into a smoothed, buffered running path. dispatch logs each raw
 * sample to a per-run text file, drops samples rejected by acceptSample, the accuracy limit or a
 * zero move, converts the rest to GpsPoint and hands them to MotionStateMachine. The machine folds
 * repeated and clustered fixes together while the runner stands still and appends points to
 * pendingPoints through addPoint, each followed by processBuffer. processBuffer smooths the newest
 * points, cuts the buffer back to 20 and reports path pieces through notifyPath or notifyEnd.
 * getPoints returns buffered points newer than the last reported one, and pendingPoints,
 * filteredPoints2 and lastTimestamp are shared by all these steps.
 */
package com.talsaro.sport.sport.run.outer;

import com.talsaro.sport.health.appconfig.StoragePaths;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.geo.TrackPoint;
import com.talsaro.sport.health.base.log.LogHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public abstract class GpsTrackFilter extends TrackProcessor {

    /**
     * Reused for each log line and emptied after printing, so it holds at most one sample's text.
     */
    StringBuilder logBuilder = new StringBuilder();
    /**
     * Working buffer of kept points in arrival order; merges remove entries from it, smoothing
     * moves its points in place, and trimBuffer cuts it back to 20 once it passes 20.
     */
    private LinkedList<GpsPoint> pendingPoints = new LinkedList<>();
    /**
     * Shared scratch list: getPoints returns it and trimBuffer passes it to notifyPath, and each
     * clears it first, so a list handed out earlier changes on the next call of either.
     */
    private LinkedList<GpsPoint> filteredPoints2 = new LinkedList<>();
    /**
     * Stays null when the file can't be opened; dispatch then skips logging.
     */
    PrintStream logStream;
    File logFile;
    private int pointCount = 0;
    /**
     * Last raw sample that passed isSignificantMove; the next sample's distance is measured from
     * it.
     */
    private com.talsaro.sport.health.base.entity.run.track.TrackPoint lastLocation = null;
    /**
     * Converted forms of lastLocation and the new sample, passed back to super.convertSample on
     * each check.
     */
    private TrackPoint prevFiltered = null;
    private TrackPoint currFiltered = null;
    private MotionStateMachine motionMachine = new MotionStateMachine();
    /**
     * Time of the last point reported as previous to notifyPath, 0 until the first report;
     * getPoints and trimBuffer treat points at or before it as already reported.
     */
    private long lastTimestamp = 0;

    public GpsTrackFilter(long runStartTime, int runType) {
        super(runStartTime, runType);
        String logDir = StoragePaths.getLogDir();
        // The name has minute resolution, so two filters created in the same minute for the same
        // account get the same file, which PrintStream truncates.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
        logFile = new File(logDir,
                "gps_path_" + AccountHelper.getUidString() + "_" + format.format(new Date()) + ".txt");
        // Either failure only prints a stack trace; the filter keeps working without a log.
        try {
            logStream = new PrintStream(logFile, "UTF-8");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<? extends TrackPoint> getPoints() {
        filteredPoints2.clear();
        for (GpsPoint point : pendingPoints) {
            // Points already reported through trimBuffer are left out.
            if (point.time <= lastTimestamp) {
                continue;
            }

            // Lost points were taken while paused; this keeps only points not lost that
            // are either resume points or slower than 10.
            if ((point.resume || point.speed < 10) && !point.isLost()) {
                filteredPoints2.add(point);
            }
        }

        // Before any report, when no point qualifies, the machine's last point is returned alone
        // so the caller still gets a position.
        if (filteredPoints2.isEmpty() && lastTimestamp == 0 && motionMachine.lastPoint != null) {
            filteredPoints2.add(motionMachine.lastPoint);
        }
        return filteredPoints2;
    }

    private void addPoint(GpsPoint point) {
        dispatch(point);
        pendingPoints.add(point);
    }

    /**
     * Runs after every addPoint and flush: smooth once 6 points are buffered, compute speeds, then
     * trim and report, or hand the whole small buffer to notifyEnd. A 9-point buffer goes to
     * trimBuffer, an 8-point buffer to notifyEnd.
     */
    private void processBuffer() {
        processBatch(pendingPoints);
        computeSpeeds(pendingPoints);
        if (pendingPoints.size() > 8) {
            trimBuffer();
        } else {
            notifyEnd(pendingPoints);
        }
    }

    @Override
    public void dispatch(com.talsaro.sport.health.base.entity.run.track.TrackPoint sample) {
        if (logStream != null) {
            logBuilder.append(sample.getLatitude()).append(',');
            logBuilder.append(sample.getLongitude()).append(',');
            logBuilder.append(sample.getAccuracy()).append(',');
            // The log line ends with the wall-clock time at receipt, not the sample's own time.
            logBuilder.append(System.currentTimeMillis()).append('\n');
            logStream.print(logBuilder.toString());
            logBuilder.delete(0, logBuilder.length());
        }
        // Counts every sample, including ones rejected below.
        ++pointCount;
        if (!acceptSample(sample)) {
            return;
        }

        // The point is flagged lost while paused before the move check, so points buffered during
        // a pause are later left out by getPoints.
        GpsPoint point = (GpsPoint) convertSample(sample, null);
        point.setLostFlag(paused);

        if (!isSignificantMove(sample)) {
            return;
        }

        notifySample(point, sample.getSpeed());
        motionMachine.onPoint(point);
    }

    /**
     * Returns false for null, for fixes over the accuracy limit and for fixes at the same position
     * as the last accepted one; the first sample needs only the accuracy check. Only accepted
     * samples replace lastLocation, so a run of rejected fixes is measured against one reference.
     */
    private boolean isSignificantMove(com.talsaro.sport.health.base.entity.run.track.TrackPoint sample) {
        if (sample == null) {
            return false;
        }

        // Rejects fixes whose accuracy value is above maxAccuracy.
        if (sample.getAccuracy() > maxAccuracy) {
            return false;
        }

        if (lastLocation != null) {
            prevFiltered = super.convertSample(lastLocation, prevFiltered);
            currFiltered = super.convertSample(sample, currFiltered);
            double distance = 0;
            try {
                distance = distance(prevFiltered, currFiltered);
            } catch (Throwable e) {
                LogHelper.error("GPSFilter6", "error: " + e.getMessage());
            }


            // If distance throws, distance stays 0 and the sample is rejected like an exact
            // repeat.
            if (distance < 1e-6) {
                return false;
            }
        }
        lastLocation = sample;
        return true;
    }

    protected final void processBatch(List<GpsPoint> points) {
        // Fewer than 6 points are neither smoothed nor passed to onPathReady.
        if (points.size() < 6) {
            return;
        }
        smoothPath(points);
        onPathReady(points);
    }

    /**
     * Called only with more than 8 buffered points. Each pass reports a tail of the newest points
     * after the point just before them, then drops the oldest while more than 20 remain. For 21
     * points flushTo is 13: index 12 is previous, indices 13 to 20 are the tail, and one poll
     * leaves 20. Above 21, flushTo stays 13 and the tail shrinks by one per pass; at 9 to 20
     * points the tail is the last 8 and nothing is dropped.
     */
    private void trimBuffer() {
        int diff;

        do {
            diff = pendingPoints.size() > 21 ? pendingPoints.size() - 20 - 1 : 0;
            int flushTo = pendingPoints.size() - 8 - diff;
            TrackPoint previous = pendingPoints.get(flushTo - 1);
            filteredPoints2.clear();
            ListIterator<GpsPoint> itor = pendingPoints.listIterator(flushTo);
            while (itor.hasNext()) {
                filteredPoints2.add(itor.next());
            }

            // A previous point no newer than the last one reported is sent as null, so
            // lastTimestamp only moves forward.
            if (previous.time <= lastTimestamp) {
                previous = null;
            } else {
                lastTimestamp = previous.time;
            }
            notifyPath(previous, filteredPoints2);
            if (pendingPoints.size() > 20) {
                pendingPoints.pollFirst();
            } else {
                break;
            }
        } while (pendingPoints.size() != 20);
    }

    /**
     * Each distance looks forward: a point gets distPrev4 to the next point, distPrev3 to the one
     * two ahead, distPrev2 three ahead and distPrev1 four ahead. The last points lack some later
     * neighbours, so those fields are not written and keep earlier values, 0 on a new point.
     */
    protected void computeNeighborDistances(List<GpsPoint> recentPoints) {

        GpsPoint hNext = null;
        GpsPoint hFuture = null;
        GpsPoint hc = null;

        GpsPoint h = null;
        for (GpsPoint point : recentPoints) {
            if (hNext != null) {
                hNext.distPrev1 = distanceMeters(point, hNext);
            }
            if (hFuture != null) {
                hFuture.distPrev2 = distanceMeters(point, hFuture);
            }
            if (hc != null) {
                hc.distPrev3 = distanceMeters(point, hc);
            }
            if (h != null) {
                h.distPrev4 = distanceMeters(point, h);
            }
            // After each step h is the current point and hc, hFuture and hNext are one, two and
            // three points back.
            hNext = hFuture;
            hFuture = hc;
            hc = h;
            h = point;
        }
    }

    /**
     * Planar distance on raw coordinates scaled by 1000, not a geodesic one: a latitude gap of
     * 0.001 with equal longitudes gives 1.0.
     */
    protected double distanceMeters(GpsPoint p1, GpsPoint p2) {
        return Math.hypot(p1.latitude - p2.latitude, p1.longitude - p2.longitude) * 1000;
    }

    /**
     * Ignores arg and always starts from a new GpsPoint, so every call returns a distinct point;
     * isSignificantMove calls super.convertSample directly instead.
     */
    @Override
    protected TrackPoint convertSample(com.talsaro.sport.health.base.entity.run.track.TrackPoint sample, TrackPoint arg) {
        return super.convertSample(sample, new GpsPoint());
    }

    /**
     * Moves the middle argument onto the midpoint of the outer two, in place, so the change shows
     * in any list holding it.
     */
    protected void interpolate(GpsPoint hNext, GpsPoint hc, GpsPoint hFuture) {
        double midLat = (hFuture.latitude + hNext.latitude) / 2.0;
        double midLng = (hFuture.longitude + hNext.longitude) / 2.0;
        hc.latitude = midLat;
        hc.longitude = midLng;
    }

    /**
     * Tests only the last 10 points, though earlier ones still advance the window. Each step sees
     * hNext, hc, h, hFuture and point in order, and only h may move, judged by the forward
     * distances from computeNeighborDistances, which are not recomputed after a move.
     */
    protected void smoothPath(List<GpsPoint> recentPoints) {
        computeNeighborDistances(recentPoints);
        double ratio = 1.8f;
        int startIndex;
        if (recentPoints.size() > 10) {
            startIndex = recentPoints.size() - 10;
        } else {
            startIndex = 0;
        }

        GpsPoint hNext = null;
        GpsPoint hFuture = null;
        GpsPoint hc = null;

        GpsPoint h = null;
        for (GpsPoint point : recentPoints) {
            if (startIndex > 0) {
                --startIndex;
            } else if (hc != null) {
                // Spike test: when hc to hFuture is shorter than hc to h or h to hFuture, h goes
                // to the midpoint of hc and hFuture; legs of 5 and 5 with a direct distance of 2
                // move h.
                if (hc.distPrev3 < hc.distPrev4 || hc.distPrev3 < h.distPrev4) {
                    interpolate(hc, h, hFuture);
                } else if (hc.distPrev2 < hc.distPrev4 && hc.distPrev2 < h.distPrev3) {
                    interpolate(hc, h, point);
                } else if (hNext != null) {
                    // Detour ratio: if hNext to h plus h to point exceeds 1.8 times hNext to
                    // point, h goes to their midpoint; 6 plus 6 over 4 gives 3, so h moves.
                    if ((hNext.distPrev3 + h.distPrev3) / hNext.distPrev1 > ratio) {
                        interpolate(hNext, h, point);
                    } else if ((hNext.distPrev3 + h.distPrev4) / hNext.distPrev2 > ratio) {
                        interpolate(hNext, h, hFuture);
                    }
                }
            }
            hNext = hc;
            hc = h;
            h = hFuture;
            hFuture = point;
        }
        // After the loop h is the second-to-last point, which the loop never tests, so it gets the
        // spike test alone.
        if (hc != null) {
            if (hc.distPrev3 < h.distPrev4 || hc.distPrev3 < hc.distPrev4) {
                interpolate(hc, h, hFuture);
            }
        }
    }

    /**
     * Receives the buffer itself right after smoothing, only when it holds 6 or more points.
     */
    protected abstract void onPathReady(List<GpsPoint> points);

    /**
     * kInMove goes to kToIdle when a point repeats 3 times; kToIdle goes to kInIdle at 6 repeats
     * or back to kInMove when the newest kept point has 0 or 1; kInIdle goes to kToMove once 3
     * points gather; kToMove goes to kInMove at 6 gathered points or back to kInIdle at 3 repeats.
     */
    public enum MotionState {
        kInIdle, kToMove, kInMove, kToIdle
    }

    /**
     * sourceType serves as a repeat count and distance as the point's end time; repeats and merges
     * raise both.
     */
    protected static class GpsPoint extends TrackPoint {
        double distPrev1;
        double distPrev2;
        double distPrev3;
        double distPrev4;
        double twoStepLngVelocity;
        double latVelocity;
        double lngOffset;
        double latOffset;
        double lngVelocity;
        /**
         * State of the machine when the point arrived.
         */
        MotionState motionState = MotionState.kInIdle;
        double twoStepLatVelocity;
        /**
         * Set from the paused flag in dispatch; getPoints skips points where it is true.
         */
        private boolean lostFlag = false;

        @Override
        public String toString() {
            return "lat:" + latitude + ",lng:" + longitude + ",i:" + ", same:" + sourceType;
        }

        /**
         * Besides the base update, starts the end time at the sample time and the repeat count at
         * 0.
         */
        @Override
        public void updateSample(long timestamp, float speed, float accuracy) {
            super.updateSample(timestamp, speed, accuracy);
            distance = timestamp;
            sourceType = 0;
        }

        @Override
        public boolean isLost() {
            return lostFlag;
        }

        @Override
        public void setLostFlag(boolean lost) {
            lostFlag = lost;
        }
    }

    /**
     * Starts in kInMove; lastPoint is the newest kept point, which repeats extend and getPoints
     * falls back on.
     */
    private class MotionStateMachine {
        private final double idleRadius = 10;
        private final double moveRadius = 2;
        private final double toIdleRadius = 2;
        private final double toMoveRadius = 4;
        private MotionState state = MotionState.kInMove;
        /**
         * Points gathered in kInIdle and kToMove before they are flushed to the buffer.
         */
        private LinkedList<GpsPoint> moveWindow = new LinkedList<>();
        /**
         * Points seen in kInMove and kToIdle, used to detect and merge a stop.
         */
        private LinkedList<GpsPoint> idleWindow = new LinkedList<>();
        private GpsPoint lastPoint = null;

        /**
         * A repeat only updates lastPoint and may change state, a fast jump restarts the buffer or
         * is dropped, and any other point goes to the handler for the current state.
         */
        void onPoint(GpsPoint point) {
            GpsPoint last = motionMachine.lastPoint;
            point.motionState = state;
            if (last != null) {
                double dist = distance(last, point);
                // A fix within minMoveDistance of the last one counts as a repeat. It raises the
                // repeat count, extends the end time and is not buffered.
                if (dist < minMoveDistance) {
                    last.sourceType++;
                    last.distance = point.time;
                    checkTransition();
                    return;
                }

                if (dist > 1000) {
                    point.resume = true;
                }

                // Elapsed time runs from the last point's end time, so time spent repeating does
                // not count; a positive distance over zero time gives infinite speed and takes the
                // too-fast branch.
                float speed = (float) (dist / (point.time - last.distance));
                double speedMps = speed;
                // With fewer than 6 points buffered, a too-fast point discards the buffer and
                // restarts it from this point marked as a resume; with more, the point is dropped
                // and lastPoint stays as it was.
                if (speedMps > speedThresholdHigh) {
                    if (pendingPoints.size() < 6) {
                        pendingPoints.clear();
                        point.resume = true;
                        addPoint(point);
                        lastPoint = point;
                        processBuffer();
                        return;
                    } else if (motionMachine.state == MotionState.kInIdle && speedMps > 11) {
                        return;
                    }
                    return;
                } else {
                    // Only points under the threshold get a speed here; getPoints keeps non-resume
                    // points only when it is under 10.
                    point.speed = speed;
                }
            }

            lastPoint = point;
            switch (state) {
                case kInMove:
                    idleWindow.clear();
                    addPoint(point);
                    processBuffer();
                    break;
                case kInIdle:
                    collectInIdle(point);
                    break;
                case kToIdle:
                    collectToIdle(point);
                    break;
                case kToMove:
                    collectInMove(point);
                    break;
            }
        }

        /**
         * Used in kToMove. Merging may remove the new point, so lastPoint comes from the window's
         * end; 6 surviving points confirm movement.
         */
        private void collectInMove(GpsPoint point) {
            moveWindow.add(point);
            mergeClusters(pendingPoints, moveWindow);

            if (moveWindow.size() >= 6) {
                transition(MotionState.kInMove);
            }

            lastPoint = moveWindow.peekLast();
        }

        /**
         * Used in kInIdle, where 3 window points are enough to start kToMove.
         */
        private void collectInIdle(GpsPoint point) {
            moveWindow.add(point);
            mergeClusters(pendingPoints, moveWindow);

            if (moveWindow.size() >= 3) {
                transition(MotionState.kToMove);
            }

            lastPoint = moveWindow.peekLast();
        }

        /**
         * Used in kToIdle, where points are also buffered. A point that survives merging is
         * buffered; if it merged away but something changed, the buffer is reprocessed. The newest
         * count then decides: 0 or 1 returns to kInMove, exactly 6 goes to kInIdle, other counts
         * wait.
         */
        private void collectToIdle(GpsPoint point) {
            idleWindow.add(point);
            boolean merge = mergeClusters(pendingPoints, idleWindow);
            if (idleWindow.peekLast() == point) {
                addPoint(point);
                processBuffer();
            } else if (merge) {
                processBuffer();
            }

            switch (idleWindow.peekLast().sourceType) {
                case 0:
                case 1:
                    transition(MotionState.kInMove);
                    break;
                case 6:
                    transition(MotionState.kInIdle);
                    break;
                default:
                    break;
            }
        }

        /**
         * Radius depends on state: 10 in kInIdle, 4 in kToMove, 2 otherwise. The window is
         * smoothed, then merged one pair at a time until no pair is close; points removed from it
         * are also removed from flushWindow.
         */
        private boolean mergeClusters(LinkedList<GpsPoint> flushWindow, List<GpsPoint> points) {
            if (points.isEmpty()) {
                return false;
            }
            double toRadius = 2;
            switch (state) {
                case kInIdle:
                    toRadius = 10;
                    break;
                case kToMove:
                    toRadius = 4;
                    break;
                default:
                    break;
            }
            smoothPath(points);
            boolean merged = false;
            while (mergeOnce(flushWindow, points, toRadius)) {
                merged = true;
            }
            return merged;
        }

        /**
         * Scans from the newest point back; the first earlier point within toRadius and at most 5
         * places away absorbs it, adding its count plus the gap and taking its end time. With a
         * gap of 2 or 3 the points between go too; with 4 or 5 they stay. For A, B, C with C near
         * A, A gains C's count plus 2 and only A remains.
         */
        private boolean mergeOnce(LinkedList<GpsPoint> flushWindow, List<GpsPoint> points, double toRadius) {
            for (int i = points.size() - 1; i != 0; --i) {
                GpsPoint point1 = points.get(i);
                int k = i - 1;
                for (int j = k; j >= 0; --j) {
                    GpsPoint point2 = points.get(j);
                    double dis = distance(point2, point1);
                    if (dis < toRadius) {
                        if (i - j <= 5) {
                            point2.sourceType += point1.sourceType + i - j;
                            point2.distance = point1.distance;
                            flushWindow.remove(points.remove(i));
                            if (i - j == 2) {
                                flushWindow.remove(points.remove(k));
                            } else if (i - j == 3) {
                                flushWindow.remove(points.remove(k));
                                // After k is removed, i - 2 still names its original index, since
                                // it lies before k.
                                flushWindow.remove(points.remove(i - 2));
                            }
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        /**
         * Ignores a move to the current state. Entering kInMove or kInIdle flushes moveWindow into
         * the buffer and clears idleWindow; only kInMove also clears moveWindow.
         */
        private void transition(MotionState toState) {
            if (state == toState) {
                return;
            }
            state = toState;
            switch (state) {
                case kInMove:
                    idleWindow.clear();
                    flushPoints(moveWindow);
                    moveWindow.clear();
                    break;
                case kInIdle:
                    idleWindow.clear();
                    flushPoints(moveWindow);
                    break;
                default:
                    break;
            }
        }

        /**
         * Only points ending after the newest buffered point are added, so points already buffered
         * are skipped; with an empty buffer the bound is 0, and processBuffer runs even when
         * nothing is added.
         */
        private void flushPoints(List<GpsPoint> mergedPoints) {
            GpsPoint p = pendingPoints.peekLast();
            long lastDist = p != null ? p.distance : 0;
            for (GpsPoint point : mergedPoints) {
                if (point.distance > lastDist) {
                    addPoint(point);
                }
            }
            processBuffer();
        }

        /**
         * Runs after each repeat; in kInMove the repeating point enters idleWindow once, and
         * kInIdle changes nothing here.
         */
        private void checkTransition() {
            switch (state) {
                case kInMove:
                    if (idleWindow.peekLast() != lastPoint) {
                        idleWindow.add(lastPoint);
                    }

                    if (lastPoint.sourceType >= 3) {
                        transition(MotionState.kToIdle);
                    }
                    break;
                case kToIdle:
                    if (lastPoint.sourceType >= 6) {
                        transition(MotionState.kInIdle);
                    }
                    break;
                case kToMove:
                    if (lastPoint.sourceType >= 3) {
                        transition(MotionState.kInIdle);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
