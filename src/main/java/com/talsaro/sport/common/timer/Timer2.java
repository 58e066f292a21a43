/*
 * Runs onFire once or repeatedly through delayed Handler messages. start posts a single delayed
 * message, the handler calls onFire when it arrives, and in repeat mode it posts the next one
 * using nextInterval, which subclasses can override to vary the spacing. cancel sets a flag and
 * removes pending messages, and the flag is also checked on delivery. The Handler is bound to the
 * constructing thread's Looper, so onFire runs on that thread.
 */
package com.talsaro.sport.common.timer;

import android.os.Handler;
import android.os.Message;

public abstract class Timer2 {
    private static final int kMsgTime = 0x1B;
    private long interval;
    private TimerHandler handler;
    private boolean cancel;
    private boolean repeat;

    public Timer2(long interval, boolean repeat) {
        this.interval = interval;
        // Starts cancelled, so isInTimer is false until start is called.
        this.cancel = true;
        this.repeat = repeat;
        this.handler = new TimerHandler();
    }

    protected abstract void onFire();

    /*
     * Returns interval when each next timer need to start.
     */
    protected long nextInterval() {
        return interval;
    }

    protected void setInterval(long interval) {
        this.interval = interval;
    }

    public void start() {
        cancel = false;
        // Removing first means calling start again restarts the countdown instead of queueing a
        // second firing; the first delay always uses interval, not nextInterval.
        handler.removeMessages(kMsgTime);
        handler.sendEmptyMessageDelayed(kMsgTime, interval);
    }

    public boolean isInTimer() {
        return !cancel;
    }

    public void cancel() {
        cancel = true;
        handler.removeMessages(kMsgTime);
    }

    /**
     * Calls onFire directly and synchronously, leaving any scheduled message untouched.
     */
    public void performFire() {
        onFire();
    }

    private class TimerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (cancel) return;
            if (msg.what == kMsgTime) {
                onFire();
                // cancel is checked again because onFire itself may call cancel; otherwise a
                // cancelled repeating timer would reschedule.
                if (repeat && !cancel) {
                    handler.sendEmptyMessageDelayed(kMsgTime, nextInterval());
                }
            } else {
                super.handleMessage(msg);
            }
        }

    }
}
