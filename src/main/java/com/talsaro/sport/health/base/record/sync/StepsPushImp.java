/*
 * Uploads locally stored step records to the server in batches. tryPush loads the pending records
 * on a background task and sorts them. It also adds the whole table of any of the previous 30 days
 * whose pushed total is below that day's recorded steps. A chain then runs: tryPushOne has
 * mergeDatas cut up to kPushGroupMaxCount groups off the head of the queue, doPushOne posts them,
 * and onNetFinished marks accepted groups pushed and calls tryPushOne again. Every step shares the
 * queue deamonFootObjects, the current batch pushingFoots and the isInPush flag. The chain ends
 * with a broadcast, a listener callback and an EventBus event once the queue is empty.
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
import com.talsaro.sport.health.base.steps.StepDatabase;
import com.talsaro.sport.health.base.entity.run.info.ActivityType;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.health.base.net.ApiClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class StepsPushImp  implements CancelAble, NetCallbacks.NetCallback {

    /**
     * Static, so a size read from preferences or taken from a server reply applies to every
     * instance; the constructor and onNetFinished keep it at 10 or more.
     */
    private static int kPushGroupMaxCount = 10; // 最多多少条
    /**
     * Largest gap in seconds between one record's end and the next record's start that still lets
     * the two merge into one group.
     */
    private static final long kMergeStepTimeSec = 15; // 时差
    /**
     * Merging stops once a group's summed steps exceed this; the check runs before each addition,
     * so a group can end above it, e.g. 1500 + 900 = 2400.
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
     * Sorted queue consumed from the head by mergeDatas; the background load replaces it
     * wholesale.
     */
    private LinkedList<FootRecord> deamonFootObjects = new LinkedList<>();// 待上传的数据列表
    /**
     * Each inner list becomes one JSON item, and its position is the index the server echoes back,
     * so the list must stay unchanged until the reply for the batch is handled.
     */
    private ArrayList<LinkedList<FootRecord>> pushingFoots = new ArrayList<>();// 本次需要push的数据列表
    private Call call;
    private ParamMap params = ParamMap.create();
    private long uid;

    private int todayMergeStep = 0 ;// 本次合并的当天步数

    /**
     * Queue size after loading; it is the progress range and decides the success flag of the final
     * event.
     */
    private int total;

    /**
     * Holds the last failed reply's message; it is only cleared when the run finishes.
     */
    private String mStrError;

    public interface StepsPushListener {
        void onProgress(int progress, int maxProgress);
       void onStepPushFinished(ApiResult result);
    }
    private StepsPushListener listener;

    public StepsPushImp(StepsPushListener listener){
        // Batch size saved from an earlier next_cnt reply, 10 when none was saved.
        kPushGroupMaxCount  = AppContext.getDefaultPreferences().getInt(kKeyPushCount,10);
        if(kPushGroupMaxCount<10){
            kPushGroupMaxCount = 10;// 兜底
        }
        this.listener     = listener;
    }

    /**
     * Runs for every posted batch, whether or not it succeeded. A failed batch only records its
     * message and the chain moves on, so its records, already taken off the queue, are not retried
     * in this run. A next_cnt strictly between 10 and 100, e.g. 25, becomes the new batch size and
     * is saved; 0 (absent), 10 or 150 leave it unchanged.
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
     * Marks as pushed, tagged with the reply's runner_id, only the groups whose reply item has
     * code 0; an item without a code counts as 0. The reply's index selects the group from
     * pushingFoots, so index 2 is the third group of the batch just sent. A bad item is logged and
     * skipped without affecting the others.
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
        // The flag stops tryPushOne at its next call; the in-flight request, if any, is cancelled
        // so no reply continues the chain.
        mbCancel = true;
        if (call != null) {
            call.cancel();
            call = null;
        }
        isInPush = false;
        LogHelper.error(kTag,"cancel");
    }


    /**
     * Set by tryPush before the load and cleared on finish, on cancel or when a post returns no
     * call; while set, a second run cannot start.
     */
    private boolean isInPush = false;

    public boolean inPush() {
        return isInPush;
    }

    /**
     * Builds the next batch. Each group starts at the queue head and takes following records while
     * its total is at most kMergeStepMax, the next record starts within 15 s of the previous end,
     * and that record lies inside the first record's day. For example, 800 steps ending at
     * 10:00:00, 900 starting at 10:00:10 and ending at 10:00:15, then 600 starting at 10:00:20,
     * form one group of 2300. Steps of groups dated today add to todayMergeStep.
     */
    private void mergeDatas() {
        pushingFoots.clear();
        while (!deamonFootObjects.isEmpty() && pushingFoots.size() < kPushGroupMaxCount) {
            FootRecord footRecord = deamonFootObjects.pollFirst();
            // A null element ends the batch early, leaving the rest of the queue for the next
            // call.
            if (footRecord == null) {
                return;
            }
            LinkedList<FootRecord> aggregateFoot = new LinkedList<>();
            aggregateFoot.add(footRecord);
            pushingFoots.add(aggregateFoot);// 合并没有达到kMergeStepMax，下次继续
            // Day bounds come from the first record's end time; record times are in seconds, hence
            // the conversion to and from milliseconds.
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
                // Together with the next check this keeps a group inside one day, so a record that
                // spans midnight opens a new group.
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
            // 获取今天显示的步数
            if(DateUtil.isSameDay(dayStart*1000, System.currentTimeMillis()))
                todayMergeStep += step ;
        }
    }

    /**
     * Ends a run. The listener always receives ApiResult.success(), and the event's flag depends
     * only on whether any records were loaded (total > 0), not on the replies.
     */
    private void onPushStepFinished() {
        deamonFootObjects.clear();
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
     * One step of the chain, called after the load and after every reply. Progress counts records
     * already taken off the queue, e.g. total 50 with 30 left reports 20 of 50.
     */
    private void tryPushOne() {
        if (mbCancel) {
            LogHelper.error(kTag,"tryPushOne cancel");
            return;
        }
        listener.onProgress(total - deamonFootObjects.size(), total);
        mergeDatas();
        // An empty batch means the queue is drained.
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
     * Formats local_date in the device's default time zone.
     */
    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    /**
     * Sends the current batch as one request. Each group becomes an item with its summed steps,
     * its earliest start and latest end, and its position as index. The reply arrives in
     * onNetFinished; if post returns no call, the chain stops here with a failure event.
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
            // A group that began before midnight of the day it ends is clipped to start at that
            // midnight, e.g. 23:58 to 00:03 gives run_ts 00:00 and cost_time 180 s.
            long dayStart = DateUtil.getDayStart(endTs * 1000) / 1000;
            if(beginTs < dayStart)
                beginTs = dayStart;// 跨天时从当天零点算起
            try {
                item.put("cost_time", endTs - beginTs);
                item.put("run_ts", beginTs);
                item.put("step", step);
                item.put("index", index);
                item.put("foot_type", footType.toString());
                String date = sdf.format(new Date(beginTs*1000));
                item.put("timezone", getTimeZone());
                item.put("local_date", date);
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
        if (call == null) {
            isInPush = false;
            notifyPushResult(false);
        }
    }

    /**
     * Whole hours of the zone's raw offset, without daylight saving: now minus now shifted back by
     * ZONE_OFFSET is the offset itself, e.g. 28800000 ms gives "8".
     */
    public String getTimeZone()
    {
        Calendar cal = Calendar.getInstance();
        long now = cal.getTimeInMillis();
        cal.add(Calendar.MILLISECOND, -cal.get(Calendar.ZONE_OFFSET));
        Long serverTimeStamp = cal.getTimeInMillis(); // long 型的时间
        return String.valueOf((now - serverTimeStamp) / 3600000L); //取时间差
    }

    /**
     * Does nothing while a run is active or when the account uid is -1; otherwise it starts the
     * background load, which in turn starts the upload chain.
     */
    public void tryPush() {
        if (isInPush) {
            return;
        }
        uid = AccountHelper.getUid();
        if (uid != -1) {
            isInPush = true;
            new AsyncLoadTask().execute();
        }
    }

    /**
     * Publishes the result together with todayMergeStep, the steps of groups dated today merged in
     * this run.
     */
    private void notifyPushResult(boolean bSuccess) {
        EventDataSync es = new EventDataSync(bSuccess?EventDataSync.Action.kPushStepSuccess:EventDataSync.Action.kPushStepFail);
        es.syncData = todayMergeStep;
        EventBus.getDefault().post(es);
        LogHelper.error(kTag," bSuccess : ",bSuccess,",todayMergeStep:",todayMergeStep);
    }

    /**
     * Fills and sorts the queue in doInBackground, then starts the chain from onPostExecute.
     */
    private class AsyncLoadTask extends f<Void> {

        @Override
        protected Void doInBackground() {
            deamonFootObjects = FootRecordDbHelper.getInstance().getWaitUploadRecords();
            long ts  =  System.currentTimeMillis();
            for(int i=0;i<30;i++){ // 检查前30天是否有未同步的记录
                // Steps back one day before the first check, so the days checked run from
                // yesterday back 30 days, not including today.
                ts = ts - 24*3600*1000;
                try {
                    int daySteps = FootRecordDbHelper.getInstance().getDaySteps(ts);
                    StepDatabase database =  StepDatabase.getInstance(AppContext.getApplication());
                    int pushedStep = database.sumStepsOfDay(ts);
                    // A day whose pushed total in StepDatabase is below its recorded total has its
                    // whole table appended to the same queue.
                    if(pushedStep < daySteps){
                        String tableName = FootRecordDbHelper.getInstance().getTableName(new Date(ts));
                        FootRecordDbHelper.getInstance().loadRecordsFromTable(tableName,deamonFootObjects);
                    }
                }catch (Throwable e){
                    LogHelper.error("StepsPushImp","check step:"+ts+" "+e.toString());
                }
            }
            if(deamonFootObjects!=null && !deamonFootObjects.isEmpty()){
                // sort
                try {
                    // Sorting matters because merging compares each record only with the one
                    // directly after it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        deamonFootObjects.sort(null);
                    } else {
                        Collections.sort(deamonFootObjects);
                    }
                    total = deamonFootObjects.size();
                    LogHelper.error(kTag, "deamon total : " + total);
                }catch (Throwable e){
                    e.printStackTrace();
                }
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Reset before the chain so the final event reports only this run's steps for today.
            todayMergeStep = 0;
            tryPushOne();
        }
    }
}
