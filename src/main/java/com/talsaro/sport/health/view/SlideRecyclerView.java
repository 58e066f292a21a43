/*
 * Lets each row of the list be swiped left to uncover a strip of width rightLayoutWidth at its
 * right edge, moving the row by scrolling the row view itself. dispatchTouchEvent sees every event
 * first: on down it remembers the touched row and the previously touched one, and on move it
 * decides whether a horizontal drag has begun. For that drag, onTouchEvent scrolls the row by each
 * finger step, and on release it either opens the row or settles it by position. A single
 * VelocityTracker is shared by both methods, and any list scroll snaps the remembered rows back to
 * 0.
 */
package com.talsaro.sport.health.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import androidx.recyclerview.widget.RecyclerView;

import com.talsaro.sport.R;

public class SlideRecyclerView extends RecyclerView {

    /**
     * downX is also advanced on every drag move, so it serves as the previous-step position, not
     * only the down point.
     */
    private float downX;
    private float downY;

    /**
     * Set during MOVE in dispatchTouchEvent and cleared only when onTouchEvent handles the release
     * of a drag.
     */
    private boolean isDragging;
    private int touchSlop;

    /**
     * currentView is the row under the latest down; previousView is the row of the gesture before,
     * kept so it can be closed when a different row is touched.
     */
    private View currentView;
    private View previousView;

    /**
     * Holds -1 when the touched child has no adapter position, which disables sliding for that
     * gesture.
     */
    private int pressedPosition;
    private Scroller scroller;
    private VelocityTracker velocityTracker;
    /**
     * Width in pixels of the strip uncovered on the right; settle compares the row's scroll
     * against half of it.
     */
    private int rightLayoutWidth;
    /**
     * Written only by settle, and read when a rightward move or a release decides whether an open
     * row may be closed or the previous row hidden.
     */
    private boolean isOpen;

    public SlideRecyclerView(Context context) {
        this(context, null);
    }

