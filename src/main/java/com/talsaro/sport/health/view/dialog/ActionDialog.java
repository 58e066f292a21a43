/*
 * Shows a dialog of action buttons held in actionViews, laid out either as an alert row or as an
 * action sheet. Each button gets a background drawable chosen by its place in the list. A click on
 * any action dismisses the container, then reports the Integer tag of the clicked view to the
 * listener as the position.
 */
package com.talsaro.sport.health.view.dialog;

import android.view.View;
import android.widget.TextView;

import com.talsaro.sport.R;
import com.talsaro.sport.common.utils.ArgumentChecks;

import java.util.Iterator;
import java.util.LinkedList;

public class ActionDialog implements View.OnClickListener {

    public enum ActionStyle {
        kActionStyleDestructive, kActionStyleNormal, kActionStyleCancel
    }

    public enum DialogStyle {
        kStyleAlert, kActionSheet
    }

    public interface ActionClickListener {
        public void onActionClicked(int position);
    }

    private DialogContainer container;
    private TextView titleView;
    private ActionClickListener actionClickListener;

    private DialogStyle dialogStyle;
    private LinkedList<TextView> actionViews;

    ActionStyle actionStyle;

    @Override
    public void onClick(View view) {
        container.dismiss();

        ActionClickListener listener = actionClickListener;
        if (listener != null) {
            listener.onActionClicked((Integer) view.getTag());
        }
    }

    public void show() {
        if (dialogStyle == DialogStyle.kStyleAlert) {
            setAlertBackgrounds();
        } else {
            // Sheet styling indexes the second-to-last view, so at least two actions are required.
            ArgumentChecks.assertTrue(actionViews.size() >= 2);
            setSheetBackgrounds();
        }

        container.show();
    }

    private void setAlertBackgrounds() {
        if (actionViews.isEmpty()) {
            return;
        }

        if (actionViews.size() == 1) {
            TextView textView = actionViews.get(0);
            textView.setBackgroundResource(R.drawable.selector_alert_action_single_bg);
        } else {
            // The first action gets left, the rest get mid, and the last is then overwritten with
            // right; three actions end up left, mid, right.
            Iterator<TextView> iterator = actionViews.iterator();

            iterator.next().setBackgroundResource(R.drawable.selector_alert_action_left_bg);
            while (iterator.hasNext()) {
                iterator.next().setBackgroundResource(R.drawable.selector_alert_action_mid_bg);
            }

            actionViews.peekLast().setBackgroundResource(R.drawable.selector_alert_action_right_bg);
        }
    }

    private void setSheetBackgrounds() {
        Iterator<TextView> iterator = actionViews.iterator();

        // With the title hidden, the first action takes the top drawable and the mid loop skips
        // it; with a title shown it is styled mid.
        if (titleView.getVisibility() != View.VISIBLE) {
            iterator.next().setBackgroundResource(R.drawable.selector_action_sheet_top_bg);
        }

        while (iterator.hasNext()) {
            iterator.next().setBackgroundResource(R.drawable.selector_action_sheet_mid_bg);
        }

        // In cancel style the last action stands alone and the one above closes the group. Three
        // actions with a hidden title become top, bottom, single; with two, both become single.
        if (actionStyle == ActionStyle.kActionStyleCancel) {
            if (actionViews.size() == 2) {
                actionViews.get(actionViews.size() - 2).setBackgroundResource(R.drawable.selector_action_sheet_single_bg);
            } else {
                actionViews.get(actionViews.size() - 2).setBackgroundResource(R.drawable.selector_action_sheet_bottom_bg);
            }

            actionViews.peekLast().setBackgroundResource(R.drawable.selector_action_sheet_single_bg);
        } else {
            actionViews.peekLast().setBackgroundResource(R.drawable.selector_action_sheet_bottom_bg);
        }
    }
}
