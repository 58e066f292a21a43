package com.talsaro.sport.sport.event;

import com.talsaro.sport.health.base.entity.run.RunRecord;

public class SportEventLocation {
    public EventType type;
    public RunRecord location;
    public String label;

    public SportEventLocation(EventType eventType, RunRecord location) {
        type = eventType;
        this.location = location;
    }

    /**
     * With no location the kind id prints as 0, so location is never dereferenced when null.
     */
    public String toString() {
        return location != null ? "EventLocationSport :" + type + ", type:" + location.getKindId() :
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
