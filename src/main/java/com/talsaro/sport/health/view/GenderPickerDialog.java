/*
 * Shows a non-cancelable dialog that slides in at the bottom, holding a wheel of two
 * string-resource entries, and reports the picked index to a listener. The constructor fills the
 * items, builds the dialog and binds the views, and setSelection is what shows it. The wheel
 * listener keeps selectedIndex current, and each button dismisses the dialog before calling
 * onCancel or onConfirm.
 */
package com.talsaro.sport.health.view;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.talsaro.sport.R;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.view.dialog.DialogContainer;

import java.util.ArrayList;
import java.util.List;

public class GenderPickerDialog implements View.OnClickListener {

    public interface GenderPickerListener {

        void onConfirm(int index);

        void onCancel();
    }

    private GenderPickerListener callback;
    /**
     * Stays 0 until the wheel reports a change, so submitting without scrolling confirms the first
     * item.
     */
    private int selectedIndex;
    private List<String> items = new ArrayList<>();
    private DialogContainer dialog;
    private TextView labelView,cancelView,submitView;
    private ScrollWheelView wheelView;

    public GenderPickerDialog(ActivitySportBase activity, GenderPickerListener listener) {
        this.callback = listener;
        items.add(activity.getString(R.string.string_673));
        items.add(activity.getString(R.string.string_674));
        dialog = new DialogContainer(activity);
        dialog.setAnimations(R.anim.dlg_slide_in_bottom, R.anim.dlg_slide_out_bottom);
        // Back presses and outside touches do not close it, so only the two buttons do.
        dialog.setCancelable(false);
        View view = View.inflate(activity, R.layout.dlg_select_gender, null);
        bindViews(view);

        dialog.setContent(view, Gravity.BOTTOM);
    }

    private void bindViews(View view) {
        labelView = (TextView) view.findViewById(R.id.label_title);
        cancelView = (TextView) view.findViewById(R.id.bn_cancel);
        submitView = (TextView) view.findViewById(R.id.bn_submit);

        wheelView = (ScrollWheelView) view.findViewById(R.id.dlg_select_sex_wheel_view);
        wheelView.setOffset(1);
        wheelView.setItems(items);
        wheelView.setSeletion(0);

        // Turns a wheel position into an item index, so position 1 gives index 0 and position 2
        // gives index 1.
        wheelView.setOnWheelViewListener(new ScrollWheelView.OnWheelViewListener() {
            @Override
            public void onWheelChanged(int position, String value) {
                // wheel positions are shifted by the offset of 1
                GenderPickerDialog.this.selectedIndex = position - 1;
            }
        });

        cancelView.setOnClickListener(this);
        submitView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bn_cancel) {
            onCancel();
        } else if (id == R.id.bn_submit) {
            onSubmit();
        }
    }

    private void onCancel() {
        dialog.dismiss();

        if (callback != null) {
            callback.onCancel();
        }
    }

    private void onSubmit() {
        // Dismisses first, then passes the last index from the wheel; a null callback only closes
        // the dialog.
        dialog.dismiss();

        if (callback != null) {
            callback.onConfirm(selectedIndex);
        }
    }

    /**
     * Moves the wheel to index and then shows the dialog, so this is the call that opens the
     * picker.
     */
    public void setSelection(int index) {
        wheelView.setSeletion(index);
        dialog.show();
    }

}
