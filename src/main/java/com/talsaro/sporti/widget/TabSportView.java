/*
 * Builds the sport tab: a two-page pager (step page at 0, run page at 1) with a title tab strip, a
 * task icon with a red dot, and the user's avatar. The tab strip and the pager keep each other in
 * step. A page change also writes the main sport type setting, which in turn chooses the starting
 * page the next time the view is built. Public methods let the host change pages, toggle the red
 * dot, hide the fragments' guides, tear the fragments down and reload the avatar.
 */
package com.talsaro.sporti.widget;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;
import com.talsaro.sport.common.uibase.ActivityBase;
import com.talsaro.sport.common.widget.Circle;
import com.talsaro.sport.health.adapter.YDFragmentAdapter;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.entity.UserInfo;
import com.talsaro.sport.health.data.SportTypeSettings;
import com.talsaro.sport.health.view.YDViewPager;
import com.talsaro.sport.health.view.tablayout.CommonTabLayout;
import com.talsaro.sport.health.view.tablayout.OnTabSelectListener;
import com.talsaro.sport.health.view.tablayout.SimpleTabEntity;
import com.talsaro.sport.health.view.tablayout.TabEntity;
import com.talsaro.sporti.R;
import com.talsaro.sporti.activity.ActivityHomeTask;
import com.talsaro.sporti.activity.ActivityUserinfo;
import com.talsaro.sporti.fragment.SportBaseFragment;
import com.talsaro.sporti.fragment.SportNewRunFragment;
import com.talsaro.sporti.fragment.SportNewStepFragment;
import com.talsaro.sporti.statistics.StatsReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * 运动Tab
 */

public class TabSportView extends FrameLayout implements View.OnClickListener {

    /**
     * Order must match titles: index 0 is step and index 1 is run. Tab and page positions index
     * straight into this list, and every entry is cast to SportBaseFragment.
     */
    private final List<Fragment> fragments = new ArrayList();
    private String[] titles;
    private YDFragmentAdapter adapter;
    private YDViewPager viewPager;

    private final ArrayList<TabEntity> tabItems = new ArrayList<>();
    private CommonTabLayout tabLayout;
    private Circle redDot;
    private ImageView actionView;
    private SimpleDraweeView avatarView;
    /**
     * Kept from the constructor and used for inflation; navigation and the adapter use the top
     * activity instead.
     */
    private Context context;

    public TabSportView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public TabSportView(Context context) {
        this(context,null);
    }

    public TabSportView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    private void initViews() {
        // Tab entries are built before initTabs hands them to the strip, and fragments exist
        // before initTabs sets the current page.
        inflate(context, R.layout.tab_main_sport, this);
        viewPager = (YDViewPager) findViewById(R.id.fragment_container);
        tabLayout = (CommonTabLayout) findViewById(R.id.tab_layout);
        avatarView = (SimpleDraweeView) findViewById(R.id.tab_sport_photo);
        viewPager.setCanScroll(true);
        titles = new String[]{
                getResources().getString(R.string.string_760), getResources().getString(R.string.string_761)
        };
        tabItems.clear();
        // One entry per title, in title order, so tab position i shows titles[i].
        for (int i = 0; i < titles.length; i++) {
            tabItems.add(new SimpleTabEntity(titles[i]));
        }
        initFragments();
        initTabs();
        actionView = (ImageView) findViewById(R.id.task_action);
        redDot = (Circle) findViewById(R.id.app_task_red);
        actionView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
    }

    private void initFragments() {
        fragments.clear();
        fragments.add(new SportNewStepFragment());
        fragments.add(new SportNewRunFragment());
        // The adapter uses the top activity's fragment manager, not this view's context.
        adapter = new YDFragmentAdapter(ActivityBase.getTopActivity().getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        adapter.setFragments(fragments);
    }

    private void initTabs() {
        tabLayout.setTabData(tabItems);
        tabLayout.updateTabs();
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // A tab click moves the pager and asks that page's fragment to refresh its ad. The
                // position must be a valid index into fragments.
                viewPager.setCurrentItem(position);
                ((SportBaseFragment)fragments.get(position)).refreshAd();
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the strip in step with swipes. Page 0 stores main sport type 2, and any
                // other page stores 0.
                tabLayout.setCurrentTab(position);
                if(position == 0) {
                    MobclickAgent.onPageEnd("SportTypeWalk");
                    SportTypeSettings.getInstance().setMainSportType(2L);
                }else {
                    SportTypeSettings.getInstance().setMainSportType(0L);
                    MobclickAgent.onPageEnd("SportTypeWalk");
                }

            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // A stored type of 2 opens the step page; any other value opens the run page. Opening page
        // 0 fires no page event because the pager already starts there. Opening page 1 goes
        // through onPageSelected and stores type 0.
        if (SportTypeSettings.getInstance().getMainSportType() == 2L) {
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(1);
        }
    }

    public void setRedDotVisible(int visible) {
        // Does nothing when the layout has no dot view.
        if (redDot == null) return;
        // Only 1 shows the dot. Any other value hides it with INVISIBLE, which keeps its layout
        // space.
        if (visible == 1) {
            redDot.setVisibility(View.VISIBLE);
        } else {
            redDot.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.task_action:{
                // Opens the task screen from whichever activity is on top.
                ActivityBase.open(ActivityBase.getTopActivity(), ActivityHomeTask.class);
                break;
            }
            case R.id.tab_sport_photo:{
                // The avatar click is reported before the profile of the signed-in uid opens.
                StatsReporter.reportAvatarClick();
                ActivityUserinfo.start(getContext(), AccountHelper.getUid());
                break;
            }
        }
    }

    public void setCurrentItem(int item) {
        if (viewPager != null) {
            viewPager.setCurrentItem(item);
        }
    }

    public void hideGuides() {
        // Every entry must be a SportBaseFragment, since each one is cast before hideGuide is
        // called.
        for (Fragment fragment : fragments) {
            ((SportBaseFragment)fragment).hideGuide();
        }
    }

    /**
     * Once cleared, the list stays empty. hideGuides then does nothing, and tab selection has no
     * fragment to index.
     */
    public void clearFragments() {
        if (!fragments.isEmpty()) {
            // Calls onDestroyView on each fragment directly, then drops them all from the list.
            for (int i = 0; i < fragments.size(); i++) {
                ((SportBaseFragment)fragments.get(i)).onDestroyView();
            }
            fragments.clear();
        }
    }

    public void loadAvatar() {
        UserInfo user = AccountHelper.getAccount().getUserInfo();
        // A missing user or an empty avatar URL falls back to the default head image; otherwise
        // the URL is parsed and loaded into the drawee view.
        if (user != null && !TextUtils.isEmpty(user.avatar)) {
            avatarView.setImageURI(Uri.parse(user.avatar));
        } else {
            avatarView.setImageResource(R.mipmap.person_view_defaulthead);
        }
    }
}
