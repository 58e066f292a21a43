/*
 * Callbacks for the left and right buttons of a two-button dialog such as ConfirmDialog.
 */
package com.talsaro.sport.health.view.dialog;

public interface LeftRightClickListener {
    public void onLeftClick();

    public void onRightClick();
}
