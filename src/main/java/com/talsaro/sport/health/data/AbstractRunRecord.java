package com.talsaro.sport.health.data;

/**
 * The run settings a subclass fixes: whether all-day step recording is on, the default sport
 * type and the GPS accuracy threshold.
 */
public abstract class AbstractRunRecord  {

    public abstract boolean isDeamonRecordEnabled();

    public abstract int getDefaultSportType();

    public abstract int getGpsAccuracyThreshold();
}
