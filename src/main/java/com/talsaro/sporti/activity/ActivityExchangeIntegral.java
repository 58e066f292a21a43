/*
 * Shows the points exchange page as one recycler view, with an optional banner row, the money
 * exchange items, a section header and then the charged items. onCreate sets the title and the
 * right navigation image, builds the list and requests the page through
 * IntegralApi.getExchangeShowPage with this activity as the callback. It also registers on
 * EventBus and reports an event. onRequest rebuilds the items list on each success and hands it,
 * along with the banners, to the adapter. The refresh and load-more callbacks are empty, so
 * requestData runs only from onCreate and from "net_fail" events. The right navigation button
 * opens the score detail screen.
 */
package com.talsaro.sporti.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talsaro.sport.common.base.CancelAble;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.widget.recycleview.RefreshLoadMoreRecyclerView;
import com.talsaro.sport.health.activity.ActivityNoNetworkError;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.entity.json.JsonEntity;
import com.talsaro.sport.health.base.net.NetStatusObserver;
import com.talsaro.sport.health.base.net.RequestCallback;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.util.StatusBarUtils;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.adapter.ExchangeIntegralAdapter;
import com.talsaro.sporti.api.IntegralApi;
import com.talsaro.sporti.bean.ExchangeInfo;

import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description : 积分兑换界面
 */

public class ActivityExchangeIntegral extends ActivitySportBase implements RefreshLoadMoreRecyclerView.OnRefreshListener, RequestCallback {
    private RefreshLoadMoreRecyclerView recyclerView;
    private ExchangeIntegralAdapter adapter;
    private RelativeLayout noDataLayout;
    /**
     * While set, the no-network screen is not opened again and requestData sends the request even
     * when offline; the next successful response clears it.
     */
    private boolean noNetworkShown;

    /**
     * Rows are rebuilt on each successful load and are passed to the adapter as a whole.
     */
    private LinkedList<ExchangeInfo.ExchangeItem> items = new LinkedList<>();

    @Override
    protected void setUseStatusBarColor(
            int i,
            int i1
    ) {
        super.setUseStatusBarColor(Color.WHITE, Color.WHITE);
    }

    @Override
    protected boolean isTransparentNavigation() {
        return true;
    }

    @Override
    protected void adaptImmersion(
            View inImmersionView,
            boolean immersionEnabled
    ) {

    }

    /**
     * Called for the right navigation button, whose image is set in onCreate; it opens the score
     * detail screen with the new-task flag.
     */
    @Override
    public void onNavRightBnClicked() {
        Intent intent = new Intent(this, ActivityScoreDetail.class);
        intent.putExtra("tag", 2);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void setSystemStatus() {
        StatusBarUtils.setLightStatusBar(this, false, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_integral);
        setTitle(R.string.string_822);
        // This image is on the button whose taps reach onNavRightBnClicked.
        navigationBar().setRightImage(R.mipmap.ic_exchange_detail_score);
        setupViews();
        // requestData touches recyclerView, so setupViews has to run first.
        requestData();
        EventBus.getDefault().register(this);
        //事件埋点
        EventReporter.reportEvent(133, 7, 1, null);
    }

    private void setupViews() {
        recyclerView = (RefreshLoadMoreRecyclerView)
                findViewById(R.id.main_recycle);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setEnableLoadMore(false);
        recyclerView.setEnableRefresh(false);
        recyclerView.setEnableOverScroll(false);
        recyclerView.setOnRefreshListener(this);
        noDataLayout = (RelativeLayout) findViewById(R.id.layout_none_data);
        adapter = new ExchangeIntegralAdapter(this);

        // The listener field is initialised when the object is constructed, before onCreate runs,
        // so it is not null here.
        adapter.a(itemClickListener);
        recyclerView.setAdapter(adapter);
    }

    private final BaseQuickAdapter.b_2 itemClickListener = new BaseQuickAdapter.b_2() {
        @Override
        public void b(
                BaseQuickAdapter adapter,
                View view,
                int position
        ) {
        }
    };

    private void requestData() {
        // Only when offline and no error screen has been shown are the spinners stopped and the
        // no-network screen opened; otherwise the page request is sent.
        if (!NetStatusObserver.getCurrentState().isConnected && !noNetworkShown) {
            recyclerView.setLoadingMore(false);
            recyclerView.setRefreshing(false);
            noNetworkShown = true;
            ActivityNoNetworkError.start(this, ActivityExchangeIntegral.class.getName());
        } else {
            showProgress();
            IntegralApi.getExchangeShowPage(this);
        }
    }

    @Override
    public void onRefeshData() {

    }

    @Override
    public void onLoadMoreData() {

    }

    @Override
    public <T extends JsonEntity> void onRequest(int code, String msg, T t, CancelAble request) {
        dismissProgress();
        // 0 means success. -52 opens the no-network screen once, and any other code shows
        // msg as a toast.
        if (code == 0) {
            EventBus.getDefault().post("net_success");
            if (noNetworkShown) {
                noNetworkShown = false;
            }

            ExchangeInfo exchangeInfo = (ExchangeInfo) t;
            LinkedList<ExchangeInfo.ExchangeItem> chargedItems = exchangeInfo.exchangeList;
            LinkedList<ExchangeInfo.ExchangeItem> moneyItems = exchangeInfo.moneyExchangeList;
            LinkedList<ExchangeInfo.ExchangeBanner> bannerLinkedList = exchangeInfo.adList;
            // The empty layout appears only when both item lists are empty; banners alone do not
            // keep the list visible.
            if (chargedItems.isEmpty() && moneyItems.isEmpty()) {
                noDataLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                // Clearing first means a second successful load replaces the rows instead of
                // appending to the previous ones.
                items.clear();
                //全部广告位
                if (!bannerLinkedList.isEmpty()) {
                    // A single type 5 placeholder row stands for the whole banner block, and it is
                    // added only when at least one banner exists. The banners themselves reach the
                    // adapter separately through setItems.
                    ExchangeInfo.ExchangeItem oneItem = new ExchangeInfo.ExchangeItem();
                    oneItem.type = 5;
                    items.add(oneItem);
                }
                // The banner list is passed even when it is empty.
                adapter.setItems(bannerLinkedList);
                // Row order is the optional banner row, the money items, a type 4 header titled
                // from a string resource, and then the charged items. For example, 2 banners, 3
                // money items and 4 charged items give 1 + 3 + 1 + 4 = 9 rows.
                items.addAll(moneyItems);

                ExchangeInfo.ExchangeItem twoItem = new ExchangeInfo.ExchangeItem();
                twoItem.type = 4;
                twoItem.title = getString(R.string.string_823);
                items.add(twoItem);
                items.addAll(chargedItems);
                adapter.setData(items);
            }
        } else if (code == -52 && !noNetworkShown) {
            noNetworkShown = true;
            ActivityNoNetworkError.start(this, ActivityExchangeIntegral.class.getName());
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
        // Matches without regard to case. The flag is set before requestData, so the request is
        // sent even when the device is still offline.
        if (cmd != null && cmd.equalsIgnoreCase("net_fail")) {
            noNetworkShown = true;
            requestData();
        }
    }
}
