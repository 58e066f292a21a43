/*
 * A drop-down menu built in code: a vertical LinearLayout of TextView rows inside a focusable
 * PopupWindow. The items list is the source of the rows. Each change to it rebuilds every row
 * through notifyItemsChanged, and each row's click handler keeps that row's item and index. A
 * click closes the popup and then reports the item to the listener, if one is set.
 */
package com.talsaro.sport.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu of ActionSheetItems dropped down from a view. A click closes it and tells the listener
 * which item (and its position) was chosen.
 */
public class ActionSheetDialog {

    public interface OnDialogItemClickListener {
        void onDialogItemClick(ActionSheetItem item, int postion);
    }

    private final Context context;
    /**
     * The items in display order; the index here is the position reported on a click.
     */
    private final List<ActionSheetItem> items = new ArrayList<>();
    private final LinearLayout list;
    private final PopupWindow popupWindow;
    private OnDialogItemClickListener listener;

    public ActionSheetDialog(Context context) {
        this.context = context;
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        // The true argument makes the popup focusable, so it takes touches and the back key while
        // it is shown.
        popupWindow = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable lets a touch outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setOnDialogItemClickListener(OnDialogItemClickListener listener) {
        this.listener = listener;
    }

    public void addItem(ActionSheetItem item) {
        // Every add rebuilds all rows, so adding n items one by one creates about n²/2 views.
        items.add(item);
        notifyItemsChanged();
    }

    public void clearItems() {
        items.clear();
        notifyItemsChanged();
    }

    /** Rebuilds the rows from the items. */
    public void notifyItemsChanged() {
        list.removeAllViews();
        // 14dp in pixels, for example 42px at density 3. Rows get twice that on the left and
        // right.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                context.getResources().getDisplayMetrics());
        for (int i = 0; i < items.size(); i++) {
            final ActionSheetItem item = items.get(i);
            final int position = i;
            TextView row = new TextView(context);
            row.setText(item.title);
            row.setTextColor(item.warning ? Color.RED : Color.DKGRAY);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding * 2, padding, padding * 2, padding);
            // A null icon leaves the row with text only.
            row.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
            row.setCompoundDrawablePadding(padding);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is dismissed before the listener runs, so a listener can open
                    // another popup without this one still showing.
                    popupWindow.dismiss();
                    if (listener != null) {
                        listener.onDialogItemClick(item, position);
                    }
                }
            });
            list.addView(row);
        }
    }

    /** Drops the menu down from the anchor's bottom right. */
    public void showAt(View anchor) {
        // Gravity.END lines the popup's right edge up with the anchor's right edge, just below the
        // anchor.
        popupWindow.showAsDropDown(anchor, 0, 0, Gravity.END);
    }
}
