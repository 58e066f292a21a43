/*
 * Binds point-history records: a title, a signed amount coloured by its sign, and a formatted
 * time. changeNum is parsed to an int and written out again, so positive values get a "+" and the
 * colour follows whether the result starts with "-". The record's ts is in seconds and is turned
 * into milliseconds for Date.
 */
package com.talsaro.sporti.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talsaro.sporti.R;
import com.talsaro.sporti.bean.IntegralRecordList;

import java.text.SimpleDateFormat;
import java.util.Date;

public class IntegralDetailAdapter extends BaseQuickAdapter<IntegralRecordList.IntegralRecord, BaseViewHolder> {

    /**
     * Made once per adapter and reused for every row; it uses the default locale and time zone,
     * e.g. "2023.04.05 14:30".
     */
    private SimpleDateFormat dateFormat;

    public IntegralDetailAdapter(int layoutResId) {
        super(layoutResId);
        dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
    }

    @Override
    protected void convert(BaseViewHolder holder, IntegralRecordList.IntegralRecord item) {
        holder.a(R.id.integral_detail_item_title, item.title);
        String money = item.changeNum;

        // The string is parsed before any formatting, e.g. "15" becomes "+15", "0" stays "0" and
        // "-20" stays "-20"; zero gets no sign.
        int moneyValue = Integer.valueOf(money);
        if (moneyValue > 0) {
            money = "+" + moneyValue;
        }else {
            money = moneyValue + "";
        }
        if (!TextUtils.isEmpty(money))
            holder.a(R.id.integral_detail_item_money, money);
        // Only negative amounts start with "-", so spending gets the highlight colour and gains
        // and zero get the dark text colour.
        if (money.startsWith("-")) {
            holder.d(R.id.integral_detail_item_money, mContext.getResources().getColor(R.color.color_fe9a09));
        } else {
            holder.d(R.id.integral_detail_item_money, mContext.getResources().getColor(R.color.c_ff333333));
        }

        // ts counts seconds; multiplying by 1000L in long arithmetic gives the milliseconds Date
        // expects without int overflow.
        holder.a(R.id.integral_detail_item_time, dateFormat.format(new Date(item.ts * 1000L)));
    }
}
