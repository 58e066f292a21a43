/*
 * Shows the health section's intro page: four numbered step titles, a participant count read from
 * the fragment's arguments, and a start button. The button opens the user-info screen, except when
 * a pay point is configured with start 1 and the account's vip() is not 1. In that case it opens
 * the VIP privilege screen with argument 1.
 */
package com.talsaro.sporti.health.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talsaro.sport.health.appconfig.AppConfig;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sporti.R;
import com.talsaro.sporti.health.model.HealthReport;
import com.talsaro.sporti.health.view.HealthUserInfoActivity;
import com.talsaro.sporti.health.view.HealthVipPrivilegeActivity;

public class HealthNewInFragment extends Fragment {
    private TextView peopleNumberText;
    private TextView startButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_health_home_new_in, null);
        bindViews(root);
        bindData();
        return root;
    }

    private void bindViews(View view) {
        peopleNumberText = (TextView) view.findViewById(R.id.text_people_number);
        startButton = (TextView) view.findViewById(R.id.tv_start_activity_home);
        ((TextView) view.findViewById(R.id.text_title1)).setText("①" + " " + getString(R.string.string_1139));
        ((TextView) view.findViewById(R.id.text_title2)).setText("②" + " " + getString(R.string.string_1141));
        ((TextView) view.findViewById(R.id.text_title3)).setText("③" + " " + getString(R.string.string_1143));
        ((TextView) view.findViewById(R.id.text_title4)).setText("④" + " " + getString(R.string.string_1145));
    }

    private void bindData() {
        startButton.setOnClickListener(clickListener);
        // Without arguments the count keeps its layout text. With arguments but no
        // "health_info_bean" entry the count is cleared.
        Bundle bundle = getArguments();
        if (bundle != null) {
            HealthReport info = (HealthReport) bundle.getSerializable("health_info_bean");
            if (info != null) {
                // joinCount is passed to the string_1135 format as a string.
                peopleNumberText.setText(String.format(getResources().getString(R.string.string_1135), String.valueOf(info.joinCount)));
            } else {
                peopleNumberText.setText("");
            }
        }
    }

    /**
     * Only the start button is wired to this listener; any other id falls through the empty
     * default.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_start_activity_home:
                    // A missing payPoint, or a start value other than 1, skips the VIP check
                    // entirely.
                    if (AppConfig.getInstance().payPoint != null && AppConfig.getInstance().payPoint.start == 1) {
                        if (AccountHelper.getAccount().vip()==1) {
                            HealthUserInfoActivity.start(getContext());
                        } else {
                            HealthVipPrivilegeActivity.start(getContext(), 1);
                        }
                    } else {
                        HealthUserInfoActivity.start(getContext());
                    }

                    break;
                default:
            }
        }
    };

}
