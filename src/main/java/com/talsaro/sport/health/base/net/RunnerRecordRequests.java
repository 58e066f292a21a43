/*
 * Builds parameters for three run-record API calls: querying an appeal, submitting an appeal and
 * fetching exercise details. Each is sent through ApiClient, and the Call is returned with the
 * response left to the caller's callback. Every request carries the current account's uid as
 * user_id.
 */
package com.talsaro.sport.health.base.net;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;

import okhttp3.Call;

public class RunnerRecordRequests {
    private static final String appealQueryUrl = AppConfig.apiHost + "/sport/get_runner_record_appeal";
    private static final String appealSubmitUrl = AppConfig.apiHost + "/sport/appeal_runner_record";
    private static final String exerciseDetailUrl = AppConfig.apiHost + "/yd_offer_reward/get_exercise_detail";

    /**
     * 查询申述状态
     */
    public static Call queryAppeal(long runnerId, NetCallbacks.NetCallback netCb) {
        ParamMap params = ParamMap.create();
        params.putLong("user_id", AccountHelper.getUid());
        params.putLong("runner_id", runnerId);
        return ApiClient.getInstance().request(appealQueryUrl, params, netCb);
    }

    /**
     * 提交申述
     */
    public static Call submitAppeal(long runnerId, NetCallbacks.NetCallback netCb) {
        ParamMap params = ParamMap.create();
        params.putLong("user_id", AccountHelper.getUid());
        params.putLong("runner_id", runnerId);
        return ApiClient.getInstance().request(appealSubmitUrl, params, netCb);
    }


    /**
     * 运动记录详情
     */
    public static Call getExerciseDetail(long who_userid, long runner_id, final int sport_type, NetCallbacks.NetCallback netCb) {
        CancelableRequest cb = new CancelableRequest();
        ParamMap params = new ParamMap();
        params.putLong("user_id", AccountHelper.getUid());

        // A who_userid of -1 means the current user, so that user's own uid is sent as
        // who_user_id.
        if (who_userid == -1) {
            params.putLong("who_user_id", AccountHelper.getUid());
        } else {
            params.putLong("who_user_id", who_userid);
        }

        params.putLong("runner_id", runner_id);
        params.putInt("sport_type", sport_type);

        // Sport type 5 also sends today's date as an eight-digit year, month and day string.
        if (sport_type == 5) {
            // A new formatter is built on each call and uses the device's default locale and time
            // zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            String timeDate = sdf.format(new Date(System.currentTimeMillis()));
            params.put("day_id", timeDate);
        }

        return ApiClient.getInstance().request(exerciseDetailUrl, params, netCb);
    }
}
