/*
 * Horizontal scroll row that reveals a delete button when swiped left and snaps open or closed on
 * release. onMeasure finds the button once by id, and onLayout resets the scroll and records the
 * button width as the menu width. Touch handling reports each down and move event to a
 * SlidingButtonListener, and on release settleScroll picks the end position. A listener must be
 * set before touches arrive, and the layout must contain a view with the tv_delete id.
 */
package com.talsaro.sporti.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.talsaro.sporti.R;

public class LeftSlideView extends HorizontalScrollView {
    private ImageView deleteButton;
    private SlidingButtonListener listener;
    private Boolean isOpen;
    private Boolean buttonFound;
    private int menuWidth;

    public LeftSlideView(Context context) {
        super(context, null);
        isOpen = false;
        buttonFound = false;
    }

    public LeftSlideView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        buttonFound = false;
        isOpen = false;
    }

    public LeftSlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        isOpen = false;
        buttonFound = false;
        // Only this constructor turns off overscroll; the other two keep the default mode.
        setOverScrollMode(OVER_SCROLL_NEVER);//去除阴影
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Looked up only once; the reference is then reused on every later measure.
        if (!buttonFound) {
            deleteButton = (ImageView) findViewById(R.id.tv_delete);
            buttonFound = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // On a size or position change the row returns to closed and the menu width is re-read
        // from the laid-out button, so settleScroll compares against the current width.
        if (changed) {
            this.scrollTo(0, 0);
            menuWidth = deleteButton.getWidth();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reported on every down and move event, before the scroll view handles the drag
                // itself.
                listener.onSlide(this);
                break;

            case MotionEvent.ACTION_MOVE:
                listener.onSlide(this);
                break;

            // Returning true without calling super skips the scroll view's own release handling,
            // so the row ends at one of the two positions chosen by settleScroll.
            case MotionEvent.ACTION_UP:
                settleScroll();
                return true;
            case MotionEvent.ACTION_CANCEL:
                settleScroll();
                return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        deleteButton.setTranslationX(1.0f);
    }

    public void settleScroll() {
        // Halfway threshold: with a menuWidth of 160, a scroll of 80 or more opens fully to 160,
        // and less closes to 0. Only opening notifies the listener.
        if (this.getScrollX() >= (menuWidth / 2)) {
            this.smoothScrollTo(menuWidth, 0);
            isOpen = true;
            listener.onMenuOpened(this);
        } else {
            this.smoothScrollTo(0, 0);
            isOpen = false;
        }
    }

    public void setSlidingButtonListener(SlidingButtonListener l) {
        listener = l;
    }

    /**
     * Callbacks for the row's owner: onSlide on down and move events, onMenuOpened when a release
     * settles the row open.
     */
    public interface SlidingButtonListener {
        void onMenuOpened( View slideView);

        void onSlide( LeftSlideView slideView);
    }
}
