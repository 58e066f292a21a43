/*
 * Shows a paged list of bill records that can be filtered to all, income or withdrawal, with a
 * filter panel toggled from the navigation bar's right button. The launch extra picks the first
 * filter. loadBills resets paging and clears the shared billList before asking for page 1, while
 * load-more and the refresh listener reuse the current filterType. Both kinds of request return
 * through one netListener, which appends parsed rows to billList, switches between the list and
 * the empty layout, and turns load-more on or off. Tapping a row opens that record's detail
 * screen.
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
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.widget.recycleview.RefreshLoadMoreRecyclerView;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.util.StatusBarUtils;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.adapter.BillDetailAdapter;
import com.talsaro.sporti.bean.ChangeInfo;
import com.talsaro.sporti.manager.WalletApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 账单明细页面
 */

public class ActivityBillDetail extends ActivitySportBase {

    private RefreshLoadMoreRecyclerView recyclerView;
    private RelativeLayout emptyLayout;
    private BillDetailAdapter adapter;
    /**
     * Page number sent with the next request. It is 1 after loadBills and grows with each
     * load-more, and netListener reads it to tell a first page from a later one.
     */
    private int page;
    /**
     * Rows behind the list. Only loadBills clears it and netListener appends to it, so a filter
     * change starts from an empty list.
     */
    private List<ChangeInfo> billList = new ArrayList<>();
    private FrameLayout filterLayout;
    private TextView incomeTab, allTab, withdrawTab;
    /**
     * Filter codes passed directly to WalletApi.getRewardDetail as the record type, and matched in
     * updateFilterSelection to pick the highlighted tab.
     */
    private final int TYPE_ALL = 0;
    private final int TYPE_INCOME = 1;
    private final int TYPE_WITHDRAW = 2;
    /**
     * loadBills stores the current filter here, and refresh and load-more reuse it so later pages
     * keep the same type.
     */
    private int filterType = TYPE_ALL;

