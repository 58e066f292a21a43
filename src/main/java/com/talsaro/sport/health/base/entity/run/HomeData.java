/*
 * Parses a response's nested data object into counters, switches, two StepInfo entries and a list
 * of RewardInfo entries, and can write the step entries back to JSON. parseJson fills the fields
 * and rebuilds both lists. findStepInfo falls back to locally built defaults when no list exists
 * yet. The show_cash_reward value is written to the default shared preferences as it is read.
 * Which rewards appear depends on status and switch flags in the payload, several of them combined
 * with that cash flag.
 */
package com.talsaro.sport.health.base.entity.run;

import android.content.SharedPreferences;

import com.talsaro.sport.health.appconfig.DataSyncManager;
import com.talsaro.sport.health.appconfig.StepCounter;
import com.talsaro.sport.health.base.entity.json.JsonEntity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeData extends JsonEntity {
    /**
     * Null until parseJson reaches the reward section. It is rebuilt on each parse, in the order
     * 11, 4, 1, 3, 2 for the types whose conditions hold.
     */
    private List<RewardInfo> rewards;
    /**
     * Null until initDefaults or parseJson runs. After parseJson it holds the run entry first and
     * the step entry second; after initDefaults the order is reversed.
     */
    private List<StepInfo> stepInfos;
    public int historyRewardIntegralNum;//历史累计获取的金币总数量
    public int historyRewardSwitch;
    public int exchangeCodeSwitch;
    public int taskRedPoint;
    public int joinCount;

    public int shareStatus;
    public int showCashReward;
    public int inviteSwitch;


    public String rankMessage;
    public String rankUrl;

    public boolean loaded = false;


    /**
     * Searches the entries for the given kind, building defaults first when no list exists. An
     * unmatched kind yields a fresh empty StepInfo instead of null, so the result is never null.
     */
    public StepInfo findStepInfo(long kindId) {
        if ( this.stepInfos == null ){
            initDefaults();
        }
        for (StepInfo step : this.stepInfos) {
            if (step.getKindId() == kindId) {
                return step;
            }
        }
        return new StepInfo();
    }

    /**
     * Today's step count is stored in todaySteps of the kind-2 entry. Targets are 1500 for kind 2
     * and 1000 for kind 0.
     */
    public void initDefaults(){
        List<StepInfo> infos = new ArrayList<>();
        StepInfo stepInfo = new StepInfo();
        stepInfo.setKindId(2);
        stepInfo.setTarget(1500);
        // Today's count is a snapshot taken from the step counter at the moment the defaults are
        // built.
        stepInfo.todaySteps = StepCounter.getTodayStepCount();

        StepInfo runInfo = new StepInfo();
        runInfo.setKindId(0);
        runInfo.setTarget(1000);

        infos.add(stepInfo);
        infos.add(runInfo);
        // Replaces any existing list, so a list from an earlier parseJson is discarded.
        this.stepInfos = infos;
    }

    public List<RewardInfo> getRewards() {
        return rewards;
    }

    public List<StepInfo> getStepInfos() {
        return stepInfos;
    }

    /**
     * Wraps each step entry's JSON in a day_infos array; rewards and counters are not included. If
     * stepInfos is null the loop throws, the Throwable is swallowed, and an empty object is
     * returned.
     */
    @Override
    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {

            JSONArray array = new JSONArray();
            for (StepInfo info : stepInfos) {
                array.put(info.toJson());
            }
            data.put("day_infos", array);

        } catch (Throwable e) {

        }
        return data;
    }

    /**
     * Reads everything from the nested data object; a null argument or a missing data object
     * leaves every field untouched. Missing integer keys read as 0 through optInt, so absent
     * switches count as off. Any exception is printed and parsing stops where it failed, so later
     * fields keep their earlier values.
     */
    @Override
    public void parseJson(JSONObject json) {
        if (json == null) {
            return;
        }
        try {
            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                return;
            }
            //加载历史奖励金币信息
            historyRewardIntegralNum = data.optInt("history_reward_integral_num");
            historyRewardSwitch = data.optInt("history_reward_switch");
            exchangeCodeSwitch = data.optInt("exchange_code_switch");
            taskRedPoint = data.optInt("task_red_point");
            joinCount = data.optInt("join_cnt");

            showCashReward = data.optInt("show_cash_reward");
            // Persists the flag under show_cash_reward in the default preferences before the
            // rewards that depend on it are built.
            saveShowCashReward(showCashReward);

            JSONObject step = data.optJSONObject("step_info");
            JSONObject run = data.optJSONObject("run_info");
            // A missing run_info or step_info yields a StepInfo that stays at kind 0. With
            // step_info missing, findStepInfo(2) finds no match and returns a fresh empty
            // instance.
            stepInfos = new LinkedList<>();
            stepInfos.add(new StepInfo(run, 0));
            stepInfos.add(new StepInfo(step, 2));

            //加载奖励信息
            rewards = new LinkedList<>();

            // The new-user reward, type 11, is listed only when its status is 1.
            JSONObject info = data.optJSONObject("new_user_integral_info");
            if (info != null) {
                int status = info.optInt("status");
                if (status == 1) {
                    RewardInfo rewardInfo = new RewardInfo(info, 11);
                    rewards.add(rewardInfo);
                }
            }

            JSONObject inviteInfo = data.optJSONObject("invite_integral_info");
            if (inviteInfo != null) {
                int inviteeReward = inviteInfo.optInt("invitee_reward");
                // inviteSwitch keeps its previous value when invite_integral_info is absent.
                inviteSwitch = inviteInfo.optInt("switch");
                // The invitee reward, type 4, needs both invitee_reward and the cash flag to equal
                // 1.
                if (inviteeReward == 1 && showCashReward == 1) {
                    RewardInfo reward = new RewardInfo(inviteInfo, 4);
                    rewards.add(reward);
                }
            }

            // The daily reward, type 1, reads from step_info. If that object is missing, the
            // RewardInfo stays at type 0 with default fields but is still added.
            if (showCashReward == 1) {
                RewardInfo reward = new RewardInfo(step, 1);
                rewards.add(reward);
            }

            // The inviter reward, type 3, reads from inviteInfo. If inviteInfo is missing while
            // inviteSwitch is still 1 from an earlier parse, an empty type-0 entry is added.
            if (inviteSwitch == 1 && showCashReward == 1) {
                RewardInfo reward = new RewardInfo(inviteInfo, 3);
                rewards.add(reward);
            }

            JSONObject share = data.optJSONObject("share_reward");
            if (share != null) {
                // shareStatus is stored even when the share reward itself is not added.
                shareStatus = share.optInt("status");
                int shareSwitch = share.optInt("switch");
                if (shareStatus == 1 && shareSwitch == 1) {
                    RewardInfo reward = new RewardInfo(share, 2);
                    rewards.add(reward);
                }
            }

            JSONObject rankInfo = data.optJSONObject("rank_list_button_info");
            if (rankInfo != null) {
                rankMessage = rankInfo.optString("msg");
                rankUrl = rankInfo.optString("url");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * apply writes asynchronously, so the value may not yet be on disk when parseJson returns.
     */
    private void saveShowCashReward(int show) {
        SharedPreferences pref = DataSyncManager.getDefaultPrefs();
        pref.edit().putInt("show_cash_reward", show).apply();
    }

    @Override
    public String toString() {
        return "";
    }
}
