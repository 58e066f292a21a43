/*
 * Opens a fixed web page in WebActivityDetail_ and finishes at once, so this screen never stays on
 * the back stack.
 */
package com.talsaro.sporti.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sporti.web.WebActivityDetail_;

public class ActivityTest extends ActivitySportBase {

    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityTest.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebActivityDetail_.open(this, "http://test-hd.example/vapps/christmas");
        // Finishing right after the launch keeps this empty screen from showing when the user
        // comes back.
        finish();
    }
}
