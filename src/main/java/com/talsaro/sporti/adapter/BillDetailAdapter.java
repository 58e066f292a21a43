/*
 * Binds each ChangeInfo balance change to a bill row. The row shows a title that may carry extra
 * info, a signed amount in the account currency, a formatted time and an optional subtitle.
 */
package com.talsaro.sporti.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talsaro.sport.common.utils.PriceFormatUtil;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sporti.R;
import com.talsaro.sporti.bean.ChangeInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BillDetailAdapter extends BaseQuickAdapter<ChangeInfo, BaseViewHolder> {

    /**
     * The pattern gives year.month.day then hours:minutes in 24-hour form, using the default
     * locale and time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");


    public BillDetailAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, ChangeInfo item) {
        // A null or empty extraInfo shows the title alone. Otherwise the two are joined by a
        // hyphen, e.g. title "Reward" and extra "Bonus" give "Reward-Bonus".
        if (TextUtils.isEmpty(item.extraInfo))
            helper.setText(R.id.bill_detail_item_title, item.title);
        else
            helper.setText(R.id.bill_detail_item_title, item.title + "-" + item.extraInfo);

        // The currency is read from the account on every bind, so a currency change shows on the
        // next refresh.
        String currency = AccountHelper.getAccount().currencyInit;
        // Falls back to "Rp" only when the account's currencyInit is null.
        if (currency == null){
            currency = "Rp";
        }
        // The sign is added apart from the absolute value. For example, change -1500 shows "-" +
        // currency + the formatted 1500.
        String money = PriceFormatUtil.formatPrice(Math.abs(item.change));

        // A zero change takes the else branch, so it shows "+" and the second colour.
        if (item.change<0) {
            helper.d(R.id.bill_detail_item_money, Color.parseColor("#0ED891"));
            helper.setText(R.id.bill_detail_item_money, "-" + currency + money);
        } else {
            helper.d(R.id.bill_detail_item_money, Color.parseColor("#FF6D25"));
            helper.setText(R.id.bill_detail_item_money, "+" + currency + money);
        }
        // item.timestamp is in seconds. Multiplying by 1000L gives milliseconds in long arithmetic, so
        // 60 becomes 60000.
        helper.setText(R.id.bill_detail_item_time, dateFormat.format(new Date(item.timestamp * 1000L)));

        // Both branches set visibility, because a recycled holder may still carry the previous
        // row's state.
        if (TextUtils.isEmpty(item.subtitle)) {
            helper.getView(R.id.bill_sub_title).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.bill_sub_title).setVisibility(View.VISIBLE);
            helper.setText(R.id.bill_sub_title, item.subtitle);
        }

    }
}
