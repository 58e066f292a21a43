/*
 * Shows the mall tab by inflating its layout into this frame, then adding one mall fragment into
 * that layout's container through the host activity's fragment manager.
 */
package com.talsaro.sporti.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sporti.R;
import com.talsaro.sporti.fragment.FragmentMall;

public class TabMallView extends FrameLayout {

    private ActivitySportBase activity;

    public TabMallView(Context context) {
        this(context,null);
    }

    public TabMallView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public TabMallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The context must be an ActivitySportBase, or this cast throws.
        activity = (ActivitySportBase) context;
        inflateLayout();
        addMallFragment();
    }

    private void inflateLayout() {
        View.inflate(activity, R.layout.tab_main_mall,this);
    }

    private void addMallFragment() {
        FragmentMall mallFragment = new FragmentMall();
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.tab_main_mall,mallFragment);
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state, at the cost that the addition may be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    public void refresh() {

    }
}
