/*
 * Downloads the user's group-run step records in up to two pages and imports them into
 * StepDatabase. The first request asks for entries 0 to 100 and imports them with the flag true.
 * When the reported cnt is larger, a second request covers 100 to cnt and imports with false.
 * onStepFinished then notifies the listener, refreshes the automatic step service when cached
 * steps exist, and posts a RecordHolder event. `call` guards against overlapping pulls until it is
 * cleared.
 */
package com.talsaro.sport.health.base.record.sync;

import com.talsaro.sport.common.base.CancelAble;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.appconfig.StepCounter;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.entity.holder.RecordHolder;
import com.talsaro.sport.health.base.log.DebugLog;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sport.health.base.steps.StepDatabase;
import com.talsaro.sport.sport.controller.ServiceAutoStep;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

public class StepsPullImp implements CancelAble
{
    private static final int kPullStepCount = 100;
    private Call call;
    StepsPullListener listener ;
    /**
     * For example, a cnt of 230 leads to a second request for entries 100 to 230. A cnt of 100 or
     * less finishes after this page.
     */
    private NetCallbacks.NetCallback callBack1 = new NetCallbacks.NetCallback() {

        @Override
        public void onNetFinished(ApiResult result) {

            if (result.isSuccess()) {
                int cnt = result.getBody().optInt("cnt");

                JSONArray jsonStepArray = result.getBody().optJSONArray("infos");
                StepDatabase.getInstance(AppContext.getContext()).importRecords(jsonStepArray,true);
                if (cnt > kPullStepCount) {
                    call = getGroupRunStep(kPullStepCount, cnt, callBack2);
                } else {
                    onStepFinished(result);
                }
            } else {
                onStepFinished(result);
            }
        }
    };

    private NetCallbacks.NetCallback callBack2 = new NetCallbacks.NetCallback() {

        @Override
        public void onNetFinished(ApiResult result) {
            if (result.isSuccess()) {
                JSONArray jsonStepArray = result.getBody().optJSONArray("infos");
                DebugLog.error("hqs", "syncNetGoal -> jsonSteps : " + jsonStepArray.toString());
                StepDatabase.getInstance(AppContext.getContext()).importRecords(jsonStepArray, false);
            }
            onStepFinished(result);
        }
    };


    @Override
    public void cancel() {
        if (call != null) {
            call.cancel();
            call = null;
        }
    }

    public interface StepsPullListener{
        void onStepsPullFinished(final ApiResult result);
    }

    public boolean inPulling() {
        return call != null;
    }
    public StepsPullImp(StepsPullListener listener){
        this.listener = listener;
    }

    /**
     * The listener runs before `call` is cleared, so inPulling is still true inside it. The step
     * service reloads only when the cached count is above 0.
     */
    private void onStepFinished(ApiResult result){
        if(listener != null)
            listener.onStepsPullFinished(result);

        if(result.isSuccess())
        {
            int cachestep = StepCounter.getCurrentSteps(true);
            int dispstep = StepCounter.getTodayStepCount();
            if(cachestep > 0) {
                ServiceAutoStep.reloadStepCount(AppContext.getContext());
            }

            EventBus.getDefault().post(new RecordHolder());
            LogHelper.error("StepPull","stepCount : " + cachestep + " , displayCount : " + dispstep);
        }

        call = null;
    }
    /**
     * Ignored while a pull is in flight.
     */
    public void pullStep() {
        if(call != null) {
            return;
        }

        call = getGroupRunStep(0, kPullStepCount,  callBack1);
    }

    /**
     * Returns null if building or sending the request throws. The callback then never runs, and
     * `call` stays null.
     */
    private Call getGroupRunStep(int begin_cnt, int end_cnt, NetCallbacks.NetCallback callback) {

        try {
            ParamMap params = ParamMap.of("user_id", AccountHelper.getUid(), "begin_cnt", begin_cnt, "end_cnt", end_cnt);
            return ApiClient.getInstance().request(AppConfig.getBaseUrl() + "get_user_group_run_step",
                    params, callback);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

}
