/*
 * Inflates the tip layout and adds it on top of the given container. Its own click listener
 * removes it again.
 */
package com.talsaro.sporti.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.talsaro.sporti.R;

/**
 * Tip shown over the main screen once the first-run guide has finished. It covers the screen and
 * goes away on a tap.
 */
public class GuideTips {

    public static void show(FrameLayout container) {
        if (container == null) {
            return;
        }
        // Not attached during inflation, so the container's layout params apply. The later addView
        // puts it last, above the other children.
        final View tips = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_guide_tips, container, false);
        tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                container.removeView(tips);
            }
        });
        container.addView(tips);
    }
}
