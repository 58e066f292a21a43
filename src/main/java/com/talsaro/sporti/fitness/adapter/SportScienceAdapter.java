/*
 * Multi-type list adapter for plan homepage items that registers only item type 1, shows it with
 * the sport video layout and hands the binding to ScienceDetailBinder.
 */
package com.talsaro.sporti.fitness.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talsaro.sporti.R;
import com.talsaro.sporti.fitness.model.PlanHomepage;
import com.talsaro.sporti.fitness.viewholder.ScienceDetailBinder;

public class SportScienceAdapter extends BaseMultiItemQuickAdapter<PlanHomepage.PlanItem, BaseViewHolder> {

    public SportScienceAdapter() {
        // Starts with no data; items are supplied later through the base adapter.
        super(null);
         addItemType(1, R.layout.item_sport_video);
    }

    @Override
    protected void convert(BaseViewHolder helper, PlanHomepage.PlanItem item) {
        // Any item type other than 1 falls through the switch and is left unbound.
        switch (item.itemType){
            case 1 :{
                convertVideo(helper , item);
                break;
            }
        }
    }

    private void convertVideo(BaseViewHolder helper , PlanHomepage.PlanItem item){
        new ScienceDetailBinder().bindDetail(mContext , helper , item);
    }

}
