/*
 * Turns a parsed DeepLinkData into navigation: the link path picks the target screen, and its
 * query parameters supply ids or options. Paths work in one of two ways. Some set a class and
 * extras on a shared Intent and break out of the switch, so that Intent is started at the end.
 * Others open their screen through that screen's own start helper and return at once. The whole
 * DeepLinkData travels as the "native_extra" extra, so an opened screen can read the parameters
 * itself. An unmatched path falls through to the final startActivity, whose exceptions are caught
 * and printed.
 */
package com.talsaro.sporti.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.AndroidUtil;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.controller.RunNavigator;
import com.talsaro.sport.health.data.SportTypeSettings;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sport.history.ui.activity.ActivitySportTimeline;
import com.talsaro.sport.history.ui.activity.ActivityStepRecordReviewV2;
import com.talsaro.sport.sport.run.outer.RunningActivity;
import com.talsaro.sporti.activity.ActivityBillDetail;
import com.talsaro.sporti.activity.ActivityFaq;
import com.talsaro.sporti.activity.ActivityFriendInterst;
import com.talsaro.sporti.activity.ActivityGroupDetail;
import com.talsaro.sporti.activity.ActivityGroupManage;
import com.talsaro.sporti.activity.ActivityHistoryMoney;
import com.talsaro.sporti.activity.ActivityInvitationFriend;
import com.talsaro.sporti.activity.ActivityInvitationFriendList;
import com.talsaro.sporti.activity.ActivityMoney;
import com.talsaro.sporti.activity.ActivityNewGuidance;
import com.talsaro.sporti.activity.ActivitySetting;
import com.talsaro.sporti.activity.ActivitySportRank;
import com.talsaro.sporti.activity.ActivityTabMatch;
import com.talsaro.sporti.activity.ActivityUserModify;
import com.talsaro.sporti.activity.ActivityUserinfo;
import com.talsaro.sporti.activity.ActivityWithdrawException;
import com.talsaro.sporti.activity.MainActivity;
import com.talsaro.sporti.bundle.jump.JumpHelper;
import com.talsaro.sporti.bundle.luckspan.LuckySpanActivity;
import com.talsaro.sporti.fitness.activity.ActivityDayCoursePlan;
import com.talsaro.sporti.health.view.HealthHomeActivity;
import com.talsaro.sporti.manager.AppUpdateHelper;
import com.talsaro.sporti.web.WebActivityDetail_;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

