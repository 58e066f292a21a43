/*
 * Translucent activity launched only when the app is not in the foreground. A static instance
 * makes start do nothing while one is live and lets other code close it. Any touch closes it, and
 * if it was launched from the background its destruction broadcasts ACTION_YD_MOVE_TO_BACK.
 */
package com.talsaro.sport.sport.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.talsaro.sport.R;
import com.talsaro.sport.common.utils.AndroidUtil;
import com.talsaro.sport.health.base.log.LogHelper;

public class StepTranslucentActivity extends FragmentActivity {
    public static StepTranslucentActivity instance;
    public static boolean launchedFromBackground = false;

    public static void start(Context context) {
        if (context != null && instance == null) {
            launchedFromBackground = !AndroidUtil.isAppOnTop(context);

            if (launchedFromBackground) {
                Intent intent = new Intent(context, StepTranslucentActivity.class);
                // NEW_TASK lets a non-activity context start it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    public static void finishInstance() {
        if (instance != null) {
            instance.finish();
            instance = null;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_steptranslucent);
            // instance is set only after the layout loads, so a failed setup leaves it null.
            instance = this;
        } catch (Throwable e) {
            e.printStackTrace();
            LogHelper.error("StepTranslucentActivity", "onCreate", e);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch finishes the activity; returning false leaves the event unconsumed.
        finish();
        return false;
    }

    @Override
    protected void onDestroy() {
        if (launchedFromBackground) {
            launchedFromBackground = false;
            sendBroadcast(new Intent("ACTION_YD_MOVE_TO_BACK"));
        }
        super.onDestroy();
        // Cleared after super.onDestroy so start can launch a new instance.
        instance = null;
    }
}
