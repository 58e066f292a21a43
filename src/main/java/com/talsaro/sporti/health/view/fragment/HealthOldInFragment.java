/*
 * Shows a returning user's latest health report and routes its two buttons. onCreateView inflates
 * the layout, binds the four views and attaches one shared click listener. When the arguments
 * carry a HealthReport under "health_info_bean", the time label and indicator layout are filled
 * from it. The record icon opens the history summary screen. The start button opens either the
 * user-info screen or the VIP privilege screen, depending on the app's pay-point setting and the
 * account's vip flag, and both clicks report an event before navigating.
 */
package com.talsaro.sporti.health.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.appconfig.AppConfig;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sporti.R;
import com.talsaro.sporti.health.model.HealthReport;
import com.talsaro.sporti.health.view.HealthHistorySumActivity;
import com.talsaro.sporti.health.view.HealthUserInfoActivity;
import com.talsaro.sporti.health.view.HealthVipPrivilegeActivity;
import com.talsaro.sporti.widget.VariousIndicatorsLayout;

import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * 老用户进入健康页面
 */
public class HealthOldInFragment extends Fragment {

    private VariousIndicatorsLayout indicatorsLayout;
    private TextView timeText;
    private ImageView recordIcon;
    private TextView startButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_health_home_old_in, null);
        bindViews(view);
        setListeners();
        return view;
    }

    private void bindViews(View view) {
        indicatorsLayout = view.findViewById(R.id.health_home_old_vil);
        timeText = view.findViewById(R.id.tv_exist_time_activity_home);
        recordIcon = view.findViewById(R.id.iv_exist_examination_record);
        startButton = view.findViewById(R.id.tv_start_activity_home);
    }

    private void setListeners() {
        recordIcon.setOnClickListener(clickListener);
        startButton.setOnClickListener(clickListener);
        Bundle bundle = getArguments();
        // Listeners are attached before these argument checks, so the buttons work even when no
        // report is passed; only the time text and indicators then keep their layout defaults.
        if (bundle == null) {
            return;
        }

        HealthReport record = (HealthReport) bundle.getSerializable("health_info_bean");
        if (record == null) {
            return;
        }

        timeText.setText(formatTime(record.updateTs));
        indicatorsLayout.setData(record);
    }

    private String formatTime(long time) {
        // Values below 10,000,000,000 are taken as seconds and scaled to milliseconds, e.g.
        // 1,600,000,000 becomes 1,600,000,000,000; larger values are used as milliseconds
        // unchanged.
        if (time < 10000000000L) {
            time = time * 1000;
        }

        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return format.format(date);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_exist_examination_record:
                    EventReporter.reportEvent(148, 9, 1, null);
                    ActivitySportBase.open(getActivity(), HealthHistorySumActivity.class);
                    break;
                case R.id.tv_start_activity_home:
                    EventReporter.reportEvent(148, 18, 1, null);
                    // The user-info screen opens directly when no pay point is configured or its
                    // start is not 1; otherwise only an account whose vip() is 1 gets there, and
                    // every other account is sent to the VIP privilege screen.
                    if (AppConfig.getInstance().payPoint == null || AppConfig.getInstance().payPoint.start != 1) {
                        HealthUserInfoActivity.start(getContext());
                    } else {
                        if (AccountHelper.getAccount().vip() == 1) {
                            HealthUserInfoActivity.start(getContext());
                        } else {
                            HealthVipPrivilegeActivity.start(getContext(), 1);
                        }
                    }

                    break;
            }
        }
    };
}
