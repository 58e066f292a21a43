/*
 * Builds and sends the requests for the group feature, with one static method per server endpoint
 * under AppConfig.apiHost. Each method fills a ParamMap that always starts with the signed-in
 * user's user_id from AccountHelper, then adds its own fields. Requests that read data go through
 * a new CancelableRequest, with a fresh bean instance matching the reply, and return a CancelAble.
 * Requests that change state post through the shared ApiClient and return the OkHttp Call, with
 * results delivered to a NetCallback. Methods tied to the current day also send local_date, taken
 * from the device clock when the method is called.
 */
package com.talsaro.sporti.api;

import com.talsaro.sport.common.base.CancelAble;
import com.talsaro.sport.common.net.NetCallbacks.NetCallback;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sport.health.base.net.CancelableRequest;
import com.talsaro.sport.health.base.net.RequestCallback;
import com.talsaro.sporti.bean.FeedList;
import com.talsaro.sporti.bean.GroupHomeInfo;
import com.talsaro.sporti.bean.GroupJoinInfo;
import com.talsaro.sporti.bean.GroupMemberInfo;
import com.talsaro.sporti.bean.TaskListInfo;

import java.util.Date;

import okhttp3.Call;

public class GroupApi {
    /**
     * Each URL is concatenated once, when the class is initialised, so it keeps the apiHost value
     * from that moment; a later change to AppConfig.apiHost does not reach these constants.
     */
    private static final String INVITE_LIST_URL = AppConfig.apiHost + "/group/invite_list";
    private static final String MEMBERS_LIST_URL = AppConfig.apiHost + "/group/members_list";
    private static final String TASK_INFO_URL = AppConfig.apiHost + "/group/task_info";
    private static final String CREATE_URL = AppConfig.apiHost + "/group/create";
    private static final String MAIN_URL = AppConfig.apiHost + "/group/main";
    private static final String RECOMMEND_URL = AppConfig.apiHost + "/group/recommend";
    private static final String INVITE_URL = AppConfig.apiHost + "/group/invite";
    private static final String INVITE_MANY_URL = AppConfig.apiHost + "/group/invite_many";
    private static final String UPDATE_INFO_URL = AppConfig.apiHost + "/group/update_info";
    private static final String DISBAND_URL = AppConfig.apiHost + "/group/disband";
    private static final String QUIT_URL = AppConfig.apiHost + "/group/quit";
    private static final String JOIN_URL = AppConfig.apiHost + "/group/join";

    private static final String FIX_APPLY_URL = AppConfig.apiHost + "/group/fix_apply";
    private static final String APPLY_LIST_URL = AppConfig.apiHost + "/group/apply_list";

    private static final String RULE_DESC_URL = AppConfig.apiHost + "/group/rule_desc";
    private static final String CHECK_REMOVE_ENERGY_URL = AppConfig.apiHost + "/group/check_remove_energy";

    private static final String REMOVE_MEMBER_URL = AppConfig.apiHost + "/group/remove_member";
    private static final String ENERGY_RANK_URL = AppConfig.apiHost + "/group/energy_rank";
    private static final String CHECK_VALID_STEPS_URL = AppConfig.apiHost + "/group/check_valid_steps";
    private static final String SEND_STEPS_URL = AppConfig.apiHost + "/group/send_steps";
    private static final String ENERGY_RECORD_URL = AppConfig.apiHost + "/group/energy_record";
    private static final String SHOW_URL = AppConfig.apiHost + "/group/show";
    private static final String CHANGE_TASK_URL = AppConfig.apiHost + "/group/change_task";
    private static final String SEARCH_URL =  AppConfig.apiHost + "/group/search";


