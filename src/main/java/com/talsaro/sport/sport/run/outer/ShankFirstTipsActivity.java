/*
 * Shows the shake first-use tips screen; tapping OK or close clears the shake red-point flag that
 * RunningSetting checks before launching it, then closes the screen.
 */
package com.talsaro.sport.sport.run.outer;

import android.os.Bundle;
import android.view.View;

import com.talsaro.sport.R;
import com.talsaro.sport.common.uibase.ActivityBase;
import com.talsaro.sport.health.base.account.AppConfig;

public class ShankFirstTipsActivity extends ActivityBase implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_shake_first_tips);
        initViews();
        setupListeners();
    }

    private void initViews() {
    }

    private void setupListeners() {
        findViewById(R.id.text_ok).setOnClickListener(this);
        findViewById(R.id.image_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Both buttons act the same: clear the flag, then finish.
        if (i == R.id.text_ok || i == R.id.image_close) {
            AppConfig.getInstance().setRunningVoiceSnakeRedPoint(false);

            finish();
        }
    }
}
