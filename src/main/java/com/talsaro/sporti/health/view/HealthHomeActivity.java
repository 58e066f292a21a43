/*
 * Hosts the health home page in one fragment container, which holds either a new-user fragment or
 * an existing-user fragment. onCreate adds a HealthNewInFragment, records the launch source in the
 * account cache, prepares the database info table, creates the presenter and starts the data sync.
 * Each onResume chooses the fragment from cached health JSON and then asks the presenter to load
 * the home page. Results arrive through onNewUserInfo, onUserHealthInfo or onNetFinished, and each
 * of these replaces the fragment with a new instance that carries the report.
 */
package com.talsaro.sporti.health.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.utils.JsonUtil;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.appconfig.DataSyncManager;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sporti.R;
import com.talsaro.sporti.health.model.HealthReport;
import com.talsaro.sporti.health.callback2.RecordCallback;
import com.talsaro.sporti.health.contract.HealthHomePresenter;
import com.talsaro.sporti.health.data.HealthDataSyncManager;
import com.talsaro.sporti.health.data2.HealthInfoParser;
import com.talsaro.sporti.health.database.HealthDatabaseManager;
import com.talsaro.sporti.health.measure.HealthHomePresenterImpl;
import com.talsaro.sporti.health.view.fragment.HealthNewInFragment;
import com.talsaro.sporti.health.view.fragment.HealthOldInFragment;

/**
 * 健康主页面
 */
public class HealthHomeActivity extends ActivitySportBase implements View.OnClickListener, NetCallbacks.NetCallback, RecordCallback {
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;



	protected HealthReport healthInfo;

	private HealthHomePresenter presenter;

	/**
	 * fromType travels as the test_from_type extra; initPresenter copies it into the account
	 * cache, using 0 when the extra is absent.
	 */
	public static void launch(int fromType, Context context) {
		Intent intent = new Intent(context, HealthHomeActivity.class);
		intent.putExtra("test_from_type", fromType);
		context.startActivity(intent);
	}


	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		Fresco.initialize(this);
		setContentView(R.layout.activity_health_home);
		addInitialFragment();
		initPresenter();

		HealthDatabaseManager.getInstance(this).checkInfoTable();
		HealthDataSyncManager.getInstance().startSync();
	}

	private void addInitialFragment() {
		fragmentManager = getSupportFragmentManager();
		// Starts on a HealthNewInFragment with no arguments; onResume, which runs after onCreate,
		// replaces it at once.
		transaction = fragmentManager.beginTransaction();
		HealthNewInFragment fragment = new HealthNewInFragment();
		transaction.add(R.id.health_home_container, fragment);
		transaction.commitAllowingStateLoss();
	}

	public void initPresenter() {
		Intent intent = getIntent();
		if (null != intent) {
			int healthFrom = intent.getIntExtra("test_from_type", 0);
			AccountHelper.getCache().putInt("test_from_type", healthFrom);
		}
		HealthDatabaseManager.getInstance(this).prepareInfoTable();
		presenter = new HealthHomePresenterImpl(this, this);

		findViewById(R.id.imageView_back).setOnClickListener(this);
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Without cached JSON, an empty report with noHealthData set goes to the new-in fragment; with
		// it, the parsed report goes to the old-in fragment. The home page is requested in both
		// cases.
		String json = DataSyncManager.getPrefs("finger_health_data_file").getString("finger_health_data_json", null);
		if (TextUtils.isEmpty(json)) {
			getWindow().setFlags(1024, 1024);
			healthInfo = new HealthReport();
			healthInfo.noHealthData = true;
			onNewUserInfo(healthInfo);
		} else {
			healthInfo = HealthInfoParser.parseHealthInfo(JsonUtil.parseJsonObject(json));
			onUserHealthInfo(healthInfo);
		}
		presenter.loadHomepage();
	}



	@Override
	public void onNetFinished(ApiResult apiResult) {
		dismissProgress();
		// A failed request only hides the progress indicator; the current fragment stays in place.
		if (apiResult.isSuccess()) {
			onUserHealthInfo(HealthInfoParser.parseHealthInfo(apiResult.getBody().optJSONObject("data")));
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.imageView_back) {
			finish();
		}
	}


	@Override
	public void onNewUserInfo(HealthReport info) {
		dismissProgress();
		showNewInFragment(info);
	}

	@Override
	public void onUserHealthInfo(HealthReport info) {
		dismissProgress();
		showOldInFragment(info);
	}

	private void showOldInFragment(HealthReport resp) {
		// Reuses the manager set in onCreate; the null check covers only a call made before
		// addInitialFragment.
		if (fragmentManager == null) {
			fragmentManager = getSupportFragmentManager();
		}
		transaction = fragmentManager.beginTransaction();
		HealthOldInFragment fragment = new HealthOldInFragment();
		// A null report leaves the fragment without arguments; otherwise the report is passed as a
		// Serializable under health_info_bean, the same key the new-user fragment uses.
		if (resp != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("health_info_bean", resp);
			fragment.setArguments(bundle);
		}
		// replace discards whichever fragment was there, so every update builds a fresh fragment;
		// commitAllowingStateLoss lets the commit go through even after the activity state has
		// been saved.
		transaction.replace(R.id.health_home_container, fragment);
		transaction.commitAllowingStateLoss();
	}

	private void showNewInFragment(HealthReport resp) {
		if (fragmentManager == null) {
			fragmentManager = getSupportFragmentManager();
		}
		transaction = fragmentManager.beginTransaction();
		HealthNewInFragment fragment = new HealthNewInFragment();
		if (resp != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("health_info_bean", resp);
			fragment.setArguments(bundle);
		}
		transaction.replace(R.id.health_home_container, fragment);
		transaction.commitAllowingStateLoss();
	}

	@Override
	protected boolean hasNavigationBar() {
		return false;
	}
}
