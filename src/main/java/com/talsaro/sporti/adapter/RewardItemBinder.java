/*
 * Binds a goal row that also has a background image and a reward entry. Before the switch, only a
 * positive minCount is passed to the background image's hierarchy. The switch then makes the same
 * per-type title, sub label and tag choices as the plain goal row. After it, only type 1 rows show
 * the reward views, with a count and a click that opens ActivityHistoryMoney, and every other type
 * hides them.
 */
package com.talsaro.sporti.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sporti.R;
import com.talsaro.sporti.activity.ActivityHistoryMoney;
import com.talsaro.sporti.bean.ListItem;
import com.talsaro.sporti.bean.StatusLabel;

import java.text.DecimalFormat;

/**
 * 目标item 绑定, 含背景图与奖励入口
 */

public class RewardItemBinder {

    private final int viewType;
    protected DecimalFormat format = new DecimalFormat("#0.##");


    public RewardItemBinder(int viewType) {

        this.viewType = viewType;
    }


    public void bind(final Context context, BaseViewHolder helper, ListItem item) {
        TextView goalTag = (TextView) helper.a(R.id.item_goal_label);
        helper.a(new int[]{R.id.item_goal_label});
        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) helper.a(R.id.item_img_bg);
        // A zero or negative minCount skips the hierarchy call entirely, so the hierarchy is left
        // untouched for this bind.
        if (item.info.minCount>0){
            simpleDraweeView.getHierarchy().a(item.info.minCount);
        }
        switch (item.info.type) {
            case 1:
                // The type 1 title uses width and a scale shown with at most two decimals, so a
                // scale of 1.50 appears as "1.5".
                helper.a(R.id.item_title, String.format(context.getString(StatusLabel.getShortTitleRes(item.info.type), item.info.width, format.format(item.info.scale))));
                helper.a(R.id.item_sub_label, context.getString(R.string.string_871));
                goalTag.setText(R.string.string_1501);
                // Mode 2 replaces the tag text set on the line before, so the order matters.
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
        // Both branches set the state of the reward views, so a holder reused from a type 1 row
        // does not keep showing them for another type.
        if (item.info.type == 1) {
            helper.b(R.id.item_reward, true);
            helper.b(R.id.item_reward_count, true);
            // A positive index is shown as its digits, so 3 gives "3". Zero or a negative index
            // shows an empty string rather than "0".
            helper.a(R.id.item_reward_count, item.info.index > 0 ? Integer.toString(item.info.index) : "");
            // The listener captures the final context parameter. Each bind sets a fresh listener,
            // which replaces the one left by an earlier bind.
            helper.a(R.id.item_reward).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivitySportBase.open(context, ActivityHistoryMoney.class);
                }
            });
        } else {
            helper.b(R.id.item_reward_count, false);
            helper.b(R.id.item_reward, false);
        }
    }
}
