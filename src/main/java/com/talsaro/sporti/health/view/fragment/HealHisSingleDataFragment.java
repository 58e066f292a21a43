/*
 * Drives one metric's history page. The HealthDataLoader in dataManager holds the mode (1 day, 2
 * week, 3 month), the selected time and the metric, and each control changes that state and then
 * calls reload. The loader reports back through dataListener, which refreshes the header and
 * adapter and switches between the list and the empty view. onCreateView binds views before
 * initData runs. initDataManager runs before initAdapter because the adapter and header are built
 * from the loader.
 */
package com.talsaro.sporti.health.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.common.widget.recycleview.RefreshLoadMoreRecyclerView;
import com.talsaro.sporti.R;
import com.talsaro.sporti.health.adapter.HealthHistorySingleDataAdapter;
import com.talsaro.sporti.health.callback.RefreshListener;
import com.talsaro.sporti.health.callback2.TrendCallback;
import com.talsaro.sporti.health.data.HealthDataLoader;
import com.talsaro.sporti.health.data2.HealthMetric;
import com.talsaro.sporti.health.view.HealHisSingleDataHeaderView;
import com.talsaro.sporti.health.view.HealthCalendarActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * History list for one metric, with day, week and month tabs and date navigation. setCategory
 * must be called before the view is created, since initDataManager and openCalendar read it.
 */
public class HealHisSingleDataFragment extends Fragment  implements TrendCallback {

    private HealthMetric category;
    public void setCategory(HealthMetric category) {
        this.category = category;
    }

    private TextView dayTab;
    private TextView weekTab;
    private TextView monthTab;

