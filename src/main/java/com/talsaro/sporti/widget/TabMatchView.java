/*
 * Hosts three pages (friend rank, nearby, team) in a ViewPager with a matching icon TabLayout, and
 * starts on the team page. Tab and page selection drive each other. Choosing a tab moves the
 * pager. A page change records currentIndex, refreshes that page's data, reports an event and
 * selects the matching tab, whose listener shows its indicator and hides the previous one. The
 * fragment list order, the tab order and the index checks in refreshCurrentPage must stay in step,
 * because refreshCurrentPage casts by position.
 */
package com.talsaro.sporti.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sporti.R;
import com.talsaro.sporti.adapter.BaseFragmentPageerAdapter;
import com.talsaro.sporti.fragment.FragmentFriendRank;
import com.talsaro.sporti.fragment.FragmentNear;
import com.talsaro.sporti.fragment.FragmentTeam;

import java.util.ArrayList;

public class TabMatchView extends FrameLayout implements ViewPager.OnPageChangeListener {

    /**
     * Positions 0, 1 and 2 hold the friend rank, nearby and team fragments; refreshCurrentPage
     * casts by these positions.
     */
    private ArrayList<Fragment> fragments;
    private ViewPager viewPager;
    private Context activity;
    private TabLayout tabLayout;
    /**
     * Starts at page 2 (team), applied at the end of setupTabLayout. After that it always equals
     * the last selected page.
     */
    private int currentIndex = 2;

    public TabMatchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fragments = new ArrayList<>();
        // The context must be an ActivitySportBase. It is stored as a plain Context and cast again
        // when the adapter is built.
        init((ActivitySportBase) context);
    }

    public TabMatchView(Context context) {
        this(context,null);
    }

    public TabMatchView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    private void init(ActivitySportBase activity) {
        this.activity = activity;
        inflate(activity, R.layout.view_match_container,this);
        setupViews();
    }

    private void setupViews() {
        viewPager = (ViewPager) findViewById(R.id.match_viewPager);
        tabLayout = (TabLayout) findViewById(R.id.match_tab_layout);
        // Fragments and adapter must exist before the tabs, since the tab listener and the final
        // setCurrentItem both move the pager.
        setupFragments();
        setupTabLayout();
    }

    private void setupFragments() {
        FragmentNear nearFragment = new FragmentNear();
        FragmentFriendRank friendRankFragment = new FragmentFriendRank();
        FragmentTeam teamFragment = new FragmentTeam();
        fragments.add(friendRankFragment);
        fragments.add(nearFragment);
        fragments.add(teamFragment);
        BaseFragmentPageerAdapter adapter = new BaseFragmentPageerAdapter(
                ((ActivitySportBase) activity).getSupportFragmentManager(),fragments);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        // With three pages, a limit of 3 keeps every page created while the user switches between
        // them.
        viewPager.setOffscreenPageLimit(3);
    }

    private void setupTabLayout() {
        // The listener is attached before any tab is added, so the automatic selection of the
        // first added tab already shows tab 0's indicator.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int index = tab.getPosition();
                viewPager.setCurrentItem(index);
                showIndicator(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                hideIndicator(tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Clears any tabs the layout may declare, so exactly the three custom tabs exist.
        tabLayout.removeAllTabs();
        tabLayout.addTab(createTabView(0));
        tabLayout.addTab(createTabView(1));
        tabLayout.addTab(createTabView(2));
        // Moving from page 0 to page 2 fires onPageSelected, which refreshes the team page and
        // selects tab 2. This moves the indicator off tab 0.
        viewPager.setCurrentItem(currentIndex);
    }

    /**
     * Index 0, 1 or 2 picks the icon; any other index returns a tab that keeps the item layout's
     * default image.
     */
    private TabLayout.Tab createTabView(int index) {
        TabLayout.Tab tab = tabLayout.newTab();

        View itemView = inflate(activity, R.layout.item_tablayout_match_image, null);
        ImageView iv = (ImageView) itemView.findViewById(R.id.tablayout_iv_team);
        tab.setCustomView(itemView);

        switch (index) {
            case 0: {
                iv.setImageResource(R.drawable.level_match_friend);
                break;
            }
            case 1: {
                iv.setImageResource(R.drawable.level_match_near);
                break;
            }
            case 2: {
                iv.setImageResource(R.drawable.level_match_group);
                break;
            }
        }
        return tab;
    }

    private void showIndicator(TabLayout.Tab tab) {
        View view = tab.getCustomView();
        View indicator = view.findViewById(R.id.match_tab_item_indicator);
        indicator.setVisibility(View.VISIBLE);
        ImageView iv = (ImageView) view.findViewById(R.id.tablayout_iv_team);
        // Selected tabs use drawable level 1 and unselected tabs level 0, so the icon drawable
        // decides how the two states look.
        iv.setImageLevel(1);
    }

    private void hideIndicator(TabLayout.Tab tab) {
        View view = tab.getCustomView();
        View indicator = view.findViewById(R.id.match_tab_item_indicator);
        indicator.setVisibility(View.INVISIBLE);
        ImageView iv = (ImageView) view.findViewById(R.id.tablayout_iv_team);
        iv.setImageLevel(0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // If a tab click started this change, its tab is already selected. Selecting it again
        // reaches only the empty onTabReselected, so the two listeners do not loop.
        currentIndex = position;
        refreshCurrentPage();
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab!=null) tab.select();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Routes through the pager so onPageSelected keeps the tab, currentIndex and refresh in step.
     * An item equal to the current page fires nothing.
     */
    public void setCurrentItem(int item) {
        if (viewPager != null) {
            viewPager.setCurrentItem(item);
        }
    }

    /**
     * Runs on each page selection. Index 0 always reloads rank data. Index 1 reloads nearby users
     * only when its network error view is showing. Index 2 always reloads teams. Each reports its
     * own event id, and any other index does nothing.
     */
    public void refreshCurrentPage() {
        if (currentIndex == 0) {
            FragmentFriendRank fragment = (FragmentFriendRank) fragments.get(0);
            fragment.onRefeshData();
            EventReporter.reportEvent(125, 1, 1, null);
        } else if (currentIndex == 1)  {
            FragmentNear nearFragment = (FragmentNear) fragments.get(1);
            if(nearFragment.isNetworkErrorShown()) {
                nearFragment.loadNearUsers(true);
            }
            EventReporter.reportEvent(128, 1, 1, null);
        } else if (currentIndex == 2) {
            FragmentTeam teamFragment = (FragmentTeam)fragments.get(2);
            teamFragment.loadTeams();
            EventReporter.reportEvent(136, 1, 1, null);
        }
    }
}
