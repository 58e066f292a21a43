/*
 * Lists countries with their name, dial code prefixed by "+" (code 62 shows as "+62") and flag.
 * One adapter-wide flag decides whether the dial code is shown.
 */
package com.talsaro.sporti.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talsaro.sporti.R;
import com.talsaro.sporti.bean.i18n.Country;

public class CountryAdapter extends BaseQuickAdapter<Country, BaseViewHolder> {


    private boolean hideCountryCode = false;

    public CountryAdapter() {
        super(R.layout.item_country_choose);
    }

    public void setHideCountryCode(boolean hideCountryCode) {
        // Redraws only when the flag actually changes, since every visible row depends on it.
        if(hideCountryCode!=this.hideCountryCode) {
            this.hideCountryCode = hideCountryCode;
            notifyDataSetChanged();
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, Country item) {
        helper.setText(R.id.country_title, item.name);
        helper.b(R.id.country_content, !hideCountryCode);
        helper.setText(R.id.country_content, "+" + item.code);
        helper.b(R.id.country_flag, item.flag);
    }
}
