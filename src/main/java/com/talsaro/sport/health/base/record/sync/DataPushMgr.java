/*
 * Uploads locally stored run records and then, on request, step data, reporting to a single
 * DataUploadProgressListener and posting EventDataSync events. tryPushRecord lazily creates a
 * RecordsPushControl. That control has AsyncReadData query pending records and hand them back,
 * then uploads them one by one through RecordPushImp; each finished upload removes the record and
 * triggers the next. When the list is empty, the record result is posted and, if needPushStep is
 * set, tryPushStep hands off to StepsPushImp, whose callbacks report back here. Both push entry
 * points assert the main process; other processes ask for a record push by broadcast.
 */
package com.talsaro.sport.health.base.record.sync;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;

import com.talsaro.sport.common.base.CancelAble;
import com.talsaro.sport.common.base.ReleaseAble;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.ArgumentChecks;
import com.talsaro.sport.common.utils.NetUtil;
import com.talsaro.sport.common.utils.StackTraceUtil;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.geo.RunnerDbHelper;
import com.talsaro.sport.health.base.entity.run.RunRecord;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.health.base.net.NetStatusObserver;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

//  本地数据上传【处理】  从服务器拉取数据本地过程【DataPullMgr】
//———————————————————————————————————————————————————————
//  Steps上传： StepsPushImp 负责步数相关的上传过程处理
public class DataPushMgr implements CancelAble, ReleaseAble,StepsPushImp.StepsPushListener {

    public enum UploadType
    {
        kUploadTypeRun, // 上传运动
        kUploadTypeWalk // 上传步数
    }

    /**
     * Progress arrives as a percentage from 0 to 100, tagged with which kind of upload it belongs
     * to.
     */
    public interface DataUploadProgressListener
    {
        void onUploadProgressUpdate(int nPercent, UploadType bType);
        void onFail();
        void onSuccess(UploadType bType);
    }

    private StepsPushImp stepsPushImp; // 上传steps的过程处理者

    /**
     * Set by tryPushRecord and read when the record pass ends, to decide whether a step push
     * follows; reset to false afterwards.
     */
    private boolean needPushStep = false; // 等待上传步数

    /**
     * True after a record push was skipped for lack of network; cleared once a push actually
     * starts.
     */
    public boolean waitPushOnNetConnect = false; // 等待连接网络时上传标志；
    /**
     * Stamped only when a record upload really begins, not on calls skipped for login, a busy
     * state or network.
     */
    public long lastPushTs = 0; // 上次传递数据的时间戳

    // 基本事件回调派发
    private DataUploadProgressListener dataUploadProgressListener;

    // 上传步数成功或失败后的回调
    @Override
    public void onStepPushFinished(ApiResult apiResult) {
        // The listener is cleared after the step result, so it gets one outcome from the step
        // push.
        if (dataUploadProgressListener != null) {
            if (apiResult.isSuccess()) {
                dataUploadProgressListener.onSuccess(UploadType.kUploadTypeWalk);
            } else {
                dataUploadProgressListener.onFail();
            }
            dataUploadProgressListener = null;
        }
    }

    // 上传steps过程的进度变化事件
    @Override
    public void onProgress(int progress, int max) {
        // The max > 0 check prevents division by zero. Example: progress 3 of max 4 reports 75.
        if (dataUploadProgressListener != null && max > 0) {
            dataUploadProgressListener.onUploadProgressUpdate(progress * 100 / max, UploadType.kUploadTypeWalk);
        }
    }

    /**
     * Unregistering errors are swallowed and the field is nulled, so calling release twice does
     * nothing the second time.
     */
    @Override
    public void release()
    {
        if(mulProcessTryPushReceiver!=null)
        {
            try {
                AppContext.getContext().unregisterReceiver(mulProcessTryPushReceiver);
            }catch (Throwable t){
            }
            mulProcessTryPushReceiver = null;
        }
    }

