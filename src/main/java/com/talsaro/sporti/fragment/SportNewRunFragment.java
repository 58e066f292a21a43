/*
 * Run tab of the sport base screen. Starting a run and tapping a target take the same path through
 * startSport: report an open event, prefetch the "run" body guide, call the rejoice launcher, then
 * open RunningActivity. The activity receives the configured run type, an initial-start flag set
 * to true, and the account uid under "AppId". The type argument is not used when building the
 * intent.
 */
package com.talsaro.sporti.fragment;

import android.content.Intent;

import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.controller.RunNavigator;
import com.talsaro.sport.health.data.SportTypeSettings;
import com.talsaro.sport.sport.run.outer.RunningActivity;
import com.talsaro.sport.sport.run.outer.guide.BodyGuideManager;
import com.talsaro.sporti.R;

public class SportNewRunFragment extends SportBaseFragment {
    @Override
    protected void startSport(int type) {
        trackRunOpen();
        // The guide is requested before the running screen opens, with null as its second
        // argument.
        BodyGuideManager.getInstance().fetchGuide("run", null);
        RunNavigator.getInstance()
                .getRejoiceLauncher()
                .launch(getContext());

        Intent intent = new Intent(getContext(), RunningActivity.class);
        intent.putExtra(RunningActivity.runTypeExtra, SportTypeSettings.getInstance().getRunType());
        intent.putExtra(RunningActivity.initStartExtra, true);
        intent.putExtra("AppId", AccountHelper.getUid());
        startActivity(intent);
    }

    @Override
    protected void onTargetClick(int target) {
        startSport(target);
    }

    private void trackRunOpen() {
        EventReporter.reportEvent(100, 2, 1, null);
    }

    @Override
    public void initContent() {
        // The target label is always string_1414, whatever target is chosen.
        targetText.setText(getContext().getResources().getString(R.string.string_1414));
    }

    @Override
    protected int getSportType() {
        // 1 marks this tab as the run type; the step tab returns 0.
        return 1;
    }

    @Override
    protected int getIconResId() {
        return R.mipmap.icon_sport_base_run;
    }
}