    //*************** task info 任务信息 **************
    public static CancelAble fetchTaskInfo(RequestCallback callback) {
        ParamMap paramMap = ParamMap.create();
        // The uid is read at call time rather than cached, so each request carries whoever is
        // signed in when it is built.
        paramMap.putLong("user_id", AccountHelper.getUid());

        // The new TaskListInfo is handed to CancelableRequest with the callback as this endpoint's
        // reply bean; the returned CancelAble lets the caller stop the request before the callback
        // fires.
        return new CancelableRequest().request(TASK_INFO_URL, paramMap, callback, new TaskListInfo());
    }

    //*************** create 创建部落 **************
    public static Call createGroup(NetCallback callback, long taskId, int joinType, String groupName) {
        ParamMap paramMap = ParamMap.create();
        paramMap.putLong("user_id", AccountHelper.getUid());
        // createGroup sends task_id, while updateGroupInfo sends group_id with the same join_type
        // and group_name fields, so a join_type value means the same thing in both calls.
        paramMap.putLong("task_id", taskId);
        paramMap.putInt("join_type", joinType);
        paramMap.put("group_name", groupName);

        // The returned Call can be cancelled with Call.cancel(); success or failure arrives only
        // through the NetCallback.
        return ApiClient.getInstance().post(CREATE_URL, paramMap, callback);
    }

    //*************** change task 更改任务科目 **************
    public static Call changeTask(NetCallback callback, long groupId, long taskId) {
        ParamMap paramMap = ParamMap.create();
        paramMap.putLong("user_id", AccountHelper.getUid());
        paramMap.putLong("group_id", groupId);
        paramMap.putLong("task_id", taskId);

        // Only the task changes here; the name and join type go through updateGroupInfo instead.
        return ApiClient.getInstance().post(CHANGE_TASK_URL, paramMap, callback);
    }

    //*************** update info 更新部落信息 **************
    public static Call updateGroupInfo(NetCallback callback, long groupId, int joinType, String groupName) {
        ParamMap paramMap = ParamMap.create();
        paramMap.putLong("user_id", AccountHelper.getUid());
        paramMap.putLong("group_id", groupId);
        paramMap.putInt("join_type", joinType);
        paramMap.put("group_name", groupName);

        // Both join_type and group_name are always sent, so a caller changing one of them must
        // pass the current value of the other.
        return ApiClient.getInstance().post(UPDATE_INFO_URL, paramMap, callback);
    }

    //*************** main 部落主页面**************
    public static CancelAble fetchMainPage(RequestCallback callback) {
        ParamMap paramMap = ParamMap.create();
        paramMap.putLong("user_id", AccountHelper.getUid());

        // fetchMainPage, fetchRecommend and searchGroup all pass a GroupHomeInfo bean, so one
        // model serves all three replies.
        return new CancelableRequest().request(MAIN_URL, paramMap, callback, new GroupHomeInfo());
    }

    //*************** group detail 部落详情**************
    public static CancelAble fetchGroupDetail(RequestCallback callback, long groupId) {
        ParamMap paramMap = ParamMap.create();
        paramMap.putLong("user_id", AccountHelper.getUid());
        paramMap.putLong("group_id", groupId);

        // The single-group view uses the show endpoint and its own GroupJoinInfo bean.
        return new CancelableRequest().request(SHOW_URL, paramMap, callback, new GroupJoinInfo());
    }
    //*************** recommend 推荐部落**************
    public static CancelAble fetchRecommend(RequestCallback callback) {
        ParamMap paramMap = ParamMap.create();
        paramMap.putLong("user_id", AccountHelper.getUid());
        return new CancelableRequest().request(RECOMMEND_URL, paramMap, callback, new GroupHomeInfo());
    }
    //*************** inviteMany 一次邀请多个人**************
    public static Call inviteMany(NetCallback callback, long groupId, String inviteList) {
        ParamMap paramMap = ParamMap.create();
        paramMap.putLong("user_id", AccountHelper.getUid());
        paramMap.putLong("group_id", groupId);
        // The whole invite_list string is built by the caller and sent as is, with no splitting or
        // checks here.
        paramMap.put("invite_list", inviteList);

        return ApiClient.getInstance().post(INVITE_MANY_URL, paramMap, callback);
    }