    /**
     * Dropping recordsPushControl makes the next tryPushRecord build a fresh one. The old
     * control's cancel flag halts its chain at its next pushOneRun. stepsPushImp is kept and
     * reused.
     */
    @Override
    public void cancel() {

        // 停止运动记录上传
        if(recordsPushControl !=null)
        {
            recordsPushControl.cancel();
            recordsPushControl = null;
        }

        // 停止步数上传
        if(stepsPushImp!=null)
            stepsPushImp.cancel();
    }

    private BroadcastReceiver mulProcessTryPushReceiver;
    private RecordsPushControl recordsPushControl;

    public void setDataUploadProgressListener(DataUploadProgressListener listener) {
        dataUploadProgressListener = listener;
    }


    // 通过广播通知接收进程尝试上传记录
    public static void mulProcessTryPushRecord() {
        // An explicit component targets the named receiver class only, rather than any receiver
        // listening for the action.
        Intent intent = new Intent("action_talsaro_push_records");
        intent.setComponent(new ComponentName("com.talsaro.sporti","com.talsaro.sport.health.base.record.sync.ProcessTryPushReceiver"));
        AppContext.getContext().sendBroadcast(intent);
        LogHelper.info("DataPushMgr", " mulProcessTryPushRecord ");
    }

    /**
     * Pushes records with no step push afterwards.
     */
    public void tryPushRecord() {
        tryPushRecord(false);
        LogHelper.info("DataPushMgr", "tryPushRecord 主进程调用");
    }

    /**
     * 尝试把本地的历史记录上传到服务器
     *
     * @param withPushStep 记录上传完成后是否上传步数
     */
    public void tryPushRecord(boolean withPushStep) {
        /// 检查是否已经登录了
        long userId = AccountHelper.getUid();
        LogHelper.info("DataPushMgr", "tryPushRecord withPushStep : " + withPushStep + " ,userId: " + userId);
        // With no logged-in user, nothing happens and the listener is not called.
        if (userId <= 0) return;

        ArgumentChecks.assertTrue(AppContext.isMainProcess());

        // 创建记录上传控制器
        if (recordsPushControl == null) {
            recordsPushControl = new RecordsPushControl(userId);
        }

        // 本地的记录数据正在上传中
        if (recordsPushControl.inPush()) {
            // While a read or upload is in progress, a second call only notes a step request. It
            // is honored when the current pass ends, because onPushRunFinished reads needPushStep;
            // a false request does not clear an earlier true one.
            LogHelper.info("DataPushMgr", "tryPushRecord is push ");
            // 记下随后需要上传步数
            if (withPushStep) needPushStep = true;
            return;
        }

        // 如果此时网络未连接，则直接回调上层处理
        if (!NetStatusObserver.getCurrentState().isConnected) {
            // Offline: the listener gets onFail once and is cleared, kPushRecordFail is posted,
            // and the wait flag is raised.
            if (dataUploadProgressListener != null) {
                dataUploadProgressListener.onFail();
                dataUploadProgressListener = null;
            }

            LogHelper.info("DataPushMgr", "tryPushRecord net is not connect ");
            notifyPushResult(false);
            waitPushOnNetConnect = true;
            return;
        }

        waitPushOnNetConnect = false;
        lastPushTs = System.currentTimeMillis();

        // 指示记录上传后是否上传步数、开始上传本地的数据
        needPushStep = withPushStep;
        // Overwrites needPushStep with this call's wish before starting, since no pass is running
        // at this point.
        recordsPushControl.execute();
    }