public class DeepLinkRouter implements Serializable {
    /**
     * Does nothing when the path is null or empty. linkData itself must not be null, because its
     * url is read before any check.
     */
    public static void open(Context context, DeepLinkData linkData) {
        String path = linkData.url;
        if (TextUtils.isEmpty(path)) {
            return;
        }

        final Intent intent = new Intent();
        intent.putExtra("native_extra", linkData);
        // NEW_TASK lets the Intent be started from a non-Activity Context, such as the application
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        switch (path) {
            // These four paths all open MainActivity and differ only in the link carried in
            // native_extra.
            case "/main_page/run":
            case "/main_page/walk":
            case "/sports_class":
            case "/main/mall":
                intent.setClass(context, MainActivity.class);
                break;
            // The three rank paths share ActivityTabMatch and differ only in tab_position: friends
            // 0, nearby 1, group 2.
            case "/rank/group":
                intent.setClass(context, ActivityTabMatch.class);
                intent.putExtra("tab_position", 2);
                break;

            // The follow, fans and friends lists share one screen for the signed-in user, picked
            // by the third argument: follow 1, fans 2, friends 0.
            case "/follow_list":
                ActivityFriendInterst.start(context, AccountHelper.getUid(), 1, null);
                return;
            case "/fans_list":
                ActivityFriendInterst.start(context, AccountHelper.getUid(), 2, null);
                return;
            case "/friends_list":
                ActivityFriendInterst.start(context, AccountHelper.getUid(), 0, null);
                return;
            case "/history_data":
                ActivitySportTimeline.openActivitySportTimeLine(context, 0);
                return;
            case "/step_share_page":
                // Uses the current time in milliseconds as the time argument, so the step record
                // opens for now.
                ActivityStepRecordReviewV2.open(context, System.currentTimeMillis(), 0, false);
                return;
            case "/invite_page":
                ActivityInvitationFriend.start(context, "0");
                return;
            case "/my_homepage":
                ActivityUserinfo.start(context, AccountHelper.getUid());
                return;
            case "/settings":
                intent.setClass(context, ActivitySetting.class);
                break;
            case "/edit_info":
                intent.setClass(context, ActivityUserModify.class);
                break;
            case "/ai_test_to_make_sport_plan":
                // 跳转到AI计划
                HealthHomeActivity.launch(2, context);
                return;
            case "/rank/nearby":
                intent.setClass(context, ActivityTabMatch.class);
                intent.putExtra("tab_position", 1);
                break;
            case "/rank/friends":
                intent.setClass(context, ActivityTabMatch.class);
                intent.putExtra("tab_position", 0);
                break;
            case "/watch_sport_plan": {
                Map<String, String> params = linkData.params;
                // A link without query parameters opens nothing.
                if (params == null || params.isEmpty()) {
                    return;
                }
                // plan_id is required. If it is missing or not an integer, parseInt throws, the
                // outer catch prints the error and nothing opens. day_index and has_plan are
                // optional and parsed in a nested try, so a bad value keeps the defaults. For
                // example, plan_id=5&day_index=2 with no has_plan opens plan 5 at day 2 with
                // hasPlan false. dayIndex is assigned before has_plan is parsed, so a bad has_plan
                // still keeps the parsed day. has_plan counts as true only when it equals 1.
                try {
                    int planId = Integer.parseInt(params.get("plan_id"));
                    int dayIndex = 0;
                    boolean hasPlan = false;
                    try {
                        dayIndex = Integer.parseInt(params.get("day_index"));
                        hasPlan = Integer.parseInt(params.get("has_plan")) == 1;
                    } catch (Throwable te) {
                        te.printStackTrace();
                    }
                    ActivityDayCoursePlan.launchWithDay(context, planId, dayIndex, hasPlan);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                return;
            }
            case "/history_reward":
                ActivitySportBase.open(context, ActivityHistoryMoney.class);
                // The event is reported every time this path is followed, after the screen is
                // opened.
                EventReporter.reportEvent(131, 1, 1, null);
                // 历史奖励
                return;
            case "/wallet":
                intent.setClass(context, ActivityMoney.class);
                break;

            // The three bill-detail paths differ only in the filter string given to
            // ActivityBillDetail.
            case "/wallet_detail/all":
                ActivityBillDetail.start(context, "all");
                return;
            case "/wallet_detail/reward":
                ActivityBillDetail.start(context, "income");
                return;
            case "/wallet_detail/withdraw":
                ActivityBillDetail.start(context, "check_moeny");
                return;
            case "/lucky_spin":
                LuckySpanActivity.open(context, LuckySpanActivity.class);
                break;

            case "/feedback":
                intent.setClass(context, ActivityWithdrawException.class);
                break;
            case "/help":
                intent.setClass(context, ActivityFaq.class);
                break;

            // package_name and the URL-decoded deeplink are both required. If decoding fails,
            // deeplink stays empty, so the empty check below stops with a toast. context must be
            // an Activity here, because it is cast for JumpHelper.
            case "/third_page": {
                Map<String, String> params = linkData.params;
                String packageName = params.get("package_name");
                String deeplink = "";
                try {
                    // Decoding turns escapes back into characters, so "a%3Fb%3D1" becomes "a?b=1".
                    // A null deeplink parameter throws, and the toast is shown.
                    deeplink = URLDecoder.decode(params.get("deeplink"), "UTF-8");
                } catch (Throwable throwable) {
                    ToastUtils.showShortToast(AppContext.getContext(), "deeplink decode fail");
                }

                if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(deeplink)) {
                    ToastUtils.showShortToast(AppContext.getContext(), "deeplink is null");
                    return;
                }

                if (com.litesuits.common.b.c.a(context, packageName)) {
                    JumpHelper.jumpToPath((Activity) context, deeplink);
                } else {
                    // When com.litesuits.common.b.c.a returns false, isMarketInstalled chooses
                    // between opening the store page for packageName and showing a toast.
                    if (AppUpdateHelper.isMarketInstalled(context)) {
                        AndroidUtil.openAppStore(context, packageName);
                    } else {
                        ToastUtils.showToastWithAppContext("please install google play");
                    }
                }
                break;
            }
            // Takes the same inputs as /third_page, but the market check comes first. Without a
            // market app, no parameter is read and only the toast is shown.
            case "/google_play": {
                if (AppUpdateHelper.isMarketInstalled(context)) {
                    Map<String, String> params = linkData.params;
                    String packageName = params.get("package_name");
                    String deeplink = "";
                    try {
                        deeplink = URLDecoder.decode(params.get("deeplink"), "UTF-8");
                    } catch (Throwable throwable) {
                        ToastUtils.showShortToast(AppContext.getContext(), "deeplink decode fail");
                    }

                    if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(deeplink)) {
                        ToastUtils.showShortToast(AppContext.getContext(), "deeplink is null");
                        return;
                    }

                    if (com.litesuits.common.b.c.a(context, packageName)) {
                        JumpHelper.jumpToPath((Activity) context, deeplink);
                    } else {
                        AndroidUtil.openAppStore(context, packageName);
                    }
                } else {
                    ToastUtils.showToastWithAppContext("please install google play");
                }
                break;
            }
            case "/watch_user_today_world_rank":
                intent.setClass(context, ActivitySportRank.class);
                break;
            case "/run_prepare":
                // RunningActivity is started directly here with the current run type, the
                // initial-start flag and the user id. The case then returns, so the shared start
                // at the end is skipped.
                RunNavigator.getInstance().getRejoiceLauncher().launch(context);

                intent.setClass(context, RunningActivity.class);
                intent.putExtra(RunningActivity.runTypeExtra, SportTypeSettings.getInstance().getRunType());
                intent.putExtra(RunningActivity.initStartExtra, true);
                intent.putExtra("AppId", AccountHelper.getUid());
                context.startActivity(intent);
                return;
            // target_id must parse as a long. A missing params map, a blank id or a bad number
            // opens nothing, because the empty check and the catch both end in return.
            case "/others_homepage":
                try {
                    String target_id = linkData.params.get("target_id");
                    if (!TextUtils.isEmpty(target_id)) {
                        ActivityUserinfo.start(context, Long.parseLong(target_id));
                    }
                } catch (Throwable throwable) {
                }
                return;

            case "/group_show": {
                Map<String, String> params = linkData.params;
                if (params == null || params.isEmpty()) {
                    return;
                }
                try {
                    // group_id is parsed with Long.valueOf. A missing or non-numeric value throws
                    // inside the try, so nothing opens.
                    ActivityGroupDetail.start(context, Long.valueOf(params.get("group_id")));
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                return;
            }

            case "/group_apply_list": {
                Map<String, String> params = linkData.params;
                if (params == null || params.isEmpty()) {
                    return;
                }
                try {
                    // Uses the same guard and group_id parsing as /group_show. The other two
                    // arguments are fixed constants.
                    ActivityGroupManage.start(context, Long.valueOf(params.get("group_id")), 3, 0);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                return;
            }

            case "/invited_friends": {
                Map<String, String> params = linkData.params;
                if (params == null || params.isEmpty()) {
                    return;
                }
                try {
                    String type = params.get("invite_type");
                    // Each value is passed as read from the map, so any of them is null when it is
                    // absent from the link.
                    ActivityInvitationFriendList.start(context, params.get("invite_code"), params.get("invite_sms"), type);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                return;
            }

            case "/web": {
                intent.setClass(context, WebActivityDetail_.class);
                Map<String, String> params = linkData.params;
                // open_page is URL-decoded into the open_url extra, so "a%2Fb" becomes "a/b".
                // Without open_page, WebActivityDetail_ still starts, just with no open_url.
                if (params != null && !TextUtils.isEmpty(params.get("open_page"))) {
                    String open_url = params.get("open_page");
                    try {
                        intent.putExtra("open_url", URLDecoder.decode(open_url, "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
            case "/new_user_guide": {
                // 运动小白
                EventReporter.reportEvent(116, 5, 1, null);
                ActivityNewGuidance.start(context);
                break;
            }
        }

        // Only paths that broke out of the switch reach here. A start failure is printed rather
        // than thrown to the caller.
        try {
            context.startActivity(intent);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

}
