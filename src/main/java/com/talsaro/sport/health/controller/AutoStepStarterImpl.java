/*
 * Forwards start, stop and refresh, with the same Context, to ServiceAutoStep's resumeStepService,
 * triggerStepReceiver and refreshStepCheck, in that order.
 */
package com.talsaro.sport.health.controller;

import android.content.Context;

import com.talsaro.sport.sport.controller.ServiceAutoStep;

class AutoStepStarterImpl extends AutoStepStarter{

    @Override
    public void start(Context context) {
        ServiceAutoStep.resumeStepService(context);
    }

    @Override
    public void stop(Context context){
        ServiceAutoStep.triggerStepReceiver(context);
    }

    @Override
    public void refresh(Context context) {
        ServiceAutoStep.refreshStepCheck(context);
    }
}
