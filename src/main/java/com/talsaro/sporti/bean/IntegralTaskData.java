/*
 * Parses the points-task page from a response's data object into sign-in info, a banner, a running
 * integral and several task lists. Every task is built by createTask, which clamps progress and,
 * when a task's status is 3, raises one of three hasDone flags chosen by the type passed in.
 * parseJson resets those flags and clears the integral, exclusive and reward lists before reading,
 * so they reflect only the latest response. The one-time list, daily list and replenish rules are
 * replaced only when the response carries them. Any exception in the body is caught and printed,
 * leaving whatever was parsed up to that point.
 */
package com.talsaro.sporti.bean;

import android.text.TextUtils;

import com.chad.library.adapter.base.b.a_2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.talsaro.sport.health.base.entity.json.JsonEntity;

public class IntegralTaskData extends JsonEntity implements Serializable {

    public String scrollInfo;
    public int integral;
    /**
     * Stays null until a parse reaches sign_info. After that, SignInfo.parse returns a non-null
     * object even when the key is missing.
     */
    public SignInfo signInfo;
    public BannerInfo bannerInfo = new BannerInfo();
    public LinkedList<TaskItem> integralTasks = new LinkedList<>();
    public LinkedList<TaskItem> exclusiveTasks = new LinkedList<>();
    public LinkedList<TaskItem> rewardTasks = new LinkedList<>();
    public LinkedList<TaskItem> onetimeTasks = new LinkedList<>();
    public LinkedList<TaskItem> dailyTasks = new LinkedList<>();

    public boolean hasDoneInviteTask = false;
    public boolean hasDoneExclusiveTask = false;
    public boolean hasDoneIntegralTask = false;
    /**
     * Index of the change-quantity task inside integralTasks, or -1 when the response has no such
     * task.
     */
    public int changeTaskPosition;
    public List<String> replenishRules = new ArrayList<>();

