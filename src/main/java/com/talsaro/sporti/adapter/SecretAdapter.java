/*
 * Shows selectable rows with only a title, using the item_setting_select layout and no subtitle.
 * The selected or unselected icon comes from each item's visible flag.
 */
package com.talsaro.sporti.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talsaro.sporti.R;
import com.talsaro.sporti.bean.SelectableItem;

public class SecretAdapter extends BaseQuickAdapter<SelectableItem, BaseViewHolder> {

    public SecretAdapter() {
        super(R.layout.item_setting_select);
    }

    @Override
    protected void a(BaseViewHolder helper, SelectableItem item) {
        helper.a(R.id.item_title, item.title);
        // A visible value of true picks ic_item_select and false picks ic_item_unselect.
        helper.b(R.id.item_select, item.visible ? R.drawable.ic_item_select : R.drawable.ic_item_unselect);
    }
}
