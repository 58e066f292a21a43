/*
 * Dialog telling the user a withdrawal was refused and showing the minimum amount required. The
 * owner calls setConditionToWithdraw() with that amount after building it. Both the OK and close
 * buttons just dismiss.
 */
package com.talsaro.sport.history.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.talsaro.sport.R;
import com.talsaro.sport.common.utils.PriceFormatUtil;
import com.talsaro.sport.health.base.account.AccountHelper;

public class WithdrawFailDialog extends Dialog {

    /**
     * Kept so setConditionToWithdraw() can load the localized message.
     */
    private Context mContext;
    private TextView tvWithdrawFailDesc;

    public WithdrawFailDialog(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public WithdrawFailDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
        init();
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_withdraw_fail);
        tvWithdrawFailDesc = (TextView) findViewById(R.id.tv_withdraw_fail_desc);
        findViewById(R.id.rl_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setConditionToWithdraw(int withdraw_criterion) {
        String currency_init = AccountHelper.getAccount().currencyInit;
        if (currency_init == null) {
            currency_init = "";
        }
        String s = PriceFormatUtil.formatPrice(withdraw_criterion);
        String desc = mContext.getString(R.string.string_487);
        // The message resource takes two arguments in order: the currency text, which is empty
        // when the account has none, and the formatted amount. The result goes through
        // Html.fromHtml, so the resource may carry markup.
        desc = String.format(desc, currency_init, s);
        tvWithdrawFailDesc.setText(Html.fromHtml(desc));
    }
}