    @Override
    public void parseJson(JSONObject json) {
        // The flags are reset first because createTask only ever sets them to true. Without this,
        // a done status from an earlier response would remain.
        hasDoneExclusiveTask = hasDoneIntegralTask = hasDoneInviteTask = false;
        integralTasks.clear();
        exclusiveTasks.clear();
        rewardTasks.clear();
        if (json == null) {
            return;
        }
        try {
            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                return;
            }
            scrollInfo = data.optString("scroll_info");
            integral = data.optInt("integral");
            signInfo = SignInfo.parse(data.optJSONObject("sign_info"));
            bannerInfo = BannerInfo.parse(data.optJSONObject("banner_info"));
            JSONArray list = data.optJSONArray("integral_tasks");
            if (list != null && list.length() > 0) {
                int size = list.length();
                for (int i = 0; i < size; i++) {
                    // getJSONObject throws for a non-object entry, which the outer catch turns
                    // into an early stop.
                    integralTasks.add(createTask(list.getJSONObject(i), 1));
                }
            }

            JSONObject changeQuantityTask = data.optJSONObject("change_quantity_task");
            if (changeQuantityTask != null) {
                TaskItem task = createTask(changeQuantityTask, 1);
                task.group = 4;
                // position is 1-based. A position of 3 inserts at index 2, making the task the
                // third row, while 0 or a missing key appends it at the end. A position more than
                // one past the list's end makes add throw, and the catch below then ends parsing.
                int position = changeQuantityTask.optInt("position");
                if (position <= 0) {
                    changeTaskPosition = integralTasks.size();
                    integralTasks.add(task);
                } else {
                    changeTaskPosition = position - 1;
                    integralTasks.add(changeTaskPosition, task);
                }
            } else {
                changeTaskPosition = -1;
            }

            list = data.optJSONArray("exclusive_tasks");
            if (list != null && list.length() > 0) {
                int size = list.length();
                for (int i = 0; i < size; i++) {
                    // Built as type 3 so that a finished task raises hasDoneExclusiveTask. The
                    // type is then replaced by 1 when desc is empty and kept at 3 otherwise.
                    TaskItem task = createTask(list.getJSONObject(i), 3);
                    if (TextUtils.isEmpty(task.desc)) {
                        task.type = 1;
                    } else {
                        task.type = 3;
                    }
                    exclusiveTasks.add(task);
                }
            }

            JSONObject rewardSignUp = data.optJSONObject("new_user_reward");
            if (rewardSignUp != null) {
                TaskItem task = createTask(rewardSignUp, 2);
                task.group = 3;
                // The new-user and new-invitee rewards are kept only when status is non-zero,
                // while the sports and invite-friends rewards below are always added. Groups 3, 2,
                // 1 and 0 tell the four apart in rewardTasks.
                if (task.status != 0) {
                    rewardTasks.add(task);
                }
            }

            JSONObject rewardInvitee = data.optJSONObject("new_invitee_reward");
            if (rewardInvitee != null) {
                TaskItem task = createTask(rewardInvitee, 2);
                task.group = 2;
                if (task.status != 0) {
                    rewardTasks.add(task);
                }
            }

            JSONObject rewardSports = data.optJSONObject("sports_reward");
            if (rewardSports != null) {
                TaskItem task = createTask(rewardSports, 2);
                task.group = 1;
                rewardTasks.add(task);
            }

            JSONObject rewardInviteFriends = data.optJSONObject("invite_friends_reward");
            if (rewardInviteFriends != null) {
                TaskItem task = createTask(rewardInviteFriends, 2);
                task.group = 0;
                rewardTasks.add(task);
            }

            // An empty replenish_rule_infos array still clears the old rules. The task arrays
            // below, by contrast, must be non-empty to replace the old list.
            list = data.optJSONArray("replenish_rule_infos");
            if (list != null) {
                replenishRules.clear();
                int length = list.length();
                for (int i = 0; i < length; ++i) {
                    String rule = list.optString(i);
                    replenishRules.add(rule);
                }
            }

            list = data.optJSONArray("onetime_integral_tasks");
            if (list != null && list.length() > 0) {
                // Cleared only inside this branch, so a response without onetime_integral_tasks
                // keeps the previous list.
                onetimeTasks.clear();
                int size = list.length();
                for (int i = 0; i < size; i++) {
                    JSONObject object = list.optJSONObject(i);
                    onetimeTasks.add(createTask(object, 1));
                }
            }
            list = data.optJSONArray("daily_integral_tasks");
            if (list != null && list.length() > 0) {
                dailyTasks.clear();
                int size = list.length();
                for (int i = 0; i < size; i++) {
                    JSONObject object = list.optJSONObject(i);
                    dailyTasks.add(createTask(object, 1));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the shared task keys into a new TaskItem of the given type. For example, now_times 7
     * with target_times 5 stores nowTimes 5, so progress never exceeds the target.
     */
    private TaskItem createTask(JSONObject object, int type) {
        TaskItem task = new TaskItem();
        task.type = type;
        task.status = object.optInt("status");
        task.taskId = object.optLong("task_id");
        task.integral = object.optInt("integral");
        task.uri = object.optString("uri");
        task.targetTimes = object.optInt("target_times");
        task.nowTimes = object.optInt("now_times");
        if (task.nowTimes > task.targetTimes) {
            task.nowTimes = task.targetTimes;
        }

        task.desc = object.optString("desc");
        task.title = object.optString("title");
        if (task.title != null) {
            // Leading and trailing whitespace is stripped from the title only; desc and
            // description are kept as received.
            task.title = task.title.trim();
        }
        task.icon = object.optString("icon");
        // Status 3 raises the flag for the type passed in: 1 for integral tasks, 2 for rewards and
        // 3 for exclusive tasks. Other types set no flag.
        if (task.status == 3) {
            switch (type) {
                case 1:
                    hasDoneIntegralTask = true;
                    break;
                case 2:
                    hasDoneInviteTask = true;
                    break;
                case 3:
                    hasDoneExclusiveTask = true;
                    break;
                default:
                    break;
            }
        }
        task.description = object.optString("description");
        task.placementName = object.optString("placement_name");
        return task;
    }

    @Override
    public JSONObject toJson() {
        return null;
    }

    /**
     * Banner content with image and jump URLs, a title and a description. For a null object, parse
     * returns a BannerInfo with all fields null rather than null itself.
     */
    public static class BannerInfo {
        public String imageUrl;
        public String jumpUrl;
        public String title;
        public String description;

        public static BannerInfo parse(JSONObject object) {
            BannerInfo info = new BannerInfo();
            if (object == null) {
                return info;
            }
            info.imageUrl = object.optString("image_url");
            info.jumpUrl = object.optString("jump_url");
            info.title = object.optString("title");
            info.description = object.optString("description");
            return info;
        }
    }

    /**
     * Sign-in state: days signed, days needed, replenish days, today's integral, a draw-reward
     * value and per-day SignIntegralInfo entries.
     */
    public static final class SignInfo {
        public int signDays;
        public int needDays;
        public int replenishDays;
        public List<SignIntegralInfo> integralInfos = new ArrayList<>();
        public int drawSignReward;
        public int todayIntegral;

        public static SignInfo parse(JSONObject object) {
            SignInfo signInfo = new SignInfo();
            if (object == null) {
                return signInfo;
            }
            signInfo.signDays = object.optInt("sign_days");
            signInfo.todayIntegral = object.optInt("today_integral");
            signInfo.needDays = object.optInt("need_days");
            signInfo.replenishDays = object.optInt("replenish_days");
            JSONArray array = object.optJSONArray("sign_integral_infos");
            if (array != null) {
                signInfo.integralInfos.clear();
                int length = array.length();
                for (int i = 0; i < length; ++i) {
                    JSONObject infoJson = array.optJSONObject(i);
                    // Non-object entries are skipped, so integralInfos can be shorter than the
                    // array.
                    if (infoJson != null) {
                        SignIntegralInfo info = SignIntegralInfo.parse(infoJson);
                        signInfo.integralInfos.add(info);
                    }
                }
            }
            signInfo.drawSignReward = object.optInt("draw_sign_reward");
            return signInfo;
        }
    }

    public static class SignIntegralInfo {
        public int integral;
        public int status;

        /**
         * Expects a non-null object; SignInfo.parse filters out nulls before calling it.
         */
        public static SignIntegralInfo parse(JSONObject object) {
            SignIntegralInfo info = new SignIntegralInfo();
            info.integral = object.optInt("integral");
            info.status = object.optInt("status");
            return info;
        }
    }

    /**
     * One task row. a() reports type, which createTask sets to 1, 2 or 3, and which exclusive
     * tasks may change to 1.
     */
    public static final class TaskItem implements a_2 {
        public int type;
        public long taskId;
        public int integral; // 积分
        public String uri;
        public int targetTimes;
        public int nowTimes;
        public String desc;
        public String title;
        public String icon;
        public int status;
        /**
         * Set only by parseJson, for the change-quantity task (4) and the reward tasks (0 to 3).
         * Other tasks keep 0.
         */
        public int group;
        public String description;
        public String placementName;

        public TaskItem() {
        }

        @Override
        public int a() {
            return type;
        }
    }
}
