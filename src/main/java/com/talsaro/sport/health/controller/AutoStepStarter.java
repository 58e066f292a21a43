package com.talsaro.sport.health.controller;

import android.content.Context;

/**
 * Starts and stops automatic step tracking. Both calls need a Context.
 */
public abstract class AutoStepStarter {

    public abstract void start(Context context);

    public abstract void stop(Context context);

}
