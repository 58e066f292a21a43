/*
 * Two stateless static routines for a pulse reading. decodeYUV420 reduces one preview frame to the
 * mean level of one colour channel. getHeartRate treats its input as one sample per frame at
 * FRAMES_PER_SECOND. Every lag bound and the final bpm are scaled by that rate, so a preview
 * running at another rate skews the result.
 */
package com.talsaro.sport.health.jni;

/**
 * The camera health check's signal helpers. The app loaded these from a native library that is not
 * part of the sources; this is the Java side its caller (MeasureControllerImpl) needs, computing the
 * same quantities from the preview frames it is handed.
 */
public class HeartRate {

    /** The preview runs at a fixed 15 frames a second (HealthFingerActivity). */
    private static final float FRAMES_PER_SECOND = 15f;
    private static final int MIN_BPM = 45;
    private static final int MAX_BPM = 200;

    /**
     * Mean value of one colour channel of an NV21 (YUV420SP) frame of width x height.
     * channel 1 is red, 2 is green. The bytes may arrive sign-widened, so each is masked to 0..255.
     */
    public static double decodeYUV420(short[] yuv, int len, int height, int width, int channel) {
        if (yuv == null || width <= 0 || height <= 0) {
            return 0;
        }
        // The Y plane is the first width*height values; the interleaved chroma pairs follow it, so
        // a shorter buffer gives 0 instead of reading past the end.
        int frameSize = width * height;
        if (len < frameSize || yuv.length < frameSize) {
            return 0;
        }
        long sum = 0;
        for (int j = 0, yp = 0; j < height; j++) {
            // Each chroma row serves two luma rows, e.g. width 4, height 2: rows 0 and 1 both
            // start their pairs at index 8.
            int uvp = frameSize + (j >> 1) * width;
            int u = 0;
            int v = 0;
            for (int i = 0; i < width; i++, yp++) {
                int y = (0xff & yuv[yp]) - 16;
                if (y < 0) {
                    y = 0;
                }
                // One v,u pair covers two neighbouring pixels, read in that order. If the pair
                // lies beyond len, the pixel keeps the last pair read in this row, or 0 at row
                // start.
                if ((i & 1) == 0 && uvp + 1 < len && uvp + 1 < yuv.length) {
                    v = (0xff & yuv[uvp++]) - 128;
                    u = (0xff & yuv[uvp++]) - 128;
                }
                int y1192 = 1192 * y;
                int value;
                // Any channel other than 2 takes the red formula.
                if (channel == 2) {
                    value = y1192 - 833 * v - 400 * u;
                } else {
                    value = y1192 + 1634 * v;
                }
                // Clamped to 0..262143, so after the shift by 10 each pixel adds 0..255 and the
                // mean stays in that range.
                if (value < 0) {
                    value = 0;
                } else if (value > 262143) {
                    value = 262143;
                }
                sum += value >> 10;
            }
        }
        return (double) sum / frameSize;
    }

    /**
     * Beats per minute of a pulse signal of n samples taken at the preview rate: the lag of the
     * strongest autocorrelation of the detrended signal within the 45..200 bpm band. A signal that
     * is too short or shows no beat gives 0.
     */
    public static double getHeartRate(float[] signal, int n, int mode) {
        if (signal == null) {
            throw new IllegalArgumentException("no signal");
        }
        n = Math.min(n, signal.length);
        // At 15 frames a second this gives minLag floor(4.5) = 4 and maxLag ceil(20) = 20 frames,
        // so at least 40 samples are needed.
        int minLag = (int) Math.floor(FRAMES_PER_SECOND * 60f / MAX_BPM);
        int maxLag = (int) Math.ceil(FRAMES_PER_SECOND * 60f / MIN_BPM);
        if (n < maxLag * 2) {
            return 0;
        }
        // remove the slow drift with a moving average about one second wide
        int window = (int) FRAMES_PER_SECOND;
        double[] x = new double[n];
        for (int i = 0; i < n; i++) {
            // The window shrinks near the ends, e.g. at i = 0 it averages samples 0..7 only.
            int from = Math.max(0, i - window / 2);
            int to = Math.min(n - 1, i + window / 2);
            double mean = 0;
            for (int k = from; k <= to; k++) {
                mean += signal[k];
            }
            mean /= (to - from + 1);
            x[i] = signal[i] - mean;
        }
        double energy = 0;
        for (int i = 0; i < n; i++) {
            energy += x[i] * x[i];
        }
        // A flat signal detrends to all zeros and has no beat.
        if (energy == 0) {
            return 0;
        }
        // Lags run one past each end of the band because isPeak compares each lag with both
        // neighbours. Each sum is divided by its overlap count, so long lags are not weakened by
        // having fewer terms.
        double[] corr = new double[maxLag + 2];
        for (int lag = minLag - 1; lag <= maxLag + 1; lag++) {
            double c = 0;
            for (int i = 0; i + lag < n; i++) {
                c += x[i] * x[i + lag];
            }
            corr[lag] = c / (n - lag);
        }
        // the strongest peak, then the shortest lag that peaks nearly as high: multiples of the
        // period peak as well, and the beat is the shortest of them
        double strongest = 0;
        for (int lag = minLag; lag <= maxLag; lag++) {
            if (isPeak(corr, lag)) {
                strongest = Math.max(strongest, corr[lag]);
            }
        }
        if (strongest <= 0) {
            return 0;
        }
        int best = minLag;
        // This always stops inside the band, because the lag holding strongest is itself a peak
        // above 0.8 times strongest.
        while (!(isPeak(corr, best) && corr[best] >= 0.8 * strongest)) {
            best++;
        }
        // refine the peak between samples with a parabola through its neighbours
        double a = corr[best - 1];
        double b = corr[best];
        double c = corr[best + 1];
        double denom = a - 2 * b + c;
        // The vertex of the parabola through (-1,a), (0,b), (1,c). A shift of 0 at best = 10 gives
        // 60*15/10 = 90 bpm.
        double shift = denom == 0 ? 0 : 0.5 * (a - c) / denom;
        double period = best + shift;
        return 60.0 * FRAMES_PER_SECOND / period;
    }

    private static boolean isPeak(double[] corr, int lag) {
        return corr[lag] > 0 && corr[lag] >= corr[lag - 1] && corr[lag] >= corr[lag + 1];
    }
}
