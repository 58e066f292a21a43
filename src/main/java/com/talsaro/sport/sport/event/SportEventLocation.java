package com.talsaro.sport.sport.event;

import com.talsaro.sport.health.base.entity.run.RunRecord;

public class SportEventLocation {
    public EventType type;
    public RunRecord record;
    public String label;

    public SportEventLocation(EventType eventType, RunRecord record) {
        type = eventType;
        this.record = record;
    }

    /**
     * With no record the kind id prints as 0, so record is never dereferenced when null.
     */
    public String toString() {
        return record != null ? "EventLocationSport :" + type + ", type:" + record.getKindId() :
                "EventLocationSport :" + type + ", type:0";

    }

    public enum EventType {
        kStart,
        kPause,
        kRestart,
        kFinish,
        kRecover,
        kDiscard,
        kActivityPause

    }
}
