/*
 * Smooths a GPS track by moving each interior point slightly, based on how its local velocity
 * compares with the track's mean. onPathReady copies the incoming points, drops the newest four
 * and runs a fixed number of passes over the rest. Each pass derives velocities, averages them,
 * computes an offset per interior point and then applies all offsets. Velocities and offsets are
 * stored on the GpsPoint objects themselves.
 */
package com.talsaro.sport.sport.run.outer;

import java.util.LinkedList;
import java.util.List;

/**
 * desc   : 运动轨迹修正，通过运动前后三个点的轨迹信息，修正中间轨迹
 */
public class TrackSmoother extends GpsTrackFilter {
    /**
     * Holds references to the caller's GpsPoint objects, so the position changes below alter those
     * same objects.
     */
    private LinkedList<GpsPoint> points = new LinkedList<>();
    /**
     * Means over the points summed in updatePathMeans: A and B are one-step latitude and longitude
     * velocity, C and D the two-step ones.
     */
    private double meanVelocityA;
    private double meanVelocityB;
    private double meanVelocityC;
    private double meanVelocityD;

    /**
     * Weights of the backward and forward terms of the offset in computeOffset.
     */
    double alphaFactor = 0.02;
    double betaFactor = 0.02;
    final int startOffset;
    /**
     * Three smoothing passes, set in the constructor.
     */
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
            points.pollLast();
        }
        processBuffer();
    }

    private void processBuffer() {
        // The loop always runs at least once and stops after iterations passes.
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
     * The second point gets latVelocity and lngVelocity from its one-step delta. Later points also
     * get twoStepLatVelocity and twoStepLngVelocity over a two-step span. Equal times divide by zero
     * to Infinity or NaN.
     */
    private void preprocess() {
        GpsPoint p1 = null, p2 = null;

        for (GpsPoint p0 : points) {
            if (p1 != null) {
                computeVelocity(p2, p0);

                computeTwoStepVelocity(p1, p0);
            } else if (p2 != null) {
                computeVelocity(p2, p0);
            }

            p1 = p2;
            p2 = p0;
        }
    }

    /**
     * Velocity is coordinate change per time unit times 1000, for example a latitude change of
     * 0.0001 over 2 gives 0.05.
     */
    private void computeVelocity(GpsPoint p1, GpsPoint p2) {
        double distance = p2.latitude - p1.latitude;
        double dy = p2.longitude - p1.longitude;
        double timeDiff = p2.time - p1.time;
        p2.latVelocity = distance * 1000 / timeDiff;
        p2.lngVelocity = dy * 1000 / timeDiff;
    }

    private void computeTwoStepVelocity(GpsPoint p1, GpsPoint p2) {
        double dx = p2.latitude - p1.latitude;
        double dy = p2.longitude - p1.longitude;
        double dt = p2.time - p1.time;
        p2.twoStepLatVelocity = dx * 1000 / dt;
        p2.twoStepLngVelocity = dy * 1000 / dt;
    }

    private void updatePathMeans() {
        // Only the third point onward is summed, since those are the ones with two-step
        // velocities, which makes size minus 2 terms. With fewer than three points the means come
        // out NaN or zero, but refitPath then computes no offsets.
        int n = points.size() - 2;
        GpsPoint p1 = null, p2 = null;
        double sumA = 0, sumB = 0, sumC = 0, sumD = 0;

        for (GpsPoint p0 : points) {
            if (p1 != null) {
                sumA += p0.latVelocity;
                sumB += p0.lngVelocity;
                sumC += p0.twoStepLatVelocity;
                sumD += p0.twoStepLngVelocity;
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
     * Only interior points get an offset, each computed with its previous and next neighbour; the
     * first and last points are never moved.
     */
    private void refitPath() {
        GpsPoint p1 = null, p2 = null;

        for (GpsPoint p0 : points) {
            if (p1 != null) {
                computeOffset(p1, p2, p0);
            }
            p1 = p2;
            p2 = p0;
        }
    }

    /**
     * All offsets are computed before any is applied, so each one saw unmoved neighbours. The
     * latOffset and lngOffset fields hold the offset here.
     */
    private void updateTrackPosition() {
        GpsPoint p1 = null, p2 = null;

        for (GpsPoint p0 : points) {
            if (p1 != null) {
                p2.latitude += p2.latOffset;
                p2.longitude += p2.lngOffset;
            }
            p1 = p2;
            p2 = p0;
        }
    }

    private void computeOffset(GpsPoint p1, GpsPoint p2, GpsPoint p3) {
        long timediff1 = p2.time - p1.time;
        // A point more than 9 time units after its predecessor gets no new offset in this pass.
        if (timediff1 > 9) {
            return;
        }

        double diffA = meanVelocityA / p2.latVelocity;
        double diffB = meanVelocityB / p2.lngVelocity;
        double diffC = meanVelocityC / p2.twoStepLatVelocity;
        double diffD = meanVelocityD / p2.twoStepLngVelocity;

        // A zero local velocity would turn the mean-over-local ratio into Infinity or NaN, so that
        // ratio is treated as zero instead.
        if (p2.latVelocity == 0)
            diffA = 0;
        if (p2.lngVelocity == 0)
            diffB = 0;
        if (p2.twoStepLatVelocity == 0)
            diffC = 0;
        if (p2.twoStepLngVelocity == 0)
            diffD = 0;

        // Each ratio is held to the range -0.5 to 0.5.
        diffA = clampRatio(diffA);
        diffB = clampRatio(diffB);
        diffC = clampRatio(diffC);
        diffD = clampRatio(diffD);

        // offset of the middle point from the mean-to-local velocity ratios on both sides
        double prevx = p2.latitude - p1.latitude;
        double nextx = p3.latitude - p2.latitude;
        double prevy = p2.longitude - p1.longitude;
        double nexty = p3.longitude - p2.longitude;
        // Each term is (ratio - 1) × step × weight. With a ratio in [-0.5, 0.5], a term lies
        // between -3% and -1% of the step. For example, a ratio of 0.5, a prevx of 0.0002 and
        // alpha 0.02 give -0.000002.
        double dx = (diffA * prevx - prevx) * alphaFactor
                + (diffC * nextx - nextx) * betaFactor;
        double dy = (diffB * prevy - prevy) * alphaFactor
                + (diffD * nexty - nexty) * betaFactor;

        // A NaN offset is stored as zero, so the point stays put in this pass.
        if (Double.isNaN(dx) || Double.isNaN(dy)) {
            p2.latOffset = 0;
            p2.lngOffset = 0;
        } else {
            p2.latOffset = dx;
            p2.lngOffset = dy;
        }
    }

    private double clampRatio(double value) {
        if (value > 0.5)
            return 0.5;
        if (value < -0.5)
            return -0.5;
        return value;
    }
}
