/*
 * Step tab of the sport base screen. Both startSport and onTargetClick report an open event and
 * then open the step record review screen for the current time. They pass the sport type or the
 * tapped target through as the review's type argument. Before reporting, trackStepOpen pushes
 * today's steps when there are any.
 */
package com.talsaro.sporti.fragment;

import com.talsaro.sport.health.appconfig.DataSyncManager;
import com.talsaro.sport.health.appconfig.StepCounter;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.history.ui.activity.ActivityStepRecordReviewV2;
import com.talsaro.sporti.R;

public class SportNewStepFragment extends SportBaseFragment {
    @Override
    protected void startSport(int type) {
        trackStepOpen();
        ActivityStepRecordReviewV2.open(getContext(), System.currentTimeMillis(), type, false);
    }

    public void trackStepOpen() {
        // The push is skipped on a day with zero counted steps, while the event is still reported.
        if (StepCounter.getTodayStepCount() > 0) {
            DataSyncManager.getPushMgr().tryPushStep();
        }
        EventReporter.reportEvent(100, 1, 1, null);
    }

    @Override
    protected void onTargetClick(int target) {
        trackStepOpen();
        ActivityStepRecordReviewV2.open(getContext(), System.currentTimeMillis(), target, false);
    }

    @Override
    public void initContent() {
        targetText.setText(getContext().getResources().getString(R.string.string_1413));
    }

    @Override
    protected int getSportType() {
        // 0 marks this tab as the step type; the run tab returns 1.
        return 0;
    }

    @Override
    protected int getIconResId() {
        return R.mipmap.icon_sport_base_step;
    }
}
