/*
 * Shows heart rate, bv, bo and blood pressure charts for one day, week or month, with tabs to
 * change the period, arrows to step it and a date label that opens a calendar. A single
 * HealthDataLoader holds the mode (1 day, 2 week, 3 month) and the reference time, and four
 * HealthDataWrapper objects are built around it, one per metric. Every control changes the
 * loader's mode or time, refreshes the tab highlight and date label, and calls reload. The
 * loader's listener then either hands the wrappers to the charts or shows the empty layout. The
 * loader is created in startLoading, after the views and click listeners are bound.
 */
package com.talsaro.sporti.health.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sporti.R;
import com.talsaro.sporti.health.callback.RefreshListener;
import com.talsaro.sporti.health.data.HealthDataLoader;
import com.talsaro.sporti.health.data.HealthDataWrapper;
import com.talsaro.sporti.health.data2.HealthMetric;
import com.talsaro.sporti.health.view.fragment.HealHisLineView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 健康历史-全部数据界面
 */
public class HealthHistoryAllDataActivity extends ActivitySportBase {


	private TextView dayText;
	private TextView weekText;
	private TextView monthText;
	private FrameLayout leftArrow;
	private TextView dateText;
	private FrameLayout rightArrow;
	private ScrollView chartScrollView;

	private HealthDataWrapper rateSeries;
	private HealthDataWrapper boSeries;
	private HealthDataWrapper bvSeries;
	private HealthDataWrapper bloodPressSeries;

	// row chart list
	private HealHisLineView heartRateChart;
	private HealHisLineView bvChart;
	private HealHisLineView boChart;
	private HealHisLineView bloodPressChart;

	private LinearLayout noRecordLayout;

	HealthDataLoader dataManager;