    /**
     * The "from" extra is mapped by onCreate to the first filter: "income", "all" or
     * "check_moeny". The new-task flag lets a non-activity context start this screen.
     */
    public static void start(Context context, String from) {
        // 跳转到账单
        Intent intent = new Intent(context, ActivityBillDetail.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    protected boolean isTransparentNavigation() {
        return true;
    }

    @Override
    protected void adaptImmersion(View view, boolean immersion) {

    }

    @Override
    protected boolean hasNavigationBar() {
        return true;
    }

    @Override
    protected String navRightContent() {
        return this.getString(R.string.string_1000006);
    }

    /**
     * Ignores the requested colours and passes white for both the status bar and the navigation
     * bar.
     */
    @Override
    protected void setUseStatusBarColor(int color, int navColor) {
        super.setUseStatusBarColor(Color.WHITE, Color.WHITE);
    }

    @Override
    protected void setSystemStatus() {
        StatusBarUtils.setLightStatusBar(this, false, true);
    }

    /**
     * Toggles the filter panel; showFilter and hideFilter also swap the button's text.
     */
    @Override
    public void onNavRightBnClicked() {
        if (filterLayout.getVisibility() == View.VISIBLE) {
            hideFilter();
        } else {
            showFilter();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_detail);
        setTitle(R.string.string_155);
        // Only three "from" values start a load, and any other non-null value loads nothing until
        // a filter tab is tapped. A missing extra or intent loads all records.
        Intent intent = getIntent();
        if (intent != null) {
            String from = intent.getStringExtra("from");
            if (from != null) {
                switch (from) {
                    case "income":
                        loadBills(TYPE_INCOME);
                        break;
                    case "all":
                        loadBills(TYPE_ALL);
                        break;
                    case "check_moeny":
                        loadBills(TYPE_WITHDRAW);
                        break;
                    default:
                        break;
                }
            } else {
                loadBills(TYPE_ALL);
            }
        } else {
            // 默认进来应该请求总数据
            loadBills(TYPE_ALL);
        }

        recyclerView = findViewById(R.id.bill_detail_recycler);
        // Pull-to-refresh is off, so refreshListener is reached only through load-more, whose flag
        // netListener later switches.
        recyclerView.setEnableLoadMore(true);
        recyclerView.setRefreshable(false);
        recyclerView.setOnRefreshListener(refreshListener);

        filterLayout = findViewById(R.id.bill_detail_filter);
        // Highlights the tab for filterType, which the launch load has already set.
        initFilterViews();
        adapter = new BillDetailAdapter(R.layout.layout_bill_detail_item);

        adapter.a(billList);
        recyclerView.setAdapter(adapter);
        adapter.a(itemClickListener);
        emptyLayout = findViewById(R.id.layout_none_data);
    }

    private void initFilterViews() {
        incomeTab = findViewById(R.id.bill_detail_filter_income);
        allTab = findViewById(R.id.bill_detail_filter_all);
        withdrawTab = findViewById(R.id.bill_detail_filter_withdraw);
        incomeTab.setOnClickListener(filterClickListener);
        allTab.setOnClickListener(filterClickListener);
        withdrawTab.setOnClickListener(filterClickListener);
        updateFilterSelection(filterType);
    }

    private void updateFilterSelection(int type) {
        incomeTab.setSelected(false);
        allTab.setSelected(false);
        withdrawTab.setSelected(false);
        switch (type) {
            case TYPE_INCOME:
                incomeTab.setSelected(true);
                break;
            case TYPE_ALL:
                allTab.setSelected(true);
                break;
            case TYPE_WITHDRAW:
                withdrawTab.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * Starts a fresh first-page query of 20 rows for the given type. billList is cleared here,
     * before the reply arrives, so rows from the old filter are not mixed with the new ones.
     */
    private void loadBills(int type) {
        filterType = type;
        showProgress();
        page = 1;
        billList.clear();
        WalletApi.getRewardDetail(page, 20, type, netListener);
    }

    /**
     * Asks for the next page, with a size that grows with what is shown: with 20 rows loaded, page
     * becomes 2 and the size sent is 40. netListener appends the reply's rows.
     */
    private void loadMoreBills(int type) {
        showProgress();
        int showCount = billList.size();
        ++page;
        WalletApi.getRewardDetail(page, showCount + 20, type, netListener);
    }

    /**
     * The early return keeps a repeated call from resetting the button text; hideFilter does the
     * same.
     */
    private void showFilter() {
        if (filterLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        filterLayout.setVisibility(View.VISIBLE);
        navigationBar().setNaviCompleteContent(getString(R.string.string_14));
    }

    private void hideFilter() {
        if (filterLayout.getVisibility() == View.GONE) {
            return;
        }
        filterLayout.setVisibility(View.GONE);
        navigationBar().setNaviCompleteContent(getString(R.string.string_1000006));
    }

    private RefreshLoadMoreRecyclerView.OnRefreshListener refreshListener = new RefreshLoadMoreRecyclerView.OnRefreshListener() {
        @Override
        public void onRefeshData() {
            loadBills(filterType);
        }

        @Override
        public void onLoadMoreData() {
            loadMoreBills(filterType);
        }
    };

    private View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each tab highlights itself, closes the panel and reloads from page 1 with its own
            // type.
            switch (v.getId()) {
                case R.id.bill_detail_filter_all:
                    updateFilterSelection(TYPE_ALL);
                    hideFilter();
                    loadBills(TYPE_ALL);
                    filterType = TYPE_ALL;
                    break;
                case R.id.bill_detail_filter_income:
                    updateFilterSelection(TYPE_INCOME);
                    hideFilter();
                    loadBills(TYPE_INCOME);
                    filterType = TYPE_INCOME;
                    break;
                case R.id.bill_detail_filter_withdraw:
                    updateFilterSelection(TYPE_WITHDRAW);
                    hideFilter();
                    loadBills(TYPE_WITHDRAW);
                    filterType = TYPE_WITHDRAW;
                    break;
                default:
                    break;
            }
        }
    };

    private NetCallbacks.NetCallback netListener = new NetCallbacks.NetCallback() {
        @Override
        public void onNetFinished(ApiResult apiResult) {
            // Runs for first-page and load-more replies alike. Progress and the loading-more state
            // are cleared first, so they end on every outcome, including failure.
            dismissProgress();
            recyclerView.setLoadingMore(false);
            if (apiResult.isSuccess() && apiResult.getBody() != null) {
                JSONObject responseData = apiResult.getBody().optJSONObject("data");
                JSONArray list = responseData.optJSONArray("record_lists");
                // An empty or missing list turns load-more off, and it stays off until a later
                // response returns rows, such as the first page after a filter change.
                if (list == null || list.length() == 0) {
                    //没有数据了
                    recyclerView.setEnableLoadMore(false);
                    // Only an empty first page shows the empty layout; an empty later page keeps
                    // the rows already shown.
                    if (page == 1) {
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    return;
                }

                // A reply with rows makes the list visible again, so a filter that was empty
                // earlier does not leave the empty layout showing.
                recyclerView.setEnableLoadMore(true);
                recyclerView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                for (int i = 0; i < list.length(); ++i) {
                    ChangeInfo info = new ChangeInfo();
                    info.parseJson(list.optJSONObject(i));
                    billList.add(info);
                }
                //刷新
                adapter.a(billList);
                adapter.notifyDataSetChanged();
            } else {
                // On failure no rows are added, and the server message is shown as a toast.
                ToastUtils.showShortToast(AppContext.getContext(), apiResult.getMessage());
            }
        }
    };

    private final BaseQuickAdapter.b_2 itemClickListener = new BaseQuickAdapter.b_2() {
        @Override
        public void b(BaseQuickAdapter baseQuickAdapter, View view, int i) {
            List g = baseQuickAdapter.g();
            // Checks the index against the list g returned before casting, so a null, empty or
            // shorter list makes the tap do nothing.
            if (g == null || g.isEmpty() || i >= g.size()) {
                return;
            }
            final ChangeInfo changeInfo = (ChangeInfo) g.get(i);

            ActivityCheckDetail.start(ActivityBillDetail.this, changeInfo);
        }
    };
}
