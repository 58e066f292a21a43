/*
 * EventBus payload naming a sync Action. DataPushMgr posts the start and result actions; syncData
 * starts at zero and changes only through setSyncData.
 */
package com.talsaro.sport.health.base.record.sync;

public class EventDataSync {
    public enum Action {
        kPushRecordSuccess, // 上传记录成功
        kPushStepSuccess, // 上传步数成功
        kPushRecordFail, // 上传记录失败
        kPushStepFail, // 上传步数失败
        kPushRecordStart,
        kPushStepStart
    }

    public final Action action;
    public int syncData ;
    public EventDataSync(Action action)
    {
        this.action = action;
        this.syncData = 0;
    }

    public void setSyncData(int data)
    {
        this.syncData = data;
    }

}