    public SlideRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlideRecyclerView, defStyle, 0);
        // getDimension returns pixels, so the fallback is 200 px, not 200 dp, when the attribute
        // is absent.
        rightLayoutWidth = (int) a.getDimension(R.styleable.SlideRecyclerView_right_layout_width, 200);
        a.recycle();
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public void setRightLayoutWidth(int rightLayoutWidth) {
        this.rightLayoutWidth = rightLayoutWidth;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Tracking starts at down so later velocity readings cover the whole gesture.
                trackVelocity(e);

                // While the opening animation still runs, the down is passed on without changing
                // the remembered rows.
                if (!scroller.isFinished()) {
                    return super.dispatchTouchEvent(e);
                }
                downX = e.getX();
                downY = e.getY();

                //找到当前的view，如果为null交给父类处理
                View view = findChildViewUnder(downX, downY);
                // A touch between or below rows leaves currentView and previousView unchanged.
                if (view == null)
                    return super.dispatchTouchEvent(e);

                //获取当前View的位置
                pressedPosition = getChildPosition(view);

                //DOWN事件记录上次的View
                previousView = currentView;
                // The position comes from RecyclerView's getChildPosition, which is -1 for a child
                // without an adapter position; previousView takes the old currentView before it is
                // replaced.
                currentView = view;

                if (pressedPosition == -1) {
                    return super.dispatchTouchEvent(e);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = e.getX();
                float moveY = e.getY();
                // Distances are measured from the down point, not from the previous move.
                float dx = Math.abs(moveX - downX);
                float dy = Math.abs(moveY - downY);

                // getScrollVelocity gives pixels per second on x, and a speed over 80 in either
                // direction counts as a drag at once. Otherwise the finger must pass touch slop
                // horizontally while staying within it vertically, e.g. with slop 24, dx 30 and dy
                // 10 qualifies but dx 30 and dy 30 does not.
                if (Math.abs(getScrollVelocity()) > 80) {
                    //认为是用户想滑动
                    isDragging = true;
                } else {
                    if (dx > touchSlop && dy < touchSlop) {
                        isDragging = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                //两个判断条件都是为了隐藏删除按钮
                if (previousView != null && currentView != previousView) {
                    // Releasing after a touch on another row scrolls the earlier row back to
                    // closed.
                    previousView.scrollTo(0, 0);
                }
                // The tracker is released at each up; trackVelocity obtains a fresh one on the
                // next down.
                recycleVelocityTracker();
                break;
        }
        return super.dispatchTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Only a gesture already flagged as a drag, on a row with an adapter position, is handled
        // here; everything else goes straight to RecyclerView.
        if (isDragging && pressedPosition != -1 && currentView != null) {
            // Keeps parent views from taking over the gesture while the row moves.
            requestDisallowInterceptTouchEvent(true);
            trackVelocity(e);
            float moveX = e.getX();
            switch (e.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    MotionEvent motionEvent = MotionEvent.obtain(e);
                    // The copy carries ACTION_CANCEL plus the pointer index. Passed back through
                    // this method, it matches no case and reaches super.onTouchEvent, ending
                    // RecyclerView's own handling of the gesture so only the row moves.
                    motionEvent.setAction(MotionEvent.ACTION_CANCEL | (e.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    onTouchEvent(motionEvent);
                    //两个判断条件都是为了隐藏删除按钮
                    if (previousView != null && currentView != previousView) {
                        previousView.scrollTo(0, 0);
                    }

                    // Positive when the finger moves left, and downX is then advanced so each move
                    // scrolls by the step since the previous one. For example, 300 then 280 gives
                    // changeX 20, and the row scrolls 20 px further open.
                    float changeX = downX - moveX;
                    downX = moveX;

                    // A rightward move is left to RecyclerView unless the touched row is open and
                    // is the same row as the last gesture, the only case where a right swipe
                    // scrolls the row back.
                    if (changeX < 0 && isOpen && currentView != previousView) {
                        return super.onTouchEvent(e);
                    }
                    if (changeX < 0 && !isOpen) {
                        return super.onTouchEvent(e);
                    }

                    // A row whose tag is Boolean true is locked against sliding; any other
                    // non-null tag must be a Boolean or the cast throws ClassCastException.
                    Boolean tag;
                    if(currentView.getTag() != null) {
                        tag = (Boolean) currentView.getTag();
                    } else {
                        tag = false;
                    }
                    if(tag) {
                        return super.onTouchEvent(e);
                    }
                    // Scrolling the row's own content moves it left by changeX; returning true
                    // consumes the move.
                    currentView.scrollBy((int) changeX, 0);
                    return true;
                case MotionEvent.ACTION_UP:
                    //隐藏之前先判断当前的View是不是之前的View
                    if (isOpen) {
                        //两个判断条件都是为了隐藏删除按钮
                        if (previousView != null && currentView != previousView) {
                            previousView.scrollTo(0, 0);
                        }
                    }
                    // Positive x velocity means the finger was moving right at release; above 80
                    // px/s smoothOpen runs, otherwise settle chooses by how far the row is
                    // scrolled.
                    int velocity = getScrollVelocity();
                    if (velocity > 80) {
                        smoothOpen();
                    } else {
                        settle();
                    }
                    recycleVelocityTracker();
                    // The next gesture must qualify again in dispatchTouchEvent before rows slide.
                    isDragging = false;
                    break;
            }
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        //隐藏之前先判断当前的View是不是之前的View
        if (previousView != null) {
            // Any scroll of the list snaps both remembered rows back to 0; isOpen is not changed
            // here.
            previousView.scrollTo(0, 0);
        }
        if (currentView != null) {
            currentView.scrollTo(0, 0);
        }
        super.onScrolled(dx, dy);
    }

    @Override
    public void computeScroll() {
        //true代表没有滑动完毕就要求重画
        if (scroller.computeScrollOffset()) {
            // While the Scroller is running, each frame scrolls the current row to x =
            // rightLayoutWidth, the fully open position, and asks for another frame.
            currentView.scrollTo(rightLayoutWidth, scroller.getCurrY());
            postInvalidate();
        }
    }

    private void smoothOpen() {
        int startScrollX = currentView.getScrollX();
        // Starts the shared Scroller from the row's current scroll offset; the frames are produced
        // by computeScroll after postInvalidate.
        scroller.startScroll(currentView.getScrollX(), 0, Math.abs(startScrollX), 0, -startScrollX);
        postInvalidate();
    }

    private void settle() {
        //根据滑动距离是否超过删除按钮宽度的一半判断是否要弹出删除按钮
        if (currentView.getScrollX() >= rightLayoutWidth/2){
            smoothOpen();
            isOpen = true;
        } else {
            currentView.scrollTo(0, 0);
            isOpen = false;
        }
    }

    /**
     * Obtains a tracker lazily, so the first event after each recycle starts a new one.
     */
    private void trackVelocity(MotionEvent e) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(e);
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Units of 1000 give pixels per second, and only x is read. A tracker must exist, i.e.
     * trackVelocity must have run since the last recycle.
     */
    private int getScrollVelocity() {
        velocityTracker.computeCurrentVelocity(1000);
        return (int) velocityTracker.getXVelocity();
    }

}
