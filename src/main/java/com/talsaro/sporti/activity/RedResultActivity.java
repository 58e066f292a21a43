/*
 * Shows the amount of a reward the user just received, above a list of reward entries, and routes
 * each entry tap to the matching action. handleIntent reads the Intent into redBean and
 * beforeRedReward, and updateRedInfo writes them into header views that initRewardList must
 * inflate and bind first. Listeners on TalsaroSdk are registered in onStart and removed in
 * onPause. During that time, step and run callbacks store the latest progress in fields, and each
 * reward change rebuilds the list from HomeData using those stored values. A tap opens the
 * invitation screen, opens RedRewardActivity to claim the entry, or shows a toast, depending on
 * the entry's type and mode.
 */
package com.talsaro.sporti.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talsaro.ad.view.YodoAdView;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.uibase.ActivityBase;
import com.talsaro.sport.common.utils.PriceFormatUtil;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.entity.run.HomeData;
import com.talsaro.sport.health.base.entity.run.RewardInfo;
import com.talsaro.sport.health.out.TalsaroSdk;
import com.talsaro.sport.health.util.StatusBarUtils;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sport.health.data.FontManager;
import com.talsaro.sport.health.data.RunMode;
import com.talsaro.sporti.R;
import com.talsaro.sporti.adapter.SportMoreAdapter;
import com.talsaro.sporti.bean.ListItem;
import com.talsaro.sporti.bean.StatusLabel;
import com.talsaro.sporti.dialog.GradeDialog;
import com.talsaro.sporti.manager.FeedbackApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 红包列表界面
 *
 */

public class RedResultActivity extends ActivitySportBase implements View.OnClickListener {


    /**
     * The reward being shown; its count is the number written to numText. handleIntent sets it,
     * and for red_type 2 it is a fresh StatusLabel that carries only the red_reward amount.
     */
    private StatusLabel redBean;

    /**
     * These header views come from the inflated header, not the activity layout, so they stay null
     * until initRewardList has run bindHeaderViews.
     */
    private TextView initText;
    private TextView numText;
    private TextView withdrawText;
    private TextView limitNumText;
    private RelativeLayout limitLayout;
    /**
     * Comes from the before_red_reward extra and is 0 when that extra is absent. Only a nonzero
     * value that differs from redBean.count makes the limit row visible.
     */
    private int beforeRedReward;
    /**
     * The lifecycle methods forward onResume, onPause and onDestroy to this view only when it is
     * non-null.
     */
    private YodoAdView adView;

    /**
     * Both onStepUpdate and onRunUpdate write these, with no conversion: the step callback stores
     * counts and the run callback stores the undivided distance and target.
     */
    private int ringGoal;
    private int ringValue;
    private RecyclerView rewardList;
    private SportMoreAdapter rewardAdapter;

    /**
     * This overload sends no before_red_reward, so handleIntent reads 0 and the limit row stays
     * hidden.
     */
    public static void start(Context context, StatusLabel bean) {
        Intent si = new Intent(context, RedResultActivity.class);
        si.putExtra("red_bean", bean);
        context.startActivity(si);
    }


    /**
     * @param beReward 之前红包奖励金额
     */
    public static void start(Context context, StatusLabel bean, int beReward) {
        // If beReward equals bean.count, updateRedInfo still hides the limit row. For example, 40
        // and 40 shows nothing extra, but 60 and 40 shows the row with 60.
        Intent si = new Intent(context, RedResultActivity.class);
        si.putExtra("red_bean", bean);
        si.putExtra("before_red_reward", beReward);
        context.startActivity(si);
    }

