/*
 * Hosts a health tab as a ViewPager whose adapter is always given a one-fragment list. That
 * fragment is a new-in page when no cached health JSON exists, or an old-in page carrying a parsed
 * report. Construction inflates the pager, builds the presenter, prepares and checks the info
 * table, starts sync, then reads the cached JSON from preferences and requests the homepage.
 * Results arriving later through the network or record callbacks swap in a fresh page. After
 * release, the released flag makes both show methods return without touching the adapter.
 */
package com.talsaro.sporti.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.talsaro.sport.common.base.ReleaseAble;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.utils.JsonUtil;
import com.talsaro.sport.health.adapter.YDFragmentAdapter;
import com.talsaro.sport.health.appconfig.DataSyncManager;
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

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TabHealth extends FrameLayout implements ReleaseAble, NetCallbacks.NetCallback, RecordCallback {

    /**
     * Holds the report built by loadHealthData. The callbacks pass their own report straight to
     * the show methods and do not update this field.
     */
    protected HealthReport healthInfo;
    private ViewPager viewPager;

    private YDFragmentAdapter fragmentAdapter;
    private Fragment newInFragment;
    private Fragment oldInFragment;

    /**
     * Set by release and never reset. Both show methods check it first, so callbacks that arrive
     * late cannot replace pages.
     */
    private boolean released = false;
    private HealthHomePresenter healthPresenter;

    public TabHealth(Context context) {
        this(context, null);
    }

    public TabHealth(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Order matters: loadHealthData calls healthPresenter.loadHomepage, and the show methods use
     * fragmentAdapter. So initViewPager and initPresenter must both run before it.
     */
    private void init() {
        initViewPager();
        initPresenter();
        HealthDatabaseManager.getInstance(getContext()).checkInfoTable();
        HealthDataSyncManager.getInstance().startSync();
        loadHealthData();
    }

    /**
     * A null or empty cached JSON gives a blank report with noHealthData set, shown in the new-in
     * fragment. Otherwise the parsed report goes to the old-in fragment. The homepage is requested
     * in both cases.
     */
    public void loadHealthData() {
        String fingerHealthDataJson =
                DataSyncManager.getPrefs("finger_health_data_file").getString("finger_health_data_json", null);
        if (TextUtils.isEmpty(fingerHealthDataJson)) {
            healthInfo = new HealthReport();
            healthInfo.noHealthData = true;
            onNewUserInfo(healthInfo);
        } else {
            healthInfo = HealthInfoParser.parseHealthInfo(JsonUtil.parseJsonObject(fingerHealthDataJson));
            onUserHealthInfo(healthInfo);
        }
        healthPresenter.loadHomepage();
    }

    private void initViewPager() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_tab_fitness, this, true);
        viewPager = (ViewPager) findViewById(R.id.tab_fitness_pager);
        // The context must be a FragmentActivity; any other context makes this cast throw
        // ClassCastException.
        fragmentAdapter = new YDFragmentAdapter(((FragmentActivity) getContext()).getSupportFragmentManager());
        viewPager.setAdapter(fragmentAdapter);
        // The first page is a new-in fragment with no arguments, kept until loadHealthData
        // replaces it.
        newInFragment = new HealthNewInFragment();
        List<Fragment> arrayList = new ArrayList<>();
        arrayList.add(newInFragment);
        fragmentAdapter.setFragments(arrayList);
    }

    public void initPresenter() {
        // prepareInfoTable runs here, before the presenter is built; checkInfoTable follows later
        // in init.
        HealthDatabaseManager.getInstance(getContext()).prepareInfoTable();
        // The presenter receives this view, which implements both the network callback and the
        // record callback below.
        healthPresenter = new HealthHomePresenterImpl(this, getContext());
    }

    @Override
    public void onNetFinished(ApiResult result) {
        // Failed results are ignored, so the page already shown stays. A success parses the body's
        // data object and shows it as an old-in page.
        if (result.isSuccess()) {
            JSONObject body = result.getBody();
            onUserHealthInfo(HealthInfoParser.parseHealthInfo(body.optJSONObject("data")));
        }
    }

    @Override
    public void onNewUserInfo(HealthReport healthInfo) {
        showNewInFragment(healthInfo);
    }

    @Override
    public void onUserHealthInfo(HealthReport healthInfo) {
        showOldInFragment(healthInfo);
    }

    private void showOldInFragment(HealthReport healthInfo) {
        if (released) {
            return;
        }
        // Skips the update when the hosting activity is finishing. The cast also requires the
        // context to be an Activity.
        if (getContext() != null && ((Activity)getContext()).isFinishing()) {
            return;
        }
        // A new instance is made on every call, so its arguments are set before the adapter ever
        // attaches it.
        oldInFragment = new HealthOldInFragment();
        // A null report leaves the fragment without arguments, so it has no health_info_bean entry
        // to read.
        if (healthInfo != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("health_info_bean", healthInfo);
            oldInFragment.setArguments(bundle);
        }
        List<Fragment> arrayList = new ArrayList<>();
        arrayList.add(oldInFragment);
        fragmentAdapter.setFragments(arrayList);
    }

    private void showNewInFragment(HealthReport healthInfo) {
        if (released) {
            return;
        }
        newInFragment = new HealthNewInFragment();
        if (healthInfo != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("health_info_bean", healthInfo);
            newInFragment.setArguments(bundle);
        }
        List<Fragment> arrayList = new ArrayList<>();
        arrayList.add(newInFragment);
        fragmentAdapter.setFragments(arrayList);
    }

    @Override
    public void release() {
        // Cancels any pending presenter load; the flag set next blocks callbacks that still
        // arrive.
        if (healthPresenter != null) {
            healthPresenter.cancelLoading();
        }
        released = true;
    }
}
