/*
 * Periodic stopwatch that reports elapsed milliseconds to a Listener on each tick. It counts from
 * a base value, excludes time spent paused and skips ticks while paused. setCallback must be
 * called before start, since every unpaused tick calls the callback.
 */
package com.talsaro.sport.sport.controller;

import com.talsaro.sport.common.timer.Timer2;
import com.talsaro.sport.common.utils.ArgumentChecks;

/**
 * 计时器，包含暂停功能
 */
public class ElapsedTimer {
    private Timer2 timer;
    private Listener callback;
    private int baseValue;
    private long startTime;
    private boolean paused = false;
    private long pauseStart;
    private long accumulatedPause = 0;

    public ElapsedTimer(long interval) {
        timer = new Timer2(interval, true) {
            @Override
            protected void onFire() {
                onTimerFired();
            }
        };
    }

    private void onTimerFired() {
        if (paused) {
            return;
        }
        long time = elapsed();
        ArgumentChecks.checkTrue(time >= 0);
        callback.onElapsed(time);
    }

    public void start(int baseValue) {
        this.baseValue = baseValue;
        startTime = System.currentTimeMillis();
        timer.start();
    }

    public void pause() {
        ArgumentChecks.checkFalse(paused);
        paused = true;
        pauseStart = System.currentTimeMillis();
    }

    public void resume() {
        ArgumentChecks.checkTrue(paused);
        paused = false;

        if (0 == pauseStart) return;
        accumulatedPause += System.currentTimeMillis() - pauseStart;
        pauseStart = 0;
    }

    public void cancel() {
        timer.cancel();
    }

    public long elapsed() {
        // While paused the clock stops at pauseStart. Example: base 1000, paused 5 s after start,
        // resumed at 8 s and read at 10 s gives 1000 + (10000 - 3000) = 8000.
        return baseValue + (int) ((paused ? pauseStart - startTime : System.currentTimeMillis() - startTime) - accumulatedPause);
    }

    public void setCallback(Listener callback) {
        this.callback = callback;
    }

    public interface Listener {
        void onElapsed(long elapsed);
    }
}
