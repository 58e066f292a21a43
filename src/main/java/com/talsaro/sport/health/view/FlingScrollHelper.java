/*
 * Turns vertical touch drags and flings into pixel deltas for a ScrollCallback. Drag moves are
 * reported straight from onTouchEvent. Flings and scrollBy animations run on a Scroller that a
 * Handler polls by re-sending itself the same message until the Scroller finishes. The callback
 * sees onScrollStart at most once per session, then onScrollBy calls, then onFlingStop, and one
 * handler pass later onScrollEnd. The helper must be built on a thread with a Looper, because the
 * no-argument Handler binds to it.
 */
package com.talsaro.sport.health.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class FlingScrollHelper {
    private GestureDetector.SimpleOnGestureListener flingListener = new GestureDetector.SimpleOnGestureListener() {
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            return true;
        }

        // Starts from 0 with the negated velocity, so the handler's "last minus current" deltas
        // keep the finger's direction. For example, a downward fling drives currY from 0 to -50,
        // which reports +50, matching the positive deltas of a downward drag. The bounds span
        // nearly the whole int range, so the fling is not clamped.
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            lastScrollY = 0;
            Scroller scroller = FlingScrollHelper.this.scroller;
            scroller.fling(0, lastScrollY, 0, (int) (-velocityY), 0, 0, -2147483647, Integer.MAX_VALUE);
            postScrollMessage(MSG_SCROLL);
            return true;
        }
    };

    private GestureDetector gestureDetector;
    private Scroller scroller;

    private float lastTouchY;
    private int lastScrollY;

    private boolean scrolling;
    private final int MSG_SCROLL = 0;
    private final int MSG_STOP = 1;

    private ScrollCallback callback;
    private Context context;

    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {

            scroller.computeScrollOffset();
            int currY = scroller.getCurrY();
            int deltaY = lastScrollY - currY;

            lastScrollY = currY;
            if (deltaY != 0) {
                callback.onScrollBy(deltaY);
            }

            // Positions are ints, so this fires when the current position has reached the final
            // one, ending the loop without waiting out the duration.
            if ((Math.abs(currY - scroller.getFinalY()) < 1)) {
                scroller.getFinalY();
                scroller.forceFinished(true);
            }

            // A MSG_SCROLL run ends through finishScroll, which posts MSG_STOP. That pass then
            // finds the Scroller finished, reports no delta and fires onScrollEnd.
            if (!scroller.isFinished()) {
                scrollHandler.sendEmptyMessage(message.what);
            } else if (message.what == MSG_SCROLL) {
                finishScroll();
            } else {
                notifyScrollEnd();
            }

        }
    };

    public FlingScrollHelper(Context context, ScrollCallback callback) {
        this.gestureDetector = new GestureDetector(context, flingListener);
        this.gestureDetector.setIsLongpressEnabled(false);
        this.scroller = new Scroller(context);
        this.callback = callback;
        this.context = context;
    }

    /**
     * Stops the running animation before dropping the old Scroller. The fling listener and handler
     * read the field each time, so they pick up the new one.
     */
    public void setInterpolator(Interpolator interpolator) {
        scroller.forceFinished(true);
        this.scroller = new Scroller(context, interpolator);
    }

    /**
     * A duration of 0 falls back to 400 ms. Because the handler reports last minus current,
     * scrollBy(100) delivers deltas summing to -100.
     */
    public void scrollBy(int dis, int duration) {
        scroller.forceFinished(true);
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, dis, duration == 0 ? 400 : duration); // 前两个参数是起始位置，第三、四个参数是滑动的距离，第五个参数是时长

        postScrollMessage(MSG_SCROLL);
        notifyScrollStart();
    }

    public void stopScroll() {
        this.scroller.forceFinished(true);
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            // A new touch halts any fling and drops pending handler messages, so no stale deltas
            // arrive during the drag.
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                scroller.forceFinished(true);
                cancelMessages();
                break;
            case MotionEvent.ACTION_MOVE:
                // Truncated to whole pixels, and lastTouchY only moves on a nonzero delta. From
                // 100.0, a move to 100.8 reports nothing, then 101.2 reports 1.
                int deltaY = (int) (event.getY() - lastTouchY);
                if (deltaY == 0) {
                    break;
                }
                notifyScrollStart();
                callback.onScrollBy(deltaY);
                lastTouchY = event.getY();
                break;
        }

        // An up event the detector does not consume, as when no fling starts, finishes the scroll
        // here; a fling finishes later through the handler.
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            finishScroll();
        }
        return true;
    }

    private void postScrollMessage(int what) {
        cancelMessages();
        scrollHandler.sendEmptyMessage(what);
    }

    private void cancelMessages() {
        scrollHandler.removeMessages(MSG_SCROLL);
        scrollHandler.removeMessages(MSG_STOP);
    }

    private void finishScroll() {
        callback.onFlingStop();
        postScrollMessage(MSG_STOP);
    }

    /**
     * The scrolling flag pairs onScrollStart with onScrollEnd, so each fires once per session
     * however many deltas arrive.
     */
    private void notifyScrollStart() {
        if (!scrolling) {
            scrolling = true;
            callback.onScrollStart();
        }
    }

    void notifyScrollEnd() {
        if (scrolling) {
            callback.onScrollEnd();
            scrolling = false;
        }
    }

    public static interface ScrollCallback {
        public void onScrollBy(int deltaY);

        public void onFlingStop();

        public void onScrollStart();

        public void onScrollEnd();
    }
}
