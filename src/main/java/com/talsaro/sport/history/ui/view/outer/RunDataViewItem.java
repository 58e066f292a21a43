/*
 * One labelled value in a four-value grid, with a hint text, a data text and an icon; the type
 * chosen at construction sets how its text looks.
 */
package com.talsaro.sport.history.ui.view.outer;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsaro.sport.R;
import com.talsaro.sport.health.data.RunFormatUtils;

public class RunDataViewItem extends LinearLayout {


    protected TextView hint;
    protected TextView data;
    protected ImageView image;


    public RunDataViewItem(Context context, int type) {
        super(context);
        View.inflate(context, R.layout.run_finish_data_view_item, this);
        hint = (TextView) findViewById(R.id.run_item_hint);
        data = (TextView) findViewById(R.id.run_item_data);
        image = (ImageView) findViewById(R.id.run_item_image);
        init(type);
    }

    public ImageView getImage() {
        return image;
    }

    public TextView getHint() {
        return hint;
    }

    public TextView getItemData() {
        return data;
    }

    public void init(int type) {
        // The default type only gets the regular typeface; any other type keeps its typeface and
        // uses fixed sizes in sp, 24 for the value and 12 for the hint.
        if (type == RunFinishDataView.DEFAULT_TYPE) {
            RunFormatUtils.applyRegularTypeface(getContext(), data);
        } else {
            data.setTextSize(24);
            hint.setTextSize(12);
        }
    }

    public void setItemData(String dataText) {
        data.setText(dataText);
    }

    public void setItemHint(String hintText) {
        hint.setText(hintText);
    }
}