	/**
	 * Matched against the incoming request code in onActivityResult; the parameter there has the
	 * same name, so this field is read as this.requestCode.
	 */
	public final int requestCode = 10000;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_health_his_all_data);
		initialize();
	}

	/**
	 * Views and listeners are set up before the loader exists; no handler touches dataManager
	 * before startLoading has created it, because clicks can only be delivered after onCreate
	 * returns.
	 */
	private void initialize() {
		setupUi();
		startLoading();
	}

	private void setupUi() {
		setTitle(getResources().getString(R.string.string_1230));
		bindViews();
		setClickListeners();
	}

	// ---- View binding ----

	private void bindViews() {
		dayText = (TextView) findViewById(R.id.health_base_data_day);
		weekText = (TextView) findViewById(R.id.health_base_data_week);
		monthText = (TextView) findViewById(R.id.health_base_data_month);
		leftArrow = (FrameLayout) findViewById(R.id.health_base_data_left);
		dateText = (TextView) findViewById(R.id.health_base_data_date);
		rightArrow = (FrameLayout) findViewById(R.id.health_base_data_right);
		chartScrollView = (ScrollView) findViewById(R.id.health_his_all_data_scrollView);
		heartRateChart = (HealHisLineView) findViewById(R.id.healthy_history_line_view_icon_chartView_heart_rate);
		bvChart = (HealHisLineView) findViewById(R.id.healthy_history_line_view_icon_chartView_bv);
		boChart = (HealHisLineView) findViewById(R.id.healthy_history_line_view_icon_chartView_bo);
		bloodPressChart = (HealHisLineView) findViewById(R.id.healthy_history_line_view_icon_chartView_bp);
		noRecordLayout = (LinearLayout) findViewById(R.id.health_base_data_no_record);

		// The period string must split into at least four parts; part 0 is not used and parts 3, 2
		// and 1 label day, week and month. Commas are tried first, then the ideographic comma; if
		// neither gives more than three parts, the three labels keep their layout text.
		String period = getString(R.string.string_1200);
		String[] tabs = period.split(",");
		if (tabs.length > 3) {
			dayText.setText(tabs[3]);
			weekText.setText(tabs[2]);
			monthText.setText(tabs[1]);
		} else {
			tabs = period.split("、");
			if (tabs.length > 3) {
				dayText.setText(tabs[3]);
				weekText.setText(tabs[2]);
				monthText.setText(tabs[1]);
			}
		}
	}

	private void setClickListeners() {
		dayText.setOnClickListener(clickListener);
		weekText.setOnClickListener(clickListener);
		monthText.setOnClickListener(clickListener);
		leftArrow.setOnClickListener(clickListener);
		rightArrow.setOnClickListener(clickListener);
		dateText.setOnClickListener(clickListener);
	}

	// ---- Date range switching (1 = day, 2 = week, 3 = month) ----

	private void switchToDay() {
		// Each switch keeps the stored reference time and changes only the mode; after stepping
		// months the time is a month start, so switching to day then shows that month's first day.
		dataManager.setMode(1);
		dataManager.reload();
		updateTabSelection();
		updateDateLabel();
	}

	private void switchToMonth() {
		dataManager.setMode(3);
		dataManager.reload();
		updateTabSelection();
		updateDateLabel();
	}

	private void switchToWeek() {
		dataManager.setMode(2);
		dataManager.reload();
		updateTabSelection();
		updateDateLabel();
	}

	private void openCalendar() {
		// The calendar starts from the current reference time and answers through onActivityResult
		// under this request code.
		HealthCalendarActivity.start(this, requestCode, dataManager.getTime());
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != this.requestCode) {
			return;
		}
		// Only result code 8001 with a non-zero "millisecond" extra is accepted; any other result
		// leaves the mode, time and charts as they were.
		if (resultCode != 8001) {
			return;
		}
		if (data == null) {
			return;
		}
		long time = data.getLongExtra("millisecond", 0L);
		if (time == 0) {
			return;
		}
		// Unlike shiftDate, the picked time is stored as received, without snapping it to the day
		// start.
		dataManager.setTime(time);
		updateDateLabel();
		dataManager.reload();
	}



	private void startLoading() {
		createDataSeries();
		// The tab highlight and label are drawn from the initial month mode and current time
		// before the first reload is requested.
		updateTabSelection();
		updateDateLabel();
		com.litesuits.common.b.a_2.a(new Runnable() {
			@Override
			public void run() {
				dataManager.reload();
			}
		}, 10L);
	}

	private void createDataSeries() {
		dataManager = new HealthDataLoader();
		dataManager.setListener(dataListener);
		// Defaults to month mode at the current time. All four wrappers share this one loader, so
		// one reload ends in one onRefresh call that sets all four charts.
		dataManager.setMode(3);
		dataManager.setTime(System.currentTimeMillis());
		rateSeries = new HealthDataWrapper(dataManager, HealthMetric.Rate);
		boSeries = new HealthDataWrapper(dataManager, HealthMetric.BoNumber);
		bvSeries = new HealthDataWrapper(dataManager, HealthMetric.BVNumber);
		bloodPressSeries = new HealthDataWrapper(dataManager, HealthMetric.BloodPress);
	}

	// ---- UI sync helpers ----

	private void updateDateLabel() {
		SimpleDateFormat dateFormat = null;
		Date startDate;
		Date endDate;
		// getMode() is read with the same 1/2/3 meaning as setMode; any other value leaves the
		// label unchanged.
		switch (dataManager.getMode()) {
		case 1:
			dateFormat = new SimpleDateFormat("yyyy/MM/dd");
			dateText.setText(dateFormat.format(new Date(dataManager.getTime())));
			break;
		case 2:
			// Both ends use MM/dd with no year, and the end is the first day of the following
			// week, so a week beginning on day D reads D~D+7.
			dateFormat = new SimpleDateFormat("MM/dd");
			startDate = new Date(DateUtil.getWeekStart(dataManager.getTime()));
			// week start plus seven days
			endDate = new Date(DateUtil.getWeekStart(dataManager.getTime()) + 604800000L);
			dateText.setText(dateFormat.format(startDate) + "~" + dateFormat.format(endDate));
			break;
		case 3:
			dateFormat = new SimpleDateFormat("yyyy/MM");
			dateText.setText(dateFormat.format(new Date(dataManager.getTime())));
			break;
		default:
			break;
		}
	}

	private void shiftPrevious() {
		shiftDate(false);
	}

	private void shiftNext() {
		shiftDate(true);
	}

	private void shiftDate(boolean forward) {
		// Day and week modes add or subtract 86400000 ms per day. Month mode recomputes from the
		// month start. Any other mode leaves newTime equal to time, so the same day start is
		// reloaded.
		int direction = forward ? 1 : -1;
		long time = dataManager.getTime();
		long newTime = time;
		switch (dataManager.getMode()) {
		case 2:
			newTime = direction * 86400000L * 7L + time;
			break;
		case 1:
			newTime = direction * 86400000L + time;
			break;
		// Months have 28 to 31 days, so month start + 15 − 20 days falls 5 days into the previous
		// month, and + 15 + 20 days falls 4 to 7 days into the next one; getMonthStart then snaps
		// to that month's first day.
		case 3:
			// month start + 15 days, then 20 days forward or back lands in the neighbouring month
			newTime = DateUtil.getMonthStart(DateUtil.getMonthStart(time) + 1296000000L + direction * 1728000000L);
			break;
		}
		// A result at or before the epoch is discarded; otherwise the time is snapped to its day
		// start, the label is redrawn and the data is reloaded.
		if (newTime > 0) {
			dataManager.setTime(DateUtil.getDayStart(newTime));
			updateDateLabel();
			dataManager.reload();
		}
	}

	private void updateTabSelection() {
		// Exactly one tab is selected for modes 1 to 3; any other mode leaves the selection as it
		// was.
		switch (dataManager.getMode()) {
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

	@Override
	protected boolean hasNavigationBar() {
		return true;
	}

	/**
	 * One listener serves all six controls, dispatching on the view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.health_base_data_day:
				switchToDay();
				break;
			case R.id.health_base_data_week:
				switchToWeek();
				break;
			case R.id.health_base_data_month:
				switchToMonth();
				break;
			case R.id.health_base_data_left:
				shiftPrevious();
				break;
			case R.id.health_base_data_right:
				shiftNext();
				break;
			case R.id.health_base_data_date:
				openCalendar();
				break;
			}
		}
	};


	/**
	 * 更新数据
	 **/
	RefreshListener dataListener = new RefreshListener() {
		@Override
		public void onRefresh(Object o, boolean refresh, String noDataStr, boolean success) {
			// Only the record count chooses between the charts and the empty layout; the success
			// flag and message are not consulted.
			if (dataManager.getRecords() == null || dataManager.getRecords().size() < 1) {
				chartScrollView.setVisibility(View.GONE);
				noRecordLayout.setVisibility(View.VISIBLE);
			} else {
				// Every refresh passes each chart its wrapper again; all four wrappers were built
				// on this same loader.
				boChart.setData(boSeries);
				bloodPressChart.setData(bloodPressSeries);
				heartRateChart.setData(rateSeries);
				bvChart.setData(bvSeries);
				chartScrollView.setVisibility(View.VISIBLE);
				noRecordLayout.setVisibility(View.GONE);
			}
		}
	};
}
