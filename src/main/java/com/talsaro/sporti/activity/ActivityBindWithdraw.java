/*
 * Hosts two fragment pages that cannot be swiped: a FragmentWithdraw at index 0 and a FragmentBind
 * at index 1. The "is_bind" extra chooses which page opens. The fragments drive the activity
 * through EventBus: a FinishEvent returns RESULT_OK to the caller and closes the screen, and a
 * ProgressEvent shows or hides the progress indicator. Registration happens at the end of onCreate
 * and is undone in onDestroy.
 */
package com.talsaro.sporti.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.adapter.YDFragmentAdapter;
import com.talsaro.sport.health.view.YDViewPager;
import com.talsaro.sporti.bean.i18n.Country;
import com.talsaro.sporti.fragment.FragmentBind;
import com.talsaro.sporti.fragment.FragmentWithdraw;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ActivityBindWithdraw extends ActivitySportBase {
    YDViewPager viewPager;
    YDFragmentAdapter pagerAdapter;
    private boolean isBind;

    /**
     * Started for a result with request code 1000; the caller gets RESULT_OK once a FinishEvent
     * arrives.
     */
    public static void start(Activity activity, boolean isBind) {
        Intent intent = new Intent();
        intent.setClass(activity, ActivityBindWithdraw.class);
        intent.putExtra("is_bind", isBind);
        activity.startActivityForResult(intent, 1000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViewPager();

        initFragments();

        selectInitialPage();

        EventBus.getDefault().register(this);
    }

    private void initViewPager() {
        viewPager = new YDViewPager(this);
        // The pager is built in code and set directly as the content view, with no layout file.
        setContentView(viewPager);
        viewPager.setCanScroll(false);
        pagerAdapter = new YDFragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    private void initFragments() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new FragmentWithdraw());
        fragments.add(new FragmentBind());
        pagerAdapter.setFragments(fragments);
    }

    private void selectInitialPage() {
        Intent intent = getIntent();
        isBind = intent.getBooleanExtra("is_bind", false);
        // true opens the FragmentWithdraw page at index 0; false or a missing extra opens the
        // FragmentBind page at index 1.
        if (isBind) {
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the Country cache before the base class tears down.
        Country.clearCache();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(FinishEvent event) {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Subscribe
    public void onEvent(ProgressEvent event) {
        // loading picks whether the progress indicator is shown or hidden.
        if (event.loading) {
            showProgress();
        } else {
            dismissProgress();
        }
    }

    public static class ProgressEvent {
        private boolean loading;

        public ProgressEvent(boolean loading) {
            this.loading = loading;
        }
    }

    public static class FinishEvent {

    }
}
