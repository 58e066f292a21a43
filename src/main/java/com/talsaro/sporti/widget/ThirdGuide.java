/*
 * Guide page that cuts highlight holes around the fitness banner and the bottom tab icon.
 * onViewInflated looks up the three views, and bindViews then measures the banner and icon
 * relative to the hole view and passes both regions to it without drawing. bindViews dereferences
 * the fields that onViewInflated fills in.
 */
package com.talsaro.sporti.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talsaro.sporti.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 健身tab
 */

public class ThirdGuide extends GuideView {

    private FrameLayout bannerLayout;

    private ImageView tabIcon;

    private HoleView holeView;

    public ThirdGuide(Context context){
        super(context);
    }

    @Override
    public void onViewInflated(View view) {
        findViews(view);
    }

    @Override
    public void bindViews() {
        List<HoleView.HoleRegion> holeRegions = new ArrayList<>();
        // Region order is banner first, then tab icon.
        holeRegions.add(createHoleRegion(bannerLayout)); // banner
        holeRegions.add(createHoleRegion(tabIcon)); // 指向底部tab

        holeView.setHoleRegionListWithoutDraw(holeRegions);
    }

    private HoleView.HoleRegion createHoleRegion(View targetView){
        // The rectangle is in the hole view's coordinates, so the holes line up with the targets
        // wherever the hole view sits.
        return new HoleView.HoleRegion(0, getRectRelativeTo(targetView, holeView));
    }


    private void findViews(View view) {
        bannerLayout = view.findViewById(R.id.guide_fitness_banner);
        tabIcon = view.findViewById(R.id.guide_fitness_tabicon);
        holeView = view.findViewById(R.id.guide_fitness_holeview);
    }



    @Override
    public int getResId() {
        return R.layout.layout_guide_tab_fitness;
    }
}
