/*
 * Callback carrying a clicked item's string value and its position.
 */
package com.talsaro.sporti.widget;

public interface ItemClickListener {
    public void onItemClick(String value, int position);
}
