/*
 * Fills one goal list row from a ListItem. It reads the item's info type and, for types 1, 3, 4,
 * 11 and 12, passes the holder a title string, a sub label string and a tag text chosen for that
 * type. The strings come from the given Context's resources, with numeric fields of info formatted
 * into them. Any other type leaves the row's views as they were.
 */
package com.talsaro.sporti.adapter;

import android.content.Context;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.talsaro.sporti.R;
import com.talsaro.sporti.bean.ListItem;
import com.talsaro.sporti.bean.StatusLabel;

import java.text.DecimalFormat;

/**
 * 目标item 绑定
 */

public class GoalItemBinder {

    private final int viewType;
    /**
     * Prints at most two decimals and drops trailing zeros: 2.5 gives "2.5", 3.0 gives "3", and
     * 1.234 gives "1.23".
     */
    protected DecimalFormat format = new DecimalFormat("#0.##");


    public GoalItemBinder(int viewType) {

        this.viewType = viewType;
    }


    public void bind(Context context, BaseViewHolder helper, ListItem item) {
        TextView goalTag = (TextView) helper.a(R.id.item_goal_label);
        helper.a(new int[]{R.id.item_goal_label});
        switch (item.info.type) {
            case 1:
                // The title pattern comes from StatusLabel for this type and takes width plus the
                // formatted scale; with scale 3.0 the second argument becomes "3".
                helper.a(R.id.item_title, String.format(context.getString(StatusLabel.getShortTitleRes(item.info.type), item.info.width, format.format(item.info.scale))));

                helper.a(R.id.item_sub_label, context.getString(R.string.string_871));
                goalTag.setText(R.string.string_1501);
                // Mode 2 overrides the tag text set on the line above, so these two calls must
                // stay in this order.
                if (item.info.mode == 2) {
                    goalTag.setText(R.string.string_805);
                }

                break;
            case 4:
                helper.a(R.id.item_title, context.getResources().getString(R.string.string_1530, String.valueOf(item.info.priority)));
                helper.a(R.id.item_sub_label, context.getString(R.string.string_615));

                break;
            case 3:
                helper.a(R.id.item_title, context.getResources().getString(R.string.string_1530, String.valueOf(item.info.priority)));
                helper.a(R.id.item_sub_label, context.getResources().getString(R.string.string_1576));
                goalTag.setText(R.string.string_428);
                break;
            case 11:
                helper.a(R.id.item_title, context.getResources().getString(R.string.string_1530, String.valueOf(item.info.priority)));
                helper.a(R.id.item_sub_label, context.getString(R.string.string_891));
                goalTag.setText(R.string.string_1501);

                break;
            case 12:
                helper.a(R.id.item_title, R.string.string_1133);
                helper.a(R.id.item_sub_label, String.format(context.getString(R.string.string_1135), String.valueOf(item.info.maxCount)));
                goalTag.setText(R.string.string_1136);
                break;
        }
    }
}
