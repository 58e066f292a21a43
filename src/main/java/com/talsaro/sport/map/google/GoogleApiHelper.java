/*
 * Keeps one process-wide GoogleApiClient built with the LocationServices API and passes its
 * connection outcome to location-provider callbacks. init must run before getInstance, which
 * otherwise calls ArgumentChecks.check(false) and returns the null instance. connect stores a
 * one-shot callback that onConnected or onConnectionFailed calls and then clears. setCallback
 * installs a standing callback that every successful connection calls again and that failures
 * never reach.
 */
package com.talsaro.sport.map.google;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadSystemException;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.talsaro.sport.common.uibase.ActivityBase;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.ArgumentChecks;
import com.talsaro.sport.health.base.location.LocationProvider;
import com.talsaro.sport.health.base.log.LogHelper;

public class GoogleApiHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static GoogleApiHelper instance;

    private LocationProvider.PrepareCallback connectCallback;
    private LocationProvider.PrepareCallback pendingCallback;
    private GoogleApiClient client;

    /**
     * Registers this object for both connection outcomes, which is how onConnected and
     * onConnectionFailed get called.
     */
    private GoogleApiHelper(Context context) {
        client = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .build();
    }

    /**
     * Later calls are ignored, so the client keeps the context from the first call.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new GoogleApiHelper(context);
        }
    }

    public GoogleApiClient getClient() {
        return client;
    }

    public void connect(LocationProvider.PrepareCallback callback) {
        try {
            // A new callback replaces any one-shot callback still waiting for an earlier attempt.
            this.connectCallback = callback;
            client.e();
        } catch (Throwable e) {
            // On API 24+ a DeadSystemException closes all activities and relaunches through the
            // "com.talsaro.sporti.MainActivity" intent action.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && e instanceof DeadSystemException) {
                ActivityBase.closeAll();
                Intent intent = new Intent("com.talsaro.sporti.MainActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppContext.getContext().startActivity(intent);
            }
            LogHelper.error("GoogleApiHelper", "connectGooglePlayService error: " + e.getMessage());
        }
    }

    public static GoogleApiHelper getInstance() {
        if (instance == null) {
            ArgumentChecks.check(false);
        }
        return instance;
    }

    public void setCallback(LocationProvider.PrepareCallback callback) {
        this.pendingCallback = callback;
    }

    //////////////////////////////////////GoogleApiClient.ConnectionCallbacks////////////////////////////////////////////
    @Override
    public void onConnected(Bundle bundle) {
        // The one-shot callback is cleared after use, so a later reconnection does not call it
        // again.
        if (connectCallback != null) {
            connectCallback.onPrepareFinished(true, "google api connected");
            connectCallback = null;
        }

        // pendingCallback is kept, so each later successful connection calls it again;
        // GoogleLocaitonService uses this to replay its stored location request.
        if (pendingCallback != null) {
            pendingCallback.onPrepareFinished(true, "google api connected");
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    ///////////////////////////////////GoogleApiClient.OnConnectionFailedListener////////////////////////////////////////////////////////
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only the one-shot callback hears about failures; pendingCallback is not told.
        if (connectCallback != null) {
            connectCallback.onPrepareFinished(false, "google api connect fail");
            connectCallback = null;
        }
    }
}