    //*************** disband 解散部落**************
    public static Call disbandGroup(NetCallback callback, long groupId) {
        ParamMap paramMap = ParamMap.create();
        paramMap.putLong("user_id", AccountHelper.getUid());
        paramMap.putLong("group_id", groupId);

        // disbandGroup, quitGroup and joinGroup differ only in URL; each sends user_id and
        // group_id.
        return ApiClient.getInstance().post(DISBAND_URL, paramMap, callback);
    }
    //*************** quit 退出部落 ***************
    public static Call quitGroup(NetCallback callback, long groupId) {
        ParamMap paramMap = ParamMap.create();
        paramMap.putLong("user_id", AccountHelper.getUid());
        paramMap.putLong("group_id", groupId);

        return ApiClient.getInstance().post(QUIT_URL, paramMap, callback);
    }
    //*************** join 加入部落***************
    public static Call joinGroup(NetCallback callback, long groupId) {
        ParamMap paramMap = ParamMap.create();
        paramMap.putLong("user_id", AccountHelper.getUid());
        paramMap.putLong("group_id", groupId);

        return ApiClient.getInstance().post(JOIN_URL, paramMap, callback);
    }

    //*************** ruleDesc 规则概述***************
    public static Call fetchRuleDesc(NetCallback callback) {
        ParamMap paramMap = ParamMap.create();
        paramMap.putLong("user_id", AccountHelper.getUid());

        // Only user_id is sent; no group is named.
        return ApiClient.getInstance().post(RULE_DESC_URL, paramMap, callback);
    }
    //*************** checkRemoveEnergy 检查移除活力***************
    public static Call checkRemoveEnergy(NetCallback callback, long groupId, long targetId) {
        ParamMap paramMap = ParamMap.create();
        paramMap.putLong("user_id", AccountHelper.getUid());
        paramMap.putLong("group_id", groupId);
        // target_id is the member being acted on; removeMember sends the same three fields to a
        // different endpoint.
        paramMap.putLong("target_id", targetId);

        return ApiClient.getInstance().post(CHECK_REMOVE_ENERGY_URL, paramMap, callback);
    }

    //*************** applyList 申请加入列表***************
    public static CancelAble fetchApplyList(RequestCallback callback, long groupId, int page) {
        ParamMap paramMap = ParamMap.create();
        paramMap.putLong("user_id", AccountHelper.getUid());
        paramMap.putLong("group_id", groupId);
        // The page is passed through unchecked, so whether paging starts at 0 or 1 is up to the
        // server.
        paramMap.putInt("page", page);

        // apply_list, invite_list, members_list and energy_rank all parse into GroupMemberInfo.
        return new CancelableRequest().request(APPLY_LIST_URL, paramMap, callback, new GroupMemberInfo());
    }

    //*************** inviteList 可邀请列表***************
    public static CancelAble fetchInviteList(RequestCallback callback, long groupId, int page) {
        ParamMap paramMap = ParamMap.create();
        paramMap.putLong("user_id", AccountHelper.getUid());
        paramMap.putLong("group_id", groupId);
        paramMap.putInt("page", page);

        return new CancelableRequest().request(INVITE_LIST_URL, paramMap, callback, new GroupMemberInfo());
    }
    //*************** membersList 部落成员列表***************
    public static CancelAble fetchMembersList(RequestCallback callback, long groupId, int page) {
        ParamMap paramMap = ParamMap.create();
        paramMap.putLong("user_id", AccountHelper.getUid());
        paramMap.putLong("group_id", groupId);
        paramMap.putInt("page", page);

        return new CancelableRequest().request(MEMBERS_LIST_URL, paramMap, callback, new GroupMemberInfo());
    }

