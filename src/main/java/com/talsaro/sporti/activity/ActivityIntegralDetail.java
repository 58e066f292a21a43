/*
 * Shows a paged list of integral records with a filter panel of three choices (all, income,
 * withdraw), opened and closed from the navigation bar's right button. Every data change goes
 * through refreshData or loadMoreData, which call IntegralApi.getRecord with this activity as the
 * callback. onRequest then appends the returned records to dataList, which the adapter displays.
 * The fields page and filterType are the shared state: refreshData resets page to 1 and clears the
 * list, loadMoreData raises page, and onRequest steps page back on error. The starting filter
 * comes from the "from" extra passed to start.
 */
package com.talsaro.sporti.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talsaro.sport.common.base.CancelAble;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.widget.recycleview.RefreshLoadMoreRecyclerView;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.entity.json.JsonEntity;
import com.talsaro.sport.health.base.net.RequestCallback;
import com.talsaro.sport.health.util.StatusBarUtils;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.adapter.IntegralDetailAdapter;
import com.talsaro.sporti.api.IntegralApi;
import com.talsaro.sporti.bean.IntegralRecordList;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements RequestCallback so that onRequest receives every record response, for the first page
 * and for later pages alike.
 */
public class ActivityIntegralDetail extends ActivitySportBase implements RequestCallback {
    private FrameLayout filterLayout;
    private TextView incomeFilterView;
    private TextView allFilterView;
    private TextView withdrawFilterView;
    private IntegralDetailAdapter adapter;
    private RefreshLoadMoreRecyclerView recyclerView;
    private RelativeLayout emptyView;

    //data
    private int page;
    /**
     * Filter codes passed straight to IntegralApi.getRecord and used by selectFilter to pick which
     * tab view is marked selected.
     */
    private final int FILTER_ALL = 0;
    private final int FILTER_INCOME = 1;
    private final int FILTER_WITHDRAW = 2;
    /**
     * Holds all records loaded so far for the current filter; refreshData empties it and onRequest
     * appends each new page, so it grows page by page.
     */
    private List<IntegralRecordList.IntegralRecord> dataList = new ArrayList<>();
    private int filterType= FILTER_ALL;

