/*
 * Binds a mixed list of ListItem rows, mapping six type numbers to task, title, space,
 * inspiration, main-task and white-space layouts. Only types 0, 2 and 6 receive data. Types 3, 4
 * and 7 appear exactly as their layouts are inflated. Task rows are passed to GoalItemBinder and
 * main-task rows to RewardItemBinder, each built with the sourceType given to the constructor.
 * Title rows are bound in this class.
 */
package com.talsaro.sporti.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talsaro.sporti.R;
import com.talsaro.sporti.bean.ListItem;
import com.talsaro.sporti.bean.StatusLabel;

public class SportMoreAdapter extends BaseMultiItemQuickAdapter<ListItem, BaseViewHolder> {
    /**
     * Passed to every task and main-task binder built in bindTask and bindTaskMain.
     */
    private final int sourceType;
    private Context context;

    public SportMoreAdapter(int type, Context mContext) {
        super(null);

        sourceType = type;
        context = mContext;

        addItemType(0, R.layout.item_main_activity_task);
        addItemType(2, R.layout.item_main_activity_title);
        addItemType(3, R.layout.item_me_info_space);
        addItemType(4, R.layout.item_main_activity_inspirationg);
        addItemType(6, R.layout.item_main_activity_task_main);

        addItemType(7, R.layout.space_white);

    }

    /**
     * Any type not listed in the switch (3, 4 or 7) keeps its inflated layout unchanged.
     */
    @Override
    protected void convert(BaseViewHolder helper, ListItem item) {
        switch (item.type) {
            case 0:
                bindTask(helper, item);
                break;
            case 2:
                bindTitle(helper, item);
                break;
            case 6:
                bindTaskMain(helper, item);
                break;
        }
    }


    /**
     * The index sign picks one of three states for the right-hand subtitle: above zero shows a
     * formatted count, zero shows empty text that can still be clicked, and below zero removes the
     * view.
     */
    private void bindTitle(BaseViewHolder helper, ListItem item) {

        // The title text comes from a resource id that StatusLabel derives from info.type.
        helper.setText(R.id.title_text, context.getString(StatusLabel.getTypeTitleRes(item.info.type)));

        if (item.info.index > 0) {
            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
            String indexStr = String.valueOf(item.info.index);
            String text = context.getString(R.string.string_890, indexStr);
            SpannableString ssb = new SpannableString(text);
            // The red span runs from offset 0 for as many characters as the index has digits. For
            // example, index 12 colours characters 0 and 1 of the formatted text.
            ssb.setSpan(redSpan, 0, indexStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            helper.getView(R.id.subtitle_right).setVisibility(View.VISIBLE);
            helper.setText(R.id.subtitle_right, ssb);
            // addOnClickListener routes taps on this view to the adapter's child-click listener,
            // so whoever owns the adapter handles them.
            helper.addOnClickListener(R.id.subtitle_right);

        } else if (item.info.index == 0) {
            helper.getView(R.id.subtitle_right).setVisibility(View.VISIBLE);
            helper.setText(R.id.subtitle_right, "");
            helper.addOnClickListener(R.id.subtitle_right);
        } else {
            helper.getView(R.id.subtitle_right).setVisibility(View.GONE);
        }
    }

    private void bindTask(BaseViewHolder helper, ListItem item) {
        // A new binder is created on every bind and holds no state between rows.
        GoalItemBinder binder = new GoalItemBinder(sourceType);
        binder.bind(context, helper, item);
    }

    private void bindTaskMain(BaseViewHolder helper, ListItem item) {
        RewardItemBinder binder = new RewardItemBinder(sourceType);
        binder.bind(context, helper, item);
    }

}
