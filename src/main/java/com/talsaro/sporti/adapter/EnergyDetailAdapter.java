/*
 * Binds each energy feed entry to a score-detail row showing its title, a slash-formatted time and
 * the signed energy amount, with the colour chosen by the amount's sign.
 */
package com.talsaro.sporti.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.health.base.log.DebugLog;
import com.talsaro.sporti.R;
import com.talsaro.sporti.bean.FeedList;

public class EnergyDetailAdapter extends BaseQuickAdapter<FeedList.FeedEntry,BaseViewHolder> {

    /**
     * Kept only to look up colour resources during binding.
     */
    private Context context;

    public EnergyDetailAdapter(Context context) {
        super(R.layout.item_score_detail);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, FeedList.FeedEntry item) {
        // A null or empty title sets no text, so the row keeps whatever text it already held.
        if(!TextUtils.isEmpty(item.title)){
            holder.setText(R.id.item_title,item.title);
        }

        holder.setText(R.id.item_time, DateUtil.formatDateTimeSlash(item.timestamp));

        String score;
        int integral = Integer.valueOf(item.energy);
        DebugLog.debugWithDefaultTag("energy="+integral);
        // Positive values get an explicit plus, e.g. 5 shows "+5". Negative values already carry
        // "-", and zero shows "0".
        if(integral>0) {
            score = "+"+integral;
        } else {
            score = String.valueOf(integral);
        }
        if(!TextUtils.isEmpty(score)){
            holder.setText(R.id.item_score,score);
        }
        // The colour depends on the leading minus. Only negative amounts get color_fe9a09, while
        // zero and positive amounts share c_ff333333.
        if(score.startsWith("-")) {
            holder.d(R.id.item_score,context.getResources().getColor(R.color.color_fe9a09));
        } else {
            holder.d(R.id.item_score,context.getResources().getColor(R.color.c_ff333333));
        }
    }
}
