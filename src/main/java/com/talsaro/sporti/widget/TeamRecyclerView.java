/*
 * Adds one optional hook to the refresh-and-load-more RecyclerView: on ACTION_UP the registered
 * OnTeamTouchListener runs, and then the event is dispatched as usual, so the hook sees every
 * finger lift without consuming it.
 */
package com.talsaro.sporti.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.talsaro.sport.common.widget.recycleview.RefreshLoadMoreRecyclerView;

public class TeamRecyclerView extends RefreshLoadMoreRecyclerView
{

    public interface OnTeamTouchListener
    {
        public void onTeamTouch();
    }

    public TeamRecyclerView(Context context)
    {
        super(context);
    }

    public TeamRecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Holds a single listener; setting a new one replaces it, and null turns the hook off.
     */
    private OnTeamTouchListener touchListener;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (ev.getAction() == MotionEvent.ACTION_UP)
        {
            if (touchListener != null)
                touchListener.onTeamTouch();
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setOnTeamTouchListener(OnTeamTouchListener touchListener)
    {
        this.touchListener = touchListener;
    }
}
