/*
 * First onboarding overlay. onViewInflated looks up the ring, the tab icon and the HoleView in the
 * inflated layout. bindViews() then turns the bounds of the ring and the tab icon, measured
 * relative to the HoleView, into two hole regions on it. bindViews() depends on those lookups
 * having run first.
 */
package com.talsaro.sporti.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.talsaro.sporti.fitness.widget.FitnessVideoCircleProgressBar;
import com.talsaro.sporti.R;

import java.util.ArrayList;
import java.util.List;

public class FirstGuide extends GuideView {
    private HoleView holeView;
    private FitnessVideoCircleProgressBar donutsView;
    private ImageView tabIcon;
    public FirstGuide(Context context) {
        super(context);
    }

    @Override
    public void onViewInflated(View view) {
        bindViews(view);
    }

    @Override
    public void bindViews() {
        // Regions are built in the HoleView's own coordinates, so each hole lines up with the view
        // it exposes.
        HoleView.HoleRegion sportData  =  new HoleView.HoleRegion(1, getRectRelativeTo(donutsView, holeView));
        HoleView.HoleRegion itemSport  =  new HoleView.HoleRegion(0, getRectRelativeTo(tabIcon, holeView));
        List<HoleView.HoleRegion> regionList  =  new ArrayList<>();
        regionList.add(sportData);
        regionList.add(itemSport);
        holeView.setHoleRegionListWithoutDraw(regionList);
    }

    private void bindViews(View view){
        donutsView = (FitnessVideoCircleProgressBar) view.findViewById(R.id.sport_ring);
        tabIcon  = (ImageView) view.findViewById(R.id.guide_tab_main_tabicon);
        holeView  = (HoleView) view.findViewById(R.id.guide_tab_main_hole_view);
    }


    @Override
    public int getResId() {
        return R.layout.layout_guide_tab_main;
    }
}
