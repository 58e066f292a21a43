/*
 * Shows the group rule text: on creation it requests the rule description, and onNetFinished puts
 * the response's data.rule_desc into the text view or shows the failure message as a toast.
 */
package com.talsaro.sporti.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.api.GroupApi;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityGroupKnowMore extends ActivitySportBase implements NetCallbacks.NetCallback {

    private TextView ruleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_bgf8f8f8_text666666);
        initViews();
        loadRule();
    }

    private void initViews() {
        setTitle(R.string.string_763);
        ruleText = (TextView) findViewById(R.id.text_info);
    }

    private void loadRule() {
        showProgress();
        GroupApi.fetchRuleDesc(this);
    }


    @Override
    public void onNetFinished(final ApiResult obj) {
        dismissProgress();
        if (obj.isSuccess()) {
            JSONObject json = obj.getBody();
            try {
                // getJSONObject throws when the body has no data object; the catch below logs it
                // and leaves the text unchanged.
                JSONObject data = json.getJSONObject("data");
                // optString gives an empty string when rule_desc is absent, so the view is cleared
                // rather than left unchanged.
                String rule = data.optString("rule_desc");
                ruleText.setText(rule);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.showShortToast(this, obj.getMessage());
        }
    }
}
