/*
 * Applies resource dimensions and colors to a WheelCrossPicker: vertical padding, text size, item
 * spacing, a transparent background, and separate colors for the current item and the other items.
 */
package com.talsaro.sport.health.view.dialog;

import android.content.res.Resources;

import com.talsaro.sport.R;
import com.talsaro.sport.sport.view.wheelpicker.view.WheelCrossPicker;

public class WheelPickerStyler {

    public static void styleWheelPicker(WheelCrossPicker wcp){
        Resources res = wcp.getResources();
        int  topBottom = res.getDimensionPixelSize(R.dimen.wheel_num_text_padding_top_bottom);

        // Padding is added only at the top and bottom; the left and right padding are set to zero.
        wcp.setPadding(0, topBottom, 0, topBottom);

        wcp.setTextSize(res.getDimensionPixelSize(R.dimen.wheel_num_text_size));
        wcp.setItemSpace(res.getDimensionPixelSize(R.dimen.wheel_num_text_space));

        wcp.setBackgroundColor(res.getColor(R.color.transparent));

        wcp.setCurrentTextColor(res.getColor(R.color.color_333333));
        wcp.setTextColor(res.getColor(R.color.color_999999));
    }
}
