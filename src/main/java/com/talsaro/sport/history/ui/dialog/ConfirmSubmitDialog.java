/*
 * Confirmation dialog shown before a withdrawal. It lists the tax, the net amount and the full
 * price, plus how many withdrawals remain. The owner sets a listener and calls setFeeDetail().
 * Confirm and cancel each report an event before the dialog closes.
 */
package com.talsaro.sport.history.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsaro.sport.R;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.PriceFormatUtil;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.report.EventReporter;

public class ConfirmSubmitDialog extends Dialog {

    OnConfirmWithdrawListener mOnConfirmWithdrawListener;
    private RelativeLayout rlOK;
    private TextView tvCost;
    private TextView tvRemainWithdraw;
    /**
     * Read once from app preferences when the dialog is built, defaulting to 0. Later changes to
     * the stored value are not reflected in an existing dialog.
     */
    private int can_withdraw_times;

    public ConfirmSubmitDialog(Context context) {
        super(context);
        init();
    }

    public ConfirmSubmitDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    public void setOnConfirmWithdrawListener(OnConfirmWithdrawListener listener) {
        this.mOnConfirmWithdrawListener = listener;
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_comfirm_submit);
        tvRemainWithdraw = (TextView) findViewById(R.id.tv_remains_withdraw_times);
        tvCost = (TextView) findViewById(R.id.tv_cost);
        can_withdraw_times = AppContext.getInstance().getAppPreferences().getInt(
                "can_withdraw_times", 0);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        rlOK = (RelativeLayout) findViewById(R.id.rl_ok);
        rlOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the confirm button does nothing, not even dismiss, so the
                // dialog stays open.
                if (mOnConfirmWithdrawListener != null) {
                    buryingPointClickNext();
                    mOnConfirmWithdrawListener.onConfirmWithdrawClick();
                    dismiss();
                }
            }
        });

        findViewById(R.id.rl_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buryingPointClickCancel();
                dismiss();
            }
        });
    }

    public void setFeeDetail(int price, int taxation) {
        String currency_init = AccountHelper.getAccount().currencyInit;
        if (currency_init == null) {
            currency_init = "";
        }
        String tax = PriceFormatUtil.formatPrice(taxation);
        // Amounts go through PriceFormatUtil as integers, and the net value is price minus
        // taxation. For example, price 1000 and taxation 100 format 100, 900 and 1000.
        String diff = PriceFormatUtil.formatPrice(price - taxation);
        String p = PriceFormatUtil.formatPrice(price);

        String feeDetail = "" + getContext().getString(R.string.string_501) +
                "<font color='#ff0000'> %s </font>" +
                "<br>• " + getContext().getString(R.string.string_502) +
                "<font color='#ff0000'> %s </font>" +
                "<br>• " + getContext().getString(R.string.string_503) +
                "<font color='#ff0000'> %s </font>" +
                "</font>";
        // The three %s slots are filled in order with tax, net amount and price, each prefixed by
        // the account's currency text, which is empty when unset.
        feeDetail = String.format(feeDetail,
                currency_init + tax, currency_init + diff, currency_init + p);
        tvCost.setText(Html.fromHtml(feeDetail));

        String remainsWithdraw = getContext().getString(R.string.string_510) +
                "<font color='#ff0000'>" + can_withdraw_times + "</font>";
        tvRemainWithdraw.setText(Html.fromHtml(remainsWithdraw));
    }

    private void buryingPointClickNext() {
        final int type = 1;
        // Event 106 with type 1 marks a confirm click. buryingPointClickCancel() sends type 2 for
        // the later button.
        EventReporter.reportEvent(106, type, 1, null);
    }

    private void buryingPointClickCancel() {
        final int type = 2;
        EventReporter.reportEvent(106, type, 1, null);
    }

    public interface OnConfirmWithdrawListener {
        void onConfirmWithdrawClick();
    }
}
