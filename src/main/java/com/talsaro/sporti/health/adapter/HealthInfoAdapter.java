/*
 * Binds HealthItem rows for a multi-type list. The constructor registers layouts for view types 1
 * to 4, with 1 and 2 sharing health_item_bean. convert switches on the item's itemStyle: it fills
 * styles 1, 3 and 4 and leaves any other style unbound. Style 1 rows take their icon, title, unit
 * and value text from the item's numeric type and normalFlag, and color the unit and value by
 * riskFlag. Styles 3 and 4 only place the item's text fields into tip views.
 */
package com.talsaro.sporti.health.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talsaro.sporti.R;
import com.talsaro.sporti.health.model.HealthItem;

public class HealthInfoAdapter extends BaseMultiItemQuickAdapter<HealthItem,BaseViewHolder> {
    private Context context;

    public HealthInfoAdapter(Context context){
        // No starting list is given, so rows come only from data supplied to the base adapter
        // later.
        super(null);
        this.context = context;
        addItemType(1,R.layout.health_item_bean);
        addItemType(2,R.layout.health_item_bean);
        addItemType(3,R.layout.health_item_home_text_unused);
        addItemType(4,R.layout.health_item_home_text_normal);
    }


    @Override
    protected void convert(BaseViewHolder baseViewHolder, HealthItem healthItem) {
        // Items with a style of zero or below are left unbound.
        if (healthItem.itemStyle <= 0) {
            return;
        }
        switch (healthItem.itemStyle) {
            case 1:
                baseViewHolder.b(R.id.item_health_icon,getIconRes(healthItem.type));
                baseViewHolder.b(R.id.item_health_icon_right,getRightIcon(healthItem));
                baseViewHolder.setText(R.id.item_health_text_title,getTitle(healthItem.type));
                baseViewHolder.setText(R.id.item_health_text_unit,getUnitText(healthItem.type));
                baseViewHolder.setText(R.id.item_health_text_data,getDataText(healthItem));
                // The unit and the value get the same riskFlag color, so they always match.
                baseViewHolder.d(R.id.item_health_text_unit,getUnitColor(healthItem.riskFlag));
                baseViewHolder.d(R.id.item_health_text_data,getUnitColor(healthItem.riskFlag));
                // TextUtils.isEmpty treats null and "" alike, and either hides the line with GONE.
                // The hide must run on every bind, because a recycled holder may still show an
                // earlier row's text.
                if (TextUtils.isEmpty(healthItem.healthResult)) {
                    baseViewHolder.getView(R.id.item_health_content_text).setVisibility(View.GONE);
                } else {
                    baseViewHolder.b(R.id.item_health_content_text,true);
                    baseViewHolder.setText(R.id.item_health_content_text,healthItem.healthResult);
                }
                if (TextUtils.isEmpty(healthItem.healthRecommendContent)) {
                    baseViewHolder.getView(R.id.item_health_content_text2).setVisibility(View.GONE);
                } else {
                    baseViewHolder.b(R.id.item_health_content_text2,true);
                    baseViewHolder.setText(R.id.item_health_content_text2,healthItem.healthRecommendContent);
                }
                break;

            // Both tip views are made visible again in their non-empty branch, because a recycled
            // view may have been set to GONE by an earlier row.
            case 3:{
                //暂未使用信息
              if (TextUtils.isEmpty(healthItem.healthResult)) {
                baseViewHolder.getView(R.id.text_has_height_tip).setVisibility(View.GONE);
                } else {
                baseViewHolder.getView(R.id.text_has_height_tip).setVisibility(View.VISIBLE);
                baseViewHolder.setText(R.id.text_has_height_tip, healthItem.healthResult);
              }
              if (TextUtils.isEmpty(healthItem.healthRecommendContent)) {
                  baseViewHolder.getView(R.id.text_has_low_tip).setVisibility(View.GONE);
              } else {
                baseViewHolder.getView(R.id.text_has_low_tip).setVisibility(View.VISIBLE);
                baseViewHolder.setText(R.id.text_has_low_tip, healthItem.healthRecommendContent);
              }
                break;
            }

            // Style 4 shows only the item's value string, with no visibility handling.
            case 4:
                baseViewHolder.setText(R.id.text_has_normal_tip,healthItem.value);
                break;
        }
    }

    /**
     * riskFlag 1 maps to color_9A81F1 and 2 to orange_color. 0 and every other value fall back to
     * color_333333.
     */
    private int getUnitColor(int riskFlag) {
        switch(riskFlag) {
            case 0:
                return context.getResources().getColor(R.color.color_333333);
            case 1:
                return context.getResources().getColor(R.color.color_9A81F1);
            case 2:
                return context.getResources().getColor(R.color.orange_color);
            default:
                return context.getResources().getColor(R.color.color_333333);
        }
    }


    /**
     * normalFlag 0 gives the low icon and 2 the high icon. 1 and any unknown flag give
     * R.color.transparent, a color resource id, in place of an image.
     */
    private int getRightIcon(HealthItem healthItem) {
        switch (healthItem.normalFlag) {
            case 0:return R.mipmap.icon_health_low;
            case 1:return R.color.transparent;
            case 2:return R.mipmap.icon_health_higth;
        }
       return R.color.transparent;
    }

    /**
     * Types 0 to 7 each have a title string, and any other type gets an empty title.
     */
    private String getTitle(int type) {
        switch (type) {
            case 0:return context.getString(R.string.string_1172);
            case 1:return context.getString(R.string.string_1168);
            case 2:return context.getString(R.string.string_1171);
            case 3:return context.getString(R.string.string_1169);
            case 4:return context.getString(R.string.string_1170);
            case 5:return context.getString(R.string.string_1173);
            case 6:return context.getString(R.string.unit_bmi);
            case 7:return context.getString(R.string.string_1226);
        }
        return "";
    }

    /**
     * For type 5 the value text is replaced by a string chosen by normalFlag (0, 1 or 2). Any
     * other normalFlag, and every other type, shows the raw value.
     */
    private String getDataText(HealthItem healthItem) {
        if (healthItem.type == 5) {
            switch (healthItem.normalFlag) {
                case 0:return context.getString(R.string.string_1102);
                case 1:return context.getString(R.string.string_1098);
                case 2:return context.getString(R.string.string_1103);
            }
        }
        return healthItem.value;
    }

    /**
     * Types 3, 4 and 7 share the mm Hg unit. Types 5 and 6, and unknown types, get an empty unit.
     */
    private String getUnitText(int type) {
        switch (type) {
            case 3:
            case 4:
            case 7:
                return context.getString(R.string.unit_mm_hg);
            case 0:
                return context.getString(R.string.unit_pressure);
            case 1:
                return context.getString(R.string.unit_bpm);
            case 2:
                return context.getString(R.string.unit_percentage);
        }
        return "";
    }

    /**
     * Types 3, 4 and 7 all use the blood pressure icon. An unknown type returns 0.
     */
    private int getIconRes(int type) {
        switch (type) {
            case 3:
            case 4:return R.mipmap.icon_blood_pressure_color;
            case 0:return R.mipmap.icon_blood_viscosity_color;
            case 1:return R.mipmap.icon_heart_rate_color;
            case 2:return R.mipmap.icon_blood_oxygen_color;
            case 5:return R.mipmap.icon_pulse_wave_color;
            case 6:return R.mipmap.health_bmi;
            case 7:return R.mipmap.icon_blood_pressure_color;
        }
        return 0;
    }

}
