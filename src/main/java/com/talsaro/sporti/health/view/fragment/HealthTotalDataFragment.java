/*
 * Shows all health records by month, with one tab per month timestamp. setupViews attaches an
 * empty adapter to the list and asks HealthHistoryPresenterImpl to load the history. The presenter
 * answers through the DataCallback methods: onMonthsLoaded builds the tabs, onSummaryLoaded fills
 * the list header and onRecordsLoaded replaces the rows. Tapping a tab asks the presenter to load
 * the month for that tab's timestamp.
 */
package com.talsaro.sporti.health.view.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.talsaro.sport.common.widget.recycleview.RefreshLoadMoreRecyclerView;
import com.talsaro.sporti.R;
import com.talsaro.sporti.health.model.HealthReport;
import com.talsaro.sporti.health.model.RecordInfo;
import com.talsaro.sporti.health.adapter.HealthTotalDataAdapterV2;
import com.talsaro.sporti.health.adapter.HealthTotalDataHeader;
import com.talsaro.sporti.health.callback2.DataCallback;
import com.talsaro.sporti.health.contract.HealthHistoryPresenter;
import com.talsaro.sporti.health.measure.HealthHistoryPresenterImpl;
import com.talsaro.sporti.widget.WrapTabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 全部健康数据，按月份切换显示
 */
public class HealthTotalDataFragment extends Fragment implements DataCallback {

    private WrapTabLayout tabLayout;
    private RefreshLoadMoreRecyclerView recyclerView;
    private HealthHistoryPresenter presenter;
    private HealthTotalDataAdapterV2 adapter;
    private View emptyView;
    private View contentView;
    HealthTotalDataHeader header;
    Context context;
    private List<Long> timestamps;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_health_total_data_fragment, null);
        bindViews(view);
        setupViews();
        // context is set only after setupViews. onMonthsLoaded reads it, so the presenter's
        // callbacks must arrive after onCreateView returns.
        context = getContext();
        return view;
    }

    private void bindViews(View view) {
        tabLayout = view.findViewById(R.id.health_total_data_tab_layout);
        recyclerView = view.findViewById(R.id.healthy_total_data_recycle_view);
        emptyView = view.findViewById(R.id.health_total_data_no_record);
        contentView = view.findViewById(R.id.health_total_data_content);
    }

    private void setupViews() {
        // The adapter starts with no data; rows arrive only through onRecordsLoaded.
        adapter = new HealthTotalDataAdapterV2(R.layout.item_health_histroy_adapter, null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setEnableLoadMore(false);
        recyclerView.setEnableRefresh(false);
        presenter = new HealthHistoryPresenterImpl(this, getContext());
        // loadHistory runs before the header is added here. onSummaryLoaded also creates the
        // header when it is still null, so either order ends with a single header.
        presenter.loadHistory();


        if (header == null) {
            header = new HealthTotalDataHeader(getActivity());
            adapter.addHeaderView(header);
        }

        tabLayout.setTabSelectedColor(Color.parseColor("#FF6D25"));
        tabLayout.setTabUnSelectedColor(getActivity().getResources().getColor(R.color.color_999999));
        tabLayout.setTabSelectedTextSize(21);
        tabLayout.setTabUnselectedTextSize(16);
        tabLayout.getTabLayout().setSelectedTabIndicatorHeight(0);
        tabLayout.setOnTabItemSelectedListener(new WrapTabLayout.TabSelectionListener() {
            @Override
            public void onTabSelected(int position) {
                // Taps are ignored until onMonthsLoaded stores timestamps. After that, the tab
                // position indexes timestamps directly, so the titles must stay in the same order
                // as that list.
                if (timestamps == null || timestamps.size() < 1) {
                    return;
                }
                presenter.loadMonth(timestamps.get(position));
            }
        });
    }

    @Override
    public void onRecordsLoaded(List<HealthReport> records) {
        // A null list is ignored and the old rows stay; an empty list replaces them.
        if (records == null) {
            return;
        }
        adapter.setNewData(records);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSummaryLoaded(RecordInfo summary) {
        // The header is built from the activity, so the summary is dropped while the fragment has
        // none.
        if (getActivity() == null) {
            return;
        }

        if (header == null) {
            header = new HealthTotalDataHeader(getActivity());
            adapter.addHeaderView(header);
        }

        header.bind(summary);
    }

    @Override
    public void onMonthsLoaded(List<Long> timestamps) {
        // With no months (null or empty), the empty view replaces the content, and the stored
        // timestamps and tabs stay as they were.
        if (timestamps == null || timestamps.size() < 1) {
            emptyView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            return;
        }

        emptyView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);

        this.timestamps = timestamps;
        SimpleDateFormat format = new SimpleDateFormat("M");
        List<String> titles = new ArrayList<String>();
        // Each title is the month number from pattern "M" followed by entry 1 of the same
        // comma-separated resource the pulse screen splits, e.g. a March timestamp gives "3" plus
        // that entry. If neither comma split yields two parts, the suffix is empty.
        String daystr = context.getString(R.string.string_1200);
        String[] strs = daystr.split(",");
        String day = "";
        if (strs.length > 1) {
            day = strs[1];
        } else {
            strs = daystr.split("、");
            if (strs.length > 1) {
                day = strs[1];
            }
        }
        for (int i = 0; i < timestamps.size(); i++) {
            long timestamp = timestamps.get(i);
            titles.add(format.format(new Date(timestamp)) + day);
        }
        tabLayout.setTitles(titles);
        tabLayout.setSelected(0);
    }
}
