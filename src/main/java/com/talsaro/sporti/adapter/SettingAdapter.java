/*
 * Binds settings rows of four layouts, chosen by each SelectableItem's type: 2, 0, 1 and 3 map to
 * the space, normal, select and tip layouts registered in the constructor. Type 2 rows get no data
 * binding, so the spacer layout is shown as inflated.
 */
package com.talsaro.sporti.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talsaro.sporti.R;
import com.talsaro.sporti.bean.SelectableItem;

public class SettingAdapter extends BaseMultiItemQuickAdapter<SelectableItem, BaseViewHolder> {
    public SettingAdapter() {
        // Starts with no data; rows are supplied later through the base adapter's data methods.
        super(null);

        addItemType(2, R.layout.item_me_info_space);
        addItemType(0, R.layout.item_setting_normal);
        addItemType(1, R.layout.item_setting_select);
        addItemType(3, R.layout.item_setting_tip);
    }

    /**
     * Any type other than 0, 1 or 3 falls through the switch and binds nothing. setVisible(false)
     * hides a view but keeps its space, unlike setGone. The divider line is hidden whenever the
     * row is expanded.
     */
    @Override
    protected void convert(BaseViewHolder helper, SelectableItem item) {
        switch (item.type) {
            case 0:
                helper.setText(R.id.item_title, item.title);
                if (TextUtils.isEmpty(item.subtitle)) {
                    helper.setVisible(R.id.item_content, false);
                } else {
                    helper.setVisible(R.id.item_content, true);
                    helper.setText(R.id.item_content, item.subtitle);
                }
                helper.setVisible(R.id.item_line, !item.expanded);
                break;
            case 1:
                helper.setText(R.id.item_title, item.title);
                helper.setVisible(R.id.item_line, !item.expanded);
                // The visible flag only chooses between the selected and unselected tick icons; it
                // does not hide the row.
                helper.setImageResource(R.id.item_select, item.visible ? R.drawable.ic_item_select : R.drawable.ic_item_unselect);
                break;
            case 3:
                helper.setText(R.id.item_title, item.title);
                helper.setText(R.id.item_content, item.subtitle);
                // The update indicator follows the loading flag and is reset on every bind, so a
                // recycled row never keeps a stale indicator.
                if(item.loading) {
                    helper.setVisible(R.id.item_tip_update, true);
                } else {
                    helper.setVisible(R.id.item_tip_update,false);
                }
                break;
        }
    }
}
