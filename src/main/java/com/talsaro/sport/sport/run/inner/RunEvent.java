package com.talsaro.sport.sport.run.inner;

import com.talsaro.sport.health.base.entity.run.RunRecord;

/**
 * Run event posted via EventBus.
 */
public class RunEvent {

    /**
     * Run event types.
     */
    public enum RunActionType {
        /** Run started */
        kActionStart,
        /** Run paused */
        kActionPause,
        /** Run resumed/restarted */
        kActionRestart,
        /** Run cancelled */
        kActionCancel,
        /** Run finished successfully */
        kActionFinish
    }

    /** Event type */
    public RunActionType type;
    /** Run record */
    public RunRecord record;

    /**
     * Constructor.
     *
     * @param type   Event type
     * @param record Run record
     */
    public RunEvent(RunActionType type, RunRecord record) {
        // Neither argument is checked. record may be null, since finishRun posts a cancel event
        // when no run record exists.
        this.type = type;
        this.record = record;
    }
}
