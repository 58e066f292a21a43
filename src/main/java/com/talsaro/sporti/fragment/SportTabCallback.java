package com.talsaro.sporti.fragment;

import android.view.View;

/**
 * Implemented by sport tabs to bind their views and give their layout.
 */
public interface SportTabCallback {

    void bindViews(View root);

    int getLayoutId();

}
