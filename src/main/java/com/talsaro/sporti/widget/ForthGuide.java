/*
 * Onboarding overlay for the second main-tab step. onViewInflated looks up the button, the two
 * icons, the HoleView and the skip view. bindViews() turns the three targets' bounds, measured
 * relative to the HoleView, into hole regions. Tapping the skip view posts GuidanceEvent(2) on the
 * default EventBus; this class does not remove itself.
 */
package com.talsaro.sporti.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.talsaro.sport.health.view.textview.AutofitTextView;
import com.talsaro.sporti.R;
import com.talsaro.sporti.activity.ActivityNewGuidance;
import com.talsaro.sporti.health.smallchart.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ForthGuide extends GuideView {
    private HoleView holeView;
    private AutofitTextView buttonText;
    private ImageView taskIcon;
    private View tabIcon;
    private View jumpOutView;
    public ForthGuide(Context context) {
        super(context);
    }

    @Override
    public void onViewInflated(View view) {
       bindViews(view);
    }

    @Override
    public void bindViews() {
        List<HoleView.HoleRegion> regions = new ArrayList<>();
        // Only this region gets a third argument: 30 dp converted to pixels for the current screen
        // density.
        HoleView.HoleRegion hole2 = new HoleView.HoleRegion(2,getRectRelativeTo(buttonText, holeView), DensityUtil.dip2px(getContext(), 30));
        HoleView.HoleRegion task= new HoleView.HoleRegion(0,getRectRelativeTo(taskIcon, holeView));
        HoleView.HoleRegion tab= new HoleView.HoleRegion(0,getRectRelativeTo(tabIcon, holeView));
        regions.add(hole2);
        regions.add(task);
        regions.add(tab);
        holeView.setHoleRegionListWithoutDraw(regions);
    }

    private void bindViews(View containerView){
        taskIcon = (ImageView) containerView.findViewById(R.id.guide_main_2_task);
        buttonText  = (AutofitTextView) containerView.findViewById(R.id.guide_main_2_button);
        holeView  = (HoleView) containerView.findViewById(R.id.tab_main_2_holeview);
        tabIcon = containerView.findViewById(R.id.guide_tab_main_2_tabicon);
        jumpOutView = containerView.findViewById(R.id.jump_out);
        jumpOutView.setOnClickListener(clickListener);
    }

    private void dismissGuide(){
        EventBus.getDefault().post(new ActivityNewGuidance.GuidanceEvent(2));
    }

    /**
     * One listener dispatching on view id; only the skip view is registered, and other ids fall
     * through.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.jump_out:
                    dismissGuide();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public int getResId() {
        return R.layout.layout_guide_tab_main_2;
    }
}
