/*
 * Shows pulse history as a list that can be viewed by day, week or month. A HealthDataLoader holds
 * the shared state: mode, reference time and metric category. Tab taps, arrow presses and calendar
 * picks change that state, rewrite the date label and call reload. The loader answers through
 * dataListener, which switches between the empty view and the list. The loader only exists once
 * onCreateView has run setupData, so clicks and setDateAndMetric depend on that having happened
 * first.
 */
package com.talsaro.sporti.health.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.common.widget.recycleview.RefreshLoadMoreRecyclerView;
import com.talsaro.sport.health.util.DisplayUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.health.adapter.HealthHistoryPluseAdapter;
import com.talsaro.sporti.health.callback.RefreshListener;
import com.talsaro.sporti.health.callback2.TrendCallback;
import com.talsaro.sporti.health.data.HealthDataLoader;
import com.talsaro.sporti.health.data2.HealthMetric;
import com.talsaro.sporti.health.view.HealthCalendarActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 脉搏历史数据
 */
public class HealthPluseFragment extends Fragment implements TrendCallback {

    private TextView dayText;
    private TextView weekText;
    private TextView monthText;

    private FrameLayout leftButton;
    private TextView dateText;
    private FrameLayout rightButton;

    private RefreshLoadMoreRecyclerView recyclerView;
    private View emptyView;

