package com.talsaro.sport.sport.run.outer;

import java.util.LinkedList;
import java.util.List;

/**
 * desc   : 运动轨迹修正，通过运动前后三个点的轨迹信息，修正中间轨迹
 */
public class TrackSmoother extends GpsTrackFilter {
    /**
     * Working copy of the path, cleared and refilled on every onPathReady call.
     */
    private LinkedList<GpsPoint> points = new LinkedList<>();
    private double meanVelocityA;
    private double meanVelocityB;
    private double meanVelocityC;
    private double meanVelocityD;

    /**
     * Weights of the backward and forward terms of the offset that fixVelocityDelta computes.
     */
    double alphaFactor = 0.02;
    double betaFactor = 0.02;
    final int startOffset;
    final int iterations;

    public TrackSmoother(long time, int sportType) {
        super(time, sportType);
        startOffset = 1;
        iterations = 3;
    }

    @Override
    protected void onPathReady(List<GpsPoint> pts) {
        points.clear();
        points.addAll(pts);
        // drop the four most recent points
        for (int i = 4; i > 0; i--) {
            // pollLast returns null on an empty list, so a path of four points or fewer leaves the
            // buffer empty without throwing.
            points.pollLast();
        }
        processBuffer();
    }

    private void processBuffer() {
        // Each pass recomputes rates from positions that the previous pass moved.
        for (int iter = 0; ; ) {
            preprocess();
            updatePathMeans();
            refitPath();
            updateTrackPosition();

            iter++;
            if (iter >= iterations) {
                break;
            }
        }
    }

    /**
     * The second point gets speedMps and accuracy2 from its one-step delta. Later points also get
     * heading and verticalSpeed over a two-step span. Equal times divide by zero to Infinity or
     * NaN.
     */
    private void preprocess() {
        GpsPoint p1 = null, p2 = null;

        for (GpsPoint p0 : points) {
            if (p1 != null) {
                computeVelocity(p2, p0);

                sampleRoadTrend(p1, p0);
            } else if (p2 != null) {
                computeVelocity(p2, p0);
            }

            p1 = p2;
            p2 = p0;
        }
    }

    private void computeVelocity(GpsPoint p1, GpsPoint p2) {
        double distance = p2.latitude - p1.latitude;
        double dy = p2.longitude - p1.longitude;
        double timeDiff = p2.time - p1.time;
        p2.speedMps = distance * 1000 / timeDiff;
        p2.accuracy2 = dy * 1000 / timeDiff;
    }

    private void sampleRoadTrend(GpsPoint p1, GpsPoint p2) {
        double dx = p2.latitude - p1.latitude;
        double dy = p2.longitude - p1.longitude;
        double dt = p2.time - p1.time;
        p2.heading = dx * 1000 / dt;
        p2.verticalSpeed = dy * 1000 / dt;
    }

    private void updatePathMeans() {
        // Only points from the third onward are summed. With fewer than three points, n is zero or
        // negative and the means come out NaN or zero.
        int n = points.size() - 2;
        GpsPoint p1 = null, p2 = null;
        double sumA = 0, sumB = 0, sumC = 0, sumD = 0;

        for (GpsPoint p0 : points) {
            if (p1 != null) {
                sumA += p0.speedMps;
                sumB += p0.accuracy2;
                sumC += p0.heading;
                sumD += p0.verticalSpeed;
            }
            p1 = p2;
            p2 = p0;
        }
        meanVelocityA = sumA / n;
        meanVelocityB = sumB / n;
        meanVelocityC = sumC / n;
        meanVelocityD = sumD / n;
    }

    /**
     * Must run after updatePathMeans. First and last points are never passed as the middle point.
     */
    private void refitPath() {
        GpsPoint p1 = null, p2 = null;

        for (GpsPoint p0 : points) {
            if (p1 != null) {
                fixVelocityDelta(p1, p2, p0);
            }
            p1 = p2;
            p2 = p0;
        }
    }

    /**
     * All offsets are computed before any is applied, so each one saw unmoved neighbours. The
     * bearing and altitude2 fields hold the offset here.
     */
    private void updateTrackPosition() {
        GpsPoint p1 = null, p2 = null;

        for (GpsPoint p0 : points) {
            if (p1 != null) {
                p2.latitude += p2.bearing;
                p2.longitude += p2.altitude2;
            }
            p1 = p2;
            p2 = p0;
        }
    }

    private void fixVelocityDelta(GpsPoint p1, GpsPoint p2, GpsPoint p3) {
        long timediff1 = p2.time - p1.time;
        // When the step is longer than 9, the point keeps the offset it already holds, which is
        // still applied.
        if (timediff1 > 9) {
            return;
        }

        double diffA = meanVelocityA / p2.speedMps;
        double diffB = meanVelocityB / p2.accuracy2;
        double diffC = meanVelocityC / p2.heading;
        double diffD = meanVelocityD / p2.verticalSpeed;

        // A zero local rate would give an infinite ratio, so its term is dropped.
        if (p2.speedMps == 0)
            diffA = 0;
        if (p2.accuracy2 == 0)
            diffB = 0;
        if (p2.heading == 0)
            diffC = 0;
        if (p2.verticalSpeed == 0)
            diffD = 0;

        // Clamps the ratio to [-0.5, 0.5]. NaN passes through unchanged and is caught below.
        diffA = fixOffset(diffA);
        diffB = fixOffset(diffB);
        diffC = fixOffset(diffC);
        diffD = fixOffset(diffD);

        // offset of the middle point from the mean-to-local velocity ratios on both sides
        double prevx = p2.latitude - p1.latitude;
        double nextx = p3.latitude - p2.latitude;
        double prevy = p2.longitude - p1.longitude;
        double nexty = p3.longitude - p2.longitude;
        // Example: diffA 0.5, prevx 0.0002 and alpha 0.02 give a first term of (0.0001 - 0.0002) *
        // 0.02 = -0.000002.
        double dx = (diffA * prevx - prevx) * alphaFactor
                + (diffC * nextx - nextx) * betaFactor;
        double dy = (diffB * prevy - prevy) * alphaFactor
                + (diffD * nexty - nexty) * betaFactor;

        // A NaN offset leaves the point where it is.
        if (Double.isNaN(dx) || Double.isNaN(dy)) {
            p2.bearing = 0;
            p2.altitude2 = 0;
        } else {
            p2.bearing = dx;
            p2.altitude2 = dy;
        }
    }

    private double fixOffset(double value) {
        if (value > 0.5)
            return 0.5;
        if (value < -0.5)
            return -0.5;
        return value;
    }
}
