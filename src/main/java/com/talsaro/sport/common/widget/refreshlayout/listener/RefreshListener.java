/*
 * Both callbacks are empty by default. The layout calls one after showing its indicator, and the
 * receiver ends that state through finishRefreshing or finishLoadmore on the layout it is given.
 */
package com.talsaro.sport.common.widget.refreshlayout.listener;

import com.talsaro.sport.common.widget.refreshlayout.TwinklingRefreshLayout;

/**
 * Told when the user pulled a TwinklingRefreshLayout far enough: down at the top to refresh, up
 * at the bottom to load more. Override what is needed.
 */
public abstract class RefreshListener {

    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
