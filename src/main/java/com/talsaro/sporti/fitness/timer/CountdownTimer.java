package com.talsaro.sporti.fitness.timer;

/**
 * Countdown timer that reports remaining seconds, not counting time spent paused.
 */
public abstract class CountdownTimer {

    private long totalSeconds;
    private long startTime;
    long lastTick = 0;

    private long pauseStart;
    private long pausedDuration = 0;
    private boolean paused = false;
    private boolean started = false;

    private RepeatTimer ticker = new RepeatTimer(1000, true) {
        @Override
        protected void onTick() {
            CountdownTimer.this.onTick();
        }
    };

    /**
     * Get the remaining seconds, excluding time spent paused.
     * @return remaining seconds
     */
    public long getRemainingSeconds() {
        // While paused, time is frozen at pauseStart. Elapsed milliseconds are truncated to whole
        // seconds, e.g. 60 total with 1999 ms elapsed gives 59. The value goes negative after time
        // runs out.
        long elapsed = 0;
        if (paused) {
            elapsed = pauseStart - startTime - pausedDuration;
            return totalSeconds - (elapsed / 1000);
        }
        elapsed = System.currentTimeMillis() - startTime - pausedDuration;
        return totalSeconds - (elapsed / 1000);
    }

    private void onTick() {
        if (paused) {
            return;
        }
        long remaining = getRemainingSeconds();
        // Reports only when the whole-second value changes. Since lastTick starts at 0, a first
        // reading of 0 is not reported.
        if (remaining != lastTick) {
            lastTick = remaining;
            onRemainingChanged(remaining);
        }
    }

    /**
     * Set a new countdown duration and stop the ticker.
     * @param seconds total countdown duration in seconds
     */
    public void restart(long seconds) {
        this.totalSeconds = seconds;
        this.lastTick = 0;
        // With started cleared, the next resume() records a fresh startTime; ticking resumes only
        // on that call.
        started = false;
        stop();
    }

    /**
     * Pause the countdown, recording when the pause began.
     */
    public void pause() {
        paused = true;
        pauseStart = System.currentTimeMillis();
    }

    /**
     * Start or resume the countdown, accumulating paused duration.
     */
    public void resume() {
        if (paused) {
            // Example: paused at 10 s and resumed at 15 s adds 5000 to pausedDuration.
            pausedDuration += System.currentTimeMillis() - pauseStart;
            pauseStart = 0;
        } else if (!started) {
            startTime = System.currentTimeMillis();
            pauseStart = 0;
        } else {
            pauseStart = 0;
        }
        paused = false;
        started = true;
        ticker.start();
    }

    /**
     * Stop the countdown and reset the paused state.
     */
    public void stop() {
        // startTime and started are kept. A resume() without restart() continues from the old
        // start, counting the stopped time.
        pausedDuration = 0;
        paused = false;
        ticker.stop();
    }

    /**
     * Whether the countdown has started.
     * @return true if started
     */
    public boolean isStarted() {
        return started;
    }

    /**
     * Callback when the remaining seconds change.
     * @param remainingSeconds current remaining seconds
     */
    protected abstract void onRemainingChanged(long remainingSeconds);
}
