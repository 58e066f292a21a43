/*
 * Shows health history as a pager with one fragment per entry of healthModes, Total first, and a
 * title dropdown that switches between them. launch puts a date and a metric value in the intent.
 * After setupPager has filled fragments, applyIntentMode maps the metric to a page and hands the
 * date and metric to that fragment when it implements TrendCallback. Each page change sets
 * currentMode before selectPage, which reads it for the title. A dropdown choice while the
 * account's VIP value is not 1 shows a VIP dialog at most once per activity instance; the trend
 * icon opens HealthHistoryAllDataActivity, and activity results go to every fragment.
 */
package com.talsaro.sporti.health.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.fragment.app.Fragment;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.talsaro.sport.common.uibase.ActivityBase;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.adapter.YDFragmentAdapter;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.util.DisplayUtils;
import com.talsaro.sport.health.view.YDViewPager;
import com.talsaro.sporti.R;
import com.talsaro.sporti.activity.ActivityUserVip;
import com.talsaro.sporti.dialog.ConfirmInfoDialog;
import com.talsaro.sporti.health.adapter.SportModeAdapter;
import com.talsaro.sporti.health.model.TextFlag;
import com.talsaro.sporti.health.callback2.TrendCallback;
import com.talsaro.sporti.health.data.HealthFragmentFactory;
import com.talsaro.sporti.health.data2.HealthMetric;

import java.util.ArrayList;
import java.util.List;

/**
 * 健康历史界面,包含总趋势和所有子项的趋势
 */
public class HealthHistorySumActivity extends ActivitySportBase {

	private RelativeLayout titleBar;
	private View backButton;
	private TextView totalTargetText;
	private ImageView trendButton;
	private YDViewPager viewPager;
	private View listLayer;
	private YDFragmentAdapter pagerAdapter;
	private ListPopupWindow modePopup;
	private ConfirmInfoDialog vipDialog;

