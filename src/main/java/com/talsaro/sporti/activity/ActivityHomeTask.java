/*
 * Shows the task centre and keeps it current: onCreate builds three tabs, each a TaskBaseFragment
 * on a ViewPager, then refresh requests the data and onRequest hands it to showTaskData, which
 * fills the balance, the sign-in row, the task lists and the tabs' red dots. The last answer stays
 * in taskData, which the sign-in dialog reads to choose between signing in today and making up
 * missed days. Every change made here (sign-in, make-up, claimed reward) and every return after a
 * task was tapped loads the whole centre again with refresh(false).
 */
package com.talsaro.sporti.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.entity.json.JsonEntity;
import com.talsaro.sport.common.base.CancelAble;
import com.talsaro.sport.health.base.net.RequestCallback;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.adapter.BaseFragmentPageerAdapter;
import com.talsaro.sporti.adapter.HomeTaskAdapter;
import com.talsaro.sporti.api.IntegralApi;
import com.talsaro.sporti.bean.IntegralTaskData;
import com.talsaro.sporti.dialog.SignDialog;
import com.talsaro.sporti.fragment.TaskBaseFragment;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Task centre: the points balance, the daily sign-in (and the make-up sign-in for missed days)
 * and the task lists from /integral/task_center on three tabs: points tasks (0), reward tasks (1)
 * and my tasks (2), the ones got by exchanging points. The "tag" extra picks the starting tab.
 */
public class ActivityHomeTask extends ActivitySportBase implements RequestCallback, HomeTaskAdapter.OnTaskCompleteListener {

    /** Tab of the tasks got by exchanging points; it shows a "get a task" row while empty. */
    private static final int TAB_MY_TASKS = 2;
    /** Row type of the "get a task" row (HomeTaskAdapter). */
    private static final int TYPE_NO_TASK = 6;

    /**
     * Task whose button was tapped last. Its page may be another screen, so the list is loaded
     * again when the user comes back.
     */
    public static long pendingTaskId;

    private TextView integralView;
    private TextView scrollInfoView;
    private TextView signDaysView;
    private TextView signButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private final ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * The same fragments typed as TaskBaseFragment and indexed by tab, so showTaskData can hand
     * each its own list.
     */
    private final TaskBaseFragment[] taskFragments = new TaskBaseFragment[3];
    /**
     * Red dot of each tab's custom view, at the same indexes as the tabs.
     */
    private final View[] tabDots = new View[3];