    public void tryPushStep() {
        LogHelper.info("DataPushMgr", "tryPushStep ");
        ArgumentChecks.assertTrue(AppContext.isMainProcess());

        // Created lazily with this manager as its listener, so onProgress and onStepPushFinished
        // receive its callbacks.
        if (stepsPushImp == null) {
            stepsPushImp = new StepsPushImp(this);
        }

        if (stepsPushImp.inPush()) {
            LogHelper.info("DataPushMgr", "tryPushStep is push");
            return;
        }

        // 如果此时网络未连接
        if (!NetUtil.isNetworkAvailable(AppContext.getContext())) {
            if (dataUploadProgressListener != null) {
                dataUploadProgressListener.onFail();
                dataUploadProgressListener = null;
            }

            LogHelper.info("DataPushMgr", "tryPushStep net is not connect ");
            return;
        }

        EventBus.getDefault().post(new EventDataSync(EventDataSync.Action.kPushStepStart));
        stepsPushImp.tryPush();
    }

    /**
     * Posts kPushRecordSuccess or kPushRecordFail and logs the outcome.
     */
    private void notifyPushResult(boolean bSuccess) {
        EventBus.getDefault().post(new EventDataSync(
                bSuccess ? EventDataSync.Action.kPushRecordSuccess : EventDataSync.Action.kPushRecordFail));
        LogHelper.info("DataPushMgr", " bSuccess : " + bSuccess);
    }

    /**
     * 异步读取数据库中需要上传的记录数据
     */
    static class AsyncReadData extends com.litesuits.a.a.e<List<RunRecord>> {
        /**
         * mbBicycle does not change the query; it shows up in log lines and, when false, lets the
         * result reach the push control.
         */
        boolean mbBicycle = false;
        RunnerDbHelper mDbHelperV2;
        RecordsPushControl mPushControl;

        public AsyncReadData(boolean bBicycle, RunnerDbHelper dbHelper, RecordsPushControl pushControl) {
            this.mbBicycle = bBicycle;
            mDbHelperV2 = dbHelper;
            mPushControl = pushControl;
        }

        /**
         * Any query error is logged and yields null. pushOneRun treats null like an empty list and
         * ends the pass.
         */
        @Override
        protected List<RunRecord> doInBackgroundSafely() {
            List<RunRecord> runObjectList = null;
            try {
                ArrayList<Long> dataStatuses = new ArrayList<>();
                // Only records with data status 3 or 7 and sport type 0 or 1 are read.
                dataStatuses.add(3L);
                dataStatuses.add(7L);
                long sportTypes[] = {
                        0L,
                        1L
                };

                runObjectList = mDbHelperV2.queryRecords(dataStatuses, sportTypes);
            } catch (Throwable t) {
                LogHelper.error("DataPushMgr", " AsyncReadData getLocalDataByStatus error mbBicycle : " + mbBicycle, t);
            }

            return runObjectList;
        }

        @Override
        protected void onPostExecuteSafely(List<RunRecord> runObjectList, Exception e)
                throws Exception {
            super.onPostExecuteSafely(runObjectList, e);

            try {
                LogHelper.info("DataPushMgr", " AsyncReadData onPostExecuteSafely size : " + (runObjectList == null ? "null" : String.valueOf(runObjectList.size())) + " , mbBicycle : " + mbBicycle);
                // totalRunCount keeps the size read here, so progress can be computed as records
                // are removed; it is only updated when the list is non-null.
                if (mbBicycle == false) {
                    mPushControl.runObjects = runObjectList;
                    if (runObjectList != null) {
                        mPushControl.totalRunCount = runObjectList.size();
                    }
                    mPushControl.pushOneRun();
                }
            } catch (Throwable t) {
                t.printStackTrace();
                LogHelper.error("DataPushMgr", " AsyncReadData onPostExecuteSafely error mbBicycle : " + mbBicycle, t);
            }
        }
    }

    /**
     * 运动记录上传
     */
    private class RecordsPushControl implements RecordPushImp.PushListener {

        /**
         * One control is kept per DataPushMgr until cancel, so its fields carry across repeated
         * passes.
         */
        private RecordPushImp recordPushImp;
        private boolean isPushRun = true;
        private boolean mNeedPushFitness = true;
        private RunnerDbHelper dbHelper;
        private List<RunRecord> runObjects;
        private AsyncReadData mpAsyncReadData = null;
        private boolean mbCancelTask = false;
        private int totalRunCount;

