/*
 * Finds the run to resume and starts new runs, using RunnerDbHelper for storage. getLastRun
 * queries records by status 4 and returns the first one. If that run ended at least an hour ago,
 * it instead re-marks every returned record, resets the app status and returns null. createRun
 * stores a new record with isupLong set to 4, the same number getLastRun queries by.
 */
package com.talsaro.sport.health.base.geo;

import java.util.Iterator;
import java.util.List;

import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.entity.run.RunRecord;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.health.base.net.ReportRequests;

public class RunDbHelper {

    public static RunRecord getLastRun(){

        RunRecord lastRunObject = null;
        try{
            List<RunRecord> list = RunnerDbHelper.getInstance().queryRecordsByStatus(4,new long[]{1, 0});
            if(list.size() == 0) return lastRunObject;
            lastRunObject = list.get(0);

            // Start time plus cost time is compared with the current time in seconds. For example,
            // a run started at 1000 with cost 600 counts as stale once now reaches 4600.
            long lastRunTime = lastRunObject.getTime() + lastRunObject.getCostTime();
            long now = System.currentTimeMillis()/1000;
            if(now - lastRunTime >= 3600){

                RunRecord record;
                for(Iterator<RunRecord> iterator = list.iterator(); iterator.hasNext();){
                    record = iterator.next();
                    // Only the first record's age decides staleness, but once stale, every
                    // returned record is re-marked. A distance over 40 moves the record to status
                    // 3 and reports it; otherwise it moves to status 6.
                    if(record.getDistance() > 40) {
                        RunnerDbHelper.getInstance().updateRecordStatus(record.getLocalId(),3);
                        ReportRequests.reportRunDuration(record,false);
                    } else {
                        // 超过60分钟且不足40m的跑步标记为删除
                        RunnerDbHelper.getInstance().updateRecordStatus(record.getLocalId(),6);
                    }
                }

                // Null tells the caller there is no run to resume, after the stale records have
                // been re-marked.
                lastRunObject = null;


                //归0app的异常状态
                AppConfig.getInstance().setAppRunningStatus(0);

                //更新跑步标记
                AppConfig.getInstance().setRunFlagInfo();

            }


        }
        catch (Throwable e){
            // Any failure in the query or updates ends in a null result rather than an exception.
            LogHelper.errorWithCause("RunDbHelper", "lastRunObject", e.getMessage());
            lastRunObject = null;
        }

        return lastRunObject;
    }


    /**
     * 生成一条新的跑步记录并写入数据库
     */
    public static RunRecord createRun(long kindId, int type){
        RunRecord lastRunObject = new RunRecord();
        lastRunObject.setKindId(kindId);
        long startTime = System.currentTimeMillis();

        // System.nanoTime() serves as the local id; it is not wall-clock time, unlike the seconds
        // stored by setTime.
        lastRunObject.setLocalId(System.nanoTime());
        lastRunObject.setLocationSdk(type);
        lastRunObject.setTime(startTime/1000);
        lastRunObject.setIsupLong(4);
        RunnerDbHelper.getInstance().replaceRecord(lastRunObject);

        return lastRunObject;
    }
}