    /**
     * Last successful answer; null until the first load succeeds, which keeps onResume and
     * showSignDialog idle until then.
     */
    private IntegralTaskData taskData;
    /**
     * The load in flight, kept so a newer refresh or onDestroy can cancel it; onRequest clears it.
     */
    private CancelAble taskRequest;
    /**
     * Built on first use and reused for both sign-in modes.
     */
    private SignDialog signDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_task);
        setTitle(R.string.home_task_title);
        // Views and tabs must exist before the first answer arrives, since showTaskData writes
        // into them.
        initViews();
        // Only the first load covers the screen with progress; later reloads run quietly.
        refresh(true);
    }

    private void initViews() {
        integralView = (TextView) findViewById(R.id.home_task_integral);
        scrollInfoView = (TextView) findViewById(R.id.home_task_scroll_info);
        signDaysView = (TextView) findViewById(R.id.home_task_sign_days);
        signButton = (TextView) findViewById(R.id.home_task_sign_btn);
        tabLayout = (TabLayout) findViewById(R.id.home_task_tab_layout);
        viewPager = (ViewPager) findViewById(R.id.home_task_viewpager);

        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSignDialog();
            }
        });

        // Titles in page order: index 0 points tasks, 1 reward tasks, 2 my tasks.
        String[] titles = {getString(R.string.home_task_tab_integral), getString(R.string.home_task_tab_reward),
                getString(R.string.home_task_tab_mine)};
        // Drops any tabs the layout declared, so tab i and page i stay matched.
        tabLayout.removeAllTabs();
        for (int i = 0; i < titles.length; i++) {
            TaskBaseFragment fragment = new TaskBaseFragment();
            // The activity listens to each fragment, so a reward claimed in one of its rows can
            // reach onRewardClaimed.
            fragment.setItemClickListener(this);
            taskFragments[i] = fragment;
            fragments.add(fragment);

            TabLayout.Tab tab = tabLayout.newTab();
            tab.setCustomView(R.layout.item_tablayout_red_text);
            ((TextView) tab.getCustomView().findViewById(R.id.tv_tab_title)).setText(titles[i]);
            // Kept hidden until showTaskData learns which tabs hold a reward to claim.
            tabDots[i] = tab.getCustomView().findViewById(R.id.me_interst_red);
            tabDots[i].setVisibility(View.GONE);
            tabLayout.addTab(tab);
        }
        viewPager.setAdapter(new BaseFragmentPageerAdapter(getSupportFragmentManager(), fragments));
        // With three pages, a limit of 3 keeps every page alive once built, so switching tabs
        // never recreates a fragment.
        viewPager.setOffscreenPageLimit(3);
        // Added after the tabs: TabLayout selects the first tab added by itself, and attaching the
        // listener later keeps that selection from reaching the pager.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                TabLayout.Tab tab = tabLayout.getTabAt(position);
                // Skips a tab that is already selected, e.g. when a tap on it is what moved the
                // pager.
                if (tab != null && !tab.isSelected()) {
                    tab.select();
                }
            }
        });
        // Default 0 opens on points tasks; a tag outside 0 to 2 is ignored, which leaves the first
        // tab.
        int tag = getIntent().getIntExtra("tag", 0);
        if (tag >= 0 && tag < fragments.size()) {
            viewPager.setCurrentItem(tag);
            TabLayout.Tab tab = tabLayout.getTabAt(tag);
            if (tab != null) {
                tab.select();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only if a task was tapped and a first answer exists; the check on taskData keeps
        // the resume right after onCreate from starting a second load.
        if (pendingTaskId != 0 && taskData != null) {
            // Cleared before reloading, so a later resume without a new tap loads nothing.
            pendingTaskId = 0;
            refresh(false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Default -1 here, unlike onCreate, so an intent without a tag keeps the current tab;
        // setCurrentItem then moves the tab through onPageSelected.
        int tag = intent.getIntExtra("tag", -1);
        if (tag >= 0 && tag < fragments.size()) {
            viewPager.setCurrentItem(tag);
        }
        // Reloads whether or not a tag came with the intent.
        refresh(false);
    }

    /**
     * Loads the task centre again; with showProgress the loading dialog covers the screen until
     * the answer comes.
     */
    public void refresh(boolean showProgress) {
        // The earlier load is cancelled, so taskRequest only ever holds the newest one.
        if (taskRequest != null) {
            taskRequest.cancel();
        }
        taskRequest = IntegralApi.getTaskCenter(this);
        if (showProgress) {
            showProgress(taskRequest);
        }
    }

    @Override
    public <T extends JsonEntity> void onRequest(int code, String msg, T result, CancelAble task) {
        // An answer for a finishing screen is dropped before any view is touched.
        if (isFinishing()) {
            return;
        }
        // The progress dialog is closed whether the load succeeded or not.
        dismissProgress();
        taskRequest = null;
        // On an error code or an unexpected result type, the old taskData and views stay as they
        // were; only a non-empty server message is shown.
        if (code != 0 || !(result instanceof IntegralTaskData)) {
            if (!TextUtils.isEmpty(msg)) {
                ToastUtils.showToastWithAppContext(msg);
            }
            return;
        }
        taskData = (IntegralTaskData) result;
        showTaskData(taskData);
    }

    private void showTaskData(IntegralTaskData data) {
        integralView.setText(String.valueOf(data.integral));
        // An empty scroll text hides its view instead of leaving a blank line.
        if (TextUtils.isEmpty(data.scrollInfo)) {
            scrollInfoView.setVisibility(View.GONE);
        } else {
            scrollInfoView.setVisibility(View.VISIBLE);
            scrollInfoView.setText(data.scrollInfo);
        }
        showSignInfo(data.signInfo);

        // The points tab lists daily tasks first, then points tasks, then one-time tasks.
        LinkedList<IntegralTaskData.TaskItem> integralTasks = new LinkedList<>(data.dailyTasks);
        integralTasks.addAll(data.integralTasks);
        integralTasks.addAll(data.onetimeTasks);
        // Copied, so adding the placeholder below never changes data.exclusiveTasks itself.
        LinkedList<IntegralTaskData.TaskItem> myTasks = new LinkedList<>(data.exclusiveTasks);
        // With no exchanged task, my tasks holds a single item of TYPE_NO_TASK, drawn as the "get
        // a task" row.
        if (myTasks.isEmpty()) {
            IntegralTaskData.TaskItem noTask = new IntegralTaskData.TaskItem();
            noTask.type = TYPE_NO_TASK;
            myTasks.add(noTask);
        }
        taskFragments[0].setTasks(integralTasks);
        taskFragments[1].setTasks(new LinkedList<>(data.rewardTasks));
        taskFragments[TAB_MY_TASKS].setTasks(myTasks);

        // a dot marks each tab holding a reward ready to claim
        tabDots[0].setVisibility(data.hasDoneIntegralTask ? View.VISIBLE : View.GONE);
        tabDots[1].setVisibility(data.hasDoneInviteTask ? View.VISIBLE : View.GONE);
        tabDots[TAB_MY_TASKS].setVisibility(data.hasDoneExclusiveTask ? View.VISIBLE : View.GONE);
    }

    private void showSignInfo(IntegralTaskData.SignInfo signInfo) {
        // Without sign info the button keeps its earlier text and state.
        if (signInfo == null) {
            return;
        }
        signDaysView.setText(getString(R.string.home_task_sign_days, signInfo.signDays));
        // drawSignReward 0 means today is not signed yet; e.g. drawSignReward 1 with replenishDays
        // 2 shows the make-up button, and with replenishDays 0 the button reads signed and is
        // disabled.
        if (signInfo.drawSignReward == 0) {
            signButton.setText(R.string.home_task_sign);
            signButton.setEnabled(true);
        } else if (signInfo.replenishDays > 0) {
            signButton.setText(R.string.home_task_replenish_sign);
            signButton.setEnabled(true);
        } else {
            signButton.setText(R.string.home_task_signed);
            signButton.setEnabled(false);
        }
    }

    /** Today not signed yet: sign in; else missed days to make up: the make-up sign-in. */
    private void showSignDialog() {
        if (taskData == null || taskData.signInfo == null) {
            return;
        }
        final IntegralTaskData.SignInfo signInfo = taskData.signInfo;
        final boolean signToday = signInfo.drawSignReward == 0;
        // Same three cases as showSignInfo; the signed state opens nothing.
        if (!signToday && signInfo.replenishDays <= 0) {
            return;
        }
        if (signDialog == null) {
            signDialog = new SignDialog(this);
        }
        // Mode 0 is the sign-in, mode 1 the make-up.
        signDialog.setMode(signToday ? 0 : 1);
        signDialog.setTitleText(getString(signToday ? R.string.home_task_sign : R.string.home_task_replenish_sign));
        if (signToday) {
            // Today's sign-in shows the points it pays; the make-up shows the server's rules, one
            // per line.
            signDialog.setDesc(getString(R.string.home_task_sign_reward, signInfo.todayIntegral));
        } else {
            signDialog.setDesc(TextUtils.join("\n", taskData.replenishRules));
        }
        // A new listener on each opening, so the confirm action uses this opening's signToday and
        // signInfo, not those of an earlier one.
        signDialog.setListener(new SignDialog.SignListener() {
            @Override
            public void onConfirmClicked() {
                signDialog.dismiss();
                if (signToday) {
                    drawSignIntegral(signInfo);
                } else {
                    replenishSign();
                }
            }

            @Override
            public void onCancelClicked() {
                signDialog.dismiss();
            }
        });
        signDialog.show();
    }

    private void drawSignIntegral(final IntegralTaskData.SignInfo signInfo) {
        // Progress stays until the answer comes, then closes even if the screen is finishing.
        showProgress();
        IntegralApi.drawSignIntegral(new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult result) {
                dismissProgress();
                if (isFinishing()) {
                    return;
                }
                if (result.isSuccess()) {
                    Intent intent = new Intent(ActivityHomeTask.this, ActivitySignUpSuccess.class);
                    // The success page shows the count including today, e.g. 4 signed days become
                    // 5, and the points from the cached sign info.
                    intent.putExtra("sign_days", signInfo.signDays + 1);
                    intent.putExtra("integral", signInfo.todayIntegral);
                    startActivity(intent);
                    // Reloads so the balance and the button's state follow the sign-in.
                    refresh(false);
                } else {
                    // On failure the screen is left as is and the server's message is shown.
                    ToastUtils.showToastWithAppContext(result.getMessage());
                }
            }
        });
    }

    private void replenishSign() {
        showProgress();
        IntegralApi.replenishSign(new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult result) {
                dismissProgress();
                if (isFinishing()) {
                    return;
                }
                if (result.isSuccess()) {
                    // Only a reload follows a make-up; no success page is opened.
                    refresh(false);
                } else {
                    ToastUtils.showToastWithAppContext(result.getMessage());
                }
            }
        });
    }

    /** A task's reward was claimed from its row. */
    @Override
    public void onRewardClaimed() {
        // The whole centre is reloaded so the balance, lists and dots reflect the claim.
        refresh(false);
    }

    @Override
    protected void onDestroy() {
        // Cancels a load still in flight before the views go away.
        if (taskRequest != null) {
            taskRequest.cancel();
        }
        // A dialog still showing when its activity is destroyed would leak its window, so it is
        // closed first.
        if (signDialog != null && signDialog.isShowing()) {
            signDialog.dismiss();
        }
        super.onDestroy();
    }
}
