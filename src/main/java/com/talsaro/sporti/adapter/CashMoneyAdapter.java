/*
 * Shows each withdrawal option as a checkable money view, labelled with the account currency, a
 * space and the formatted withdrawPaid amount. The view is checked when the item's selected flag
 * is set.
 */
package com.talsaro.sporti.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talsaro.sport.common.utils.PriceFormatUtil;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sporti.R;
import com.talsaro.sporti.bean.WithdrawItem;
import com.talsaro.sporti.widget.SelectChargeMoneyView;

public class CashMoneyAdapter extends BaseQuickAdapter<WithdrawItem, BaseViewHolder> {

    public String currency;
    public CashMoneyAdapter() {
        super(R.layout.cash_bill_item);
        // The currency is read only once, here. A later change to the account's currency shows
        // only in a newly created adapter.
        currency = AccountHelper.getAccount().currencyInit;
    }

    @Override
    protected void convert(BaseViewHolder helper, WithdrawItem item) {
        SelectChargeMoneyView chargeMoneyView = helper.getView(R.id.rb_bill_item);
        chargeMoneyView.setText(currency + " " + PriceFormatUtil.formatPrice(item.withdrawPaid));
        chargeMoneyView.setChecked(item.selected);
    }
}
