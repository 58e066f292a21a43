/*
 * Shows the registration-success screen and routes the user to MainActivity, whether they tap the
 * success button or the left navigation button.
 */
package com.talsaro.sporti.bundle.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talsaro.sport.common.uibase.ActivityBase;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sporti.R;
import com.talsaro.sporti.activity.MainActivity;

public class RegisterSuccessActivity extends ActivitySportBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register_success);

        View view = findViewById(R.id.reg_success_bn);
        view.setOnClickListener(buttonClickListener);
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int resId = v.getId();
            // Any other view id falls through with no action.
            if (resId == R.id.reg_success_bn) {
                goToMain();
            }
        }
    };

    @Override
    public void onNavLeftBnClicked() {
        // Sends the left navigation button to the same destination as the success button.
        goToMain();
    }

    private void goToMain() {
        ActivityBase.closeExpect(this);
        Intent intent = new Intent();
        // The target is set explicitly to MainActivity, so no intent filter is involved.
        intent.setClass(RegisterSuccessActivity.this, MainActivity.class);
        startActivity(intent);
    }
}
