/*
 * Shows how much cash a redeemed code gave and reports back to the screen that opened it. start
 * puts the amount in an extra and launches for a result. onCreate reads the amount, formats it
 * into the message and wires the action view to return RESULT_OK, which ChangeMoneyActivity uses
 * to close itself as well.
 */
package com.talsaro.sporti.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talsaro.sport.common.uibase.ActivityBase;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.util.StatusBarUtils;
import com.talsaro.sporti.R;

public class ChangeResultActivity extends ActivityBase {
    /**
     * 0 when the extra is absent.
     */
    private int cashAmount;

    public static void start(Activity activity, int cashAmount, int requestCode) {
        Intent starter = new Intent(activity, ChangeResultActivity.class);
        starter.putExtra("cash_key", cashAmount);
        activity.startActivityForResult(starter, requestCode);
    }

    private void setupStatusBar() {
        StatusBarUtils.setLightStatusBar(ChangeResultActivity.this, true, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_result);
        setupStatusBar();

        if (getIntent() != null) {
            readCashAmount(getIntent());
        }
        showResult();
    }

    private void showResult() {
        TextView resultTextView = findViewById(R.id.result_msg);
        String cashFormat = getString(R.string.string_182);
        // The amount followed by the account's currencyInit, for example 50 and "X" give "50X",
        // which is then put into the format string.
        String amountText = String.valueOf(cashAmount) + AccountHelper.getAccount().currencyInit;
        String result = String.format(cashFormat, amountText);
        resultTextView.setText(result);

        View actionView = findViewById(R.id.view_action);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only this path sets RESULT_OK. Leaving by back gives the starter Android's
                // default RESULT_CANCELED.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    private void readCashAmount(Intent intent) {
        cashAmount = intent.getIntExtra("cash_key", 0);
    }
}
