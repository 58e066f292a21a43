/*
 * A TwinklingRefreshLayout with one RecyclerView that fills it. A load-more request can come from
 * two places: the layout's pull-up gesture, and a scroll listener that fires when a downward
 * scroll reaches the end of the list. Both reach the listener saved in setOnRefreshListener. The
 * listener is asked only from these gestures; setRefreshing and setLoadingMore just show or hide
 * the tips. setEnableLoadMore turns off both load-more paths at once.
 */
package com.talsaro.sport.common.widget.recycleview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talsaro.sport.common.widget.refreshlayout.TwinklingRefreshLayout;
import com.talsaro.sport.common.widget.refreshlayout.listener.RefreshListener;

/**
 * A RecyclerView in a pull-to-refresh layout. Pulling down asks for fresh data; scrolling to the
 * end (or pulling up there) asks for more. The owner ends each with setRefreshing(false) /
 * setLoadingMore(false).
 */
public class RefreshLoadMoreRecyclerView extends TwinklingRefreshLayout {

    public interface OnRefreshListener {
        void onRefeshData();

        void onLoadMoreData();
    }

    private final RecyclerView recyclerView;
    private OnRefreshListener onRefreshListener;
    private boolean enableLoadMore = true;

    public RefreshLoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public RefreshLoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        // a vertical list unless the owner sets another layout (bill and points lists set none)
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                // dy > 0 limits this to downward scrolls, and canScrollVertically(1) being false
                // means the end has been reached. isLoadingMore stays true until the owner calls
                // setLoadingMore(false), which stops repeated requests. A list shorter than the
                // screen never scrolls, so only the pull-up gesture can load more there.
                if (dy > 0 && enableLoadMore && !isLoadingMore() && !isRefreshing()
                        && !view.canScrollVertically(1) && onRefreshListener != null) {
                    // The tip is shown before the listener is called, so a second scroll event
                    // during the callback already finds isLoadingMore true.
                    showLoadingMore();
                    onRefreshListener.onLoadMoreData();
                }
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    /**
     * Replaces the default vertical LinearLayoutManager.
     */
    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void addDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        // Saved for the scroll path; the adapter below serves the layout's own pull gestures.
        onRefreshListener = listener;
        setOnRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                listener.onRefeshData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                listener.onLoadMoreData();
            }
        });
    }

    public void setEnableLoadMore(boolean enable) {
        // The field gates the scroll path and the layout flag gates the pull-up gesture, so both
        // must change together.
        enableLoadMore = enable;
        setEnableLoadmore(enable);
    }

    public void setRefreshable(boolean refreshable) {
        setEnableRefresh(refreshable);
    }

    public void setLoadingText(String[] texts) {
        setTips(texts);
    }

    /** Run lists load and refresh as step lists do; the timeline names its run list so. */
    public void setRunMode() {
    }

    /** Shows or hides the refreshing tip; does not ask the listener. */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            showRefreshing();
        } else {
            finishRefreshing();
        }
    }

    /** Shows or hides the loading-more tip; does not ask the listener. */
    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore) {
            showLoadingMore();
        } else {
            finishLoadmore();
        }
    }
}
