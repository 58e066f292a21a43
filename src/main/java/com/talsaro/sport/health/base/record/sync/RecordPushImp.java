/*
 * Uploads one locally stored run record to the server in up to three stages, all sharing the
 * `record` field. The summary goes to report_runner_info, and the runner_id it returns is saved
 * locally with status 7. If the record has expand text, that text goes to report_runner_path_data
 * as inner_detail. Finally every stored GPS point goes to the same URL with a CRC32 checksum. A
 * failed stage is retried 30 seconds later on a background HandlerThread with the same record. The
 * listener hears of the outcome unless `cancel()` has cleared the in-flight call.
 */
package com.talsaro.sport.health.base.record.sync;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.talsaro.sport.common.base.CancelAble;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.common.utils.ArgumentChecks;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.entity.run.RunRecord;
import com.talsaro.sport.health.base.geo.RunStats;
import com.talsaro.sport.health.base.geo.RunnerDbHelper;
import com.talsaro.sport.health.base.geo.TrackExtra;
import com.talsaro.sport.health.base.geo.TrackPoint;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sport.health.data.StepMetrics;

import java.util.List;
import java.util.zip.CRC32;

import okhttp3.Call;

import org.json.JSONArray;

/**
 * Its own onNetFinished handles only the final track-point stage; the summary and inner-detail
 * stages use separate callback objects.
 */
public class RecordPushImp implements CancelAble, NetCallbacks.NetCallback
{
    /**
     * Sent as user_id in every request and fixed at construction.
     */
    protected long mUserId = 0;
    RunnerDbHelper dbHelper;

    /**
     * Receives the record and the result of the stage that ended the attempt: the track stage on
     * success, or whichever stage failed.
     */
    public interface PushListener
    {
        void onRecordPushFinished(final RunRecord record, final ApiResult result);
    }

    public RecordPushImp(PushListener listener,long uid) {
        this.listener = listener;
        mUserId=uid;
        dbHelper = RunnerDbHelper.getInstance();
    }

    /**
     * A record whose isup is 7 already has a runner id from an earlier summary upload, so it goes
     * straight to the track stage and skips the inner-detail stage. Pending retry messages are
     * removed first, so a queued retry cannot later replace the new record in the shared field.
     */
    public void tryPush(RunRecord record) {
        ArgumentChecks.assertNotNull(record);
        if(record==null)
            return;
        if(pushHandler!=null){
            pushHandler.removeCallbacksAndMessages(null);
        }
        this.record = record;

        if(7 == record.getIsup()) {
            pushDetail();
        } else {
            tryPush();
        }
    }

    private static String kPostAbstractsUrl;
    private static String kPostInnerDetailUrl;
    /**
     * Used as Message.what for delayed retries; each one names the stage that RecordPushHandler
     * restarts.
     */
    private final char MSG_RECORD = 0;
    private final char MSG_RECORD_DETAIL = 1;
    private final char MSG_RECORD_INNER_DETAIL = 2;
    private Call call;
    private PushListener listener;
    /**
     * The record currently being pushed. onPushFinished clears it, and a retry message restores
     * it.
     */
    private RunRecord record;

    /**
     * Handles the result of the track-point stage. On success the local status becomes 2 and the
     * record flag is cleared, so a later pushDetail sends report_runner_path_again as 0. On
     * failure only the track stage is retried after 30000 ms.
     */
    @Override
    public void onNetFinished(final ApiResult result) {
        if (result.isSuccess()) {
            if(record!=null){
                dbHelper.updateRecordStatus(record.getLocalId(), 2);
                dbHelper.setRecordFlag(record.getLocalId(),false);
            }

            AppConfig.getInstance().setRunFlagInfo();
        } else {
            initHandler();
            pushHandler.sendMessageDelayed(pushHandler.obtainMessage(MSG_RECORD_DETAIL, record), 30000);
        }
        onPushFinished(result);
    }

    /**
     * The field is cleared before the listener runs, so a tryPush made from inside the listener
     * keeps its new record. A null call means cancel ran, so the attempt ends without a
     * notification.
     */
    private void onPushFinished(final ApiResult result) {
        if (call == null) {
            record = null;
            return;
        }

        RunRecord saveRecord = record;
        record = null;
        listener.onRecordPushFinished(saveRecord, result);
    }

    private void tryPush() {
        pushAbstracts();
    }

