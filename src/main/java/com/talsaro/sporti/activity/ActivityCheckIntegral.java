/*
 * Shows the user's points balance, the current exchange status and the exchange rules. onCreate
 * inflates the layout and binds the views in initViews, then loadIntegral requests the balance for
 * the current account id. The callback hides the progress indicator; when the body carries a
 * "data" object, it wraps that object in ExchangeRules and hands it to showIntegral, which fills
 * all three sections. The status row and the next button both go through onClick, which opens
 * either the exchange screen or the points detail list.
 */
package com.talsaro.sporti.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.common.uibase.ActivityBase;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sport.health.data.FontManager;
import com.talsaro.sport.health.util.StatusBarUtils;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.bean.ExchangeRules;

import org.json.JSONObject;

/**
 * Description : 展示积分余额、兑换状态和兑换规则
 */

public class ActivityCheckIntegral extends ActivitySportBase implements View.OnClickListener {
    private TextView integralNum;
    private RelativeLayout statusLayout;
    private TextView statusText;
    private TextView ruleText;
    private TextView nextButton;
    /**
     * Request address built once from the configured API host; being public and static, it can be
     * read without an instance of this screen.
     */
    public static final String integralUrl = AppConfig.apiHost + "/integral/my_integral";

    @Override
    protected void adaptImmersion(
            View inImmersionView,
            boolean immersionEnabled
    ) {

    }

    @Override
    protected boolean isTransparentNavigation() {
        return true;
    }

    /**
     * Both requested colors are ignored, and white is always passed to the base class.
     */
    @Override
    protected void setUseStatusBarColor(
            int i,
            int i1
    ) {
        super.setUseStatusBarColor(Color.WHITE, Color.WHITE);
    }

    @Override
    protected void setSystemStatus() {
        StatusBarUtils.setLightStatusBar(this, false, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_integral);
        setTitle(R.string.string_788);
        initViews();
        // Must follow initViews, because the network callback writes into the view fields that
        // initViews assigns.
        loadIntegral();
    }

    private void loadIntegral() {
        showProgress();
        ParamMap paramMap = ParamMap.create();
        paramMap.putLong("user_id", AccountHelper.getUid());
        // dismissProgress runs first on every result. A success with no body or no "data" object
        // leaves the views as laid out, and a failure shows the server message as a toast.
        ApiClient.getInstance().request(integralUrl, paramMap, new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult apiResult) {
                dismissProgress();
                if (apiResult.isSuccess()) {
                    JSONObject json = apiResult.getBody();
                    if (json == null) return;
                    json = json.optJSONObject("data");
                    if (json == null) return;
                    ExchangeRules exchangeRules = new ExchangeRules(json);
                    showIntegral(exchangeRules);
                } else {
                    ToastUtils.showToastWithAppContext(apiResult.getMessage());
                }
            }
        });
    }

    private void initViews() {
        integralNum = (TextView) findViewById(R.id.check_integral_num);
        statusLayout = (RelativeLayout) findViewById(R.id.check_integral_rl_status);
        statusText = (TextView) findViewById(R.id.check_integral_status);
        ruleText = (TextView) findViewById(R.id.tv_rule);
        nextButton = (TextView) findViewById(R.id.check_integral_next);

        // The bold condensed face is applied to the balance number alone.
        Typeface typeface = FontManager.getInstance(this).getDinCondBoldFont();
        integralNum.setTypeface(typeface);
        nextButton.setOnClickListener(this);

    }


    /**
     * A null argument returns at once and leaves every view unchanged.
     */
    private void showIntegral(ExchangeRules rules) {
        if (rules == null) {
            return;
        }
        //总额度
        integralNum.setText(String.valueOf(rules.integral));

        //兑换状态
        if (TextUtils.isEmpty(rules.exchangeSchedule)) {
            // A null or empty schedule shows a fixed string resource instead of a blank status
            // line.
            statusText.setText(R.string.string_778);
        } else {
            statusText.setText(rules.exchangeSchedule);
        }
        // The status row gets its listener only here, so before a successful load a tap on it does
        // not reach onClick.
        statusLayout.setOnClickListener(this);


        //兑换规则
        StringBuilder line = new StringBuilder();
        // Each rule is followed by a newline, so rules "A" and "B" give "A\nB\n". A null or empty
        // list produces an empty string, which still overwrites the rule view.
        if (rules.ruleMsgs != null && rules.ruleMsgs.size() > 0) {
            for (int i = 0; i < rules.ruleMsgs.size(); i++) {
                line.append(rules.ruleMsgs.get(i));
                line.append("\n");
            }
        }
        ruleText.setText(line.toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_integral_next:
                ActivityBase.open(this, ActivityExchangeIntegral.class);
                break;
            case R.id.check_integral_rl_status:
                // The detail screen receives the same tag string that the money screen passes to
                // its bill detail screen.
                ActivityIntegralDetail.start(this, "check_moeny");
                break;
            default:
                break;
        }
    }

}