	/**
	 * This order is passed to the fragment factory, and a position in this array is used directly
	 * as the page index, the dropdown row and the index into fragments.
	 */
	private final HealthMetric[] healthModes = {
		HealthMetric.Total, HealthMetric.Rate, HealthMetric.BloodPress,
		HealthMetric.BVNumber, HealthMetric.BoNumber,
		HealthMetric.Pluse, HealthMetric.Bmi
	};

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_health_history);
		initialize();
	}

	private void initialize() {
		setupViews();
		// applyIntentMode has to run after setupViews, because it reads fragments, which
		// setupPager fills.
		applyIntentMode();
	}

	private void setupViews() {
		bindViews();
		setClickListeners();
		setupPager();
	}

	/**
	 * 处理跳转传入的子模式和记录日期
	 **/
	private void applyIntentMode() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		// A missing date is passed on as 0; a missing health_mode (-1) skips the whole block, so
		// the pager stays on its first page, Total.
		long time = intent.getLongExtra("date", 0);
		int healthModeIndex = intent.getIntExtra("health_mode", -1);
		if (healthModeIndex != -1) {
			HealthMetric mode = HealthMetric.fromValue(healthModeIndex);
			int pageIndex = -1;
			for (int i = 0; i < healthModes.length; i++) {
				if (mode == healthModes[i]) {
					pageIndex = i;
					break;
				}
			}
			// A metric not found in healthModes leaves the page, the title and currentMode
			// unchanged.
			if (pageIndex == -1) {
				return;
			}
			currentMode = modeAt(pageIndex);
			selectPage(pageIndex);
			// The same index is used into fragments as into healthModes, so the two must stay in
			// the same order.
			Fragment fragment = fragments.get(pageIndex);
			if (fragment != null && fragment instanceof TrendCallback) {
				TrendCallback callback = (TrendCallback) fragment;
				callback.setDateAndMetric(time, mode);
			}
		}
	}

	private void bindViews() {
		titleBar = (RelativeLayout) findViewById(R.id.layout_health_title_bar);
		backButton = findViewById(R.id.tv_history_back);
		totalTargetText = (TextView) findViewById(R.id.tv_total_targert);
		trendButton = (ImageView) findViewById(R.id.iv_history_trend);
		viewPager = (YDViewPager) findViewById(R.id.health_fragment_container);
		listLayer = findViewById(R.id.health_history_list_layer);
	}

	private void setClickListeners() {
		backButton.setOnClickListener(clickListener);
		trendButton.setOnClickListener(clickListener);
		totalTargetText.setOnClickListener(clickListener);
	}

	// ---- Dropdown popup ----

	private void showModePopup() {
		// Tapping the title while the popup is open only dismisses it; the dismiss listener then
		// resets the arrow and hides the layer.
		if (modePopup != null && modePopup.isShowing()) {
			modePopup.dismiss();
			return;
		}
		setArrowExpanded(true);

		// A new popup and adapter are built on each opening, so the selected flag follows the
		// current value of currentMode.
		modePopup = new ListPopupWindow(this);
		SportModeAdapter adapter = new SportModeAdapter(this);
		modePopup.setAdapter(adapter);
		modePopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				modePopup.dismiss();
				// Popup rows are built from healthModes in order, so the clicked position is also
				// the page index; modeAt maps positions past the end to Total.
				currentMode = modeAt(position);
				EventReporter.reportEvent(148, 14, position, null);
				selectPage(position);
				// showVipDialog clears canShowVipDialog, so later choices never show the dialog
				// again in this activity instance.
				if (canShowVipDialog && AccountHelper.getVip() != 1) {
					showVipDialog();
				}
			}
		});
		modePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				EventReporter.reportEvent(148, 13, 1, null);
				setArrowExpanded(false);
				listLayer.setVisibility(View.GONE);
			}
		});

		List<TextFlag> items = new ArrayList<TextFlag>();
		for (HealthMetric mode : healthModes) {
			String title = HealthMetric.getTitle(this, mode);
			boolean selected = mode == currentMode;
			items.add(new TextFlag(title, selected));
		}
		adapter.setItems(items);

		// The popup spans the screen width, is anchored to the title text and is modal. listLayer
		// is shown while the popup is open and hidden again in the dismiss listener.
		modePopup.setWidth(DisplayUtils.getScreenWidth(this));
		modePopup.setAnchorView(totalTargetText);
		modePopup.setBackgroundDrawable(null);
		modePopup.setModal(true);
		modePopup.show();
		listLayer.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every fragment gets every result, whichever one started the request, so each fragment
		// also sees results meant for the others.
		for (Fragment fragment : fragments) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void setArrowExpanded(boolean expanded) {
		// Up arrow while the popup is open, down arrow otherwise, drawn at the end of the title
		// text.
		Drawable arrowDrawable = getResources()
				.getDrawable(expanded ? R.mipmap.icon_triangle_up : R.mipmap.icon_triangle_down);
		totalTargetText.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);
	}

	private void goBack() {
		finish();
	}

	private void openAllData() {
		Intent intent = new Intent();
		intent.setClass(this, HealthHistoryAllDataActivity.class);
		startActivity(intent);
	}

	private void toggleModePopup() {
		showModePopup();
	}


	// ---- ViewPager ----

	private final List<Fragment> fragments = new ArrayList<>();

	private void setupPager() {
		fragments.addAll(HealthFragmentFactory.createFragments(healthModes));
		pagerAdapter = new YDFragmentAdapter(getSupportFragmentManager());
		// With setCanScroll(false), this class changes pages only through setCurrentItem in
		// selectPage.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCanScroll(false);
		pagerAdapter.setFragments(fragments);
	}

	private HealthMetric currentMode = HealthMetric.Total;

	private void selectPage(int index) {
		// The title comes from currentMode, not from index, so callers must set currentMode first.
		String title = HealthMetric.getTitle(this, currentMode);
		totalTargetText.setText(title);
		setArrowExpanded(false);
		viewPager.setCurrentItem(index);
	}

	private HealthMetric modeAt(int index) {
		// Positions past the end of healthModes fall back to Total instead of throwing.
		if (index >= healthModes.length) {
			return healthModes[0];
		}
		return healthModes[index];
	}

	private boolean canShowVipDialog = true;

	private void showVipDialog() {
		// The flag is cleared before the dialog is built, so the dialog appears at most once per
		// activity instance, even if it is cancelled.
		canShowVipDialog = false;
		vipDialog = new ConfirmInfoDialog(this);
		vipDialog.setTitleText(getString(R.string.string_1212));
		vipDialog.setImageResource(R.mipmap.health_dialog_bg);
		vipDialog.setConfirmText(getString(R.string.string_1211));
		vipDialog.setCancelText(getString(R.string.string_1210));
		vipDialog.setConfirmListener(new ConfirmInfoDialog.ConfirmListener() {
			@Override
			public void onConfirm() {
				EventReporter.reportEvent(148, 16, 1, null);
				ActivityBase.open(HealthHistorySumActivity.this, ActivityUserVip.class);
				// Both analytics calls share one bundle. Any Throwable from them is printed and
				// swallowed, after the VIP screen has already been opened.
				try {
					FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(AppContext.getContext());
					Bundle params = new Bundle();
					params.putLong("ts", System.currentTimeMillis());
					params.putString("app_source", "android");
					params.putString("from_page", "report");
					params.putLong("uid", AccountHelper.getAccount().uid());
					mFirebaseAnalytics.logEvent("ai_click_jump", params);
					AppEventsLogger logger = AppEventsLogger.newLogger(AppContext.getContext());
					logger.logEvent("ai_click_jump", params);
				} catch (Throwable throwable) {
					throwable.printStackTrace();
				}
			}
		});
		vipDialog.setCancelListener(new ConfirmInfoDialog.CancelListener() {
			@Override
			public void onCancel() {
				EventReporter.reportEvent(148, 16, 0, null);
				vipDialog.cancel();
			}
		});
		// The dialog is not shown once the activity is finishing.
		if (!isFinishing() && !vipDialog.isShowing()) {
			vipDialog.show();
		}
	}

	public static void launch(Context context, long date, HealthMetric mode) {
		Intent intent = new Intent();
		intent.setClass(context, HealthHistorySumActivity.class);
		intent.putExtra("date", date);
		// Only the metric's value is stored; applyIntentMode turns it back into a metric with
		// HealthMetric.fromValue.
		intent.putExtra("health_mode", mode.value);
		context.startActivity(intent);
	}

	@Override
	protected boolean hasNavigationBar() {
		return false;
	}

	/**
	 * This empty override and the one below replace the inherited status bar handling with nothing
	 * on this screen.
	 */
	@Override
	protected void setSystemStatus() {}

	@Override
	protected void setUseStatusBarColor(int last, int now) {}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.iv_history_trend:
				EventReporter.reportEvent(148, 15, 1, null);
				openAllData();
				break;
			case R.id.tv_history_back:
				goBack();
				break;
			case R.id.tv_total_targert:
				toggleModePopup();
				break;
			}
		}
	};
}
