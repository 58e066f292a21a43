/*
 * Redeems an exchange code for a cash reward. The submit button sends the typed code with the user
 * id and UI language to the draw_exchange_code_reward endpoint. On success, the reward from the
 * response opens ChangeResultActivity for a result with request code 120. When that screen returns
 * RESULT_OK, this activity also returns RESULT_OK and closes, so its own starter sees the outcome.
 */
package com.talsaro.sporti.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.log.DebugLog;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sporti.R;

import org.json.JSONObject;

public class ChangeMoneyActivity extends ActivitySportBase
{
    /**
     * Holds the exchange code the user types.
     */
    private EditText amountInput;
    private TextView submitView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_money);
        setTitle(getString(R.string.string_76));
        amountInput = findViewById(R.id.withdraw_exception_edit);
        submitView = findViewById(R.id.withdraw_exception_submit);
        submitView.setOnClickListener(submitClickListener);
    }

    private void submitExchangeCode()
    {
        String exchangeCode = amountInput.getText().toString();
        // An empty input shows a message and sends nothing. Whitespace-only input is not empty and
        // is sent as typed.
        if (TextUtils.isEmpty(exchangeCode))
        {
            showToast(R.string.string_180);
            return;
        }
        String cashUrl = AppConfig.apiHost + "/sport/v2/draw_exchange_code_reward";
        ParamMap params = ParamMap.create();
        params.putLong("user_id", AccountHelper.getUid());
        params.put("exchange_code", exchangeCode);
        // Uses the locale's language code and appends "_CN" for Chinese, so "zh" becomes "zh_CN"
        // while "en" stays "en".
        String language = getResources().getConfiguration().locale.getLanguage();
        if ("zh".equals(language))
        {
            language += "_CN";
        }
        DebugLog.error("dev", "submitChangeCode2 -> " + language);
        params.put("language", language);
        ApiClient.getInstance().request(cashUrl, params, new NetCallbacks.NetCallback()
        {
            @Override
            public void onNetFinished(ApiResult result)
            {
                if (result.isSuccess())
                {
                    JSONObject resultData = result.getBody();
                    // optInt gives 0 when "reward" is missing or not a number, and the result
                    // screen is still opened.
                    int cashAmount = resultData.optInt("reward");
                    showChangeResult(cashAmount);
                } else
                {
                    showToast(result.getMessage());
                }
            }
        });

    }

    private View.OnClickListener submitClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            int id = view.getId();
            // Only the submit view is given this listener.
            switch (id)
            {
                case R.id.withdraw_exception_submit:
                    submitExchangeCode();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 120 must match the request code passed in showChangeResult.
        if (requestCode == 120 && resultCode == Activity.RESULT_OK)
        {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    private void showChangeResult(int cashAmount)
    {
        ChangeResultActivity.start(this, cashAmount, 120);
    }
}
