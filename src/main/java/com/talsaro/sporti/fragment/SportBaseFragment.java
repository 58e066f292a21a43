/*
 * A base fragment for a step or running screen: it shows a list whose header holds a progress
 * ring, the current value, the goal and an action button, and whose rows are reward cards.
 * Subclasses supply the sport type, the icon, content setup, and what starting a sport or tapping
 * the target does. Live values come from the SDK's sport and reward listeners, which are
 * registered in onCreateView and removed in onDestroyView. Step and run callbacks fill the header
 * and cache counts that the reward callback then copies into the type-1 card. While that card is
 * in mode 2, a one-second handler ticker shows a countdown to midnight.
 */
package com.talsaro.sporti.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadSystemException;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talsaro.ad.view.YodoAdView;
import com.talsaro.sport.common.base.CancelAble;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.common.uibase.ActivityBase;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.NetUtil;
import com.talsaro.sport.health.appconfig.DataSyncManager;
import com.talsaro.sport.health.appconfig.StepCounter;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.account.FacebookLogin;
import com.talsaro.sport.health.base.account.GoogleLogin;
import com.talsaro.sport.health.base.entity.json.JsonEntity;
import com.talsaro.sport.health.base.entity.run.HomeData;
import com.talsaro.sport.health.base.entity.run.RewardInfo;
import com.talsaro.sport.health.base.location.SiteInfo;
import com.talsaro.sport.health.base.location.SiteInfoManager;
import com.talsaro.sport.health.base.log.DebugLog;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.health.base.net.CancelableRequest;
import com.talsaro.sport.health.base.net.RequestCallback;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.data.FontManager;
import com.talsaro.sport.health.data.RunMode;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sport.health.out.TalsaroSdk;
import com.talsaro.sporti.fitness.widget.FitnessVideoCircleProgressBar;
import com.talsaro.sport.health.view.textview.AutofitTextView;
import com.talsaro.sport.history.ui.activity.ActivitySportTimeline;
import com.talsaro.sporti.R;
import com.talsaro.sporti.activity.ActivityHistoryMoney;
import com.talsaro.sporti.activity.ActivityInvitationFriend;
import com.talsaro.sporti.activity.ActivityNewGuidance;
import com.talsaro.sporti.activity.ActivityTabMatch;
import com.talsaro.sporti.activity.LoginSelectActivity;
import com.talsaro.sporti.activity.MainActivity;
import com.talsaro.sporti.activity.RedRewardActivity;
import com.talsaro.sporti.activity.WelcomeActivity;
import com.talsaro.sporti.adapter.SportMoreAdapter;
import com.talsaro.sporti.api.DeepLinkData;
import com.talsaro.sporti.api.DeepLinkRouter;
import com.talsaro.sporti.bean.ListItem;
import com.talsaro.sporti.bean.StatusLabel;
import com.talsaro.sporti.dialog.HintLoginDialog;
import com.talsaro.sporti.health.view.HealthHomeActivity;
import com.talsaro.sporti.manager.RewardDrawManager;
import com.talsaro.sporti.manager.SportReporter;
import com.talsaro.sporti.statistics.StatsReporter;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public abstract class SportBaseFragment extends Fragment {
    protected TextView targetText;
    /**
     * Always shows at least one integer digit and exactly one decimal, so 0.05 km prints as "0.1"
     * once HALF_UP is set in updateRun. twoDecimalFormat works the same way with two decimals.
     */
    protected DecimalFormat oneDecimalFormat = new DecimalFormat("#0.0");
    protected DecimalFormat twoDecimalFormat = new DecimalFormat("#0.00");
    private LayoutInflater inflater;
    private RecyclerView dataList;
    /**
     * The goal and current value of whichever sport this screen shows: steps for type 0, meters
     * for type 1. ringValue is passed to startSport and onTargetClick, and both are copied into
     * the type-1 reward card.
     */
    private int ringGoal, ringValue;
    private ProgressDialog loginProgressDialog;
    private SportMoreAdapter adapter;
    private TextView labelText, valueText, goalText;
    private ViewGroup actionContainer;
    private AutofitTextView actionLabel;
    private View nearbyContainer, targetContainer;
    private SimpleDraweeView nearbyAvatar;
    private TextView nearbyNick;
    /**
     * Run goal and distance in kilometers. They are stored on every run callback, even on the step
     * screen, so reward cards can carry them.
     */
    private float runTargetKm, runDistanceKm;
    /**
     * Checked and cleared by updateRewards, which then shows a toast or opens the reward screen.
     * onResume also clears it.
     */
    private boolean pendingReward;
    /**
     * Time of the last step push, in epoch milliseconds. Card clicks use it to push steps at most
     * once per pushIntervalMs.
     */
    private long lastPushTime;
    private ImageView guideImage, guideCloseImage;
    private int sportType = 0;
    private ProgressDialog waitDialog;
    private FitnessVideoCircleProgressBar ringView;
    private HintLoginDialog loginDialog;
    /**
     * A Handler with no overrides. It is used only to post and remove the countdown ticker, and
     * onDestroyView sets it to null.
     */
    private Handler handler = new Handler() {
    };
    private YodoAdView adView;
    /**
     * Mirrors the step reward card's mode from updateRewards: 0, 1 or 2. Only 2 keeps the ticker
     * writing a countdown; any other value makes the tick show fixed text.
     */
    public int timerState = 0;
    /**
     * Last step count and goal from the step callback. They are kept for both sport types because
     * card clicks compare them to decide whether the default draw is allowed.
     */
    private int stepGoal, stepCount;
    private final TalsaroSdk.RewardListener rewardListener = new TalsaroSdk.RewardListener() {
        public void onRewardChange(HomeData homeData) {
            SportBaseFragment.this.updateRewards(homeData);
        }
    };
    private final TalsaroSdk.SportChangeListener sportListener = new TalsaroSdk.SportChangeListener() {
        public void onStepChange(int stepCount, int goal, int reward) {
            SportBaseFragment.this.updateSteps(stepCount, goal, reward);
        }

        public void onRunChange(int current, int goal) {
            SportBaseFragment.this.updateRun(current, goal);
        }

        // The count passed in is not forwarded; updateHistoryRed is called with 0, and that call
        // returns without changing anything.
        public void onHistoryRedNum(int num) {
            SportBaseFragment.this.updateHistoryRed(0);
        }
    };
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                // The ring opens the timeline with the screen's sport type mapped through
                // normalizeMode, so any type other than 1 opens in mode 0.
                case R.id.sport_ring:
                    ActivitySportTimeline.openActivitySportTimeLine(SportBaseFragment.this.getContext(), SportBaseFragment.this.normalizeMode(SportBaseFragment.this.sportType));
                    break;
                case R.id.ic_guid_main:
                    EventReporter.reportEvent(116, 5, 1, null);
                    ActivityBase.open(AppContext.getContext(), ActivityNewGuidance.class);
                    break;
                // Closing the guide stores guide status 0 and asks the hosting MainActivity to
                // hide the guides. The cast fails if the fragment sits in another activity.
                case R.id.ic_guid_main_close:
                    EventReporter.reportEvent(116, 6, 1, null);
                    AppConfig.getInstance().setGuidStatus(0);
                    ToastUtils.showShortToast(SportBaseFragment.this.getActivity(), SportBaseFragment.this.getString(R.string.string_556));
                    ((MainActivity) SportBaseFragment.this.getActivity()).hideSportGuides();
                    break;
                // On the step screen with the card display on, the action needs a logged-in user.
                // It follows the current run aim's rankUrl when that parses to a deep link, and
                // falls back to the invitation screen. In every other case it starts the sport
                // with the current ring value.
                case R.id.sport_action:
                    if (SportBaseFragment.this.sportType == 0) {
                        if (TalsaroSdk.get().isDisplayCard()) {
                            if (!AccountHelper.getAccount().hasLogin()) {
                                SportBaseFragment.this.showLoginDialog();
                                return;
                            }
                            DeepLinkData data = null;
                            String url = TalsaroSdk.get().getCurrentRunAim().rankUrl;
                            if (!TextUtils.isEmpty(url)) {
                                data = DeepLinkData.parse(url);
                            }
                            // A null result covers both an empty rankUrl and one that
                            // DeepLinkData.parse rejects. Either way the flow falls through to the
                            // invitation screen.
                            if (data != null) {
                                SportBaseFragment.this.handleScheme(TalsaroSdk.get().getCurrentRunAim().rankUrl);
                                DeepLinkRouter.open(SportBaseFragment.this.getContext(), data);
                                return;
                            }
                            SportBaseFragment.this.openInvitation();
                            return;
                        }
                        SportBaseFragment.this.startSport(SportBaseFragment.this.ringValue);
                        return;
                    }
                    SportBaseFragment.this.startSport(SportBaseFragment.this.ringValue);
                    break;
                case R.id.sport_base_target_container:
                    StatsReporter.reportTargetClick();
                    SportBaseFragment.this.onTargetClick(SportBaseFragment.this.ringValue);
                    break;
                case R.id.sport_base_nearby_container:
                    SportBaseFragment.this.openMatch();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Invoked by the login hint dialog. If the user is still not logged in, their current uid is
     * stored under "no_login_user_id" and the app is logged out, which leads to the login
     * selection screen.
     */
    public HintLoginDialog.LoginListener loginCallback = new HintLoginDialog.LoginListener() {
        public void onLogin() {
            if (!AccountHelper.getAccount().hasLogin()) {
                AppContext.getInstance().getAppPreferences().edit().putString("no_login_user_id", AccountHelper.getUidString()).apply();
                SportBaseFragment.this.logout();
            }
        }
    };
    /**
     * Minimum gap between step pushes triggered by card clicks, in milliseconds.
     */
    private int pushIntervalMs = 10000;
    /**
     * Routes taps on reward cards. The right subtitle opens the money history. Any other tap first
     * pushes steps if more than 10 seconds have passed, then handles the card by type, and then by
     * mode.
     */
    private final BaseQuickAdapter.a_2 itemClickListener = new BaseQuickAdapter.a_2() {
        // Created on first use and kept inside this listener, so later draws reuse one manager
        // bound to the activity that was current at that time.
        private RewardDrawManager drawManager;

        public void a(BaseQuickAdapter adapter, View view, int position) {
            if (view.getId() == R.id.subtitle_right) {
                ActivitySportBase.open(SportBaseFragment.this.getActivity(), ActivityHistoryMoney.class);
                EventReporter.reportEvent(131, 1, 1, null);
                return;
            }
            long current = System.currentTimeMillis();
            long dis = current - SportBaseFragment.this.lastPushTime;
            // The push is throttled and skipped when today's count is zero. For example, with the
            // last push at time t, a click at t+8 s is skipped; a click at t+12 s pushes and sets
            // lastPushTime to t+12 s.
            if (dis > ((long) SportBaseFragment.this.pushIntervalMs) && StepCounter.getTodayStepCount() > 0) {
                DataSyncManager.getPushMgr().tryPushStep();
                SportBaseFragment.this.lastPushTime = current;
            }
            Object obj = adapter.g().get(position);
            if (obj instanceof ListItem) {
                StatusLabel sportInfo = ((ListItem) obj).info;
                if (!AccountHelper.getAccount().hasLogin()) {
                    SportBaseFragment.this.showLoginDialog();
                    return;
                }
                // Tapping the first row while it is in mode 2 restarts the countdown ticker,
                // before the click is handled further.
                if (position == 0 && sportInfo.mode == 2) {
                    SportBaseFragment.this.startTicker();
                }
                // Types 11, 1 and 4 only record the click and go on to the draw logic. Types 3 and
                // 12 open their own screens and return.
                if (sportInfo.type == 11) {
                    SportBaseFragment.this.trackNewcomerRewardClick();
                } else if (sportInfo.type == 1) {
                    SportBaseFragment.this.trackGroupRunRewardClick();
                } else if (sportInfo.type == 3) {
                    SportBaseFragment.this.openInvitation();
                    return;
                } else if (sportInfo.type == 4) {
                    SportReporter.reportInvitedItemClick();
                } else if (sportInfo.type == 12) {
                    EventReporter.reportEvent(148, 1, 1, null);
                    HealthHomeActivity.launch(1, SportBaseFragment.this.getContext());
                    return;
                }
                if (!NetUtil.isNetworkAvailable(SportBaseFragment.this.getContext())) {
                    ToastUtils.showShortToast(SportBaseFragment.this.getContext(), SportBaseFragment.this.getString(R.string.string_20000072));
                } else if (sportInfo.mode != 1 && sportInfo.mode != 2 && SportBaseFragment.this.stepCount >= SportBaseFragment.this.stepGoal) {
                    if (this.drawManager == null) {
                        this.drawManager = new RewardDrawManager(SportBaseFragment.this.getActivity());
                    }
                    this.drawManager.drawDefault(sportInfo, null);
                } else if (sportInfo.mode == 1) {
                    if (this.drawManager == null) {
                        this.drawManager = new RewardDrawManager(SportBaseFragment.this.getActivity());
                    }
                    this.drawManager.draw(sportInfo, null);
                } else if (sportInfo.mode == 2) {
                    ToastUtils.showShortToast(SportBaseFragment.this.getActivity(), SportBaseFragment.this.getActivity().getString(R.string.string_394));
                } else {
                    ToastUtils.showShortToast(SportBaseFragment.this.getActivity(), SportBaseFragment.this.getActivity().getString(R.string.string_392));
                }
            }
        }
    };
    // Updates the countdown to midnight on the step reward item once per second.
    private Runnable timeTicker = new Runnable() {
        public void run() {
            List<ListItem> datas = SportBaseFragment.this.adapter.g();
            // The tick keeps going while the adapter has no data or still holds a type-1 item.
            // Once that item is gone, pending ticks are removed and no new one is posted.
            if (datas == null || SportBaseFragment.this.indexOfSportItem(datas) != -1) {
                if (SportBaseFragment.this.dataList != null) {
                    TextView view = SportBaseFragment.this.findGoalLabel();
                    if (view != null) {
                        // Only state 2 shows the remaining time as HH:MM:SS. Other states show
                        // fixed text.
                        if (SportBaseFragment.this.timerState == 2) {
                            view.setText(SportBaseFragment.this.formatDuration(SportBaseFragment.this.secondsUntilMidnight(new Date())));
                        } else {
                            view.setText(SportBaseFragment.this.getContext().getString(R.string.string_93));
                            SportBaseFragment.this.handler.removeCallbacks(SportBaseFragment.this.timeTicker);
                        }
                    }
                }
                // Reschedules this tick one second later, which makes the countdown refresh about
                // once per second.
                SportBaseFragment.this.handler.postDelayed(SportBaseFragment.this.timeTicker, 1000);
                return;
            }
            SportBaseFragment.this.handler.removeCallbacks(SportBaseFragment.this.timeTicker);
        }
    };
    private ImageView sportIcon;

    /**
     * Called with ringValue when the action is tapped, so the argument is a step count on type 0
     * and meters on type 1.
     */
    protected abstract void startSport(int i);

    protected abstract void onTargetClick(int i);

    /**
     * Read once in onCreateView. 0 is treated as the step screen and 1 as the running screen
     * throughout this class.
     */
    protected abstract int getSportType();

    /**
     * Called at the end of bindHeader, once all header views are bound, so overrides may use
     * targetText.
     */
    public abstract void initContent();

    /**
     * Returning 0 leaves the header icon unchanged.
     */
    protected abstract int getIconResId();

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View contentView = layoutInflater.inflate(R.layout.fragment_sport_base, viewGroup, false);
        // onDestroyView nulls the handler, so a view created again for the same fragment gets a
        // fresh one here.
        if (this.handler == null) {
            this.handler = new Handler();
        }
        // Must be set before setupRecycler, because the adapter and the header handling depend on
        // it.
        this.sportType = getSportType();
        setupRecycler(contentView);
        // The listeners are registered only after the header views exist, because their callbacks
        // write to those views. They are registered before requestNotify.
        registerListeners();
        return contentView;
    }

    /**
     * Builds a vertical list whose first item is the sport header. Rows are added later by
     * updateRewards through the adapter.
     */
    private void setupRecycler(View view) {
        this.inflater = LayoutInflater.from(AppContext.getContext());
        this.dataList = (RecyclerView) view.findViewById(R.id.data_list);
        this.adapter = new SportMoreAdapter(this.sportType, getContext());
        this.dataList.setLayoutManager(new LinearLayoutManager(AppContext.getContext()));
        View headerView = this.inflater.inflate(R.layout.header_sport_base_v2, null);
        bindHeader(headerView);
        this.adapter.b(headerView);
        this.dataList.setAdapter(this.adapter);
        this.adapter.a(this.itemClickListener);
    }

    private void bindHeader(View v) {
        this.ringView = (FitnessVideoCircleProgressBar) v.findViewById(R.id.sport_ring);
        this.labelText = (TextView) v.findViewById(R.id.sport_label);
        this.valueText = (TextView) v.findViewById(R.id.sport_value);
        this.goalText = (TextView) v.findViewById(R.id.sport_goal);
        this.actionContainer = (ViewGroup) v.findViewById(R.id.sport_action);
        this.actionLabel = (AutofitTextView) v.findViewById(R.id.action_label);
        this.guideImage = (ImageView) v.findViewById(R.id.ic_guid_main);
        this.guideCloseImage = (ImageView) v.findViewById(R.id.ic_guid_main_close);
        this.sportIcon = (ImageView) v.findViewById(R.id.sport_base_icon);
        this.nearbyContainer = v.findViewById(R.id.sport_base_nearby_container);
        this.targetContainer = v.findViewById(R.id.sport_base_target_container);
        this.targetText = (TextView) v.findViewById(R.id.sport_base_target);
        this.nearbyAvatar = (SimpleDraweeView) v.findViewById(R.id.sport_base_nearby_avatar);
        this.nearbyNick = (TextView) v.findViewById(R.id.sport_base_nearby_nick);
        // Progress is given as a percentage, so the ring's maximum is 100.
        this.ringView.setMax(100);
        this.ringView.setOnClickListener(this.clickListener);
        this.actionContainer.setOnClickListener(this.clickListener);
        this.targetContainer.setOnClickListener(this.clickListener);
        this.nearbyContainer.setOnClickListener(this.clickListener);
        this.valueText.setTypeface(FontManager.getInstance(getActivity()).getDinCondBoldFont());
        // The guide image and its close button respond to taps only when the guide is already
        // marked done.
        if (AppConfig.getInstance().isGuidDone()) {
            this.guideCloseImage.setOnClickListener(this.clickListener);
            this.guideImage.setOnClickListener(this.clickListener);
        }
        updateIcon();
        // Starts the nearby-user request while the header is being bound; the reply fills the
        // nearby avatar and nickname.
        loadNearbyUser();
        initContent();
    }

    private void updateIcon() {
        int resId = getIconResId();
        if (resId != 0) {
            this.sportIcon.setImageResource(resId);
        }
    }

    private void registerListeners() {
        TalsaroSdk.get().registerSport(this.sportListener);
        TalsaroSdk.get().registerReward(this.rewardListener);
        TalsaroSdk.get().requestNotify();
    }

    /**
     * Undoes onCreateView: it unregisters both SDK listeners, dismisses any dialogs, removes all
     * posted ticks and detaches the adapter. After this, adapter, dataList and handler are null.
     */
    public void onDestroyView() {
        TalsaroSdk.get().unRegisterReward(this.rewardListener);
        TalsaroSdk.get().unRegisterSport(this.sportListener);
        if (this.loginDialog != null && this.loginDialog.isShowing()) {
            this.loginDialog.dismiss();
            this.loginDialog = null;
        }
        if (this.handler != null) {
            // Removing every callback and message also stops the countdown ticker before the
            // handler is dropped.
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
        if (this.waitDialog != null) {
            if (this.waitDialog.isShowing()) {
                this.waitDialog.dismiss();
            }
            this.waitDialog = null;
        }
        if (this.dataList != null) {
            this.dataList.setAdapter(null);
            this.adapter = null;
            this.dataList.clearOnChildAttachStateChangeListeners();
            this.dataList.clearOnScrollListeners();
            this.dataList = null;
        }
        if (this.loginProgressDialog != null) {
            if (this.loginProgressDialog.isShowing()) {
                this.loginProgressDialog.dismiss();
            }
            this.loginProgressDialog = null;
        }
        if (this.adView != null) {
            this.adView.onDestroy();
            this.adView.release();
        }
        this.actionLabel = null;
        this.inflater = null;
        super.onDestroyView();
    }

    /**
     * Rebuilds the reward cards from HomeData, but only while the fragment is added. Each enabled
     * reward adds two rows sharing one StatusLabel, with view types 6 and 7. Cash rewards appear
     * only when the "show_cash_reward" preference is 1.
     */
    private void updateRewards(HomeData homeData) {
        if (isAdded()) {
            boolean showCash = DataSyncManager.getDefaultPrefs().getInt("show_cash_reward", 0) == 1;
            // The step screen's action label shows the rank message when both the message and the
            // URL are present; otherwise it uses one of two fixed strings, chosen by the card
            // display flag.
            if (this.sportType != 1) {
                if (TextUtils.isEmpty(homeData.rankMessage) || TextUtils.isEmpty(homeData.rankUrl)) {
                    if (TalsaroSdk.get().isDisplayCard()) {
                        this.actionLabel.setText(getString(R.string.string_617));
                    } else {
                        this.actionLabel.setText(getString(R.string.string_111));
                    }
                } else {
                    this.actionLabel.setText(homeData.rankMessage);
                }
            }
            int round = homeData.historyRewardIntegralNum;
            // The step reward's status comes from the daemon step info, or from the Run step info
            // on the running screen. It selects the card's mode and timerState below.
            int stepMode = homeData.findStepInfo(RunMode.Deamon.code).getStatus();
            if (this.sportType == 1) {
                stepMode = homeData.findStepInfo(RunMode.Run.code).getStatus();
            }
            List<RewardInfo> rewards = homeData.getRewards();
            List<ListItem> datas = new ArrayList();
            if (rewards != null && !rewards.isEmpty()) {
                for (RewardInfo reward : rewards) {
                    int type = reward.getType();
                    StatusLabel sportInfo = new StatusLabel();
                    if (type == 1) {
                        if (reward.switchOn != 0 && showCash) {
                            sportInfo.type = 1;
                            // The type-1 card takes a snapshot of the cached ring, step and run
                            // values at this moment. The fields are reused to carry these numbers:
                            // sourceId and level get the ring goal and value, height and width the
                            // steps, ratio and scale the run kilometers.
                            sportInfo.sourceId = this.ringGoal;
                            sportInfo.level = this.ringValue;
                            sportInfo.label = reward.getTotalReward();
                            sportInfo.iconUrl = reward.getRewardUser();
                            sportInfo.height = this.stepCount;
                            sportInfo.width = this.stepGoal;
                            sportInfo.ratio = this.runDistanceKm;
                            sportInfo.scale = this.runTargetKm;
                            sportInfo.minCount = R.mipmap.icon_back_sport;
                            // Status 0 and 1 also settle a pending reward: status 0 shows a toast,
                            // status 1 opens the reward screen. Any other status becomes mode 2
                            // and starts the midnight countdown.
                            if (stepMode == 0) {
                                sportInfo.mode = 0;
                                this.timerState = 0;
                                if (this.pendingReward) {
                                    hideLoading();
                                    ToastUtils.showShortToast(getContext(), getString(R.string.string_20000072));
                                }
                                this.pendingReward = false;
                            } else if (stepMode == 1) {
                                sportInfo.mode = 1;
                                this.timerState = 1;
                                if (this.pendingReward) {
                                    hideLoading();
                                    RedRewardActivity.start(getContext(), sportInfo);
                                }
                                this.pendingReward = false;
                            } else {
                                sportInfo.mode = 2;
                                this.timerState = 2;
                                startTicker();
                                this.pendingReward = false;
                            }
                            sportInfo.index = round;
                            datas.add(new ListItem(6, sportInfo, 108));
                            datas.add(new ListItem(7, sportInfo, 109));
                        }
                    } else if (type == 11) {
                        if (reward.switchOn != 0 && showCash) {
                            sportInfo.type = 11;
                            sportInfo.label = reward.getTotalReward();
                            sportInfo.iconUrl = reward.getRewardUser();
                            sportInfo.mode = 1;
                            sportInfo.priority = reward.integral;
                            sportInfo.minCount = R.mipmap.icon_back_newer;
                            datas.add(new ListItem(6, sportInfo, 102));
                            datas.add(new ListItem(7, sportInfo, 103));
                        }
                    } else if (type == 3) {
                        if (reward.switchOn != 0 && showCash) {
                            sportInfo.mode = 1;
                            sportInfo.type = 3;
                            sportInfo.priority = reward.integral;
                            sportInfo.minCount = R.mipmap.icon_back_invite;
                            datas.add(new ListItem(6, sportInfo, 111));
                            datas.add(new ListItem(7, sportInfo, 112));
                        }
                    } else if (type == 4 && showCash) {
                        sportInfo.mode = 1;
                        sportInfo.type = 4;
                        sportInfo.hint = reward.inviteUser;
                        sportInfo.priority = reward.integral;
                        sportInfo.minCount = R.mipmap.icon_back_invited;
                        datas.add(new ListItem(6, sportInfo, 105));
                        datas.add(new ListItem(7, sportInfo, 106));
                    }
                }
                // The adapter is replaced only when the reward list is non-empty, so a null or
                // empty list leaves the earlier rows on screen.
                this.adapter.a(datas);
            }
        }
    }

    public void hideLoading() {
        dismissLoading();
    }

    public void dismissLoading() {
        if (this.waitDialog != null) {
            this.waitDialog.dismiss();
        }
    }

    /**
     * Converts meters to kilometers for the cache, then fills the header only on the running
     * screen. For example, 2345 of 5000 m gives progress 46, the value "2.3" with HALF_UP, and the
     * goal "5.00".
     */
    private void updateRun(int i, int goal) {
        this.runTargetKm = (((float) goal) * 1.0f) / 1000.0f;
        this.runDistanceKm = (((float) i) * 1.0f) / 1000.0f;
        if (this.sportType == 1 && isAdded()) {
            this.ringGoal = goal;
            this.ringValue = i;
            this.actionLabel.setText(getContext().getString(R.string.string_100000105));
            this.labelText.setText(getContext().getString(R.string.string_100000104));
            // Reaching or passing the goal fixes progress at 100; otherwise the ratio is truncated
            // to an integer percent. A goal of 0 with a non-negative distance takes the first
            // branch, so no division happens.
            int proress = i >= goal ? 100 : (int) ((((float) i) / ((float) goal)) * 100.0f);
            this.ringView.setProgress(proress);
            this.oneDecimalFormat.setRoundingMode(RoundingMode.HALF_UP);
            TextView textView = this.valueText;
            DecimalFormat decimalFormat = this.oneDecimalFormat;
            float km = ((float) i) / 1000.0f;
            // A non-positive distance shows as 0.0, never as a negative value.
            textView.setText(decimalFormat.format(km > 0.0f ? km : 0.0d));
            this.goalText.setText(String.format(getString(R.string.string_217), new Object[]{this.twoDecimalFormat.format(this.runTargetKm)}));
        }
    }

    /**
     * Always caches the step count and goal. On the step screen it also fills the header and
     * broadcasts the goal. For example, 4500 of 6000 steps gives progress 75.
     */
    private void updateSteps(int stepCount, int goal, int reward) {
        this.stepGoal = goal;
        this.stepCount = stepCount;
        if (this.sportType == 0 && isAdded()) {
            this.ringGoal = goal;
            this.ringValue = stepCount;
            this.actionLabel.setText(getString(R.string.string_111));
            int progress = stepCount >= goal ? 100 : (int) ((((float) stepCount) / ((float) goal)) * 100.0f);
            this.labelText.setText(getString(R.string.string_107));
            this.ringView.setProgress(progress);
            // Negative counts are shown as 0.
            this.valueText.setText(String.valueOf(stepCount > 0 ? stepCount : 0));
            this.goalText.setText(String.valueOf(goal));
            broadcastStepTarget((float) goal);
        }
    }

    /**
     * Sends the day's step target, cast to int, as a broadcast. A DeadSystemException on API 24
     * and above logs out and returns to the welcome flow; other throwables are swallowed.
     */
    private void broadcastStepTarget(float result) {
        try {
            Intent intent = new Intent();
            intent.setAction("kActionStepCountDayTargetChanged");
            intent.putExtra("kKeyUserTodayStepTargetValue", (int) result);
            AppContext.getContext().sendBroadcast(intent);
        } catch (Throwable e) {
            if (Build.VERSION.SDK_INT >= 24 && (e instanceof DeadSystemException)) {
                TalsaroSdk.get().logout();
                ActivityBase.closeExpect((ActivityBase) getActivity());
                LoginSelectActivity.open(getContext(), WelcomeActivity.class);
                LogHelper.logError("SportBaseFragment", "DeadSystemException msg: " + e.getMessage());
            }
        }
    }

    /**
     * Compares case-insensitively and records a world-rank click only for that exact scheme; any
     * other scheme does nothing here.
     */
    private void handleScheme(String scheme) {
        if (scheme.equalsIgnoreCase("yodo://watch_user_today_world_rank")) {
            StatsReporter.reportWorldRankClick();
        }
    }

    private void openMatch() {
        StatsReporter.reportNearbyClick();
        ActivityTabMatch.start(getActivity());
    }

    private void openInvitation() {
        ActivityInvitationFriend.start(getContext(), "0");
        SportReporter.reportInvitationOpen();
    }

    public void hideGuide() {
        if (this.guideImage.getVisibility() == View.VISIBLE) {
            this.guideImage.setVisibility(View.GONE);
        }
        if (this.guideCloseImage.getVisibility() == View.VISIBLE) {
            this.guideCloseImage.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the dialog once and shows it only when the activity is alive and the dialog is not
     * already visible. The listener is set again on every call.
     */
    private void showLoginDialog() {
        if (this.loginDialog == null) {
            this.loginDialog = new HintLoginDialog(getActivity());
        }
        if (!(getActivity() == null || getActivity().isFinishing() || this.loginDialog.isShowing())) {
            this.loginDialog.show();
        }
        this.loginDialog.setLoginListener(this.loginCallback);
    }

    /**
     * Shows a progress dialog, then signs out of the provider stored as the login way: 4 uses
     * Facebook, 5 uses Google, and 6 clears web cookies. It saves the last login, logs out of the
     * SDK, closes the other activities and opens login selection. Any throwable is only logged.
     */
    private void logout() {
        try {
            showProgress();
            if (AccountHelper.getAccount().hasLogin()) {
                // The provider sign-out and saving the last login run only while an account is
                // logged in; the SDK logout below always runs.
                if (AppConfig.getInstance().getPersonLoginWay() == 4) {
                    FacebookLogin.getInstance().logout();
                } else if (AppConfig.getInstance().getPersonLoginWay() == 5) {
                    GoogleLogin.getInstance().logout();
                } else if (AppConfig.getInstance().getPersonLoginWay() == 6) {
                    CookieSyncManager.createInstance(AppContext.getContext());
                    CookieManager.getInstance().removeAllCookie();
                }
                saveLoginInfo();
            }
            TalsaroSdk.get().logout();
            ActivityBase.closeExpect((ActivityBase) getActivity());
            LoginSelectActivity.open(AppContext.getContext(), LoginSelectActivity.class);
            getActivity().finish();
        } catch (Throwable e) {
            e.printStackTrace();
            DebugLog.error("logout_ex", "ActivitySetting error :" + e.getMessage());
        }
    }

    /**
     * Records the login way and user id, so the next login screen can refer to them.
     */
    private void saveLoginInfo() {
        AccountHelper.getCache().putInt("last_login_type", AppConfig.getInstance().getPersonLoginWay());
        AccountHelper.getCache().putString("last_login_id", AccountHelper.getAccount().getUserInfo().getId());
    }

    private void showProgress() {
        if (this.loginProgressDialog == null) {
            this.loginProgressDialog = new ProgressDialog(getActivity());
            // Style 0 is the spinner. The dialog can be cancelled with back but not by touching
            // outside it.
            this.loginProgressDialog.setProgressStyle(0);
            this.loginProgressDialog.setCancelable(true);
            this.loginProgressDialog.setCanceledOnTouchOutside(false);
        }
        if (!(getActivity() == null || getActivity().isFinishing() || this.loginProgressDialog.isShowing())) {
            this.loginProgressDialog.show();
        }
    }

    /**
     * Scans the attached child views and returns the first goal label whose row, read at the same
     * index in the adapter data, is type 1. It returns null when no such row is found.
     */
    public TextView findGoalLabel() {
        int total = this.dataList.getChildCount();
        for (int i = 0; i < total; i++) {
            View child = this.dataList.getChildAt(i);
            TextView text = (TextView) child.findViewById(R.id.item_goal_label);
            if (!(text == null || this.adapter.g().get(i).info.type != 1)) {
                return text;
            }
        }
        return null;
    }

    /**
     * Returns the index of the first type-1 item, or -1 for a null or empty list or when there is
     * no such item.
     */
    public int indexOfSportItem(List<ListItem> items) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).info.type == 1) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Posts a tick right away; each tick then reschedules itself.
     */
    public void startTicker() {
        this.handler.post(this.timeTicker);
    }

    public void onResume() {
        super.onResume();
        // Existing ticks are removed before posting, so resuming never runs two tickers at once.
        if (this.timerState == 2) {
            this.handler.removeCallbacks(this.timeTicker);
            this.handler.post(this.timeTicker);
        }
        this.pendingReward = false;
    }

    public void refreshAd() {
        if (this.adView != null) {
            this.adView.onResume();
            this.adView.loadAd();
        }
    }

    /**
     * Does nothing when num is 0, the adapter or list is empty, or the activity is gone. Otherwise
     * it stores num as the priority of the first type-1 item and redraws the whole list.
     */
    private void updateHistoryRed(int num) {
        if (this.adapter != null) {
            List<ListItem> items = this.adapter.g();
            if (num != 0 && items != null && !items.isEmpty() && getActivity() != null && !getActivity().isFinishing()) {
                ListItem packet = null;
                for (ListItem item : items) {
                    if (item.info.type == 1) {
                        packet = item;
                        break;
                    }
                }
                if (packet != null) {
                    packet.info.priority = num;
                }
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    public void onPause() {
        super.onPause();
        // Stops the countdown while the screen is not visible; onResume restarts it when
        // timerState is 2.
        this.handler.removeCallbacks(this.timeTicker);
        if (this.adView != null) {
            this.adView.onPause();
        }
    }

    protected void trackNewcomerRewardClick() {
        EventReporter.reportEvent(100, 3, 1, null);
    }

    private void trackGroupRunRewardClick() {
        EventReporter.reportEvent(100, 4, 1, null);
    }

    /**
     * Moves to the next day, then zeroes the hour, minute, second and millisecond fields to reach
     * the coming midnight. For example, from 22:30:15.500 the gap is 5384500 ms, which gives 5384
     * after integer division.
     */
    public int secondsUntilMidnight(Date from) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(from);
        calendar.add(5, 1);
        calendar.set(11, 0);
        calendar.set(12, 0);
        calendar.set(13, 0);
        calendar.set(14, 0);
        return (int) ((calendar.getTime().getTime() - from.getTime()) / 1000);
    }

    /**
     * Splits seconds into zero-padded hours, minutes and seconds. For example, 3725 gives 1 h, a
     * remainder of 125, 2 min and 5 s, so the result is "01:02:05". Hours are not capped at 24.
     */
    public String formatDuration(int seconds) {
        StringBuilder builder = new StringBuilder();
        int hasHour = seconds / 3600;
        int rhs = seconds % 3600;
        int remainMinute = rhs / 60;
        int remainSend = rhs % 60;
        if (hasHour < 10) {
            builder.append("0" + hasHour);
        } else {
            builder.append(hasHour);
        }
        builder.append(":");
        if (remainMinute < 10) {
            builder.append("0" + remainMinute);
        } else {
            builder.append(remainMinute);
        }
        builder.append(":");
        if (remainSend < 10) {
            builder.append("0" + remainSend);
        } else {
            builder.append(remainSend);
        }
        return builder.toString();
    }

    private void loadNearbyUser() {
        ParamMap map = new ParamMap();
        map.putLong("user_id", AccountHelper.getUid());
        SiteInfo info = SiteInfoManager.getInstance().getSite();
        // Without a known site, the request sends coordinates 0.0 and 0.0.
        double longitude = 0.0d;
        double latitude = 0.0d;

        if (info != null) {
            longitude = info.getLongitude();
            latitude = info.getLatitude();
        }
        map.putDouble("longitude", longitude);
        map.putDouble("latitude", latitude);
        new CancelableRequest().request(FragmentNear.nearUserListUrl, map, new RequestCallback() {
            public <T extends JsonEntity> void onRequest(int code, String msg, T ent, CancelAble cancelAble) {
                if (code == 0) {
                    LinkedList<com.talsaro.sporti.bean.HomeData.UserItem> users = ((com.talsaro.sporti.bean.HomeData) ent).resUsers;
                    if (users == null || users.isEmpty()) {
                        SportBaseFragment.this.nearbyAvatar.setVisibility(View.INVISIBLE);
                        SportBaseFragment.this.nearbyNick.setVisibility(View.INVISIBLE);
                        return;
                    }
                    // Math.random() lies in [0,1), so the truncated index stays within 0..size-1.
                    // For example, five users give an index from 0 to 4.
                    com.talsaro.sporti.bean.HomeData.UserItem item = users.get((int) (Math.random() * ((double) users.size())));
                    SportBaseFragment.this.nearbyAvatar.setVisibility(View.VISIBLE);
                    SportBaseFragment.this.nearbyNick.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(item.avatar)) {
                        SportBaseFragment.this.nearbyAvatar.setImageResource(R.mipmap.person_view_defaulthead);
                    } else {
                        SportBaseFragment.this.nearbyAvatar.setImageURI(Uri.parse(item.avatar));
                    }
                    SportBaseFragment.this.nearbyNick.setText(item.nick);
                } else {
                    // An error hides the avatar and nickname with INVISIBLE, which keeps their
                    // layout space.
                    SportBaseFragment.this.nearbyAvatar.setVisibility(View.INVISIBLE);
                    SportBaseFragment.this.nearbyNick.setVisibility(View.INVISIBLE);
                }
            }
        }, new com.talsaro.sporti.bean.HomeData());
    }

    /**
     * Maps 1 to 1 and every other type to 0.
     */
    private int normalizeMode(int i) {
        switch (i) {
            case 0:
                return 0;
            case 1:
                return 1;
            default:
                return 0;
        }
    }
}
