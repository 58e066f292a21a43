/*
 * Feeds synthetic NV21 frames and red-mean series to HeartRate's two static calls. decodeYUV420
 * reduces a widened frame to one channel's mean, and getHeartRate turns a series into beats per
 * minute, or 0 when it finds no beat.
 */
package com.talsaro.sport.health.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The health check's signal path as MeasureControllerImpl drives it: each NV21 preview frame is
 * widened byte by byte to short (sign and all), its red mean taken, and 225 such values (15 s at
 * 15 fps) turned into beats per minute.
 */
public class HeartRateTest {

    private static final int WIDTH = 16;
    private static final int HEIGHT = 8;

    /** An NV21 frame of one luma value with a reddish chroma, widened as the caller does. */
    private static short[] frame(int luma, int u, int v) {
        // NV21 size: a full luma plane plus a half-size interleaved chroma plane, 16*8*3/2 = 192
        // bytes.
        byte[] data = new byte[WIDTH * HEIGHT * 3 / 2];
        for (int i = 0; i < WIDTH * HEIGHT; i++) {
            data[i] = (byte) luma;
        }
        // NV21 stores each chroma pair with V first, then U.
        for (int i = WIDTH * HEIGHT; i < data.length; i += 2) {
            data[i] = (byte) v;
            data[i + 1] = (byte) u;
        }
        short[] nv21 = new short[data.length];
        for (int j = 0; j < data.length; j++) {
            // Plain widening keeps the sign, which the decoder has to undo.
            nv21[j] = (short) data[j];
        }
        return nv21;
    }

    @Test
    public void pulseInRedChannelOfFramesGivesItsRate() {
        // 72 bpm = 1.2 Hz, with a slow drift of the finger's pressure over the 15 s
        float[] red = new float[225];
        for (int i = 0; i < red.length; i++) {
            double t = i / 15.0;
            // Luma swings ±4 around 110 at 1.2 Hz and rises 0.6 per second, about 9 over the run.
            int luma = (int) Math.round(110 + 4 * Math.sin(2 * Math.PI * 1.2 * t) + 0.6 * t);
            short[] nv21 = frame(luma, 128, 188);
            // Channel argument 1 gives red and 2 gives green, as the tests below compare.
            red[i] = (float) HeartRate.decodeYUV420(nv21.clone(), nv21.length, HEIGHT, WIDTH, 1);
            assertTrue("a fingertip frame passes the caller's red >= 150 check", red[i] >= 150);
        }
        assertEquals(72.0, HeartRate.getHeartRate(red, red.length, 0), 3.0);
    }

    @Test
    public void fastPulseIsNotTakenForAMultipleOfItsPeriod() {
        // at 150 bpm every 6th, 12th and 18th frame lines up; the beat is the shortest
        java.util.Random noise = new java.util.Random(2);
        float[] red = new float[225];
        for (int i = 0; i < red.length; i++) {
            // 2.5 Hz is 150 bpm, a period of 6 frames at 15 fps. Uniform noise in [-1, 1) comes
            // from a fixed seed, so the run repeats.
            red[i] = (float) (200 + 4 * Math.sin(2 * Math.PI * 2.5 * i / 15.0) + noise.nextDouble() * 2 - 1);
        }
        assertEquals(150.0, HeartRate.getHeartRate(red, red.length, 0), 4.0);
    }

    @Test
    public void channelsAreSeparatedAndHighBytesReadUnsigned() {
        // luma 0xF0 arrives as the short -16; read signed it would give a black frame
        short[] bright = frame(0xF0, 128, 128);
        double grey = HeartRate.decodeYUV420(bright, bright.length, HEIGHT, WIDTH, 1);
        // charOf(0xF0) = 1.164 * (240 - 16) ≈ 260.7, capped at 255; with neutral chroma 128 the
        // red mean equals this grey.
        assertEquals(charOf(0xF0), grey, 1.0);

        short[] reddish = frame(110, 128, 188);
        double red = HeartRate.decodeYUV420(reddish.clone(), reddish.length, HEIGHT, WIDTH, 1);
        double green = HeartRate.decodeYUV420(reddish.clone(), reddish.length, HEIGHT, WIDTH, 2);
        // V at 188 is 60 above neutral, lifting red above 190 and pulling green more than 100
        // below it.
        assertTrue(red > 190);
        assertTrue(green < red - 100);
    }

    private static double charOf(int luma) {
        // Expected channel value for neutral chroma: luma scaled from its 16-based range, capped
        // at 255.
        return Math.min(255, 1.164 * (luma - 16));
    }

    @Test
    public void signalWithoutBeatGivesNoRate() {
        // a steady red (no pulse) or a recording too short to hold two beats
        float[] flat = new float[225];
        java.util.Arrays.fill(flat, 200f);
        assertEquals(0.0, HeartRate.getHeartRate(flat, flat.length, 0), 0.0);
        // Ten samples are under one second at 15 fps.
        assertEquals(0.0, HeartRate.getHeartRate(new float[10], 10, 0), 0.0);
    }

    @Test(expected = IllegalArgumentException.class)
    public void missingSignalThrowsForTheCallerToDiscardTheRound() {
        HeartRate.getHeartRate(null, 0, 0);
    }
}