    /**
     * A success with a nonzero runner_id stores the id on the record and in the database with
     * status 7, then continues with the inner detail or the track. A zero id is treated like a
     * failure: the summary stage is retried in 30 s.
     */
    private NetCallbacks.NetCallback pushAbstractsCallback = new NetCallbacks.NetCallback() {

        @Override
        public void onNetFinished(ApiResult result) {
            if (result.isSuccess()) {
                if (record != null) {
                    long runnerId = result.getBody().optLong("runner_id");
                    if (runnerId != 0) {
                        record.setRunnerId(runnerId);
                        dbHelper.updateRecordStats(record.getLocalId(), runnerId, 7, 0);
                        if (TextUtils.isEmpty(record.getExpand())) {
                            pushDetail();
                        } else {
                            pushInnerDetail();
                        }
                    } else {
                        initHandler();
                        pushHandler.sendMessageDelayed(pushHandler.obtainMessage(MSG_RECORD, record), 30000);
                        onPushFinished(result);
                    }
                }
            } else {
                initHandler();
                pushHandler.sendMessageDelayed(pushHandler.obtainMessage(MSG_RECORD, record), 30000);
                onPushFinished(result);

            }
        }
    };

    private void pushAbstracts() {
        if (record == null) {
            return;
        }

        ParamMap params = ParamMap.create();
        params.putLong("user_id", mUserId);
        params.putLong("kind_id", record.getKindId());
        params.putLong("runner_id", record.getRunnerId());
        params.putDouble("distance", record.getDistance());
        params.putInt("cost_time", record.getCostTime());
        params.putInt("status", record.getStatus());
        params.putLong("time", record.getTime());
        params.putInt("location_sdk", record.getLocationSdk());

        // 首个GPS点的坐标
        List<TrackPoint> tempPoints = dbHelper.queryGpsPoints(record.getLocalId(), record.getLocationSdk());
        // Without stored points the latitude and longitude parameters are left out.
        if (tempPoints != null && tempPoints.size() > 0) {
            TrackPoint pt = tempPoints.get(0);
            params.putDouble("latitude", pt.latitude);
            params.putDouble("longitude", pt.longitude);
        }


        if (!TextUtils.isEmpty(record.getExpand())) {

            try {
                RunStats stats = new RunStats(record.getExpand());
                // The check is strict: a count of 100000 is sent as it is, while 100001 is reset.
                // The reset branch sends no UserGpsRadius.
                if(stats.getCount()>100000){//数量异常时清零并回写
                    params.putInt("sensor_length", 0);
                    params.putInt("trickSensorCount", 0);
                    params.put("run_source", "normal");
                    params.putInt("activity_id", 0);
                    stats.setCount(0);
                    stats.setTrickSensorCount(0);
                    stats.setRunSource("normal");
                    record.setExpand(stats.toJson().toString());

                    TrackExtra trackExtra = new TrackExtra();
                    trackExtra.expand = record.getExpand();
                    trackExtra.intro = null;
                    dbHelper.updateRecordInfo(record.getLocalId(),trackExtra);

                }else{
                    params.putInt("sensor_length", stats.getCount());
                    params.putInt("trickSensorCount", stats.getTrickSensorCount());
                    params.put("run_source", !TextUtils.isEmpty(stats.getRunSource()) ? stats.getRunSource() : "normal");
                    params.putInt("UserGpsRadius", stats.userGpsRadius);
                    params.putInt("activity_id", stats.getStep());
                }
            } catch (Exception e) {
                // If the expand text cannot be parsed, any sensor parameters not yet set are left
                // out and the upload still goes ahead.
                LogHelper.error("RecordPushImp", !TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : " null ");
            }
        } else {
            params.putInt("sensor_length", 0);
            params.putInt("trickSensorCount", 0);
            params.put("run_source", "normal");
            params.putInt("activity_id", 0);
        }
        // Calories are computed from the distance alone.
        params.putFloat("caloric", StepMetrics.getInstance().calcCalories((float) record.getDistance()));

        params.putInt("sensor", 1);

        LogHelper.error("RecordPushImp","pushAbstracts runner_id:" + params.toString());

        // The URL is rebuilt on each push, so a change to the base URL takes effect on the next
        // attempt.
        kPostAbstractsUrl = AppConfig.getBaseUrl() + "report_runner_info";
        // `call` marks an in-flight attempt, and onPushFinished checks it before notifying.
        call = ApiClient.getInstance().request(kPostAbstractsUrl, params, pushAbstractsCallback);
    }