    /**
     * The from value picks the starting filter in onCreate: "all", "income" or "check_moeny"; a
     * null value or a missing intent falls back to all.
     */
    public static void start(Context context, String from) {
        Intent intent = new Intent(context, ActivityIntegralDetail.class);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    protected String navRightContent() {
        return getString(R.string.string_1000006);
    }

    @Override
    protected boolean hasNavigationBar() {
        return  true;
    }

    @Override
    protected boolean isTransparentNavigation() {
        return true;
    }

    @Override
    protected void adaptImmersion(View topView, boolean isStatusBar) {
    }

    /**
     * Ignores the colors passed in and forces white for both the status bar and the tool bar.
     */
    @Override
    protected void setUseStatusBarColor(int statusBarColor, int toolBarColor) {
        super.setUseStatusBarColor(Color.WHITE, Color.WHITE);
    }

    @Override
    protected void setSystemStatus() {
        StatusBarUtils.setLightStatusBar(this, false, true);
     }

    /**
     * The right nav button toggles the filter panel; its label switches between the two strings
     * set in showFilter and hideFilter.
     */
    @Override
    public void onNavRightBnClicked() {
        if(filterLayout.getVisibility() == View.VISIBLE) {
            hideFilter();
        } else {
            showFilter();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_detail);
        setTitle(R.string.string_788);

        // The first request is sent here, before recyclerView and adapter are assigned below,
        // which is why refreshData checks both for null.
        Intent intent = getIntent();
        if(intent != null) {
            String from = intent.getStringExtra("from");
            if(from != null) {
                switch (from) {
                    case "all":
                        refreshData(FILTER_ALL);
                        break;
                    case "income":
                        refreshData(FILTER_INCOME);
                        break;
                    case "check_moeny":
                        refreshData(FILTER_WITHDRAW);
                        break;
                }
            } else {
                refreshData(FILTER_ALL);
            }
        } else {
            refreshData(FILTER_ALL);
        }

        // Pull-to-refresh is off, so a new first page is fetched only by choosing a filter;
        // load-more stays on to page through records.
        recyclerView = findViewById(R.id.bill_detail_recycler);
        recyclerView.setEnableLoadMore(true);
        recyclerView.setRefreshable(false);
        recyclerView.setOnRefreshListener(refreshListener);

        filterLayout = findViewById(R.id.bill_detail_filter);
        // initViews marks the tab for filterType, which refreshData above has already set from the
        // intent.
        initViews();

        adapter = new IntegralDetailAdapter(R.layout.layout_integral_detail_item);
        adapter.a(dataList);
        recyclerView.setAdapter(adapter);
        adapter.a(itemClickListener);

        emptyView = findViewById(R.id.layout_none_data);
    }

    private void initViews() {
        incomeFilterView = findViewById(R.id.bill_detail_filter_income);
        allFilterView = findViewById(R.id.bill_detail_filter_all);
        withdrawFilterView = findViewById(R.id.bill_detail_filter_withdraw);

        incomeFilterView.setOnClickListener(filterClickListener);
        allFilterView.setOnClickListener(filterClickListener);
        withdrawFilterView.setOnClickListener(filterClickListener);

        selectFilter(filterType);
    }

    /**
     * Clears all three tabs first so that only one ends up selected; a value outside the three
     * codes leaves none selected.
     */
    private void selectFilter(int filter) {
        incomeFilterView.setSelected(false);
        allFilterView.setSelected(false);
        withdrawFilterView.setSelected(false);

        switch (filter) {
            case FILTER_INCOME:
                incomeFilterView.setSelected(true);
                break;
            case FILTER_ALL:
                allFilterView.setSelected(true);
                break;
            case FILTER_WITHDRAW:
                withdrawFilterView.setSelected(true);
                break;
        }
    }

    /**
     * Starts a fresh query. It records the filter, resets page to 1 and empties the list before
     * asking for the first page, so rows from the old filter never mix with new ones. Load-more is
     * turned back on because an earlier empty page may have turned it off.
     */
    private void refreshData(int filter){
        filterType = filter;
        showProgress();
        page = 1;
        dataList.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (recyclerView != null) {
            recyclerView.setEnableLoadMore(true);
        }
        IntegralApi.getRecord(this, page, filter);
    }

    /**
     * Asks for the next page with the current filter. If the request fails, onRequest steps page
     * back so the same page is asked for again: page 2 becomes 3, a failure returns it to 2, and
     * the next scroll requests 3 again.
     */
    private void loadMoreData(int filter){
        showProgress();
        page ++;
        IntegralApi.getRecord(this, page, filter);
    }

    private View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each tab closes the panel and restarts from page 1 with its own filter.
            switch (v.getId()) {
                case R.id.bill_detail_filter_income:
                    selectFilter(FILTER_INCOME);
                    hideFilter();
                    refreshData(FILTER_INCOME);
                    filterType = FILTER_INCOME;
                    break;
                case R.id.bill_detail_filter_all:
                    selectFilter(FILTER_ALL);
                    hideFilter();
                    refreshData(FILTER_ALL);
                    filterType = FILTER_ALL;
                    break;
                case R.id.bill_detail_filter_withdraw:
                    selectFilter(FILTER_WITHDRAW);
                    hideFilter();
                    refreshData(FILTER_WITHDRAW);
                    filterType = FILTER_WITHDRAW;
                    break;
            }
        }
    };

    private RefreshLoadMoreRecyclerView.OnRefreshListener refreshListener = new RefreshLoadMoreRecyclerView.OnRefreshListener() {
        @Override
        public void onRefeshData() {
            //refresh
            refreshData(filterType);
        }
        @Override
        public void onLoadMoreData() {
            loadMoreData(filterType);
        }
    };

    /**
     * While the panel is open, the right button shows string_14; the early return stops a repeat
     * call from setting the label again.
     */
    private void showFilter(){
        if(filterLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        filterLayout.setVisibility(View.VISIBLE);
        navigationBar().setNaviCompleteContent(getString(R.string.string_14));
    }

    /**
     * Restores the same label that navRightContent supplies when the panel closes.
     */
    private void hideFilter(){
        if(filterLayout.getVisibility() == View.GONE) {
            return;
        }

        filterLayout.setVisibility(View.GONE);
        navigationBar().setNaviCompleteContent(getString(R.string.string_1000006));
    }

    @Override
    public <T extends JsonEntity> void onRequest(final int code, final String msg, T entity, CancelAble cancelAble) {
        dismissProgress();
        recyclerView.setLoadingMore(false);
        if(code == 0) {
            IntegralRecordList recordList = (IntegralRecordList) entity;
            // A null or empty page ends paging. Only when the very first page is empty is the list
            // swapped for the empty view.
            if(recordList.records == null || recordList.records.size() == 0){
                recyclerView.setEnableLoadMore(false);
                if(page == 1){
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                // New rows are appended rather than replaced, so earlier pages stay visible.
                dataList.addAll(recordList.records);
                adapter.a(dataList);
                adapter.notifyDataSetChanged();
            }
        } else {
            // On failure, page is stepped back unless it is already 1, so load-more retries the
            // page that failed.
            if (page > 1) {
                page--;
            }
            ToastUtils.showShortToast(AppContext.getContext(), msg);
        }
    }

    /**
     * item的点击监听
     */
    private final BaseQuickAdapter.b_2 itemClickListener = new BaseQuickAdapter.b_2() {
        @Override
        public void b(BaseQuickAdapter adapter, View view, int position) {
        }
    };
}
