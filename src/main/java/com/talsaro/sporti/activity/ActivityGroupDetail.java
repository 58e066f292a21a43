/*
 * Shows one group's detail screen, reloading it from GroupApi on every resume and rendering one of
 * two layouts depending on whether the response carries joinData or memberData. The activity is
 * the callback for two async channels. onRequest receives typed entities: the group detail and,
 * for owners, the main-page info that drives the red dot. onNetFinished receives raw JSON results
 * and uses isLeader to decide whether it is handling the step check or the join request. Tabs and
 * pager are kept in step through currentTab, and app bar scrolling switches the toolbar styling
 * once per threshold crossing.
 */
package com.talsaro.sporti.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.talsaro.sport.common.base.CancelAble;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.widget.Circle;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.entity.json.JsonEntity;
import com.talsaro.sport.health.base.net.RequestCallback;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.data.FontManager;
import com.talsaro.sport.health.util.DisplayUtils;
import com.talsaro.sport.health.util.StatusBarUtils;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sport.health.view.YDViewPager;
import com.talsaro.sporti.R;
import com.talsaro.sporti.adapter.BaseFragmentPageerAdapter;
import com.talsaro.sporti.api.AppHelper;
import com.talsaro.sporti.api.DeepLinkData;
import com.talsaro.sporti.api.DeepLinkRouter;
import com.talsaro.sporti.api.GroupApi;
import com.talsaro.sporti.bean.GroupHomeInfo;
import com.talsaro.sporti.bean.GroupJoinInfo;
import com.talsaro.sporti.dialog.ConfirmInfoDialog;
import com.talsaro.sporti.dialog.EditTextDialog;
import com.talsaro.sporti.fragment.FragmentTeamMembers;
import com.talsaro.sporti.widget.BubbleProgressView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own views, pager, app bar and network callbacks, so all UI and request state
 * lives in this one instance and is touched only from these callbacks.
 */
