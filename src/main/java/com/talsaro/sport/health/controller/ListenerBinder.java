/*
 * An IBinder through which a bound client can register a SportListener.
 */
package com.talsaro.sport.health.controller;

import android.os.IBinder;

public interface ListenerBinder extends IBinder {
    void registerListener(SportListener sportListener);
}
