/*
 * Shows a coin detail screen: three ScoreDetailFragment pages sit in a ViewPager under a TabLayout
 * of custom tab views, with a total that the fragments report back. Tabs and pager steer each
 * other. Selecting a tab moves the pager, and a page change selects the tab and restyles all three
 * through updateTabStyles. The AppBarLayout offset listener tracks whether the bar counts as
 * expanded and switches vertical scrolling on the fragment now shown. Through LoadStateListener
 * the fragments report load start, load end and the coin total, which drive the progress indicator
 * and the number view.
 */
package com.talsaro.sporti.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.log.DebugLog;
import com.talsaro.sport.health.data.FontManager;
import com.talsaro.sport.health.util.DisplayUtils;
import com.talsaro.sport.health.util.StatusBarUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.adapter.BaseFragmentPageerAdapter;
import com.talsaro.sporti.fragment.ScoreDetailFragment;

import java.util.ArrayList;

/**
 *金币明细Activity
 *
 */
public class ActivityScoreDetail extends ActivitySportBase implements View.OnClickListener,ViewPager.OnPageChangeListener,AppBarLayout.OnOffsetChangedListener,ScoreDetailFragment.LoadStateListener {
    private ViewPager viewPager;
    /**
     * Holds the three pages in tab order, so index i is the page for tab i; refreshCurrentFragment
     * relies on this when it indexes the list with the pager's current item.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private TabLayout tabLayout;
    private String[] titles;
    private TextView scoreNumView;
    private AppBarLayout appBarLayout;
    /**
     * Kept so updateTabStyles can restyle all three at once; they are set in initViews before any
     * restyle runs.
     */
    private TabLayout.Tab firstTab,secondTab,thirdTab;
    /**
     * Starting page, replaced by the launching Intent's "tag" extra and left at 0 when that extra
     * is absent.
     */
    private int currentTab = 0;

    // 先用于计数创建的选项卡，选中选项卡后保存其位置
    private int tabCount = 0;

    /**
     * Edge flag for onOffsetChanged: the fragment's scrolling is switched only when this flag
     * changes, so repeated offset callbacks don't call it again.
     */
    private boolean appBarExpanded = true;

    @Override
    protected void setUseStatusBarColor(int immersion, int textColor) {
        // The incoming colours are ignored and both are forced to white.
        super.setUseStatusBarColor(Color.WHITE, Color.WHITE);
    }

    @Override
    protected void setSystemStatus() {
        StatusBarUtils.setLightStatusBar(this, false, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_detail);
        setTitle(R.string.string_817);
        initViews();
    }

