/*
 * Shows sport timelines in a two-tab pager whose titles come from string resources; each tab is a
 * FragmentSportTimelineBase given its tab index as its type. onCreate runs in a set order: titles
 * first, because initData builds one fragment per title, then view lookup, the "sporttype" extra,
 * the adapter, and finally the pager and tab-strip wiring that selects the starting tab. The
 * nested TabAdapter serves the prebuilt fragment list to the pager. The tab and page listeners are
 * empty.
 */
package com.talsaro.sport.history.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.talsaro.sport.R;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.util.StatusBarUtils;
import com.talsaro.sport.health.view.tablayout.OnTabSelectListener;
import com.talsaro.sport.health.view.tablayout.SlidingTabLayout;
import com.talsaro.sport.history.ui.fragment.FragmentSportTimelineBase;

import java.util.ArrayList;

public class ActivitySportTimeline extends ActivitySportBase implements View.OnClickListener {

    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;

    private TabAdapter adapter;
    private String[] tabTitles;
    private int sportType;
    private ArrayList<Fragment> fragmentList;
    /**
     * Value 0 opens on the first tab and 1 on the second; any other value leaves the pager on its
     * default first page.
     */
    public static final int kSportTypeStep = 0;
    public static final int kSportTypeRun = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_timeline);
        setTitle(R.string.string_271);
        // Must run before initData, which builds one fragment per entry in tabTitles.
        preData();
        getView();
        getIntentData();
        initData();
        initView();
    }

    private void preData() {
        tabTitles = new String[]{getResources().getString(R.string.string_760), getResources().getString(R.string.string_761)};
    }

    private void getIntentData() {
        Intent intent = getIntent();
        sportType = intent.getIntExtra("sporttype", kSportTypeStep);
    }

    /**
     * Android requires FLAG_ACTIVITY_NEW_TASK when the context is not an Activity; the extra falls
     * back to the step tab when missing.
     */
    public static void openActivitySportTimeLine(Context context, int sportType) {
        Intent intent = new Intent(context, ActivitySportTimeline.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("sporttype", sportType);
        context.startActivity(intent);
    }

    @Override
    protected void setUseStatusBarColor(int primayColor, int primaryDarkColor) {
        // The colours passed in are ignored, and white is used for both.
        super.setUseStatusBarColor(getResources().getColor(R.color.white), Color.WHITE);
    }

    @Override
    protected void setSystemStatus() {
        StatusBarUtils.setLightStatusBar(this, false, true);
    }

    /**
     * Fragment i gets type i, so type 0 belongs to the first title and type 1 to the second.
     */
    private void initData() {
        adapter = new TabAdapter(getSupportFragmentManager());
        fragmentList = new ArrayList<>();
        for (int i = 0; i < tabTitles.length; i++) {
            FragmentSportTimelineBase fragment = new FragmentSportTimelineBase();
            fragment.setType(i);
            fragmentList.add(fragment);
        }
        adapter.initFragment(fragmentList);
    }

    private void initView() {
        // The adapter must be set before setViewPager, which builds the tabs from the pager and
        // titles.
        viewPager.setAdapter(adapter);
        tabLayout.setViewPager(viewPager, tabTitles);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {

            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        switch (sportType) {
            case kSportTypeStep:
                tabLayout.setCurrentTab(0);
                break;
            case kSportTypeRun:
                tabLayout.setCurrentTab(1);
                break;
            default:
                break;
        }
    }

    private void getView() {
        tabLayout = (SlidingTabLayout) findViewById(R.id.tab_sport_timeline);
        viewPager = (ViewPager) findViewById(R.id.timeline_view_pager);
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    protected void adaptImmersion(View view, boolean z) {
    }

    @Override
    protected boolean hasNavigationBar() {
        return true;
    }

    /**
     * Empty override without a super call, so nothing is saved through this variant.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    }

    /**
     * Serves fragments from a list replaced through initFragment; the pager asks it for a position
     * and the count.
     */
    public class TabAdapter extends FragmentPagerAdapter {

        public ArrayList<Fragment> sportTimelineList;
        public FragmentManager fragmentManager;

        public TabAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
            sportTimelineList = new ArrayList<>();
        }

        /**
         * First removes the previous list's fragments in one transaction and runs it at once, then
         * swaps in the new list and refreshes. On the first call the list is empty, so nothing is
         * removed. An exception is printed and swallowed, and if it comes before the assignment
         * the old list stays.
         */
        public void initFragment(ArrayList<Fragment> managers) {
            try {
                if (sportTimelineList != null) {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    for (Fragment oEveryData : sportTimelineList) {
                        fragmentTransaction.remove(oEveryData);

                    }
                    fragmentTransaction.commitAllowingStateLoss();
                    fragmentManager.executePendingTransactions();
                }
                sportTimelineList = managers;
                //noinspection NotifyDataSetChanged
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }



        @Override
        public Fragment getItem(int i) {
            // Returns the prebuilt instance; a position beyond the list size throws
            // IndexOutOfBoundsException.
            return sportTimelineList.get(i);
        }

        @Override
        public int getCount() {
            // Two here, one per tab title.
            return sportTimelineList.size();
        }

    }
}
