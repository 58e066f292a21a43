/*
 * Lists energy records for one group in a recycler view. start passes the group id as an extra and
 * adds FLAG_ACTIVITY_NEW_TASK so that a non-activity context can launch the screen. setupViews
 * reads the id back, and requestData then either opens the no-network screen or calls
 * GroupApi.fetchEnergyRecord with this activity as the RequestCallback. onRequest clears the
 * loading indicators and then fills the adapter, shows the empty layout or reports the error. The
 * noNetworkShown flag is shared by requestData, onRequest and the EventBus handler. While it is
 * set, the no-network screen is not opened again, and a successful response clears it.
 */
package com.talsaro.sporti.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.talsaro.sport.common.base.CancelAble;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.widget.recycleview.RefreshLoadMoreRecyclerView;
import com.talsaro.sport.health.activity.ActivityNoNetworkError;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.entity.json.JsonEntity;
import com.talsaro.sport.health.base.net.NetStatusObserver;
import com.talsaro.sport.health.base.net.RequestCallback;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.adapter.EnergyDetailAdapter;
import com.talsaro.sporti.api.GroupApi;
import com.talsaro.sporti.bean.FeedList;

import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityEnergyDetail extends ActivitySportBase implements RefreshLoadMoreRecyclerView.OnRefreshListener, RequestCallback {
    private RefreshLoadMoreRecyclerView recyclerView;
    private EnergyDetailAdapter adapter;
    private RelativeLayout noDataLayout;
    /**
     * Set when the no-network screen opens or a "net_fail" event arrives, and cleared by the next
     * success. While it is set, requestData sends the request even when offline.
     */
    private boolean noNetworkShown;

    /**
     * Collects rows only when page is above 1; a first page goes straight to the adapter.
     */
    private LinkedList<FeedList.FeedEntry> items = new LinkedList<>();
    /**
     * Page index sent with each request, starting at 1; onRefeshData resets it to 1.
     */
    private int page = 1;
    /**
     * Stays 0 when the launching intent has no "group_id" extra.
     */
    private long groupId = 0;

    public static void start(Context context, long groupId) {
        Intent intent = new Intent(context, ActivityEnergyDetail.class);
        intent.putExtra("group_id", groupId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_energy_detail);
        setTitle(R.string.string_947);
        // setupViews reads groupId and creates the list, so it must run before requestData uses
        // both.
        setupViews();
        requestData();
        // Paired with the unregister call in onDestroy; only "net_fail" strings are acted on by
        // the subscriber below.
        EventBus.getDefault().register(this);
    }

    private void setupViews() {
        recyclerView = (RefreshLoadMoreRecyclerView)
                findViewById(R.id.energy_recycle);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Both pull gestures are switched off here, although the refresh listener is still
        // registered.
        recyclerView.setEnableLoadMore(false);
        recyclerView.setEnableRefresh(false);
        recyclerView.setEnableOverScroll(false);
        recyclerView.setOnRefreshListener(this);
        noDataLayout = (RelativeLayout) findViewById(R.id.layout_none_data);
        adapter = new EnergyDetailAdapter(this);
        recyclerView.setAdapter(adapter);

        Intent intent = getIntent();
        if (intent != null) {
            groupId = intent.getLongExtra("group_id", 0);
        }
    }

    private void requestData() {
        // When offline and the error screen has not been shown, any spinners are stopped and the
        // no-network screen opens instead of a request. In every other case, including offline
        // after the screen was shown, the request is sent.
        if (!NetStatusObserver.getCurrentState().isConnected && !noNetworkShown) {
            recyclerView.setLoadingMore(false);
            recyclerView.setRefreshing(false);
            noNetworkShown = true;
            ActivityNoNetworkError.start(this, ActivityEnergyDetail.class.getName());
        } else {
            showProgress();
            GroupApi.fetchEnergyRecord(this, groupId, page);
        }
    }

    @Override
    public void onRefeshData() {
        recyclerView.setRefreshing(true);
        page = 1;
        requestData();
    }

    @Override
    public void onLoadMoreData() {
        recyclerView.setLoadingMore(true);
        requestData();
    }

    @Override
    public <T extends JsonEntity> void onRequest(int code, String msg, T t, CancelAble request) {
        dismissProgress();
        recyclerView.setRefreshing(false);
        recyclerView.setLoadingMore(false);
        // 0 means success. -52 opens the no-network screen unless it is already shown, and any
        // other code shows msg as a toast.
        if (code == 0) {
            // Posted to every EventBus subscriber, so other screens listening for this string also
            // receive it.
            EventBus.getDefault().post("net_success");
            if (noNetworkShown) {
                noNetworkShown = false;
            }
            FeedList feedList = (FeedList) t;
            LinkedList<FeedList.FeedEntry> dynamics = feedList.feeds;
            // An empty first page hides the list behind the empty layout; an empty later page
            // leaves the list as it is.
            if (dynamics.isEmpty()) {
                if (page == 1) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            } else {
                if (page == 1) {
                    adapter.setData(dynamics);
                } else {
                    items.addAll(dynamics);
                    adapter.setData(items);
                    page++;
                }
            }
        } else if (code == -52 && !noNetworkShown) {
            noNetworkShown = true;
            ActivityNoNetworkError.start(this, ActivityEnergyDetail.class.getName());
        } else {
            ToastUtils.showShortToast(AppContext.getContext(), msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String cmd) {
        // Matches without regard to case. Any other string on the bus, including the "net_success"
        // posted by onRequest, is ignored.
        if (cmd != null && cmd.equalsIgnoreCase("net_fail")) {
            noNetworkShown = true;
            requestData();
        }
    }
}
