/*
 * Downloads the user's run records and stores any the device lacks. get_runner_info is requested
 * for entries 0 to 100, and again from 100 to total_count when the server reports more. Each page
 * is sorted and compared with local copies by runner id. Changed records are written back under
 * their existing local id, and unknown ones are queued. Queued records are then fetched one at a
 * time from get_runner_path_data and saved with their parsed points. The listener is called when
 * the queue drains or when a list request fails, and `call` is null again afterwards.
 */
package com.talsaro.sport.health.base.record.sync;

import android.os.Build;
import android.text.TextUtils;

import com.talsaro.sport.common.base.CancelAble;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.entity.run.RunRecord;
import com.talsaro.sport.health.base.entity.run.info.RunInfoResult;
import com.talsaro.sport.health.base.geo.RemoteRecord;
import com.talsaro.sport.health.base.geo.RunnerDbHelper;
import com.talsaro.sport.health.base.geo.TrackPoint;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.health.base.net.ApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordsPullImp implements CancelAble, NetCallbacks.NetCallback
{
    /**
     * Page size of the first list request; the second request starts at this offset.
     */
    private final static int kDefaultPullCount = 100;
    private Call call;
    private RecordsPullListener listener;
    private String kPullDetailUrl;
    private long kind;

    public interface RecordsPullListener
    {
        void onRecordsPullFinished(final ApiResult result);
    }

    /**
     * Also empties the queue and drops the listener. A callback that still arrives then finds no
     * queued record and no listener, and ends without reporting.
     */
    @Override
    public void cancel() {
        if (call != null) {
            call.cancel();
            call = null;
        }

        waitDetailRunObjes.clear();
        listener = null;
    }

    /**
     * The head of the queue is removed whether or not the request succeeded. A failed detail
     * therefore skips that record rather than repeating it, and the next queued record is
     * requested.
     */
    @Override
    public void onNetFinished(final ApiResult result) {
        RunRecord record = waitDetailRunObjes.pollFirst();

        if (result.isSuccess()) {
            saveRunObjectAndDetail(record,result);
        }
        pullOneDetail();
    }

    /**
     * Nothing is saved without detail text. A record is still saved with an empty point list when
     * no point parses, but its expand is then left unchanged. Each saved record gets a fresh local
     * id from System.nanoTime.
     */
    private void saveRunObjectAndDetail(RunRecord record, ApiResult result) {
        try{
            String detail = result.getBody().optString("detail", null);
            if(!TextUtils.isEmpty(detail) && record != null) {
                ArrayList<TrackPoint> points = new ArrayList<>();
                boolean parsed = parseJson(record.getLocationSdk(), detail, points);
                if(parsed)
                {
                    record.setExpand(result.getBody().optString("inner_detail", null));
                }
                record.setLocalId(System.nanoTime());
                mRunnerDBHelperV2.saveRecordWithPoints(record, points);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A kind of 0 sends no kind_id filter.
     */
    public void pull(long kind,RecordsPullListener listener) {
        this.kind = kind;
        this.listener = listener;
        call = getRunInfo(0, kReqRunCount, kind,callBackRun0);
    }

    public boolean inRunning() {
        return call != null;
    }


    /**
     * `call` is cleared after the listener runs, so inRunning stays true during the callback.
     */
    private void onRunFinished(ApiResult result) {
        if (listener != null) {
            listener.onRecordsPullFinished(result);
        }
        call = null;
    }

    private static final int kReqRunCount = kDefaultPullCount;
    /**
     * For example, a total_count of 250 triggers a second request for entries 100 to 250, while a
     * total of 100 or less goes straight to the detail downloads.
     */
    private NetCallbacks.NetCallback callBackRun0 = new NetCallbacks.NetCallback() {

        @Override
        public void onNetFinished(ApiResult result) {
            if (result.isSuccess()) {
                RunInfoResult infoResult = new RunInfoResult();

                infoResult.parseJson(result.getBody());
                saveRunInfoResult(infoResult);

                int total_count = infoResult.getTotalCount();
                if (total_count > kReqRunCount) {
                    call = getRunInfo(kReqRunCount, total_count, kind,callBackRun1);
                } else {
                    pullOneDetail();
                }
            } else {
                onRunFinished(result);
            }

        }
    };
    /**
     * A parse error is printed and the detail downloads are not started.
     */
    private NetCallbacks.NetCallback callBackRun1 = new NetCallbacks.NetCallback() {

        @Override
        public void onNetFinished(ApiResult result) {
            if (result.isSuccess()) {
                try {
                    RunInfoResult infoResult = new RunInfoResult();
                    infoResult.parseJson(result.getBody());
                    saveRunInfoResult(infoResult);
                    pullOneDetail();

                } catch (Throwable e) {
                    e.printStackTrace();
                }

            } else {
                onRunFinished(result);
            }

        }
    };

    private Call getRunInfo(int begin_cnt, int end_cnt,long kind_id, NetCallbacks.NetCallback callback) {
        ParamMap params = ParamMap.of("user_id", AccountHelper.getUid(), "begin_cnt", begin_cnt, "end_cnt", end_cnt);
        if(kind_id!=0){
            params.putLong("kind_id",kind_id);
        }
        return ApiClient.getInstance().request(AppConfig.getBaseUrl() + "get_runner_info", params,callback);
    }

    /**
     * Records the device has no copy of, in sorted order, waiting for their track detail. Only one
     * detail request is in flight at a time.
     */
    private LinkedList<RunRecord> waitDetailRunObjes = new LinkedList<RunRecord>();

    private void pullOneDetail() {
        kPullDetailUrl = AppConfig.getBaseUrl() + "get_runner_path_data";

        if(waitDetailRunObjes.isEmpty()) {
            onRunFinished(ApiResult.success());

        } else {
            // The head is only peeked here; onNetFinished removes it once this request's result
            // arrives.
            ParamMap params = ParamMap.of("runner_id", waitDetailRunObjes.peekFirst().getRunnerId());
            LogHelper.error("RecordPushImp","pullOneDetail runner_id:" + waitDetailRunObjes.peekFirst().getRunnerId());
            call = ApiClient.getInstance().request(kPullDetailUrl, params,this);
        }
    }

    private RunnerDbHelper mRunnerDBHelperV2;

    /**
     * Records are sorted by their natural order: objects.sort(null) on API 26 and later,
     * Collections.sort before that. Each record is marked isup 2 before comparison.
     */
    private void saveRunInfoResult(RunInfoResult infoResult) {
        List<RunRecord> objects = infoResult.getInfos();
        LinkedList<RunRecord> forUpdate = new LinkedList<RunRecord>();

        if(objects != null && !objects.isEmpty()) {
            if(Build.VERSION.SDK_INT >= 26) {
                objects.sort(null);

            } else {
                Collections.sort(objects);
            }

            // Local copies stored between the fixed lower bound and the current time in seconds,
            // keyed by runner id.
            Map<Long, RemoteRecord> dbCopys = mRunnerDBHelperV2.queryRecordsInRange(1396281600, System.currentTimeMillis()/1000);

            for (RunRecord item: objects) {
                item.setIsupLong(2);

                RemoteRecord dbCopy = dbCopys.get(item.getRunnerId());
                if(dbCopy != null) {
                    boolean unchanged = item.getStatus() == dbCopy.remoteStatus;
                    // A copy counts as unchanged only if the status and like count match and
                    // distance, cost time and steps each differ by 10 or less. For example, a
                    // local distance of 1000 matches a remote 1008 but not 1011.
                    unchanged = unchanged && !(Math.abs(0 + item.getDistance()-dbCopy.distance) > 10);
                    unchanged = unchanged && Math.abs(item.getCostTime()-dbCopy.costTime) <= 10;
                    if(dbCopy.extras != null) {
                        unchanged = unchanged && Math.abs(item.getUSteps()-dbCopy.extras.optInt("hiking_step")) <= 10;
                        unchanged = unchanged && item.getLikeCnt() == dbCopy.extras.optInt("like_cnt");
                    } else {
                        // A copy without extras cannot be compared, so it is always refreshed.
                        unchanged = false;
                    }

                    if(unchanged == false) {
                        item.setLocalId(dbCopy.localId);
                        forUpdate.add(item);
                    }

                } else {
                    // Unknown runner ids are queued for their track detail; unchanged records are
                    // dropped.
                    waitDetailRunObjes.add(item);
                }
            }
            if(!forUpdate.isEmpty()) {
                // Written under the uid captured when this object was created.
                mRunnerDBHelperV2.insertRecords(forUpdate, uid);
            }

        }
    }

    /**
     * Returns true if at least one point was added. An exception stops parsing but keeps the
     * points added before it.
     */
    private boolean parseJson(int sdk, String detail, List<TrackPoint> points) {
        if(points == null || TextUtils.isEmpty(detail)) {
            return false;
        }

        boolean ok = false;
        try {
            JSONArray jsonArray = new JSONArray(detail);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                if(jsonObject == null) {
                    continue;
                }

                TrackPoint point = new TrackPoint();
                point.time = jsonObject.optLong("time");
                point.gpsSign = jsonObject.optString("g", "0");
                point.latitude = jsonObject.optDouble("latitude", 0);
                point.longitude = jsonObject.optDouble("longitude", 0);

                // 无经纬度时使用以百万分之一度为单位的整数坐标
                if(point.latitude == 0 && point.longitude == 0) {
                    // A point stored exactly at 0,0 also takes this branch. For example, an
                    // integer a of 39904200 becomes a latitude of 39.9042.
                    point.latitude = jsonObject.optInt("a") * 1.0 / 1000000;
                    point.longitude = jsonObject.optInt("b") * 1.0 / 1000000;
                }

                point.intro = jsonObject.optString("intro", "");

                points.add(point);

                ok = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return ok;
    }

    private long uid = AccountHelper.getUid();

    public RecordsPullImp() {
        mRunnerDBHelperV2 = RunnerDbHelper.getInstance();
    }
}