        RecordsPushControl(long userId) {
            recordPushImp = new RecordPushImp(this, userId);
        }

        /**
         * Busy from the moment a read starts, because mpAsyncReadData is set, until pushOneRun
         * clears runObjects at the end of the list or on cancel.
         */
        boolean inPush() {
            return runObjects != null || mpAsyncReadData != null;
        }

        // 开始上传运动记录
        void execute() {
            // The database helper is fetched again on each pass, before the read that needs it.
            dbHelper = RunnerDbHelper.getInstance();
            EventBus.getDefault().post(new EventDataSync(EventDataSync.Action.kPushRecordStart));
            tryPushRun();
        }

        // 异步读取待上传的记录后逐条上传
        void tryPushRun() {
            isPushRun = true;
            mpAsyncReadData = new AsyncReadData(false, dbHelper, this);
            mpAsyncReadData.execute();
        }

        /**
         * The posted result is success only when the read found at least one record. With none,
         * kPushRecordFail is posted while the listener still gets onSuccess for the run upload.
         */
        void onPushRunFinished() {
            DataPushMgr.this.notifyPushResult(totalRunCount > 0);
            if (dataUploadProgressListener != null) {
                dataUploadProgressListener.onSuccess(UploadType.kUploadTypeRun);
            }

            // 开始上传步数
            if (needPushStep) {
                tryPushStep();
            }

            // Reset whether or not a step push was started, so a later pass starts without a stale
            // request.
            needPushStep = false;
        }

        /**
         * Drives the loop: called once after the read and again after each record finishes.
         * Clearing mpAsyncReadData first lets inPush depend on runObjects alone.
         */
        void pushOneRun() {
            mpAsyncReadData = null;
            if (mbCancelTask == true) {
                runObjects = null;
                return;
            }
            if (runObjects == null || runObjects.isEmpty()) {
                runObjects = null;
                onPushRunFinished();
            } else {
                // Example: 5 records read and 2 left gives (5-2)*100/5 = 60 percent.
                if (dataUploadProgressListener != null && totalRunCount > 0) {
                    dataUploadProgressListener.onUploadProgressUpdate((totalRunCount - runObjects.size()) * 100 / totalRunCount, UploadType.kUploadTypeRun);
                }
                // Only the head is sent. It is removed in onRecordPushFinished, which calls back
                // here, so records go out one at a time in list order.
                recordPushImp.tryPush(runObjects.get(0));
            }
        }

        // 取消上传
        public void cancel() {
            // The flag is checked only in pushOneRun, so an upload already in flight still
            // finishes before the loop stops.
            mbCancelTask = true;
        }

        /**
         * 上传完一个跑记录的数据
         */
        @Override
        public void onRecordPushFinished(RunRecord record, ApiResult apiResult) {
            // A failed record is still removed, so it is not retried in this pass. The listener
            // gets onFail once and is cleared, and the remaining records continue.
            try {
                // 移除已处理的记录并继续上传下一条
                if (isPushRun) {
                    runObjects.remove(record);
                    if (!apiResult.isSuccess() && null != DataPushMgr.this.dataUploadProgressListener) {
                        DataPushMgr.this.dataUploadProgressListener.onFail();
                        DataPushMgr.this.dataUploadProgressListener = null;
                    }
                    pushOneRun();
                }
            } catch (Throwable t) {
                t.printStackTrace();

                JSONObject pros = new JSONObject();
                try {
                    pros.put("stack", StackTraceUtil.formatStackTrace(t.getStackTrace()));
                    pros.put("desc", t.getLocalizedMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // 回调完成
                if (dataUploadProgressListener != null) {
                    dataUploadProgressListener.onSuccess(UploadType.kUploadTypeRun);
                }

                // 开始上传步数
                if (needPushStep) {
                    tryPushStep();
                }

                // 重置状态
                needPushStep = false;

            }
        }
    }
}
