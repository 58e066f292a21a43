/*
 * Wraps the friends and profile endpoints on AppConfig.apiHost. Every method builds a ParamMap
 * whose user_id is the signed-in account's id from AccountHelper.getUid(), adds its own fields and
 * sends it in one of two ways. Follow, unfollow and settings updates post through the shared
 * ApiClient and return an okhttp3 Call that reports to a NetCallback. Reads go through a new
 * CancelableRequest, paired with a fresh bean instance, and return a CancelAble. Where present,
 * target_id names the user whose data is wanted, as distinct from the caller's own user_id.
 */
package com.talsaro.sporti.api;

import com.talsaro.sport.common.base.CancelAble;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sport.health.base.net.CancelableRequest;
import com.talsaro.sport.health.base.net.RequestCallback;
import com.talsaro.sporti.bean.UserList;
import com.talsaro.sporti.bean.UserStats;
import com.talsaro.sporti.bean.SportHome;
import com.talsaro.sporti.bean.InviteInfo;
import com.talsaro.sporti.bean.InvitedFriendsInfo;

import okhttp3.Call;

final public class FriendsApi {
    private static final String followUserUrl = AppConfig.apiHost + "/friends/follow_user";
    private static final String unfollowUserUrl = AppConfig.apiHost + "/friends/unfollow_user";
    private static final String followListUrl = AppConfig.apiHost + "/friends/follow_list";
    private static final String fansListUrl = AppConfig.apiHost + "/friends/fans_list";
    private static final String friendsListUrl = AppConfig.apiHost + "/friends/friends_list";
    private static final String friendsNumUrl = AppConfig.apiHost + "/friends/get_friends_num";

    /**
     * Shared by updatePrivacySettings and updateFcmSwitch. Each call posts only its own fields to
     * this one endpoint.
     */
    private static final String appSettingsUrl = AppConfig.apiHost + "/sport/v2/app_settings";//隐私设置接口及推送开关
    private static final String selfHomepageUrl = AppConfig.apiHost + "/sport/v2/self_homepage";//个人信息
    private static final String homepageUrl = AppConfig.apiHost + "/sport/v2/homepage";//好友信息

    private static final String inviteCodeUrl = AppConfig.apiHost + "/sport/v2/get_invite_code";
    private static final String inviteListUrl = AppConfig.apiHost + "/sport/v2/get_invite_list";

    /**
     * followUser and unfollowUser send identical fields; only the endpoint differs.
     */
    public static Call followUser(long followId, NetCallbacks.NetCallback callback) {
        ParamMap params = new ParamMap();
        params.putLong("user_id", AccountHelper.getUid());
        params.putLong("follow_id", followId);
        return ApiClient.getInstance().post(followUserUrl, params, callback);
    }

    public static Call unfollowUser(long followId, NetCallbacks.NetCallback callback) {
        ParamMap params = new ParamMap();
        params.putLong("user_id", AccountHelper.getUid());
        params.putLong("follow_id", followId);
        return ApiClient.getInstance().post(unfollowUserUrl, params, callback);
    }

    /**
     * Lists whom targetId follows, one page per call; the caller advances page itself.
     */
    public static CancelAble getFollowList(long targetId, int page, RequestCallback requestCallback) {
        ParamMap params = new ParamMap();
        params.putLong("user_id", AccountHelper.getUid());
        params.putLong("target_id", targetId);
        params.putInt("page", page);
        return new CancelableRequest().request(followListUrl, params, requestCallback, new UserList());
    }

    /**
     * Same fields as getFollowList, sent to the fans endpoint.
     */
    public static CancelAble getFansList(long targetId, int page, RequestCallback requestCallback) {
        ParamMap params = new ParamMap();
        params.putLong("user_id", AccountHelper.getUid());
        params.putLong("target_id", targetId);
        params.putInt("page", page);

        return new CancelableRequest().request(fansListUrl, params, requestCallback, new UserList());
    }

    /**
     * Takes no target, unlike the follow and fans lists, so it always asks for the caller's own
     * friends.
     */
    public static CancelAble getFriendsList(int page, RequestCallback requestCallback) {
        ParamMap params = new ParamMap();
        params.putLong("user_id", AccountHelper.getUid());
        params.putInt("page", page);
        return new CancelableRequest().request(friendsListUrl, params, requestCallback, new UserList());
    }

    /**
     * Counts for targetId, paired with a UserStats bean.
     */
    public static CancelAble getFriendsNum(long targetId, RequestCallback requestCallBack) {
        ParamMap params = new ParamMap();
        params.putLong("user_id", AccountHelper.getUid());
        params.putLong("target_id", targetId);
        return new CancelableRequest().request(friendsNumUrl, params,requestCallBack, new UserStats());
    }

    /**
     * The three privacy flags are sent as plain ints with no range check here.
     */
    public static Call updatePrivacySettings(int privacy_homepage, int privacy_nearby, int privacy_sports_list,
                                             NetCallbacks.NetCallback callback) {
        ParamMap params = new ParamMap();
        params.putLong("user_id", AccountHelper.getUid());
        params.putInt("privacy_homepage", privacy_homepage);
        params.putInt("privacy_nearby", privacy_nearby);
        params.putInt("privacy_sports_list", privacy_sports_list);
        return ApiClient.getInstance().post(appSettingsUrl, params, callback);
    }

    //消息推送开关
    public static Call updateFcmSwitch(int fcm_switch, NetCallbacks.NetCallback callback) {
        ParamMap params = new ParamMap();
        params.putLong("user_id", AccountHelper.getUid());
        params.putInt("fcm_switch", fcm_switch);
        return ApiClient.getInstance().post(appSettingsUrl, params, callback);
    }
    //设置获得个人信息
    public static CancelAble getSelfHomepage( RequestCallback requestCallback){
        ParamMap params = new ParamMap();
        params.putLong("user_id", AccountHelper.getUid());
        return new CancelableRequest().request(selfHomepageUrl, params, requestCallback, new SportHome());
    }

    //好友个人信息
    public static CancelAble getHomepage(long targetId, RequestCallback requestCallback){
        // Same SportHome pairing as getSelfHomepage, but adds targetId to fetch another user's
        // page.
        ParamMap params = new ParamMap();
        params.putLong("user_id", AccountHelper.getUid());
        params.putLong("target_id", targetId);
        return new CancelableRequest().request(homepageUrl, params, requestCallback, new SportHome());
    }


    /**
     * Sends only user_id and pairs the request with an InviteInfo bean.
     */
    public static CancelAble getInviteCode(RequestCallback requestCallBack) {
        ParamMap params = ParamMap.create();
        params.putLong("user_id", AccountHelper.getUid());
        return new CancelableRequest().request(inviteCodeUrl, params, requestCallBack, new InviteInfo());
    }

    /**
     * The callback comes first and page second, which is the reverse of the list methods above.
     */
    public static CancelAble getInviteList(RequestCallback requestCallBack, int page) {
        ParamMap params = ParamMap.create();
        params.putLong("user_id", AccountHelper.getUid());
        params.putInt("page", page);
        return new CancelableRequest().request(inviteListUrl, params, requestCallBack, new InvitedFriendsInfo());
    }
}
