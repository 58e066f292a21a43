/*
 * Pulls server data into local storage in a fixed order: steps first, then sport records. tryPull
 * starts a pull only from the main process, with a network connection, with neither puller busy,
 * and at least a minute after the last successful records pull. When the step pull finishes,
 * onStepsPullFinished posts an EventDataPullFinished and starts the records pull. The records
 * listener posts a second event and stamps lastPullTs.
 */
package com.talsaro.sport.health.base.record.sync;

import com.talsaro.sport.common.base.CancelAble;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.base.net.NetStatusObserver;

import org.greenrobot.eventbus.EventBus;

/**
 *  数据同步相关：
 *  本地数据上传【 {@see DataPushMgr }
 *  从服务器拉取数据【{@see DataPullMgr}】到本地过程
 */
public class DataPullMgr implements CancelAble,StepsPullImp.StepsPullListener {

    /**
     * EventBus payload posted once per finished pull stage. sportType is 2 after the step pull and
     * 0 after the records pull. result is the ApiResult of that stage.
     */
    public static class EventDataPullFinished{

        public long sportType;
        public ApiResult result;
        EventDataPullFinished(long sportType, ApiResult result) {
            this.sportType = sportType;
            this.result = result;
        }
    }

    private RecordsPullImp recordsPullImp;
    private StepsPullImp stepsPullImp;
    /**
     * Set only after a successful records pull. Its starting value of 0 lets the first tryPull
     * pass the one-minute check. Example: a success at time T makes a call at T+30s return early,
     * and a call at T+61s proceed.
     */
    private long lastPullTs = 0;

    public DataPullMgr()
    {
        recordsPullImp = new RecordsPullImp();
        stepsPullImp = new StepsPullImp(this);
    }

    @Override
    public void onStepsPullFinished(ApiResult apiResult)
    {
        // The event is posted whether the step pull succeeded or failed, and the records pull
        // starts either way.
        EventBus.getDefault().post(new EventDataPullFinished(2L,apiResult));
        pullRun();
    }



    /**
     * A failed records pull leaves lastPullTs unchanged, so the next tryPull is not held back by
     * the one-minute interval.
     */
    private RecordsPullImp.RecordsPullListener runRecordsPullListener = new RecordsPullImp.RecordsPullListener() {
        @Override
        public void onRecordsPullFinished(ApiResult apiResult) {
            EventBus.getDefault().post(new EventDataPullFinished(0L,apiResult));
            if(apiResult.isSuccess())
                lastPullTs = System.currentTimeMillis();
        }
    };

    // 尝试拉取记录
    public void tryPull() {
        // 子进程不拉取
        if(!AppContext.isMainProcess())
            return ;

        // 网络未连接时不拉取
        if(!NetStatusObserver.getCurrentState().isConnected)
            return ;
        // 拉取间隔（1分钟检查）
        if(System.currentTimeMillis()-lastPullTs < 60 * 1000)
            return ;
        // 步数在拉取中;
        if(stepsPullImp.inPulling())
            return;
        // 运动记录在拉取中
        if(recordsPullImp.inRunning())
            return;

        pullSteps(); // 步数拉取完成后再拉取运动记录
    }

    // 拉取步数记录
    private void pullSteps() {
        stepsPullImp.pullStep();
    }

    // 拉取运动记录
    private void pullRun() {
        recordsPullImp.pull(0,runRecordsPullListener);
    }

    /**
     * Forwards cancel to both pullers; no event is posted from here.
     */
    @Override
    public void cancel() {
        stepsPullImp.cancel();
        recordsPullImp.cancel();
    }

}