    @Override
    protected void setSystemStatus() {
        StatusBarUtils.setLightStatusBar(this, true, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_red_result);

        setTitle(R.string.string_186);

        // Reading the extras first is required because updateRedInfo below dereferences redBean.
        if (getIntent() != null) {
            handleIntent(getIntent());
        }

        // The order matters: initRewardList binds numText, initText and limitLayout from the
        // header, and updateRedInfo uses them right away.
        initRewardList();
        updateRedInfo();

        // Only a successful reply whose data has pop_window equal to 1 builds the rating dialog,
        // with pop_info as its comment. The dialog is kept in popupDialog so onDestroy can dismiss
        // it, and it is not shown once the activity is finishing.
        FeedbackApi.checkPraiseWindow(new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult apiResult) {
                if (apiResult.isSuccess()) {
                    JSONObject data = apiResult.getBody().optJSONObject("data");
                    int popWindow = data.optInt("pop_window");
                    if (popWindow == 1) {
                        popupDialog = new GradeDialog(RedResultActivity.this);
                        String popInfo = data.optString("pop_info");
                        popupDialog.setComment(popInfo);
                        if (!isFinishing()) {
                            popupDialog.show();
                        }
                    }
                }
            }
        });
    }

    /**
     * Missing int extras read as 0. Example: red_type 2 with red_reward 30 creates a new
     * StatusLabel with count 30 and ignores red_bean. Any other type requires a StatusLabel in
     * red_bean, or the activity finishes.
     */
    private void handleIntent(Intent intent) {
        Serializable object = intent.getSerializableExtra("red_bean");
        int type = intent.getIntExtra("red_type", 0);
        int reward = intent.getIntExtra("red_reward", 0);
        beforeRedReward = intent.getIntExtra("before_red_reward", 0);
        if ((object == null || !(object instanceof StatusLabel)) && type != 2) {
            finish();
        } else {
            if (type == 2) {
                redBean = new StatusLabel();
                redBean.count = reward;
            } else {
                redBean = (StatusLabel) object;
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the rating dialog from staying attached to a window that is being
        // destroyed.
        if (popupDialog != null && popupDialog.isShowing()) {
            popupDialog.dismiss();
        }
        if (adView != null) {
            adView.onDestroy();
            adView.release();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new Intent replaces redBean and also resets beforeRedReward to 0 when it lacks
        // before_red_reward. The reward list is not rebuilt here.
        handleIntent(intent);
        updateRedInfo();
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerListeners();
    }

    /**
     * Example: count 50 and beforeRedReward 80 show 50 in numText and the limit row with the
     * currency prefix plus formatPrice(80). If beforeRedReward is 0 or 50, the row is hidden. The
     * count is shown raw, while only the limit uses formatPrice.
     */
    private void updateRedInfo() {
        numText.setText(String.valueOf(redBean.count));
        String init = AccountHelper.getAccount().currencyInit;
        initText.setText(getString(R.string.string_877, init));
        if (beforeRedReward != 0 && beforeRedReward != redBean.count) {
            limitLayout.setVisibility(View.VISIBLE);
            limitNumText.setText(init + PriceFormatUtil.formatPrice(beforeRedReward));
        } else {
            limitLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter is created with 0 and this activity. The header is inflated with a null parent,
     * so its root layout parameters from XML are not applied. The header's views are bound before
     * the header goes to the adapter, so updateRedInfo can reach them.
     */
    private void initRewardList() {
        rewardList = (RecyclerView) findViewById(R.id.reward_list);
        rewardList.setLayoutManager(new LinearLayoutManager(this));
        rewardAdapter = new SportMoreAdapter(0, RedResultActivity.this);
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_red_result, null);
        bindHeaderViews(headerView);
        rewardAdapter.b(headerView);
        rewardAdapter.a(itemClickListener);
        rewardList.setAdapter(rewardAdapter);
    }


    private void bindHeaderViews(View headerView) {
        initText = (TextView) headerView.findViewById(R.id.red_get_init);
        numText = (TextView) headerView.findViewById(R.id.red_get_num);
        withdrawText = (TextView) headerView.findViewById(R.id.red_get_withdraw);
        limitNumText = (TextView) headerView.findViewById(R.id.red_limint_num);
        limitLayout = (RelativeLayout) headerView.findViewById(R.id.red_limit_rl);

        // Taps on the withdraw text go to onClick, which opens ActivityMoney.
        withdrawText.setOnClickListener(this);

        // The bold condensed font is applied only to the amount, not to the other header texts.
        Typeface typeface = FontManager.getInstance(this).getDinCondBoldFont();
        numText.setTypeface(typeface);
    }

    /**
     * This runs from onStart, and onPause removes both listeners. Between those calls, progress
     * and reward changes reach this screen. requestNotify is called only after both registrations.
     */
    private void registerListeners() {
        TalsaroSdk.get().registerReward(rewardListener);
        TalsaroSdk.get().registerSport(sportListener);
        TalsaroSdk.get().requestNotify();
    }

    @Override
    protected void onPause() {
        super.onPause();
        TalsaroSdk.get().unRegisterReward(rewardListener);
        TalsaroSdk.get().unRegisterSport(sportListener);
        if (adView != null) {
            adView.onPause();
        }
    }

    /**
     * A null or empty reward list returns early and leaves the adapter's previous rows in place.
     * Otherwise the whole list is replaced. Each reward of type 1, 3, 4 or 11 adds three rows, and
     * any other type adds nothing.
     */
    private void showRewardList(HomeData data) {
        List<RewardInfo> firebaseInfos = data.getRewards();
        if (firebaseInfos == null || firebaseInfos.isEmpty()) {
            return;
        }
        // The status of the RunMode.Deamon step info decides the mode of every type 1 entry in
        // this pass.
        int statue = data.findStepInfo(RunMode.Deamon.code).getStatus();
        List<ListItem> list = new ArrayList<>();
        for (RewardInfo info : firebaseInfos) {
            int infoType = info.getType();
            StatusLabel bean = new StatusLabel();
            switch (infoType) {
                case 1://群组内排行奖励
                    // Status 0 maps to mode 0, 1 maps to mode 1, and any other value maps to mode
                    // 2. The tap handler then gives mode 1 a claim, mode 2 the string_394 toast,
                    // and mode 0 the string_392 toast.
                    if (statue == 0) {
                        bean.mode = 0;
                        // redType holds the mode of the last type 1 entry built, so with several
                        // type 1 rewards the last one wins.
                        redType = 0;
                    } else if (statue == 1) {
                        bean.mode = 1;
                        redType = 1;
                    } else {
                        bean.mode = 2;
                        redType = 2;
                    }
                    bean.type = 1;
                    // sourceId and level take whichever of the step or run callbacks arrived last,
                    // because both write ringGoal and ringValue.
                    bean.sourceId = ringGoal;
                    bean.level = ringValue;
                    bean.label = info.getTotalReward();
                    bean.iconUrl = info.getRewardUser();
                    // These come from the most recent step and run callbacks. If none has arrived
                    // yet, they are all 0.
                    bean.height = stepTarget;
                    bean.width = stepCount;
                    bean.ratio = runDistanceKm;
                    bean.scale = runTargetKm;
                    addHeadItem(list, bean);
                    break;
                // Type 4 is always mode 1, so tapping it opens RedRewardActivity with this bean.
                case 4:
                    bean.type = 4;
                    bean.mode = 1;
                    bean.hint = info.inviteUser;
                    bean.priority = info.integral;
                    addHeadItem(list, bean);
                    break;
                // Although the mode is 0, tapping opens the invitation screen, because the tap
                // handler checks type 3 before it checks mode.
                case 3:
                    bean.type = 3;
                    bean.mode = 0;
                    bean.priority = info.integral;
                    addHeadItem(list, bean);
                    break;
                case 11:
                    bean.type = 11;
                    bean.label = info.getTotalReward();
                    bean.iconUrl = info.getRewardUser();
                    bean.mode = 1;
                    bean.priority = info.integral;
                    addHeadItem(list, bean);
                    break;
            }
        }

        rewardAdapter.a(list);
        rewardAdapter.notifyDataSetChanged();
    }


    private void addHeadItem(List<ListItem> list, StatusLabel bean) {
        // All three rows share the same bean and use view types 2, 0 and 3. Example: two eligible
        // rewards produce six rows, and any of a reward's three rows hands the tap handler that
        // reward's bean.
        list.add(new ListItem(2, bean));
        list.add(new ListItem(0, bean));
        list.add(new ListItem(3, bean));
    }

    /**
     * These hold the latest step and run progress between callbacks, and showRewardList copies
     * them into type 1 entries.
     */
    private int stepTarget;
    private int stepCount;
    private float runTargetKm;
    private float runDistanceKm;

    private void onStepUpdate(int currentStep, int stepTarget, int currentRedNum) {
        // Only fields are stored; nothing redraws until the next reward change rebuilds the list.
        this.stepTarget = stepTarget;
        this.stepCount = currentStep;
        // The step figures also overwrite ringGoal and ringValue. currentRedNum is not used.
        this.ringGoal = stepTarget;
        this.ringValue = currentStep;
    }

    private void onRunUpdate(int distance, int target) {
        // Both values are divided by 1000 as floats: target 2500 becomes 2.5, and distance 90000
        // becomes 90.0.
        runTargetKm = target * 1.0f / 1000;
        runDistanceKm = distance * 1.0f / 1000;
        // As with steps, the list does not change until the next onRewardChange.
        this.ringGoal = target;
        this.ringValue = distance;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // Deliberately saves no state.
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.red_get_withdraw) {
            // Only the withdraw text uses this activity as its click listener.
            ActivityBase.open(RedResultActivity.this, ActivityMoney.class);
        }
    }

    @Override
    protected boolean hasNavigationBar() {
        return true;
    }

    @Override
    protected boolean isTransparentNavigation() {
        return true;
    }

    /**
     * Each reward change rebuilds the whole list from the new HomeData.
     */
    private TalsaroSdk.RewardListener rewardListener = new TalsaroSdk.RewardListener() {
        @Override
        public void onRewardChange(HomeData firebaseInfos) {
            showRewardList(firebaseInfos);
        }
    };

    /**
     * onStepChange passes (current step, step target, red count) and onRunChange passes (distance,
     * target), in the order the helper methods expect. onHistoryRedNum is ignored.
     */
    private TalsaroSdk.SportChangeListener sportListener = new TalsaroSdk.SportChangeListener() {
        @Override
        public void onStepChange(int i, int i1, int i2) {
            onStepUpdate(i, i1, i2);
        }

        @Override
        public void onRunChange(int i, int i1) {
            onRunUpdate(i, i1);
        }

        @Override
        public void onHistoryRedNum(int i) {

        }
    };
    /**
     * The tap handler reads the tapped row's bean. Type 3 opens the friend invitation with "0".
     * Otherwise mode 1 opens RedRewardActivity, mode 2 shows string_394, and any other mode shows
     * string_392.
     */
    private BaseQuickAdapter.a_2 itemClickListener = new BaseQuickAdapter.a_2() {
        @Override
        public void a(BaseQuickAdapter adapter, View view, int position) {
            Object object = adapter.getData().get(position);
            // Only ListItem rows carry a bean; any other data object makes the tap do nothing.
            if (object instanceof ListItem) {
                StatusLabel bean = ((ListItem) object).info;
                if (position == 0) {
                    switch (bean.mode) {
                    }
                }
                if (bean.type == 3) { //红包邀请好友
                    ActivityInvitationFriend.start(RedResultActivity.this, "0");
                    return;
                }

                if (bean.mode == 1) {
                    RedRewardActivity.start(RedResultActivity.this, bean);
                } else if (bean.mode == 2) {
                    ToastUtils.showShortToast(RedResultActivity.this, getString(R.string.string_394));
                } else {
                    ToastUtils.showShortToast(RedResultActivity.this, getString(R.string.string_392));
                }
            }
        }
    };

    /**
     * Set only when the server asks for the rating window. onDestroy checks it for null before
     * dismissing.
     */
    private GradeDialog popupDialog;
    /**
     * Holds 0 until showRewardList builds a type 1 entry.
     */
    public int redType = 0;
}
