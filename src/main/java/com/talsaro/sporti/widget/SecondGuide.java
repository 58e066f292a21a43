/*
 * Guide overlay for the health tab: it inflates its layout, looks up seven icon images and a
 * HoleView, and on each layout pass cuts a rectangular hole in the HoleView over every icon so
 * those icons stay visible through the dim cover. Hole rectangles are computed relative to the
 * HoleView, so they match its drawing coordinates.
 */
package com.talsaro.sporti.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.talsaro.sporti.R;

import java.util.ArrayList;
import java.util.List;

public class SecondGuide extends GuideView {
    private ImageView hrView;
    private ImageView bpView;
    private ImageView boView;
    private ImageView bvView;
    private ImageView bmiView;
    private ImageView bwView;
    private ImageView tabIconView;
    private HoleView holeView;

    public SecondGuide(Context context) {
        super(context);
    }

    @Override
    public void onViewInflated(View view) {
        findViews(view);
    }

    @Override
    public void bindViews() {
        List<HoleView.HoleRegion> holeRegionList = new ArrayList<>();
        holeRegionList.add(createHole(hrView));
        holeRegionList.add(createHole(bpView));
        holeRegionList.add(createHole(boView));
        holeRegionList.add(createHole(bvView));
        holeRegionList.add(createHole(bmiView));
        holeRegionList.add(createHole(bwView));
        holeRegionList.add(createHole(tabIconView));
        // Uses the no-redraw setter because this runs inside onLayout; the new holes take effect
        // at the HoleView's next draw.
        holeView.setHoleRegionListWithoutDraw(holeRegionList);
    }

    private HoleView.HoleRegion createHole(View origin) {
        // The rectangle uses the icon's measured size at its current window position, converted
        // into HoleView space.
        return new HoleView.HoleRegion(HoleView.HoleRegion.TYPE_RECT, GuideView.getRectRelativeTo(origin, holeView));
    }

    private void findViews(View view) {
        hrView = (ImageView) view.findViewById(R.id.guide_health_hr);
        bpView = (ImageView) view.findViewById(R.id.guide_health_bp);
        boView = (ImageView) view.findViewById(R.id.guide_health_bo);
        bvView = (ImageView) view.findViewById(R.id.guide_health_bv);
        bmiView = (ImageView) view.findViewById(R.id.guide_health_bmi);
        bwView = (ImageView) view.findViewById(R.id.guide_health_bw);
        tabIconView = (ImageView) view.findViewById(R.id.guide_health_tabicon);
        // Every id must exist in the layout; a missing one leaves its field null, and bindViews
        // then passes null into getRectRelativeTo.
        holeView = (HoleView) view.findViewById(R.id.guide_health_holeview);
    }

    @Override
    public int getResId() {
        return R.layout.layout_guide_tab_health;
    }
}
