/*
 * Grid of four FrameLayout slots, each holding one RunDataViewItem built in init with a default
 * hint and icon. The type passed in is handed to every item and, for DEFAULT_TYPE, hides the third
 * slot; that slot's item is still created and can still receive text. Callers reach items by index
 * through getChildView or set their text through the per-slot setters.
 */
package com.talsaro.sport.history.ui.view.outer;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.talsaro.sport.R;

public class RunFinishFourView extends LinearLayout {
    protected FrameLayout rl_one;
    protected FrameLayout rl_two;
    protected FrameLayout rl_three;
    protected FrameLayout rl_four;
    private int type;

    public RunFinishFourView(Context context, int type) {
        super(context);
        this.type = type;
        View.inflate(context, R.layout.run_finish_four_view, this);
        rl_one = (FrameLayout) findViewById(R.id.rl_one);
        rl_two = (FrameLayout) findViewById(R.id.rl_two);
        rl_three = (FrameLayout) findViewById(R.id.rl_three);
        rl_four = (FrameLayout) findViewById(R.id.rl_four);
        // Hiding happens before init, but init still adds an item to the hidden slot, so indexes 0
        // to 3 each find an item.
        if (type == RunFinishDataView.DEFAULT_TYPE) {
            rl_three.setVisibility(View.GONE);
        }
        init();
    }


    public void init() {
        // Default icons are a stopwatch in slot one, average pace in slot two, elevation in slot
        // three and calories in slot four; RunFinishDataView.setDynimic overwrites some of these
        // for the dynamic grid.
        RunDataViewItem one = new RunDataViewItem(getContext(), type);
        one.getHint().setText(R.string.string_258);
        one.getImage().setImageResource(R.drawable.review_stopwatch_grey);
        rl_one.addView(one);

        RunDataViewItem two = new RunDataViewItem(getContext(), type);
        two.getHint().setText(R.string.string_212);
        two.getImage().setImageResource(R.drawable.review_averagepace_grey);
        rl_two.addView(two);

        RunDataViewItem three = new RunDataViewItem(getContext(), type);
        three.getHint().setText(R.string.string_302);
        three.getImage().setImageResource(R.drawable.elevation);
        rl_three.addView(three);

        RunDataViewItem four = new RunDataViewItem(getContext(), type);
        four.getHint().setText(R.string.string_306);
        four.getImage().setImageResource(R.drawable.review_calories_burn);
        rl_four.addView(four);
    }

    /**
     * Indexes 0 to 3 map to the four slots; any other index falls back to the first slot.
     */
    public RunDataViewItem getChildView(int pos) {
        switch (pos) {
            case 0:
                return (RunDataViewItem) rl_one.getChildAt(0);
            case 1:
                return (RunDataViewItem) rl_two.getChildAt(0);
            case 2:
                return (RunDataViewItem) rl_three.getChildAt(0);
            case 3:
                return (RunDataViewItem) rl_four.getChildAt(0);
            default:
                return (RunDataViewItem) rl_one.getChildAt(0);
        }
    }

    public void setOneText(String text) {
        // The instanceof check skips the update when the slot holds no item, instead of failing on
        // a cast.
        if (rl_one.getChildAt(0) instanceof RunDataViewItem) {
            ((RunDataViewItem) rl_one.getChildAt(0)).setItemData(text);
        }
    }

    public void setTwoText(String text) {
        if (rl_two.getChildAt(0) instanceof RunDataViewItem) {
            ((RunDataViewItem) rl_two.getChildAt(0)).setItemData(text);
        }
    }

    public void setTwoHint(String hintText) {
        if (rl_two.getChildAt(0) instanceof RunDataViewItem) {
            ((RunDataViewItem) rl_two.getChildAt(0)).setItemHint(hintText);
        }
    }

    public void setThreeText(String text) {
        if (rl_three.getChildAt(0) instanceof RunDataViewItem) {
            ((RunDataViewItem) rl_three.getChildAt(0)).setItemData(text);
        }
    }

    public void setFourText(String text) {
        if (rl_four.getChildAt(0) instanceof RunDataViewItem) {
            ((RunDataViewItem) rl_four.getChildAt(0)).setItemData(text);
        }
    }
}
