/*
 * Public mutable fields: the dialog reads them only when it rebuilds its rows, so changes show
 * after notifyItemsChanged.
 */
package com.talsaro.sport.common.widget;

import android.graphics.drawable.Drawable;

/**
 * One entry of an ActionSheetDialog: an optional icon, its text, whether it is shown as a warning
 * (red), and the type the click handler switches on.
 */
public class ActionSheetItem {
    public Drawable icon;
    public String title;
    public boolean warning;
    public int type;

    public ActionSheetItem(Drawable icon, String title, boolean warning, int type) {
        this.icon = icon;
        this.title = title;
        this.warning = warning;
        this.type = type;
    }
}