    private FrameLayout leftArrow;
    private TextView dateLabel;
    private FrameLayout rightArrow;
    private RefreshLoadMoreRecyclerView recyclerView;
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters on the layout's root are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.layout_health_base_data, null);
        bindViews(view);
        bindClickListeners();
        setupRecyclerView();
        // Runs last because it uses the bound views and starts the first load.
        initData();
        return view;
    }

    private void bindViews(View root) {
        dayTab = (TextView) root.findViewById(R.id.health_base_data_day);
        weekTab = (TextView) root.findViewById(R.id.health_base_data_week);
        monthTab = (TextView) root.findViewById(R.id.health_base_data_month);

        leftArrow = (FrameLayout) root.findViewById(R.id.health_base_data_left);
        dateLabel = (TextView) root.findViewById(R.id.health_base_data_date);
        rightArrow = (FrameLayout) root.findViewById(R.id.health_base_data_right);

        recyclerView = (RefreshLoadMoreRecyclerView) root.findViewById(R.id.health_base_data_recycleview);
        emptyView = root.findViewById(R.id.health_base_data_no_record);

        // Tab names come from one string resource. Pieces 3, 2 and 1 go to day, week and month,
        // and piece 0 is unused. If neither split gives more than three pieces, the tabs keep
        // their layout text.
        String[] splited = getString(R.string.string_1200).split(",");
        if (splited.length > 3) {
            dayTab.setText(splited[3]);
            weekTab.setText(splited[2]);
            monthTab.setText(splited[1]);
        } else {
            // fall back to the "、" separator
            splited = getString(R.string.string_1200).split("、");
            if (splited.length > 3) {
                dayTab.setText(splited[3]);
                weekTab.setText(splited[2]);
                monthTab.setText(splited[1]);
            }
        }


    }

    private void bindClickListeners() {
        dayTab.setOnClickListener(tabClickListener);
        weekTab.setOnClickListener(tabClickListener);
        monthTab.setOnClickListener(tabClickListener);
        leftArrow.setOnClickListener(tabClickListener);
        rightArrow.setOnClickListener(tabClickListener);
        dateLabel.setOnClickListener(tabClickListener);
    }

    /**
     * One listener serves all six controls and dispatches on view id; ids not listed are ignored.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.health_base_data_day:
                    selectDay();
                    break;

                case R.id.health_base_data_week:
                    selectWeek();
                    break;

                case R.id.health_base_data_month:
                    selectMonth();
                    break;

                case R.id.health_base_data_left:
                    showPrevious();
                    break;

                case R.id.health_base_data_right:
                    showNext();
                    break;

                case R.id.health_base_data_date:
                    openCalendar();
                    break;
            }
        }
    };

    /**
     * Switching tabs keeps the loader's current time and changes only the mode before reloading;
     * the same holds for the week and month tabs.
     */
    private void selectDay() {
        dataManager.setMode(1);
        dataManager.reload();
        updateTabStyles();
        updateDateLabel();
    }

    private void selectWeek() {
        dataManager.setMode(2);
        dataManager.reload();
        updateTabStyles();
        updateDateLabel();
    }

    private void selectMonth() {
        dataManager.setMode(3);
        dataManager.reload();
        updateTabStyles();
        updateDateLabel();
    }

   /**
    * Set to the metric's value each time the calendar opens. As an int field it is 0 until then.
    */
   int calendarRequestCode;
    private void openCalendar() {
        calendarRequestCode = category.value;
        HealthCalendarActivity.start(getActivity(), calendarRequestCode, dataManager.getTime());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored. Only result code 8001 carrying a non-zero
        // "millisecond" extra moves the page to that time.
        if (requestCode  != calendarRequestCode) return;

        switch (resultCode) {

            case 8001:
                if (data == null) return;

                long millisecond = data.getLongExtra("millisecond", 0);
                if (millisecond == 0) return;

                // The time is set first because both the label and the reload read it back from
                // the loader.
                dataManager.setTime(millisecond);
                updateDateLabel();
                dataManager.reload();

                break;
        }

    }

    HealthDataLoader dataManager;

    private void setupRecyclerView() {
        // With both options off, the list never starts a load itself; every load comes from a
        // reload() call in this fragment.
        recyclerView.setRefreshable(false);
        recyclerView.setEnableLoadMore(false);

    }

    private void initData() {
        initDataManager();
        initAdapter();
        updateTabStyles();
        updateDateLabel();
        dataManager.reload();
    }

    /**
     * Starts in day mode at the current time, for the category given to setCategory. The listener
     * is attached before any reload, so the first result reaches dataListener.
     */
    private  void initDataManager(){
        dataManager = new HealthDataLoader();
        dataManager.setListener(dataListener);
        dataManager.setMode(1);
        dataManager.setTime(System.currentTimeMillis());
        dataManager.setCategory(category);

    }

    HealHisSingleDataHeaderView headerView;
    HealthHistorySingleDataAdapter adapter;

    /**
     * The adapter gets dataManager.getRecords() as it is at creation time, and the header gets the
     * loader itself. Both are refreshed from dataListener after each load.
     */
    private void initAdapter(){
        adapter = new HealthHistorySingleDataAdapter(getActivity(),
                R.layout.layout_heal_his_single_data_item , dataManager.getRecords()
                ,category);
        headerView = new HealHisSingleDataHeaderView(
              getActivity());
        headerView.setManager(dataManager);
        adapter.addHeaderView(headerView);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The callback's arguments are ignored and everything is read back from dataManager. The list
     * is hidden and the empty view shown when the records are null or empty.
     */
    RefreshListener dataListener = new RefreshListener() {
        @Override
        public void onRefresh(Object data, boolean loadMore, String tag, boolean has) {
            headerView.refresh();
            // The indicator follows the loader's category, which setDateAndMetric can change.
            adapter.setIndicator(dataManager.getCategory());
            adapter.notifyDataSetChanged();

            if (dataManager.getRecords()==null || dataManager.getRecords().size()<1){
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);

            }else {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Day mode shows the full date, week mode a start~end pair of month/day, and month mode
     * year/month; other modes leave the text as is. The week end is the week start plus
     * 604,800,000 ms, exactly seven days, so a week starting on the 4th ends its label on the
     * 11th. Formats use the default locale and time zone.
     */
    private void updateDateLabel() {
        long time=dataManager.getTime();
        switch (dataManager.getMode()) {
            case 1:

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                dateLabel.setText(sdf.format(new Date(time)));
                break;

            case 2:
                SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd");
                String start = sdf2.format(new Date(DateUtil.getWeekStart(time)));
                String end = sdf2.format(
                        new Date(DateUtil.getWeekStart(time) + 604800000L));
                dateLabel.setText(start + "~" + end);
                break;

            case 3:
                SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy/MM");
                dateLabel.setText(sdf3.format(new Date(time)));
                break;
        }
    }

    private void showPrevious() {
        shiftDate(false);
    }

    private void showNext() {
        shiftDate(true);
    }

    /**
     * Day mode moves by 86,400,000 ms and week mode by seven times that. The result is always
     * snapped to the start of its day.
     */
    private void shiftDate(boolean forward) {
        int shift;
        if (forward) {
            shift = 1;
        } else {
            shift = -1;
        }
        long currentTime = dataManager.getTime();
        switch (dataManager.getMode()) {
            case 1:
                currentTime += shift * 86400000L;
                break;

            case 2:
                currentTime += shift * 86400000L * 7L;
                break;

            case 3:
                // mid-month plus or minus 20 days lands in the adjacent month
                long time = DateUtil.getMonthStart(currentTime);
                currentTime = DateUtil.getMonthStart(time + 1296000000L
                        + shift * 1728000000L);
                break;
        }
        // Results at or below 0 are dropped without changing anything.
        if (currentTime > 0) {
            dataManager.setTime(DateUtil.getDayStart(currentTime));
            updateDateLabel();
            dataManager.reload();
        }
    }

    /**
     * The selected tab is drawn at 17 sp and the others at 13 sp (setTextSize(float) takes sp). An
     * unknown mode leaves the styles unchanged.
     */
    private void updateTabStyles() {
        switch (dataManager.getMode()) {
            case 1:
                dayTab.setSelected(true);
                weekTab.setSelected(false);
                monthTab.setSelected(false);

                dayTab.setTextSize(17);
                weekTab.setTextSize(13);
                monthTab.setTextSize(13);
                break;

            case 2:
                dayTab.setSelected(false);
                weekTab.setSelected(true);
                monthTab.setSelected(false);

                dayTab.setTextSize(13);
                weekTab.setTextSize(17);
                monthTab.setTextSize(13);
                break;

            case 3:
                dayTab.setSelected(false);
                weekTab.setSelected(false);
                monthTab.setSelected(true);

                dayTab.setTextSize(13);
                weekTab.setTextSize(13);
                monthTab.setTextSize(17);

                break;
        }
    }

    @Override
    public void setDateAndMetric(long time , HealthMetric metric) {
        if (dataManager ==null) return;
        dataManager.setTime(time);
        dataManager.setCategory(metric);
        dataManager.setMode(1);
    }



}
