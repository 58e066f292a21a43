/*
 * Shows a wallet's balance, the account's initial amount, the withdrawal status and the rules text
 * for a WalletInfo supplied by the caller. start stores the WalletInfo in the intent under
 * "money". onCreate reads it back before bindData looks up the views and fills them. Nothing is
 * fetched from the network here. The status row opens the bill detail list, and the next button
 * opens the withdrawal screen with the balance captured at launch.
 */
package com.talsaro.sporti.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsaro.sport.common.utils.PriceFormatUtil;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.data.FontManager;
import com.talsaro.sport.health.util.StatusBarUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.bean.WalletInfo;

/**
 * Description : 展示账户余额、提现状态和规则
 */

public class ActivityCheckMoney extends ActivitySportBase implements View.OnClickListener {
    private TextView initialAmountText;
    private TextView moneyNumText;
    private RelativeLayout statusLayout;
    private TextView statusText;
    private TextView ruleText;
    private TextView nextButton;
    /**
     * Assigned once in onCreate from the launching intent and read again in onClick.
     */
    private WalletInfo money;

    /**
     * The extra key must match the one onCreate reads, and the value is read back with
     * getSerializableExtra.
     */
    public static void start(Context context, WalletInfo money) {
        Intent intent = new Intent(context, ActivityCheckMoney.class);
        intent.putExtra("money", money);
        context.startActivity(intent);
    }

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
        setContentView(R.layout.activity_check_money);
        setTitle(R.string.string_124);
        Intent intent = getIntent();
        // A missing intent closes the screen before any view is bound.
        if (intent == null) {
            finish();
            return;
        }
        money = (WalletInfo) intent.getSerializableExtra("money");
        bindData();
    }

    private void bindData() {
        initialAmountText = (TextView) findViewById(R.id.check_money_init);
        moneyNumText = (TextView) findViewById(R.id.check_money_num);
        statusLayout = (RelativeLayout) findViewById(R.id.check_money_rl_status);
        statusText = (TextView) findViewById(R.id.check_money_status);
        ruleText = (TextView) findViewById(R.id.tv_rule);
        nextButton = (TextView) findViewById(R.id.check_money_next);

        // Taken from the cached account, not from the WalletInfo that was passed in.
        String initialAmount = AccountHelper.getAccount().currencyInit;

        initialAmountText.setText(initialAmount);
        Typeface typeface = FontManager.getInstance(this).getDinCondBoldFont();
        moneyNumText.setTypeface(typeface);
        //余额
        moneyNumText.setText(PriceFormatUtil.highlightDecimal(String.valueOf(PriceFormatUtil.formatPrice(money.balance))));

        //兑换状态
        if (TextUtils.isEmpty(money.withdrawSchedule)) {
            // A null or empty schedule shows a fixed string resource.
            statusText.setText(R.string.string_778);
        } else {
            statusText.setText(money.withdrawSchedule);
        }
        statusLayout.setOnClickListener(this);

        //兑换规则
        if (!TextUtils.isEmpty(money.description)) {
            ruleText.setText(money.description);
        }

        nextButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_money_next:
                // Passes the balance captured at launch, not a freshly loaded one.
                ActivityWithdrawNew.start(this, money.balance);
                break;
            case R.id.check_money_rl_status:
                ActivityBillDetail.start(this, "check_moeny");
                break;
            default:
                break;
        }
    }
}
