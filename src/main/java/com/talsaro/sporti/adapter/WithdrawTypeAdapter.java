/*
 * Binds withdrawal options from TypedItem data, with an icon, a label and a tag on each row. The
 * hot badge is shown only for ids 0 and 9, and id 9 also gets faded styling.
 */
package com.talsaro.sporti.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sporti.R;
import com.talsaro.sporti.bean.TypedItem;

public class WithdrawTypeAdapter extends BaseQuickAdapter<TypedItem, BaseViewHolder> {
    public WithdrawTypeAdapter() {
        super(R.layout.item_withdraw_type);
    }

    @Override
    protected void convert(BaseViewHolder helper, TypedItem item) {
        helper.setImageResource(R.id.iv_withdraw_icon, item.iconRes);
        helper.setText(R.id.tv_withdraw_type, item.label);
        helper.setText(R.id.tv_withdraw_desc, item.tag);

        ImageView ivHot = helper.getView(R.id.iv_hot);

        // The default branch hides the badge, so every id except 0 and 9 ends with no badge.
        if (item.id == 0) {
            ivHot.setVisibility(View.VISIBLE);
            ivHot.setImageResource(R.mipmap.icon_hot);
        } else {
            ivHot.setVisibility(View.GONE);
        }

        // This check runs after the hide above, so it makes the badge visible again for id 9.
        if (item.id == 9) {
            ivHot.setVisibility(View.VISIBLE);

            // When the current country is not listed, the badge changes to the "soon" image and
            // the main icon fades to 60% opacity. A listed country keeps the badge's current
            // image.
            if (!AccountHelper.isCurrentCountryListed()) {
                ivHot.setImageResource(R.mipmap.ic_soon);
                helper.getView(R.id.iv_withdraw_icon).setAlpha(0.6f);
            }

            // The id 9 tag is always greyed and faded, while the badge is reset to full opacity so
            // it stands out against the faded row.
            helper.setTextColor(R.id.tv_withdraw_desc, Color.parseColor("#cccccc"));
            helper.getView(R.id.tv_withdraw_desc).setAlpha(0.6f);
            ivHot.setAlpha(1.0f);
        }
    }
}
