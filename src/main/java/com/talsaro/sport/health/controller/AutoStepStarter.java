package com.talsaro.sport.health.controller;

import android.content.Context;

/**
 * Starts, stops and refreshes automatic step tracking. Each call needs a Context.
 */
public abstract class AutoStepStarter {

    public abstract void start(Context context);

    public abstract void stop(Context context);

    /** Has the running step service check its detection again. */
    public abstract void refresh(Context context);

}
