/*
 * Shows a paged, pull-to-refresh list of recommended users and a link to a points-exchange page.
 * pageIndex starts at 1; refresh resets it to 1 and load-more reuses it, and both call
 * IntegralApi.getRecommend with this activity as the RequestCallback. onRequest stops every
 * progress indicator, stores the latest exchange info and fills the list, advancing pageIndex
 * after each successful page. Closing the screen posts a string event on the default EventBus.
 */
package com.talsaro.sporti.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talsaro.sport.common.base.CancelAble;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.widget.recycleview.RefreshLoadMoreRecyclerView;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.entity.json.JsonEntity;
import com.talsaro.sport.health.base.net.RequestCallback;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.adapter.RecomendPeopleAdapter;
import com.talsaro.sporti.api.IntegralApi;
import com.talsaro.sporti.bean.ExchangeInfo;
import com.talsaro.sporti.bean.HomeData;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ActivityRecommendPeople extends ActivitySportBase implements View.OnClickListener,
        RefreshLoadMoreRecyclerView.OnRefreshListener, RequestCallback {
    private RefreshLoadMoreRecyclerView recyclerView;
    private RecomendPeopleAdapter adapter;
    private RelativeLayout layout;
    private LinkedList<HomeData.UserItem> peopleList = new LinkedList<>();
    /**
     * Next page to request. It advances only on success, so a failed load asks for the same page
     * again next time.
     */
    private int pageIndex = 1;
    /**
     * Starts as an empty item and is replaced by each successful response's exchangeInfo. The
     * layout click passes whichever value is current.
     */
    private ExchangeInfo.ExchangeItem pageInfo = new ExchangeInfo.ExchangeItem();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recomend_people);
        setTitle(R.string.string_851);
        initViews();
        loadPeople();
        EventReporter.reportEvent(133, 6, 1, null);
    }

    private void initViews() {
        layout = (RelativeLayout) findViewById(R.id.recommend_people_layout);
        layout.setOnClickListener(this);
        recyclerView = (RefreshLoadMoreRecyclerView) findViewById(R.id.recommend_people_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setEnableLoadMore(true);
        recyclerView.setEnableRefresh(true);
        recyclerView.setEnableOverScroll(false);
        recyclerView.setOnRefreshListener(this);
        adapter = new RecomendPeopleAdapter(this);
        adapter.a(itemClickListener);
        recyclerView.setAdapter(adapter);
    }

    private void loadPeople() {
        // The progress shown here is dismissed at the top of onRequest, whatever the result.
        showProgress();
        IntegralApi.getRecommend(this, pageIndex);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posted as a plain String, so it reaches subscribers on the default bus whose handlers
        // accept String events.
        EventBus.getDefault().post("refreshRecomendEvent");
    }


    private final BaseQuickAdapter.b_2 itemClickListener = new BaseQuickAdapter.b_2() {
        @Override
        public void b(BaseQuickAdapter adapter, View view, int position) {
            List<HomeData.UserItem> infoList = adapter.g();
            // Checks for no data and for a position past the end of the list before opening that
            // user's profile by userId.
            if (infoList != null && !infoList.isEmpty() && position < infoList.size()) {
                HomeData.UserItem item = infoList.get(position);
                ActivityUserinfo.start(ActivityRecommendPeople.this, item.userId);
            }
        }
    };

    @Override
    public void onRefeshData() {
        recyclerView.setRefreshing(true);
        // Resetting to 1 makes onRequest replace the list instead of appending to it.
        pageIndex = 1;
        loadPeople();
    }

    @Override
    public void onLoadMoreData() {
        recyclerView.setLoadingMore(true);
        loadPeople();
    }

    @Override
    public <T extends JsonEntity> void onRequest(int code, String errMsg, T entity, CancelAble task) {
        dismissProgress();
        recyclerView.setRefreshing(false);
        recyclerView.setLoadingMore(false);
        // Progress and both list indicators have already been stopped above, so success and
        // failure both leave the list idle.
        if (code == 0) {
            HomeData data = (HomeData) entity;
            LinkedList<HomeData.UserItem> list = data.users;
            pageInfo = data.exchangeInfo;
            // Page 1 goes to the adapter as is and also seeds peopleList. Later pages are appended
            // to peopleList, which is passed whole, and pageIndex advances on both paths.
            if (pageIndex == 1) {
                peopleList.clear();
                peopleList.addAll(list);
                adapter.a(list);
            } else {
                peopleList.addAll(list);
                adapter.a(peopleList);
            }
            pageIndex++;
        } else {
            // On failure, errMsg is toasted and both the list and pageIndex stay unchanged.
            ToastUtils.showShortToast(AppContext.getContext(), errMsg);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recommend_people_layout:
                //跳转积分兑换
                Intent intent = new Intent(this, ActivityScoreExchangeDetail.class);
                // Sends the latest exchange item under the "exchange" key. Before any successful
                // load this is the empty item created with the field.
                intent.putExtra("exchange", pageInfo);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                EventReporter.reportEvent(133, 10, 1, null);
                break;
        }
    }
}
