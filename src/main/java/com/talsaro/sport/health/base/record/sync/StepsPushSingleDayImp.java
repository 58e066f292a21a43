/*
 * Uploads pending step records to the server in batches, using only the records
 * getWaitUploadRecords returns. tryPush loads and sorts that queue on a background task.
 * tryPushOne, mergeDatas, doPushOne and onNetFinished then loop until the queue is drained,
 * sharing deamonFootObjects, pushingFoots and isInPush. The queue is set to null when a run ends,
 * which makes replies that arrive later return early. Results are only logged and passed to the
 * listener.
 */
package com.talsaro.sport.health.base.record.sync;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.litesuits.a.a.f;
import com.talsaro.sport.common.base.CancelAble;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.steps.FootRecord;
import com.talsaro.sport.health.base.steps.FootRecordDbHelper;
import com.talsaro.sport.health.base.entity.run.info.ActivityType;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.health.base.net.ApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class StepsPushSingleDayImp  implements CancelAble, NetCallbacks.NetCallback {

    /**
     * Static, so a size from preferences or from a server reply applies to every instance; it is
     * kept at 10 or more.
     */
    private static int kPushGroupMaxCount = 10; // 最多多少条
    /**
     * Largest gap in seconds between one record's end and the next record's start that still
     * allows merging.
     */
    private static final long kMergeStepTimeSec = 15; // 时差
    /**
     * Merging stops once a group's total exceeds this; the check runs before each addition, so
     * 1900 + 300 gives a group of 2200.
     */
    private static final int kMergeStepMax = 2000;

    private static final String kTag = "step_push";
    private static final String kKeyPushCount = "step_push_batch_count";
    private static final String kPushUrl = AppConfig.getBaseUrl() + "v2/report_runner_info_step_batch";
    private String getkPushUrl() {
       return  AppConfig.getBaseUrl()+"v2/report_runner_info_step_batch";
    }

    public static final String kActionStepSyncFinished="step_sync_finished";

    private boolean mbCancel = false;
    /**
     * Null before the first load and after each finished run.
     */
    private LinkedList<FootRecord> deamonFootObjects;
    // 待上传的数据列表
    private ArrayList<LinkedList<FootRecord>> pushingFoots = new ArrayList<>();// 本次需要push的数据列表
    private Call call;
    private ParamMap params = ParamMap.create();
    private long uid;

    /**
     * Queue size after loading; it is the progress range and the value that onPushStepFinished
     * logs as success or failure.
     */
    private int total;

    /**
     * Holds the last failed reply's message until the run finishes.
     */
    private String mStrError;

    public interface StepsPushListener {
        void onProgress(int progress, int maxProgress);
       void onStepPushFinished(ApiResult result);
    }
    private StepsPushListener listener;

    public StepsPushSingleDayImp(StepsPushListener listener){
        // Batch size saved from an earlier next_cnt reply, 10 when none was saved.
        kPushGroupMaxCount  = AppContext.getDefaultPreferences().getInt(kKeyPushCount,10);
        if(kPushGroupMaxCount<10){
            kPushGroupMaxCount = 10;// 兜底
        }
        this.listener     = listener;
    }

    /**
     * Handles every reply. A null queue means the run already ended, so a late reply does nothing.
     * On failure the message is kept and the chain continues, so that batch's records are not
     * retried in this run. A next_cnt strictly between 10 and 100, e.g. 40, becomes the saved
     * batch size.
     */
    @Override
    public void onNetFinished(ApiResult result) {
        if (deamonFootObjects == null) {
            return;
        }
        if (result.isSuccess()) {
            if(result.getBody()!=null){
                progressSuccRes(result);
                // 服务器返回接下来应该每次可以提交的条数
                int nextCount = result.getBody().optInt("next_cnt");
                if(nextCount!=kPushGroupMaxCount && nextCount<100&&nextCount>10){
                    kPushGroupMaxCount = nextCount;
                    AppContext.getDefaultPreferences().edit().putInt(kKeyPushCount,kPushGroupMaxCount).apply();
                }
            }
        } else {
            if (!result.isSuccess()) mStrError = result.getMessage();
        }
        tryPushOne();
    }

    /**
     * Marks groups pushed only where the reply item's code is 0, or missing. The item's index
     * selects the group in pushingFoots, so that list must still hold the batch that was sent.
     * Errors in one item are logged and the rest are still processed.
     */
    private void progressSuccRes(ApiResult result) {
        if (result == null || result.getBody() == null) {
            LogHelper.error(kTag, "progressSuccRes result error :");
            return;
        }
        JSONArray groupRes = result.getBody().optJSONArray("steps_array_resp");
        if(groupRes==null || groupRes.length() == 0){
            LogHelper.error(kTag, "progressSuccRes groupRes error :");
            return;
        }
        int nSize = groupRes.length();
        for (int nIndex = 0; nIndex != nSize; nIndex++) {
            try {
                JSONObject item = groupRes.optJSONObject(nIndex);
                int code =  item.optInt("code",0);
                int index = item.optInt("index");
                if (code == 0) {
                    LinkedList<FootRecord> objs = pushingFoots.get(index);
                    FootRecordDbHelper.getInstance().markRecordsPushed(objs,result.getBody().optLong("runner_id"));
                }
            } catch (Throwable e) {
                LogHelper.reportError(e);
                LogHelper.error(kTag,"progressSuccRes error :",e);
            }
        }
    }

    @Override
    public void cancel() {
        // The flag stops tryPushOne at its next call, and the in-flight request is cancelled;
        // tryPush clears the flag again.
        mbCancel = true;
        if (call != null) {
            call.cancel();
            call = null;
        }
        isInPush = false;
        LogHelper.error(kTag,"cancel");
    }


    /**
     * Guards tryPush against starting a second run while one is loading or posting.
     */
    private boolean isInPush = false;

    public boolean inPush() {
        return isInPush;
    }

    /**
     * Fills pushingFoots with up to kPushGroupMaxCount groups from the sorted queue. Example: 1200
     * steps ending at 08:30:00 and 700 starting at 08:30:05 and ending at 08:30:20 merge into
     * 1900. A record starting at 08:30:40 is 20 s after that end, so it opens a new group.
     */
    private void mergeDatas() {
        pushingFoots.clear();
        while (!deamonFootObjects.isEmpty() && pushingFoots.size() < kPushGroupMaxCount) {
            FootRecord footRecord = deamonFootObjects.pollFirst();
            LinkedList<FootRecord> aggregateFoot = new LinkedList<>();
            aggregateFoot.add(footRecord);
            pushingFoots.add(aggregateFoot);// 合并没有达到kMergeStepMax，下次继续
            // Day bounds come from the first record's end time; record times are in seconds, so
            // they are converted to and from milliseconds.
            long dayStart = DateUtil.getDayStart(footRecord.getEndTime() * 1000) / 1000;
            long dateNext = dayStart + 24 * 3600;// 下一天
            long step = footRecord.getSteps();
            long lastTs = footRecord.getEndTime();
            while (step <= kMergeStepMax) {
                FootRecord next = deamonFootObjects.peekFirst();
                if (next == null) {// 集合为空
                    break;
                }
                if (next.getStartTime() - lastTs > kMergeStepTimeSec) {// 时差大于15s
                    break;
                }
                // Together with the next check this keeps a group inside one day, so a record
                // spanning midnight starts a new group.
                if (next.getEndTime() >= dateNext ) { //跨天
                    break;
                }
                if (dayStart > next.getStartTime()) { //跨天
                    break;
                }
                step += next.getSteps();
                lastTs = next.getEndTime();
                deamonFootObjects.pollFirst();
                aggregateFoot.add(next);
            }
        }
    }

    /**
     * Ends the run and nulls the queue, so onNetFinished ignores any later reply. The listener
     * always receives ApiResult.success(), and the logged result depends only on total > 0.
     */
    private void onPushStepFinished() {
        deamonFootObjects = null;
        isInPush = false;
        FootRecordDbHelper.getInstance().markStepPushed();
        listener.onStepPushFinished(ApiResult.success());
        if (!TextUtils.isEmpty(mStrError)) {
            mStrError = null;
        }
        call = null;
        notifyPushResult(total > 0 ? true : false);
    }

    /**
     * One step of the chain, called after the load and after each reply. Progress counts records
     * taken off the queue, e.g. total 40 with 10 left reports 30 of 40.
     */
    private void tryPushOne() {
        if (mbCancel) {
            LogHelper.error(kTag,"tryPushOne cancel");
            return;
        }
        listener.onProgress(total - deamonFootObjects.size(), total);
        mergeDatas();
        if (pushingFoots.isEmpty()) {// push 结束
            // 广播
            Intent intent = new Intent(kActionStepSyncFinished);
            try{
                AppContext.getContext().sendBroadcast(intent);
            }catch (Throwable e){
                LogHelper.error(kTag,"send broadcast fail,action:"+kActionStepSyncFinished);
            }

            onPushStepFinished();
            return;
        }
        doPushOne();
    }

    /**
     * Posts the current batch as one request. Each group becomes an item with its summed steps,
     * its earliest start and latest end, and its position as index, which the reply refers back
     * to.
     */
    private void doPushOne() {
        params.putLong("user_id", uid);
        params.putInt("kind_id", 2);
        params.putInt("subtype", 0);

        JSONArray jsonArr = new JSONArray();
        int index = 0;
        for (LinkedList<FootRecord> feet : pushingFoots) {
            JSONObject item = new JSONObject();
            long endTs = -1, beginTs = Long.MAX_VALUE;
            int step = 0;
            ActivityType footType = ActivityType.unkown;
            for (FootRecord footRecord : feet) {
                step += footRecord.getSteps();
                if (beginTs > footRecord.getStartTime()) {
                    beginTs = footRecord.getStartTime();
                }
                if (endTs < footRecord.getEndTime()) {
                    endTs = footRecord.getEndTime();
                }
                // Once a record of type stillHardwareStep is seen it is kept; otherwise the last
                // record's type wins.
                if (ActivityType.stillHardwareStep != footType)
                    footType = footRecord.getFootType();
            }
            // A group that began before midnight of the day it ends is clipped to that midnight,
            // e.g. 23:59 to 00:02 gives run_ts 00:00 and cost_time 120 s.
            long dayStart = DateUtil.getDayStart(endTs * 1000) / 1000;
            if(beginTs < dayStart)
                beginTs = dayStart;// 跨天时从当天零点算起
            try {
                item.put("cost_time", endTs - beginTs);
                item.put("run_ts", beginTs);
                item.put("step", step);
                item.put("index", index);
                item.put("foot_type", footType.toString());

            } catch (Throwable e) {
                e.printStackTrace();
               LogHelper.error(kTag," doPushOne error : ",e);
            }
            index++;
            jsonArr.put(item);
        }
        params.put("steps_array_json", jsonArr.toString());
        LogHelper.error(kTag,"do one push steps_array_json : " + jsonArr.toString());
        call = ApiClient.getInstance().post(getkPushUrl(), params, this);
        // When post returns no call, the run ends at once: a failure is logged, then
        // onPushStepFinished clears the queue and logs a second result based on total.
        if (call == null) {
            notifyPushResult(false);
            onPushStepFinished();
        }
    }

    /**
     * Skips while a run is active or when the uid is -1. Clearing mbCancel lets the same instance
     * run again after a cancel.
     */
    public void tryPush() {
        if (isInPush) {
            return;
        }
        uid = AccountHelper.getUid();
        if (uid != -1) {
            mbCancel = false;
            isInPush = true;
            new AsyncLoadTask().execute();
        }
    }

    /**
     * Only writes the result to the log.
     */
    private void notifyPushResult(boolean bSuccess) {
        LogHelper.error(kTag," bSuccess : "+bSuccess);
    }

    private class AsyncLoadTask extends f<Void> {

        @Override
        protected Void doInBackground() {
            // Pending records, today's table included, sorted by natural order for merging. total
            // sets the progress range.
            deamonFootObjects = FootRecordDbHelper.getInstance().getWaitUploadRecords();
            // Merging compares each record only with the one directly after it, so the queue must
            // be in order first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                deamonFootObjects.sort(null);
            } else {
                Collections.sort(deamonFootObjects);
            }
            total = deamonFootObjects.size();
            LogHelper.error(kTag, "deamon total : " + total);
            return  null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Starts the chain once the queue is loaded.
            tryPushOne();
        }
    }
}
