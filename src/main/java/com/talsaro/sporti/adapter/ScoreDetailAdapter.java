/*
 * Lists points records with a title, a timestamp formatted by DateUtil.formatDateTimeSlash, and a
 * signed change amount whose color depends on its sign.
 */
package com.talsaro.sporti.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sporti.R;
import com.talsaro.sporti.bean.IntegralRecordList;

public class ScoreDetailAdapter extends BaseQuickAdapter<IntegralRecordList.IntegralRecord, BaseViewHolder> {

    private Context context;

    public ScoreDetailAdapter(Context context) {
        super(R.layout.item_score_detail);
        this.context = context;
    }

    @Override
    protected void a(BaseViewHolder helper, IntegralRecordList.IntegralRecord item) {
        String title = item.title;
        // An empty title is not passed to the holder.
        if (!TextUtils.isEmpty(title)) {
            helper.a(R.id.item_title, title);
        }
        helper.a(R.id.item_time, DateUtil.formatDateTimeSlash(item.ts));

        // changeNum goes through Integer.valueOf, and positive values get a "+" prefix. For
        // example, 5 gives "+5", -3 gives "-3" and 0 gives "0".
        int changeNum = Integer.valueOf(item.changeNum);
        String num = changeNum > 0 ? "+" + changeNum : String.valueOf(changeNum);
        if (!TextUtils.isEmpty(num)) {
            helper.a(R.id.item_score, num);
        }

        // Only negative amounts get color_fe9a09, while zero and positive amounts get c_ff333333.
        if (num.startsWith("-")) {
            helper.d(R.id.item_score, context.getResources()
                    .getColor(R.color.color_fe9a09));
        } else {
            helper.d(R.id.item_score, context.getResources()
                    .getColor(R.color.c_ff333333));
        }
    }
}
