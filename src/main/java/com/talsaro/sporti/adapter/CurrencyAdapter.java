/*
 * Shows each CurrencyInfo in the currency_item layout by its displayName alone, with no click or
 * selection handling here.
 */
package com.talsaro.sporti.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talsaro.sport.health.appconfig.CurrencyInfo;
import com.talsaro.sporti.R;

public class CurrencyAdapter extends BaseQuickAdapter<CurrencyInfo, BaseViewHolder> {

    public CurrencyAdapter() {
        super(R.layout.currency_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, CurrencyInfo item) {
        helper.setText(R.id.currency_name,item.displayName);
    }
}