    private void initViews(){
        appBarLayout = (AppBarLayout) findViewById(R.id.score_task_barlayout);
        appBarLayout.addOnOffsetChangedListener(this);
        titles = new String[]{getString(R.string.string_11), getString(R.string.string_152), getString(R.string.string_821)};
        viewPager = (ViewPager) findViewById(R.id.score_detail_viewpage);
        tabLayout = (TabLayout) findViewById(R.id.score_detail_tab_layout);

        scoreNumView = (TextView) findViewById(R.id.score_num);
        Typeface typeface = FontManager.getInstance(this).getDinCondBoldFont();
        scoreNumView.setTypeface(typeface);

        // Each fragment gets its page index and this activity as listener, so onLoadSuccess,
        // onLoadStart and onLoadEnd are called back here.
        fragments.add(ScoreDetailFragment.newInstance(0,this));
        fragments.add(ScoreDetailFragment.newInstance(1,this));
        fragments.add(ScoreDetailFragment.newInstance(2,this));
        //给ViewPager动态设置高度
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
                lp.height = DisplayUtils.getScreenHeight(AppContext.getContext()) - tabLayout.getHeight()
                        - DisplayUtils.dip2px(AppContext.getContext(),52.0F) - StatusBarUtils.getStatusBarHeight(AppContext.getContext()) + 1;
                viewPager.setLayoutParams(lp);
            }
        });

        // Registered before the tabs are added, so the automatic selection TabLayout makes when
        // the first tab goes into an empty layout also passes through onTabSelected and gets
        // highlighted.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener(){

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                DebugLog.debugWithDefaultTag("onTabSelected");
                tabCount = tab.getPosition();
                // Tabs and pager are linked only through these two listeners. Selecting a tab
                // moves the pager, and paging selects and restyles the tabs.
                viewPager.setCurrentItem(tabCount);
                highlightTab(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                DebugLog.debugWithDefaultTag("onTabUnselected");
                // Only the text style is reset here; the pager is moved by onTabSelected of the
                // newly selected tab.
                dimTab(tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Clears any tabs declared in the layout, so the three created below are the only ones, at
        // positions 0 to 2 to match the fragments list.
        tabLayout.removeAllTabs();

        // Each createTab call also increments tabCount, which onTabSelected later overwrites with
        // a position.
        firstTab = createTab(titles[0]);
        secondTab = createTab(titles[1]);
        thirdTab = createTab(titles[2]);

        tabLayout.addTab(firstTab);
        tabLayout.addTab(secondTab);
        tabLayout.addTab(thirdTab);

        BaseFragmentPageerAdapter adapter = new BaseFragmentPageerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        currentTab = getIntent().getIntExtra("tag", currentTab);
        viewPager.setCurrentItem(currentTab);
        // A limit of 3 covers every neighbour of any of the three pages, so all fragments stay
        // alive while paging.
        viewPager.setOffscreenPageLimit(3);
        // Styles are applied directly for the starting page; a value outside 0 to 2 matches no
        // case in updateTabStyles and leaves the styles as they are.
        updateTabStyles(currentTab);
    }

    /**
     * Builds a tab from item_tablayout_score_text with the title in tv_score_tab_title;
     * highlightTab and dimTab look up that same view id, so the layout and these methods must stay
     * in step.
     */
    private TabLayout.Tab createTab(String title) {
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setCustomView(R.layout.item_tablayout_score_text);
        ((TextView)tab.getCustomView().findViewById(R.id.tv_score_tab_title)).setText(title);
        tabCount += 1;
        return tab;
    }

    //修改选中选项卡的视觉效果
    private void updateTabStyles(int position) {
        // Exactly one tab is highlighted and the other two are dimmed; any other position changes
        // nothing.
        switch (position) {
            case 0: {
                highlightTab(firstTab);
                dimTab(secondTab);
                dimTab(thirdTab);
            }
            break;
            case 1: {
                dimTab(firstTab);
                highlightTab(secondTab);
                dimTab(thirdTab);
            }
            break;
            case 2: {
                dimTab(firstTab);
                dimTab(secondTab);
                highlightTab(thirdTab);
            }
            break;
        }
    }

    /**
     * Highlight and dim use the same sp_16 size and differ only in colour and in bold versus
     * normal weight.
     */
    private void highlightTab(TabLayout.Tab tab){
        TextView tvTabTitle = ((TextView)tab.getCustomView().findViewById(R.id.tv_score_tab_title));
        tvTabTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sp_16));
        tvTabTitle.setTextColor(getResources().getColor(R.color.color_333333));
        tvTabTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    private void dimTab(TabLayout.Tab tab){
        TextView tvTabTitle = ((TextView)tab.getCustomView().findViewById(R.id.tv_score_tab_title));
        tvTabTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sp_16));
        tvTabTitle.setTextColor(getResources().getColor(R.color.color_9));
        tvTabTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }

    @Override
    protected boolean isTransparentNavigation() {
        return true;
    }

    @Override
    protected void adaptImmersion(View nav, boolean landscape) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Selecting the tab fires onTabSelected, whose setCurrentItem targets the page already
        // shown; the switch below then restyles all three tabs.
        tabLayout.getTabAt(position).select();
        switch (position) {
            case 0:
                updateTabStyles(0);
                break;
            case 1:
                updateTabStyles(1);
                break;
            case 2:
                updateTabStyles(2);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onLoadSuccess(int totalCoins) {
        // Shows the total as plain decimal text, e.g. 1250 becomes "1250".
        scoreNumView.setText(totalCoins + "");
    }

    @Override
    public void onLoadStart() {
        // Each guard checks the current progress state first, so show or dismiss is not called
        // while already in that state.
        if (isShowingProgress()){
            dismissProgress();
        }
    }

    @Override
    public void onLoadEnd() {
        if (!isShowingProgress()){
            showProgress();
        }
    }

    /**
     * Looks up the visible fragment by the pager's current index. Any exception, such as a failed
     * cast or an index out of range, is caught and printed instead of propagating out of the
     * offset callback.
     */
    private void refreshCurrentFragment(boolean canPull) {
        try {
            //这里的currentFragment实际就是当前显示的fragment对象
            ScoreDetailFragment currentFragment = (ScoreDetailFragment)fragments.get(viewPager.getCurrentItem());
            currentFragment.setVerticalScrollEnabled(canPull);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        // Offset is 0 when fully expanded and reaches -getTotalScrollRange() when fully collapsed;
        // offsets in between leave the flag and the scrolling unchanged.
        if (offset == 0) {
            if (!appBarExpanded){
                refreshCurrentFragment(true);
            }

            appBarExpanded = true;
        } else if (Math.abs(offset) >= appBarLayout.getTotalScrollRange()) {
            // At exactly the full range the bar is treated like the expanded case, and scrolling
            // is re-enabled if it had been disabled; only offsets past the full range disable it.
            // Example: with range 300, offset -300 enables and -310 disables.
            if (Math.abs(offset) == appBarLayout.getTotalScrollRange()){
                if (!appBarExpanded){
                    refreshCurrentFragment(true);
                }

                appBarExpanded = true;
                return;
            }

            if (appBarExpanded){
                refreshCurrentFragment(false);
            }

            appBarExpanded = false;
        }
    }
}
