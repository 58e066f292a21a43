/*
 * Turns a drag past either end of one scrolling child into a refresh or load-more request.
 * onInterceptTouchEvent records each ACTION_DOWN and claims the gesture once it passes touch slop
 * at an end the child cannot scroll further. onTouchEvent then moves the child by half the
 * finger's travel. On a release past triggerDistance it calls startRefresh or startLoadMore, which
 * set a busy flag, show the header or footer and leave the child offset. No new pull starts until
 * finishRefreshing or finishLoadmore clears that flag.
 */
package com.talsaro.sport.common.widget.refreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talsaro.sport.common.widget.refreshlayout.listener.RefreshListener;

import java.util.Random;

/**
 * A layout around one scrolling view. Pulled down while the view is at its top it shows a loading
 * tip and asks its listener to refresh; pulled up at the bottom it asks to load more.
 * finishRefreshing / finishLoadmore put the view back.
 */
public class TwinklingRefreshLayout extends FrameLayout {

    private final TextView header;
    private final TextView footer;
    private final int touchSlop;
    /**
     * 56 dp in pixels, so 168 at density 3.0. It is at once the indicators' height, the
     * half-travel a release must reach, and the child's offset while busy.
     */
    private final int triggerDistance;
    private RefreshListener listener;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    /**
     * While this or loadingMore is true, onInterceptTouchEvent passes every event to the child.
     */
    private boolean refreshing;
    private boolean loadingMore;
    private String[] tips;
    private final Random random = new Random();
    /**
     * Y of the last ACTION_DOWN seen by onInterceptTouchEvent; onTouchEvent measures the pull from
     * this same point.
     */
    private float downY;
    /** 1 while pulling down, -1 while pulling up, 0 otherwise. */
    private int pullDirection;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
                getResources().getDisplayMetrics());
        // The indicators are added here, before any inflated child, and getContent skips them by
        // identity, so the scrolling view can sit at any child index.
        header = makeIndicator(context, Gravity.TOP);
        footer = makeIndicator(context, Gravity.BOTTOM);
    }

    private TextView makeIndicator(Context context, int gravity) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, triggerDistance, gravity));
        return view;
    }

    /** The scrolling view: the first child that is not an indicator. */
    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                return child;
            }
        }
        return null;
    }

    public void setOnRefreshListener(RefreshListener listener) {
        this.listener = listener;
    }

    /** Texts shown while refreshing, one picked at random each time. */
    public void setTips(String[] tips) {
        this.tips = tips;
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    /** Whether the content bounces at its ends. */
    public void setEnableOverScroll(boolean enable) {
        // Acts only on a child that is already present when this is called.
        View content = getContent();
        if (content != null) {
            content.setOverScrollMode(enable ? OVER_SCROLL_IF_CONTENT_SCROLLS : OVER_SCROLL_NEVER);
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void startRefresh() {
        showRefreshing();
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    /** Shows the refreshing tip without asking the listener. */
    protected void showRefreshing() {
        refreshing = true;
        // A null or empty tips array leaves the header text empty.
        header.setText(tips != null && tips.length > 0 ? tips[random.nextInt(tips.length)] : "");
        header.setVisibility(VISIBLE);
        offsetContent(triggerDistance);
    }

    public void finishRefreshing() {
        refreshing = false;
        header.setVisibility(GONE);
        offsetContent(0);
    }

    public void startLoadMore() {
        showLoadingMore();
        if (listener != null) {
            listener.onLoadMore(this);
        }
    }

    /** Shows the loading-more tip without asking the listener. */
    protected void showLoadingMore() {
        loadingMore = true;
        // Unlike the header, the footer always shows the first tip rather than a random one.
        footer.setText(tips != null && tips.length > 0 ? tips[0] : "");
        footer.setVisibility(VISIBLE);
        offsetContent(-triggerDistance);
    }

    public void finishLoadmore() {
        loadingMore = false;
        footer.setVisibility(GONE);
        offsetContent(0);
    }

    /**
     * Moves the child by translationY only, so its layout bounds and scroll position stay as they
     * were.
     */
    private void offsetContent(float y) {
        View content = getContent();
        if (content != null) {
            content.setTranslationY(y);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While busy, events go straight to the child and no pull can begin.
        if (refreshing || loadingMore) {
            return false;
        }
        View content = getContent();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // A new gesture forgets any earlier pull direction.
                pullDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (content == null) {
                    break;
                }
                // canScrollVertically(-1) being false means the child is at its top. With
                // touchSlop 24, a 30-pixel drag down there sets pullDirection to 1. The direction
                // then holds for the rest of the gesture, and returning true hands the following
                // events to onTouchEvent.
                if (enableRefresh && dy > touchSlop && !content.canScrollVertically(-1)) {
                    pullDirection = 1;
                } else if (enableLoadmore && dy < -touchSlop && !content.canScrollVertically(1)) {
                    pullDirection = -1;
                }
                return pullDirection != 0;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only a gesture claimed by onInterceptTouchEvent is handled here.
        if (pullDirection == 0) {
            return super.onTouchEvent(ev);
        }
        // Half the finger's travel, in the pull's direction only.
        float pulled = Math.max(0, (ev.getY() - downY) * pullDirection) / 2;
        // A 400-pixel drag down gives pulled 200. Dragging back past downY gives 0, not a negative
        // offset.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                offsetContent(pulled * pullDirection);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared before startRefresh or startLoadMore runs, so the next gesture starts
                // from 0; the saved copy chooses which action runs.
                int direction = pullDirection;
                pullDirection = 0;
                // With triggerDistance 168, a release with pulled 200 starts the action. A cancel
                // never does, and a shorter pull springs back to 0.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulled >= triggerDistance) {
                    if (direction > 0) {
                        startRefresh();
                    } else {
                        startLoadMore();
                    }
                } else {
                    offsetContent(0);
                }
                return true;
            default:
                return true;
        }
    }
}
