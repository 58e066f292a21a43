/*
 * A ServiceLauncher that always reports itself disabled. Its launch sends action 10 to
 * RejoiceService through sendAction.
 */
package com.talsaro.sport.health.controller;

import android.content.Context;

import com.talsaro.sport.sport.service.RejoiceService;

class RejoiceLauncher extends ServiceLauncher {
    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void launch(Context context) {
        RejoiceService.sendAction(context, 10);
    }
}