    //*************** energyRank 部落活力排行***************
    public static CancelAble fetchEnergyRank(RequestCallback callback, long groupId, int page, int listType) {
        ParamMap paramMap = ParamMap.create();
        paramMap.putLong("user_id", AccountHelper.getUid());
        paramMap.putLong("group_id", groupId);
        paramMap.putInt("page", page);
        // list_type is an extra int that only the ranking request sends.
        paramMap.putInt("list_type", listType);
        // DateUtil.formatDate gets a null pattern, so the date takes whatever format DateUtil uses
        // by default.
        paramMap.put("local_date", DateUtil.formatDate(new Date(System.currentTimeMillis()), null));

        return new CancelableRequest().request(ENERGY_RANK_URL, paramMap, callback, new GroupMemberInfo());
    }
    //*************** energyRecord 部落活力记录***************
    public static CancelAble fetchEnergyRecord(RequestCallback callback, long groupId, int page) {
        ParamMap paramMap = ParamMap.create();
        paramMap.putLong("user_id", AccountHelper.getUid());
        paramMap.putLong("group_id", groupId);
        paramMap.putInt("page", page);

        // Energy records parse into FeedList, not GroupMemberInfo.
        return new CancelableRequest().request(ENERGY_RECORD_URL, paramMap, callback, new FeedList());
    }

    //*************** sendSteps 部落提交步数***************
    public static Call sendSteps(NetCallback callback, long groupId, int steps) {
        ParamMap paramMap = ParamMap.create();
        paramMap.putLong("user_id", AccountHelper.getUid());
        paramMap.putLong("group_id", groupId);
        // local_date is captured when sendSteps runs, so steps sent at 00:01 are dated to the new
        // day, not the day they were walked.
        paramMap.put("local_date", DateUtil.formatDate(new Date(System.currentTimeMillis()), null));
        paramMap.putInt("steps", steps);

        return ApiClient.getInstance().post(SEND_STEPS_URL, paramMap, callback);
    }

    //*************** checkValidSteps 检查当天步数是否可以提交***************
    public static Call checkValidSteps(NetCallback callback) {
        ParamMap paramMap = ParamMap.create();
        paramMap.putLong("user_id",  AccountHelper.getUid());

        // checkValidSteps builds local_date the same way as sendSteps, so a check and a send made
        // on the same device day name the same date.
        paramMap.put("local_date", DateUtil.formatDate(new Date(System.currentTimeMillis()), null));

        return ApiClient.getInstance().post(CHECK_VALID_STEPS_URL, paramMap, callback);
    }

    //*************** removeMember 部落踢人***************
    public static Call removeMember(NetCallback callback, long groupId, long targetId) {
        ParamMap paramMap = ParamMap.create();
        paramMap.putLong("user_id",  AccountHelper.getUid());
        paramMap.putLong("group_id", groupId);
        paramMap.putLong("target_id", targetId);


        // Same fields as checkRemoveEnergy; the two calls differ only by endpoint.
        return ApiClient.getInstance().post(REMOVE_MEMBER_URL, paramMap, callback);
    }

    //*************** fixApply 部落 修改申请***************
    public static Call fixApply(NetCallback callback, long groupId, long targetId, int actType) {
        ParamMap paramMap = ParamMap.create();
        paramMap.putLong("user_id",  AccountHelper.getUid());
        paramMap.putLong("group_id", groupId);
        paramMap.putLong("target_id", targetId);
        // act_type goes out as a raw int; this method gives no meaning to its values.
        paramMap.putInt("act_type", actType);

        return ApiClient.getInstance().post(FIX_APPLY_URL, paramMap, callback);
    }


    //*************** search 部落名称搜索***************
    public static CancelAble searchGroup(RequestCallback callback, String key,int page) {
        ParamMap paramMap = ParamMap.create();
        paramMap.putLong("user_id",  AccountHelper.getUid());
        // The search key is sent exactly as given, with no trimming or length check.
        paramMap.put("key", key);
        paramMap.putInt("page", page);

        // Search results reuse the GroupHomeInfo bean.
        return new CancelableRequest().request(SEARCH_URL, paramMap, callback,new GroupHomeInfo());
    }
}
