package com.talsaro.sporti.fragment;

import android.view.View;

/**
 * Implemented by sport tabs to handle a view click and report the tab type.
 */
public interface SportTabCallback {

    void onViewClick(View target);

    int getTabType();

}
