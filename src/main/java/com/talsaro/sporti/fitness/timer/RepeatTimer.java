/*
 * Calls onTick every intervalMs through a Handler on the Looper of the thread that built the
 * timer, until stop(). With repeating false, each start() gives one tick.
 */
package com.talsaro.sporti.fitness.timer;

import android.os.Handler;
import android.os.Message;

/**
 * Repeatable timer backed by a Handler.
 */
public abstract class RepeatTimer {

    private long intervalMs;
    private TickHandler handler;
    private boolean paused;
    private boolean repeating;

    public RepeatTimer(long intervalMs, boolean repeating) {
        this.intervalMs = intervalMs;
        // The timer starts paused, so messages are ignored until start().
        paused = true;
        this.repeating = repeating;
        handler = new TickHandler();
    }

    public void start() {
        paused = false;
        // Pending ticks are cleared first, so repeated start() calls do not stack. The first tick
        // comes one interval later, not at once.
        handler.removeMessages(27);
        handler.sendEmptyMessageDelayed(27, intervalMs);
    }

    public void stop() {
        paused = true;
        handler.removeMessages(27);
    }

    protected long getInterval() {
        return intervalMs;
    }

    protected abstract void onTick();

    private class TickHandler extends Handler {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (paused) {
                return;
            }
            if (msg.what == 27) {
                onTick();
                // paused is checked again because onTick may have called stop().
                if (repeating && !paused) {
                    handler.sendEmptyMessageDelayed(27, getInterval());
                }
            } else {
                super.handleMessage(msg);
            }
        }
    }
}
