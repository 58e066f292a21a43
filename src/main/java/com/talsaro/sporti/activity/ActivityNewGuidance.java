/*
 * Runs a four-page first-run guide in a ViewPager, with skip and next buttons that hide on the
 * last page. showIfFirstRun launches it for result code 5417 only while a stored flag is unset.
 * finish always returns RESULT_OK with a fade transition. Pages move forward through advancePage,
 * which the next button or a GuidanceEvent posted on EventBus can trigger; skipping reports the
 * current page and closes the guide. addGuides must run before the pager gets its adapter, because
 * the adapter reads the guides list for its count and views.
 */
package com.talsaro.sporti.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.appconfig.DataSyncManager;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.util.StatusBarUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.widget.FirstGuide;
import com.talsaro.sporti.widget.ForthGuide;
import com.talsaro.sporti.widget.GuideView;
import com.talsaro.sporti.widget.SecondGuide;
import com.talsaro.sporti.widget.ThirdGuide;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ActivityNewGuidance extends ActivitySportBase {

    private ViewPager pager;
    private TextView skipButton, nextButton;

    @Override
    protected boolean hasNavigationBar() {
        return false;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_new_guidence);
        addGuides();
        setupViews();
        EventBus.getDefault().register(this);
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
    }

    @Override
    protected void setUseStatusBarColor(int start, int end) {
        // The status bar gets a fixed translucent black colour; the start and end arguments are
        // ignored.
        StatusBarUtils.setStatusColor(this, Color.parseColor("#d7000000"), -1);
    }

    private void bindPager() {
        pager.setAdapter(guideAdapter);
        pager.setOnPageChangeListener(pageListener);
    }

    private void setupViews() {
        setupLayout();
        bindClicks();
    }

    private void setupLayout() {
        findViews();
        bindPager();
        // Pads the root view's top by the status bar height.
        findViewById(R.id.ydroot_view).setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);
    }

    private void bindClicks() {
        skipButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
    }

    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int arg0) {
            // Buttons hide only on the last page, index 3 with four guides.
            if (arg0 == guideAdapter.getCount() - 1) {
                skipButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
            } else {
                skipButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.new_guidence_jumpout:
                    skipGuide();
                    break;
                case R.id.new_guidence_next:
                    showNext();
                    break;
            }
        }
    };

    private void showNext() {
        // Next always reports 7, so the event carries value 8 whatever page is shown.
        reportPage(7);
        advancePage();
    }

    private void skipGuide() {
        // Reports the 1-based current page, so skipping on the first page (index 0) reports 1 and
        // sends event value 2.
        reportPage(0 + pager.getCurrentItem() + 1);
        finish();
    }


    private PagerAdapter guideAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            // The adapter is built with the activity, before addGuides runs, so a null list counts
            // as no pages.
            if (null == guides) {
                return 0;
            }
            return guides.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // Each guide view is inflated and attached when the pager asks for its position, and
            // detached again in destroyItem.
            GuideView v = guides.get(position);
            v.inflate();
            view.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            view.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    };

    List<GuideView> guides;

    private void addGuides() {
        guides = new ArrayList<>();
        guides.add(new FirstGuide(this));
        guides.add(new SecondGuide(this));
        guides.add(new ThirdGuide(this));
        guides.add(new ForthGuide(this));
    }

    @Subscribe
    public void onEvent(GuidanceEvent event) {
        switch (event.getAction()) {
            case 1:
                advancePage();
                break;
            case 2:
                skipGuide();
                break;
        }
    }

    private void advancePage() {
        int cur = pager.getCurrentItem();
        // On the last page (index 3 of 4) this asks for index 4, which ViewPager clamps back to
        // the last page.
        pager.setCurrentItem(cur >= guideAdapter.getCount() ? guideAdapter.getCount() - 1 : cur + 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    private void findViews() {
        pager = (ViewPager) findViewById(R.id.new_guidence_pager);
        skipButton = (TextView) findViewById(R.id.new_guidence_jumpout);
        nextButton = (TextView) findViewById(R.id.new_guidence_next);
    }

    @Override
    public void finish() {
        // Every exit returns RESULT_OK, so the caller cannot tell a skip from a finished guide by
        // result code.
        setResult(RESULT_OK);
        super.finish();
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
    }

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ActivityNewGuidance.class);
        context.startActivity(intent);
    }

    public static boolean showIfFirstRun(Activity activity) {
        // The flag is written before the guide starts, so the guide shows at most once even if the
        // user leaves it early.
        boolean firstShown = DataSyncManager.getDefaultPrefs().getBoolean("new_guide_show", false);
        if (!firstShown) {
            DataSyncManager.getDefaultPrefs().edit().putBoolean("new_guide_show", true).apply();
            Intent intent = new Intent();
            intent.setClass(activity, ActivityNewGuidance.class);
            // Returns true only when the guide was started, so the caller can expect a 5417
            // result.
            activity.startActivityForResult(intent, 5417);
            return true;
        }

        return false;
    }

    private void reportPage(int page) {
        EventReporter.reportEvent(116, page + 1, 1, null);
    }


    public static class GuidanceEvent {
        private int action;

        public int getAction() {
            return action;
        }

        public GuidanceEvent(int action) {
            this.action = action;
        }
    }

}
