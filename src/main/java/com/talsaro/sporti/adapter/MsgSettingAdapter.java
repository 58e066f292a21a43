/*
 * Shows selectable settings rows with a title and subtitle, and picks the selected or unselected
 * icon from each item's visible flag.
 */
package com.talsaro.sporti.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talsaro.sporti.R;
import com.talsaro.sporti.bean.SelectableItem;

public class MsgSettingAdapter extends BaseQuickAdapter<SelectableItem, BaseViewHolder> {

    public MsgSettingAdapter() {
        super(R.layout.item_setting_select2);
    }

    @Override
    protected void a(BaseViewHolder helper, SelectableItem item) {
        helper.a(R.id.item_title, item.title);
        helper.a(R.id.item_tip, item.subtitle);
        // A visible value of true picks ic_item_select and false picks ic_item_unselect.
        helper.b(R.id.item_select, item.visible ? R.drawable.ic_item_select : R.drawable.ic_item_unselect);
    }
}