    /**
     * A success moves on to the track stage. A failure retries only the inner-detail stage after
     * 30 s.
     */
    private NetCallbacks.NetCallback pushInnerDetailCallback = new NetCallbacks.NetCallback() {

        @Override
        public void onNetFinished(ApiResult result) {
            if(result.isSuccess()) {
                pushDetail();
            } else {
                initHandler();
                pushHandler.sendMessageDelayed(pushHandler.obtainMessage(MSG_RECORD_INNER_DETAIL, record), 30000);
                onPushFinished(result);

            }
        }
    };
    /**
     * Both are created lazily by initHandler and then reused, so every retry runs on the same
     * "net_work" thread.
     */
    private HandlerThread handlerThread;
    private RecordPushHandler pushHandler;
    /**
     * The server id is required here. When it is 0, the summary upload runs first and its callback
     * brings the flow back to this stage.
     */
    private void pushInnerDetail() {
        if (record == null) {
            return;
        }
        if (record.getRunnerId() == 0) {
            tryPush();
            return;
        }

        ParamMap params = ParamMap.create();
        params.putLong("user_id", mUserId);
        params.putLong("runner_id", record.getRunnerId());
        params.put("inner_detail", record.getExpand());
        params.putInt("kind_id", 1);
        params.put("inner_kind", "");
        LogHelper.error("RecordPushImp","pushInnerDetail runner_id:" + (record==null?"null":record.getRunnerId()));

        kPostInnerDetailUrl = AppConfig.getBaseUrl() + "report_runner_path_data";
        call = ApiClient.getInstance().request(kPostInnerDetailUrl, params, pushInnerDetailCallback);
    }

    /**
     * Uses the same runner-id guard as pushInnerDetail. All stored points for the record are
     * serialized into one JSON array string.
     */
    private void pushDetail() {
        if(record == null) {
            return;
        }
        if (record.getRunnerId() == 0) {
            tryPush();
            return;
        }

        JSONArray jsonArray = new JSONArray();
        List<TrackPoint> tempPoints = dbHelper.queryGpsPoints(record.getLocalId(), record.getLocationSdk());
        if (tempPoints!=null){
            for(TrackPoint point: tempPoints) {
                jsonArray.put(point.toJson());
            }
        }
        String jsonStr  = jsonArray.toString();

        ParamMap params = ParamMap.create();
        params.put("user_id", Long.toString(mUserId));
        params.put("runner_id", Long.toString(record.getRunnerId()));
        try {
            // The checksum covers the string's bytes in the platform default charset. getValue
            // returns the unsigned 32-bit value as a long, so the parameter is a decimal number
            // from 0 to 4294967295 with no sign.
            CRC32 crc32 = new CRC32();
            crc32.update(jsonStr.getBytes(), 0, jsonStr.getBytes().length);
            params.put("detail_crc", "" + crc32.getValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("detail", jsonStr);
        // Sends 1 while the local record flag is still set; a successful track upload clears the
        // flag.
        params.putInt("report_runner_path_again",dbHelper.hasRecordFlag(record.getLocalId())?1:0);
        kPostInnerDetailUrl = AppConfig.getBaseUrl() + "report_runner_path_data";
        LogHelper.error("RecordPushImp","pushDetail runner_id:" + (record==null?"null":record.getRunnerId()));

        call = ApiClient.getInstance().request(kPostInnerDetailUrl, params, this);
    }

    /**
     * Nulling `call` is what stops onPushFinished from notifying the listener for the cancelled
     * attempt.
     */
    @Override
    public void cancel() {
        if (call != null) {
            call.cancel();
            call = null;
        }
    }

    /**
     * Runs on the HandlerThread's looper. It restores the record carried by the message and then
     * restarts the stage given by msg.what.
     */
    private class RecordPushHandler extends Handler {
        public RecordPushHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            record = (RunRecord) msg.obj;
            switch (msg.what) {
                case MSG_RECORD:
                    pushAbstracts();
                    break;
                case MSG_RECORD_DETAIL:
                    pushDetail();
                    break;
                case MSG_RECORD_INNER_DETAIL:
                    pushInnerDetail();
                    break;

            }
        }
    }
    /**
     * The thread is started before getLooper is called, because HandlerThread.getLooper waits for
     * a started thread's looper to be ready.
     */
    private void initHandler() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("net_work");
            handlerThread.start();
        }
        if (pushHandler == null) {
            pushHandler = new RecordPushHandler(handlerThread.getLooper());
        }
    }
}
