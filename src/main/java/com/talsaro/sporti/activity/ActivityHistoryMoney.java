/*
 * Shows the user's reward history in a single non-paging list, fetched when the activity is
 * created. loadData either routes to the no-network screen or starts the request, and onRequest
 * then fills the list, shows the empty view or reports the error. netErrorShown stops the
 * no-network screen from opening twice and is cleared after a successful load. EventBus links this
 * screen to others: it is registered in onCreate and unregistered in onDestroy, posts net_success
 * on success, and reacts to net_fail and delete_item strings.
 */
package com.talsaro.sporti.activity;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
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
import com.talsaro.sporti.adapter.HistoryMoneyAdapter;
import com.talsaro.sporti.api.IntegralApi;
import com.talsaro.sporti.bean.SportsRewardInfo;

import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityHistoryMoney extends ActivitySportBase implements RefreshLoadMoreRecyclerView.OnRefreshListener, RequestCallback, HistoryMoneyAdapter.EmptyListener {


    private RefreshLoadMoreRecyclerView recyclerView;

    private HistoryMoneyAdapter adapter;
    private LinkedList<SportsRewardInfo.RewardItem> records = new LinkedList<>();
    private RelativeLayout emptyLayout;
    private TextView emptyText;
    /**
     * Set once the no-network screen has been opened, by either the offline check or error -52;
     * while it is true, neither path opens that screen again.
     */
    private boolean netErrorShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_money);
        setTitle(R.string.string_10000016);
        initViews();
        loadData();
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        recyclerView = (RefreshLoadMoreRecyclerView) findViewById(R.id.recylerview_histroy_money);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Refresh, load-more and over-scroll are all switched off, so the list never pages and the
        // two refresh callbacks below stay empty.
        recyclerView.setEnableLoadMore(false);
        recyclerView.setEnableRefresh(false);
        recyclerView.setEnableOverScroll(false);
        recyclerView.setOnRefreshListener(this);
        SpacingDecoration spacingDecoration = new SpacingDecoration();
        recyclerView.addDecoration(spacingDecoration);
        emptyLayout = (RelativeLayout) findViewById(R.id.layout_none_data);
        emptyText = (TextView) findViewById(R.id.tv_none_data);
        emptyText.setText(getString(R.string.string_403));
        adapter = new HistoryMoneyAdapter(this);
        adapter.setListener(this);
        adapter.a(itemClickListener);
        recyclerView.setAdapter(adapter);
    }

    private final BaseQuickAdapter.b_2 itemClickListener = new BaseQuickAdapter.b_2() {

        @Override
        public void b(BaseQuickAdapter adapter, View view, int position) {
        }
    };

    @Override
    public void onLoadMoreData() {

    }

    @Override
    public void onRefeshData() {

    }
    
    /**
     * Called through the adapter's EmptyListener; it swaps the list for the empty view whatever
     * emptyCount is.
     */
    @Override
    public void onListEmptied(int emptyCount) {
        emptyLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void loadData() {
        // When offline and not yet handled, it stops any refresh or load-more indicator and opens
        // the no-network screen with this class name. In every other case, including offline after
        // that screen was already shown, the request is sent.
        if (!NetStatusObserver.getCurrentState().isConnected && !netErrorShown) {
            recyclerView.setLoadingMore(false);
            recyclerView.setRefreshing(false);
            netErrorShown = true;
            ActivityNoNetworkError.start(this, ActivityHistoryMoney.class.getName());
        } else {
            showProgress();
            IntegralApi.getHistoryReward(this);
        }
        
    }

    @Override
    public <T extends JsonEntity> void onRequest(int errorCode, String msg, T result, CancelAble cancel) {
        dismissProgress();
        if (errorCode == 0) {
            // The net_success string goes to every subscriber on the default bus, including this
            // activity's onEvent, which does not act on it.
            EventBus.getDefault().post("net_success");
            if (netErrorShown) {
                netErrorShown = false;
            }
            SportsRewardInfo wMessageList = (SportsRewardInfo) result;
            LinkedList<SportsRewardInfo.RewardItem> listNotices = wMessageList.rewards;
            // An empty result shows the empty view and leaves records unchanged.
            if (listNotices.isEmpty()) {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                // Records is replaced with the new items, and the adapter receives the whole
                // list.
                records.clear();
                records.addAll(listNotices);
                adapter.a(records);
            }
        } else if (errorCode == -52 && !netErrorShown) {
            netErrorShown = true;
            ActivityNoNetworkError.start(this, ActivityHistoryMoney.class.getName());
        } else {
            ToastUtils.showShortToast(AppContext.getContext(), msg);
        }
        
    }

    class SpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Gives every item 20 pixels on each side except the first, whose top is 0. Adjacent
            // items are therefore 40 pixels apart (20 bottom plus 20 top), while the first sits
            // flush at the top.
            int position = parent.getChildAdapterPosition(view);
            if (position != 0) {
                outRect.set(20, 20, 20, 20);
            } else {
                outRect.set(20, 0, 20, 20);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String command) {
        // net_fail is matched ignoring case. Setting netErrorShown first makes loadData skip the
        // offline branch and send the request again.
        if (command != null && command.equalsIgnoreCase("net_fail")) {
            netErrorShown = true;
            loadData();
        } else if (command != null && command.equals("delete_item")) {
            // delete_item is matched exactly, and the pending item is removed on the UI thread
            // after a 100 ms delay.
            runOnUiThreadDelay(100, new Runnable() {

                @Override
                public void run() {
                    adapter.removePendingItem();
                }
            });
        }
    }

}
