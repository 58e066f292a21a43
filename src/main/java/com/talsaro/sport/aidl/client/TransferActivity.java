/*
 * Calling finish() inside onCreate makes the system skip onStart and onResume and go straight to
 * onDestroy, so no window is ever drawn.
 */
package com.talsaro.sport.aidl.client;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started (action <this class>.FROM_SELF) when the binding between the run service and the
 * location monitor service drops: an activity start brings the process back to the foreground.
 * It shows nothing and closes at once.
 */
public class TransferActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