    HealthHistoryPluseAdapter adapter;
    HealthDataLoader dataLoader;
    LinearLayout headerLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_health_base_data, null);
        bindViews(view);
        setListeners();
        setupData();
        return view;
    }

    private void bindViews(View view) {
        dayText = view.findViewById(R.id.health_base_data_day);
        weekText = view.findViewById(R.id.health_base_data_week);
        monthText = view.findViewById(R.id.health_base_data_month);

        leftButton = view.findViewById(R.id.health_base_data_left);
        dateText = view.findViewById(R.id.health_base_data_date);
        rightButton = view.findViewById(R.id.health_base_data_right);

        recyclerView = view.findViewById(R.id.health_base_data_recycleview);
        emptyView = view.findViewById(R.id.health_base_data_no_record);

        // The labels come from one string resource split on ASCII commas, or on the ideographic
        // comma when that gives three or fewer parts. Entries 3, 2 and 1 become day, week and
        // month, and entry 0 is not used. If neither split gives more than three parts, the labels
        // keep their layout text.
        String daystr = getString(R.string.string_1200);
        String[] strs = daystr.split(",");
        if (strs.length > 3) {
            dayText.setText(strs[3]);
            weekText.setText(strs[2]);
            monthText.setText(strs[1]);
        } else {
            strs = daystr.split("、");
            if (strs.length > 3) {
                dayText.setText(strs[3]);
                weekText.setText(strs[2]);
                monthText.setText(strs[1]);
            }
        }
    }

    private void setListeners() {
        dayText.setOnClickListener(clickListener);
        weekText.setOnClickListener(clickListener);
        monthText.setOnClickListener(clickListener);
        leftButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
        dateText.setOnClickListener(clickListener);
    }

    /**
     * One listener serves all six clickable views and dispatches on view id; any other id falls
     * through the switch and is ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.health_base_data_day:
                    showDay();
                    break;
                case R.id.health_base_data_week:
                    showWeek();
                    break;
                case R.id.health_base_data_month:
                    showMonth();
                    break;
                case R.id.health_base_data_left:
                    moveBackward();
                    break;
                case R.id.health_base_data_right:
                    moveForward();
                    break;
                case R.id.health_base_data_date:
                    openCalendar();
                    break;
            }
        }
    };

    private void showDay() {
        // Tab handlers change only the mode and keep the reference time; the list is reloaded
        // before the tab highlight and date label are redrawn.
        dataLoader.setMode(1);
        dataLoader.reload();
        updateTabSelection();
        updateDateText();
    }

    private void showMonth() {
        dataLoader.setMode(3);
        dataLoader.reload();
        updateTabSelection();
        updateDateText();
    }

    private void showWeek() {
        dataLoader.setMode(2);
        dataLoader.reload();
        updateTabSelection();
        updateDateText();
    }

    private void openCalendar() {
        // The calendar is opened with the loader's current time and replies through
        // onActivityResult, matched by requestCode.
        HealthCalendarActivity.start(getActivity(), requestCode, dataLoader.getTime());
    }

    /**
     * Any result that arrives with a different request code is ignored by onActivityResult.
     */
    int requestCode = 10000;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode) {
            return;
        }

        // A cancelled picker, a missing intent or a millisecond value of 0 (the default when the
        // extra is absent) leaves the current date unchanged. The calendar answers with 8001.
        if (resultCode != 8001) {
            return;
        }

        if (data == null) {
            return;
        }

        long millisecond = data.getLongExtra("millisecond", 0);
        if (millisecond == 0) {
            return;
        }

        // The picked time is used as returned, whereas arrow moves pass through
        // DateUtil.getDayStart. The current mode is kept.
        dataLoader.setTime(millisecond);
        updateDateText();
        dataLoader.reload();
    }

    /**
     * Pull-to-refresh and load-more are switched off, so all loading goes through
     * dataLoader.reload().
     */
    private void disableRefresh() {
        recyclerView.setRefreshable(false);
        recyclerView.setEnableLoadMore(false);
    }

    /**
     * Order matters. initData creates the loader that initAdapter reads records from, and the tabs
     * and label read the loader's mode and time. The first reload therefore comes last, in day
     * mode at the current time.
     */
    private void setupData() {
        initData();
        initAdapter();
        disableRefresh();
        updateTabSelection();
        updateDateText();
        dataLoader.reload();
    }

    private void initData() {
        dataLoader = new HealthDataLoader();
        dataLoader.setListener(dataListener);
        dataLoader.setMode(1);
        dataLoader.setTime(System.currentTimeMillis());
        dataLoader.setCategory(HealthMetric.Pluse);
    }

    private void initAdapter() {
        // The adapter receives the list getRecords returns at this moment. dataListener only calls
        // notifyDataSetChanged, so new rows appear only if the loader fills that same list
        // instance.
        adapter = new HealthHistoryPluseAdapter(R.layout.layout_pulse_view_item, dataLoader.getRecords());
        createHeaderView();
        adapter.addHeaderView(headerLayout);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Builds the list header in code: a 25dp square pulse icon and a 16sp title side by side, each
     * with 15dp left and top margins.
     */
    private void createHeaderView() {
        headerLayout = new LinearLayout(getContext());
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);

        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.mipmap.icon_pulse_wave_no_color);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(AppContext.getContext(), 25), DisplayUtils.dpToPx(getContext(), 25));
        params.leftMargin = DisplayUtils.dpToPx(getContext(), 15);
        params.topMargin = DisplayUtils.dpToPx(getContext(), 15);
        imageView.setLayoutParams(params);
        headerLayout.addView(imageView);

        TextView textView = new TextView(getContext());
        textView.setTextSize(16);
        textView.setTextColor(getContext().getResources().getColor(R.color.color_333333));
        textView.setText(getContext().getString(R.string.string_1173));
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = DisplayUtils.dpToPx(getContext(), 15);
        textParams.topMargin = DisplayUtils.dpToPx(getContext(), 15);
        textView.setLayoutParams(textParams);
        headerLayout.addView(textView);

        headerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    // mode: 1 = day, 2 = week, 3 = month
    private void updateDateText() {
        // Day mode shows yyyy/MM/dd, week mode a MM/dd range and month mode yyyy/MM; a mode
        // outside 1–3 leaves the label unchanged.
        switch (dataLoader.getMode()) {
            case 1:
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                Date date = new Date(dataLoader.getTime());
                String txt = format.format(date);
                dateText.setText(txt);
                break;
            case 2:
                format = new SimpleDateFormat("MM/dd");
                String beginStr = format.format(new Date(DateUtil.getWeekStart(dataLoader.getTime())));
                // The range end is the week start plus 7 × 86,400,000 ms, the day seven days after
                // the start, formatted as MM/dd like the start.
                String endStr = format.format(new Date(DateUtil.getWeekStart(dataLoader.getTime()) + 86400000 * 7));
                dateText.setText(beginStr + "~" + endStr);
                break;
            case 3:
                format = new SimpleDateFormat("yyyy/MM");
                date = new Date(dataLoader.getTime());
                txt = format.format(date);
                dateText.setText(txt);
                break;
        }
    }


    private void moveBackward() {
        shiftDate(false);
    }

    private void moveForward() {
        shiftDate(true);
    }

    private void shiftDate(boolean forward) {
        int sgn = forward ? 1 : -1;
        long time = dataLoader.getTime();
        switch (dataLoader.getMode()) {
            case 1:
                // Day and week moves add ±86,400,000 or ±604,800,000 ms. The month case adds at
                // most ±1,728,000,000. All of these int products stay below the int limit of
                // 2,147,483,647.
                time += 86400000 * sgn;
                break;
            case 2:
                time += 86400000 * 7 * sgn;
                break;
            case 3:
                // go to mid-month, then jump 20 days to land inside the neighbouring month
                time = DateUtil.getMonthStart(time);
                // If getMonthStart yields the first of the month, +15 days lands on the 16th. +20
                // days then reaches about the 5th of the next month, −20 days about the 26th of
                // the previous one, and the final getMonthStart takes that month's start.
                time += 86400000 * 15;
                time += 86400000 * 20 * sgn;
                time = DateUtil.getMonthStart(time);
                break;
        }

        // A non-positive result is discarded, and the time, label and list stay as they were;
        // otherwise the time goes through getDayStart before the label update and reload.
        if (time > 0) {
            dataLoader.setTime(DateUtil.getDayStart(time));
            updateDateText();
            dataLoader.reload();
        }
    }

    /**
     * Exactly one tab is selected for modes 1–3; any other mode leaves the highlight untouched.
     */
    private void updateTabSelection() {
        switch (dataLoader.getMode()) {
            case 1:
                dayText.setSelected(true);
                weekText.setSelected(false);
                monthText.setSelected(false);
                break;
            case 2:
                dayText.setSelected(false);
                weekText.setSelected(true);
                monthText.setSelected(false);
                break;
            case 3:
                dayText.setSelected(false);
                weekText.setSelected(false);
                monthText.setSelected(true);
                break;
        }
    }

    RefreshListener dataListener = new RefreshListener() {
        @Override
        public void onRefresh(Object data, boolean append, String hint, boolean hasMore) {
            // The callback's arguments are not used; emptiness is judged from the loader's own
            // list (null or size 0 shows the empty view), and the adapter is notified only when
            // rows exist.
            if (dataLoader.getRecords() == null || dataLoader.getRecords().size() < 1) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void setDateAndMetric(long time, HealthMetric category) {
        // Before onCreateView the loader is null and the call does nothing. Otherwise it sets
        // time, category and day mode without reloading or redrawing the tabs and date label;
        // those follow only on the next action that reloads.
        if (dataLoader != null) {
            dataLoader.setTime(time);
            dataLoader.setCategory(category);
            dataLoader.setMode(1);
        }
    }
}