public class ActivityGroupDetail extends ActivitySportBase implements
        View.OnClickListener, ViewPager.OnPageChangeListener, AppBarLayout.OnOffsetChangedListener, NetCallbacks.NetCallback, RequestCallback {
    private AppBarLayout appBar;
    private Toolbar toolbar;
    private TextView titleText;
    private ImageView backButton, moreButton;
    private TextView energyText, nameText, idText, groupNameText, groupInfoText;
    private TextView donateButton, goFirstButton, energyTotalText;
    private TextView replaceButton;
    private TextView inviteButton, titleView;
    private ImageView questionButton;
    private BubbleProgressView energyBar;
    private YDViewPager viewPager;
    private TabLayout tabLayout;
    private BaseFragmentPageerAdapter pagerAdapter;
    /**
     * Rebuilt on every showGroupDetail call and handed to a fresh pager adapter, so its order is
     * the page order and matches the tabs added alongside.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private FragmentTeamMembers levelOneMembers, levelTwoMembers, levelThreeMembers;
    private EditTextDialog energyDialog;
    private ConfirmInfoDialog alertDialog;
    private SimpleDraweeView photo, groupIcon;
    private NestedScrollView scrollView;
    private Circle redDot;

    /**
     * Stays -1 when the launching intent lacks "group_id", and loadDetail then skips fetching
     * entirely.
     */
    private long groupId;
    private GroupJoinInfo groupDetail;
    /**
     * Set from the latest detail response: false when joinData is present, true when memberData
     * is. It then selects click events, the donate button's request, and which branch of
     * onNetFinished interprets a result.
     */
    private boolean isLeader = true;

    /**
     * Shared by the tab listener, onPageSelected and showGroupDetail, so a reload restores the
     * page the user last had open.
     */
    private int currentTab = 0;
    /**
     * Pixel distance of app bar collapse past which the toolbar switches to its opaque style.
     */
    private int collapseThreshold;
    /**
     * Guards onOffsetChanged so colors and icons are reapplied only when the threshold is crossed,
     * not on every scroll pixel.
     */
    private boolean isCollapsed = false;


    /**
     * The new-task flag lets callers pass a non-activity context; the id travels under the same
     * "group_id" key that onCreate reads back.
     */
    public static void start(Context context, long groupId) {
        Intent intent = new Intent(context, ActivityGroupDetail.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("group_id", groupId);
        context.startActivity(intent);
    }

    @Override
    protected boolean hasNavigationBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The group id is read before initViews, and the first fetch waits for onResume, which
        // always follows onCreate.
        super.onCreate(savedInstanceState);
        setContentView(View.inflate(this, R.layout.activity_group_detail, null));
        Intent intent = getIntent();
        if (intent != null) {
            groupId = intent.getLongExtra("group_id", -1);
        }
        initViews();
        EventReporter.reportEvent(139, 1, 1, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate refreshes the screen after returning from the
        // change-task, invite, energy or manage screens opened by onClick.
        loadDetail();
    }

    private void initViews() {
        replaceButton = findViewById(R.id.text_replace);
        redDot = findViewById(R.id.team_group_icon_red);
        nameText = findViewById(R.id.team_detail_tv_name);
        idText = findViewById(R.id.team_detail_tv_id);
        donateButton = findViewById(R.id.team_btn_energy_donate);
        goFirstButton = findViewById(R.id.team_detail_btn_gofirst);
        energyText = findViewById(R.id.team_iv_energy);
        questionButton = findViewById(R.id.team_iv_question);
        inviteButton = findViewById(R.id.team_invite);
        toolbar = findViewById(R.id.team_header_toolbar);
        appBar = findViewById(R.id.team_info_header_bar);
        backButton = findViewById(R.id.team_info_back);
        titleText = findViewById(R.id.team_info_title);
        viewPager = findViewById(R.id.team_info_viewpager);
        tabLayout = findViewById(R.id.team_tablayout);
        moreButton = findViewById(R.id.team_info_more);
        energyBar = findViewById(R.id.team_detail_energy_bar);
        energyTotalText = findViewById(R.id.team_detail_tv_energytotal);
        // Level 1 is the background state used while the donate button is enabled; onNetFinished
        // drops it to level 0 when it disables the button.
        donateButton.getBackground().setLevel(1);
        photo = findViewById(R.id.team_detail_photo);
        groupNameText = findViewById(R.id.group_detail_tv_name);
        groupInfoText = findViewById(R.id.group_detail_tv_info);
        groupIcon = findViewById(R.id.team_detail_group_icon);
        titleView = findViewById(R.id.team_title);
        scrollView = findViewById(R.id.team_detail_nsv);

        replaceButton.setOnClickListener(this);
        donateButton.setOnClickListener(this);
        questionButton.setOnClickListener(this);
        goFirstButton.setOnClickListener(this);
        energyText.setOnClickListener(this);
        inviteButton.setOnClickListener(this);
        appBar.addOnOffsetChangedListener(this);
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        Typeface typeface = FontManager.getInstance(this).getDinCondBoldFont();
        energyText.setTypeface(typeface);

        viewPager.setCanScroll(true);
        // Converts the value 170 minus the status bar height through dip2px; onOffsetChanged
        // compares the absolute app bar offset against the result.
        collapseThreshold = DisplayUtils.dip2px(this, 170 - StatusBarUtils.getStatusBarHeight(AppContext.getContext()));

        // Size the pager to the screen space left below the tabs, title and status bar
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                // Posted to the pager's queue so tabLayout and titleView have been laid out and
                // report real heights; the pager fills the screen height minus those, 52 dp, the
                // status bar and one extra pixel.
                ViewGroup.LayoutParams params = viewPager.getLayoutParams();
                params.height = DisplayUtils.getScreenHeight(AppContext.getContext()) - tabLayout.getHeight() - titleView.getHeight()
                        - DisplayUtils.dip2px(AppContext.getContext(), 52.0F)
                        - StatusBarUtils.getStatusBarHeight(AppContext.getContext()) - 1;
                viewPager.setLayoutParams(params);
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Storing the position before moving the pager keeps currentTab correct even when
                // onPageSelected does not fire because the page is already current.
                currentTab = tab.getPosition();
                viewPager.setCurrentItem(currentTab);
                // getCustomView is non-null here because every tab comes from createTab, which
                // always sets the custom layout.
                TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tv_tab_title);
                // The selected title becomes sp_16 bold and the unselected one reverts to sp_14
                // normal, so exactly one tab looks emphasized.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sp_16));
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tv_tab_title);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sp_14));
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Builds a tab from the red-marker layout; the marker shows only when showRed is true, and
     * every caller in this class passes false.
     */
    private TabLayout.Tab createTab(String title, boolean showRed) {
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setCustomView(R.layout.item_tablayout_red_text);
        TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tv_tab_title);
        tab.getCustomView().findViewById(R.id.me_interst_red).setVisibility(showRed ? View.VISIBLE : View.GONE);
        textView.setText(title);
        return tab;
    }

    /**
     * The progress indicator shown here is dismissed at the end of onRequest, on success and on
     * failure alike.
     */
    private void loadDetail() {
        if (groupId > 0) {
            showProgress();
            GroupApi.fetchGroupDetail(this, groupId);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        // Pager swipes reach the tabs through this; tab.select then triggers onTabSelected, which
        // sets the pager to the page it already shows.
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab != null) {
            currentTab = position;
            tab.select();
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onClick(View v) {
        // Several actions report different event codes depending on isLeader, so analytics follow
        // whichever layout the last detail response produced.
        switch (v.getId()) {
            case R.id.team_iv_question: {
                if (isLeader) {
                    EventReporter.reportEvent(139, 3, 1, null);
                } else {
                    EventReporter.reportEvent(139, 12, 1, null);
                }
                open(this, ActivityGroupKnowMore.class);
                break;
            }
            case R.id.team_info_back: {
                finish();
                break;
            }
            case R.id.text_replace: {
                EventReporter.reportEvent(139, 15, 1, null);
                ActivityGroupChangeTask.start(this, groupId);
                break;
            }
            case R.id.team_invite: {
                EventReporter.reportEvent(139, 5, 1, null);
                ActivityGroupInvitation.launch(this, groupId);
                break;
            }
            case R.id.team_iv_energy: {
                ActivityEnergyDetail.start(this, groupId);
                break;
            }
            case R.id.team_btn_energy_donate: {
                // Both branches show progress; the reply lands in onNetFinished, where the same
                // isLeader value decides whether it is read as a step check or as a join result.
                if (isLeader) {
                    EventReporter.reportEvent(139, 6, 1, null);
                    showProgress();
                    GroupApi.checkValidSteps(this);
                } else {
                    EventReporter.reportEvent(139, 11, 1, null);
                    showProgress();
                    GroupApi.joinGroup(this, groupId);
                }
                break;
            }
            case R.id.team_detail_btn_gofirst: {
                // Opens the rank deep link and then closes this screen, so going back does not
                // return here.
                DeepLinkData data = new DeepLinkData();
                data.url = "/rank/group";
                DeepLinkRouter.open(this, data);
                finish();
                break;
            }
            case R.id.team_info_more: {
                ActivityGroupManage.start(this, groupId, 0, 0);
                break;
            }
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // The offset is zero when fully expanded and grows negative as the bar collapses. Example
        // with a threshold of 300 px: offset -250 keeps the transparent style, while -310 switches
        // to the F8F8F8 toolbar with dark icons.
        if (Math.abs(i) <= collapseThreshold) {
            if (isCollapsed) {
                setUseStatusBarColor(android.graphics.Color.TRANSPARENT, -1);
                titleText.setTextColor(getResources().getColor(R.color.white));
                moreButton.setImageResource(R.mipmap.ic_team_setting);
                backButton.setImageResource(R.mipmap.ic_action_white);
                toolbar.setBackgroundColor(getResources().getColor(R.color.transparent));
                isCollapsed = false;
            }
        } else {
            if (!isCollapsed) {
                setUseStatusBarColor(getResources().getColor(R.color.color_F8F8F8), -1);
                titleText.setTextColor(getResources().getColor(R.color.black));
                // Only the collapse branch changes titleText visibility; expanding again recolors
                // the title but leaves it visible.
                titleText.setVisibility(View.VISIBLE);
                moreButton.setImageResource(R.mipmap.ic_team_setting_black);
                backButton.setImageResource(R.mipmap.ic_action_back);
                toolbar.setBackgroundColor(getResources().getColor(R.color.color_F8F8F8));
                isCollapsed = true;
            }
        }
    }

    @Override
    public <T extends JsonEntity> void onRequest(int code, String msg, T data, CancelAble task) {
        // Any non-zero code, for either entity type, shows a toast and closes the screen before
        // the progress is dismissed.
        if (code == 0) {
            if (data instanceof GroupJoinInfo) {
                groupDetail = (GroupJoinInfo) data;
                // joinData is checked first, so it wins if both are present; if both are null,
                // nothing is rendered and isLeader keeps its previous value.
                if (groupDetail.joinData != null) {
                    isLeader = false;
                    showGroupDetail(groupDetail.joinData);
                    EventReporter.reportEvent(139, 6, 10, null);
                } else if (groupDetail.memberData != null) {
                    isLeader = true;
                    showGroupDetail(groupDetail.memberData);
                }
            } else if (data instanceof GroupHomeInfo) {
                GroupHomeInfo groupHomes = (GroupHomeInfo) data;
                // Only entries whose groupId matches this screen affect the red dot: redPoint
                // equal to 1 shows it, and any other value hides it.
                if (groupHomes.myGroups != null) {
                    for (int i = 0; i < groupHomes.myGroups.size(); i++) {
                        if (groupId == groupHomes.myGroups.get(i).groupId) {
                            if (groupHomes.myGroups.get(i).redPoint == 1) {
                                redDot.setVisibility(View.VISIBLE);
                            } else {
                                redDot.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        } else {
            ToastUtils.showShortToast(this, getString(R.string.string_700));
            finish();
        }
        dismissProgress();
    }

    private void showGroupDetail(GroupJoinInfo.JoinData joinData) {
        // Stopping any fling and scrolling to the top makes each reload start from the header.
        scrollView.fling(0);
        scrollView.smoothScrollTo(0, 0);
        photo.setImageURI(joinData.headFigure);
        nameText.setText(joinData.groupName);
        idText.setText("ID " + joinData.groupId);
        groupNameText.setText(joinData.title);
        groupInfoText.setText(joinData.info);
        groupIcon.setImageURI(joinData.icon);
        if (isLeader) {
            // Only owners trigger the main-page request; its GroupHomeInfo reply returns to
            // onRequest and updates the red dot.
            if (joinData.isOwner == 1) {
                // The cast selects the RequestCallback overload, so the reply arrives in onRequest
                // rather than onNetFinished.
                GroupApi.fetchMainPage((RequestCallback) this);
            }
            if (joinData.changeTaskSwitch == 1) {
                // Visibility is changed only when it differs, so repeated reloads leave the view
                // alone when nothing changed.
                if (replaceButton.getVisibility() != View.VISIBLE) {
                    replaceButton.setVisibility(View.VISIBLE);
                }
            } else {
                if (replaceButton.getVisibility() != View.GONE) {
                    replaceButton.setVisibility(View.GONE);
                }
            }
            donateButton.setText(getString(R.string.string_932));
            donateButton.setEnabled(true);
            donateButton.getBackground().setLevel(1);
            energyText.setText(String.valueOf(joinData.energy));
            energyTotalText.setText(String.valueOf(joinData.target));
            // The maximum is set before the progress, so the energy value is measured against this
            // response's target.
            energyBar.setMaxProgress(joinData.target);
            energyBar.setProgress(joinData.energy);
            goFirstButton.setVisibility(View.GONE);
            energyText.setVisibility(View.VISIBLE);
            energyTotalText.setVisibility(View.VISIBLE);
            energyBar.setVisibility(View.VISIBLE);
            inviteButton.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
        } else {
            donateButton.setText(getString(R.string.string_938));
            goFirstButton.setVisibility(View.VISIBLE);
            energyText.setVisibility(View.GONE);
            energyTotalText.setVisibility(View.GONE);
            energyBar.setVisibility(View.GONE);
            inviteButton.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
        }

        // Tabs and fragments are discarded and rebuilt on every call, so switching between the two
        // layouts always leaves matching tab and page counts.
        tabLayout.removeAllTabs();
        fragments.clear();

        // The isLeader layout gets two member pages with group_level 1 and 2; the other layout
        // gets a single page with level 3. Each fragment reads group_id and group_level from its
        // arguments.
        if (isLeader) {
            levelOneMembers = new FragmentTeamMembers();
            Bundle bundle1 = new Bundle();
            bundle1.putLong("group_id", groupId);
            bundle1.putInt("group_level", 1);
            levelOneMembers.setArguments(bundle1);
            levelTwoMembers = new FragmentTeamMembers();
            Bundle bundle2 = new Bundle();
            bundle2.putLong("group_id", groupId);
            bundle2.putInt("group_level", 2);
            levelTwoMembers.setArguments(bundle2);
            fragments.add(levelOneMembers);
            fragments.add(levelTwoMembers);
            tabLayout.addTab(createTab(getString(R.string.string_969), false));
            tabLayout.addTab(createTab(getString(R.string.string_970), false));
        } else {
            levelThreeMembers = new FragmentTeamMembers();
            Bundle bundle3 = new Bundle();
            bundle3.putLong("group_id", groupId);
            bundle3.putInt("group_level", 3);
            levelThreeMembers.setArguments(bundle3);
            fragments.add(levelThreeMembers);
            tabLayout.addTab(createTab(getString(R.string.string_926), false));
        }

        viewPager.addOnPageChangeListener(this);
        // A new adapter over the rebuilt list replaces the old one, and currentTab then restores
        // the previous page.
        pagerAdapter = new BaseFragmentPageerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentTab);
    }

    @Override
    public void onNetFinished(ApiResult result) {
        // Dismisses the progress shown either by onClick or by donateEnergy before the result is
        // examined.
        dismissProgress();
        if (isLeader) {
            switch (result.getCode()) {
                case 0: {
                    try {
                        JSONObject data = result.getBody().getJSONObject("data");
                        // The response fields proportion and steps arrive as strings and are
                        // parsed with Integer.valueOf; an empty steps value skips the dialog and
                        // reloads the detail instead.
                        String ratio = data.optString("proportion");
                        final String steps = data.optString("steps");
                        if (!TextUtils.isEmpty(steps)) {
                            final int stepsValue = Integer.valueOf(steps);
                            final int ratioValue = Integer.valueOf(ratio);
                            // Example: steps "5000" and proportion "2" open a dialog prefilled
                            // with 5000 whose subtitle shows 10000. Typing 6000 is clamped back to
                            // 5000, and typing 0 disables confirm.
                            energyDialog = new EditTextDialog(this);
                            energyDialog.setTitleText(String.format(getString(R.string.string_943), steps));
                            energyDialog.setConfirmListener(new EditTextDialog.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    // Confirm with empty input shows a toast; otherwise the digits
                                    // kept by AppHelper.keepDigits are parsed, and only a positive
                                    // amount is sent.
                                    if (energyDialog.getText().length() > 0) {
                                        EventReporter.reportEvent(139, 14, 1, null);
                                        int par = Integer.valueOf(AppHelper.keepDigits(energyDialog.getText()));
                                        if (par > 0) {
                                            donateEnergy(par);
                                        }
                                    } else {
                                        ToastUtils.showShortToast(ActivityGroupDetail.this, getString(R.string.string_147));
                                    }
                                }
                            });
                            energyDialog.setTextChangeListener(new EditTextDialog.TextChangeListener() {
                                @Override
                                public void onChanged() {
                                    // Recomputes on every edit: the value is capped at the
                                    // available steps, confirm is enabled only above zero, and the
                                    // subtitle shows value times proportion. Empty input shows "0"
                                    // and disables confirm.
                                    if (energyDialog.getText().length() > 0) {
                                        int value = Integer.valueOf(AppHelper.keepDigits(energyDialog.getText()));
                                        if (value > stepsValue) {
                                            energyDialog.setText(String.valueOf(stepsValue));
                                            value = stepsValue;
                                        }
                                        if (value > 0) {
                                            energyDialog.setConfirmEnabled(true);
                                        } else {
                                            energyDialog.setConfirmEnabled(false);
                                        }
                                        energyDialog.setSubtitle(String.format(getString(R.string.string_944), String.valueOf(value * ratioValue)));
                                    } else {
                                        energyDialog.setSubtitle(String.format(getString(R.string.string_944), "0"));
                                        energyDialog.setConfirmEnabled(false);
                                    }
                                }
                            });
                            energyDialog.setText(steps);
                            // With the cancel button hidden, the dialog offers no cancel control
                            // of its own, and it is shown only while the activity is not
                            // finishing.
                            energyDialog.hideCancelButton();
                            if (!isFinishing() && !energyDialog.isShowing()) {
                                energyDialog.show();
                            }
                            EventReporter.reportEvent(139, 13, 1, null);
                        } else {
                            loadDetail();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // Result codes 3 and 4 show the same string_946 alert; any other non-zero code is
                // ignored without feedback.
                case 3: {
                    alertDialog = new ConfirmInfoDialog(this);
                    alertDialog.setTitleText(getString(R.string.string_946));
                    alertDialog.hideCancelButton();
                    if (!isFinishing() && !alertDialog.isShowing()) {
                        alertDialog.show();
                    }
                    break;
                }
                case 4: {
                    alertDialog = new ConfirmInfoDialog(this);
                    alertDialog.setTitleText(getString(R.string.string_946));
                    alertDialog.hideCancelButton();
                    if (!isFinishing() && !alertDialog.isShowing()) {
                        alertDialog.show();
                    }
                    break;
                }
            }
        } else {
            // This branch handles the joinGroup result. When need_check is "0", it shows a toast
            // and reloads, so the next detail response decides the layout. Any other value leaves
            // the button disabled with string_939 and background level 0.
            if (result.isSuccess()) {
                try {
                    JSONObject data = result.getBody().getJSONObject("data");
                    if ("0".equals(data.optString("need_check"))) {
                        ToastUtils.showShortToast(ActivityGroupDetail.this, getString(R.string.string_935));
                        loadDetail();
                    } else {
                        donateButton.setText(getString(R.string.string_939));
                        donateButton.setEnabled(false);
                        donateButton.getBackground().setLevel(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A failed join shows the server's message and keeps the screen open, unlike the
                // failure path of onRequest.
                ToastUtils.showShortToast(ActivityGroupDetail.this, result.getMessage());
            }
        }
    }

    private void donateEnergy(int steps) {
        // The progress shown here is dismissed at the start of onNetFinished; groupId ties the
        // donated steps to this screen's group.
        showProgress();
        GroupApi.sendSteps(ActivityGroupDetail.this, groupId, steps);
    }

}
