/*
 * Asks for the user's gender as an onboarding step. onCreateView binds a radio group and the next
 * and skip buttons, then bindListeners attaches listeners and restores a saved choice. Either
 * button writes selectedGender to a per-account preference and calls showBirthdayStep on the host.
 * Stored codes are 0 for man, 1 for woman and -1 for none or skipped.
 */
package com.talsaro.sporti.fragment.basicInfo;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sporti.R;
import com.talsaro.sporti.activity.BasicInformationActivity;
import com.talsaro.sporti.manager.SportReporter;

public class GenderSelectFragment extends BasicInformationFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    public static String PREF_PREFIX = "basicInfoGender";

    private RadioGroup genderGroup;
    private RadioButton womanButton;
    private RadioButton manButton;
    private TextView nextButton;
    private TextView skipButton;
    /**
     * Read by selectedGender, so onClick sets it before calling that method.
     */
    private boolean skipped;


    public static GenderSelectFragment newInstance() {
        GenderSelectFragment fragment = new GenderSelectFragment();
        return fragment;
    }

    // -------- --------- 生命周期 ------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.fragment_gendar_select, null);
        // 性别
        genderGroup = (RadioGroup) view.findViewById(R.id.gender_rg);
        womanButton = (RadioButton) view.findViewById(R.id.woman_rb);
        manButton = (RadioButton) view.findViewById(R.id.man_rb);
        // 下一步
        nextButton = (TextView) view.findViewById(R.id.next_btn);
        // 跳过
        skipButton = (TextView) view.findViewById(R.id.skip_btn);

        bindListeners();
        return view;
    }

    private void bindListeners() {
        nextButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        // The checked-change listener is attached before restoring, so a restored choice also runs
        // onCheckedChanged and enables the next button.
        genderGroup.setOnCheckedChangeListener(this);

        String pref = prefKey();
        // -1 when nothing is stored; any value other than 0 or 1 leaves both buttons unchecked.
        int gender = AppContext.getInstance().getAppPreferences().getInt(pref, -1);
        if (gender == 0) {
            manButton.setChecked(true);
        } else if (gender == 1) {
            womanButton.setChecked(true);
        }
        SportReporter.reportSecondaryCategory(SportReporter.subActionThree);
    }

    // -------- --------- 点击回调 ------------------
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_btn:
                skipped = false;
                AppContext.getInstance().getAppPreferences().edit().putInt(prefKey(), selectedGender()).apply();
                finishStep();
                break;
            case R.id.skip_btn:
                // Setting this first makes selectedGender return -1, so skipping overwrites any
                // earlier saved choice.
                skipped = true;
                AppContext.getInstance().getAppPreferences().edit().putInt(prefKey(), selectedGender()).apply();
                finishStep();
                SportReporter.reportSecondaryCategory(SportReporter.subActionEight);
                break;
            default:
                break;
        }
    }

    /**
     * Maps the radio state to a code: 0 when man is checked, 1 when woman is, and -1 when neither
     * is or the step was skipped.
     */
    public int selectedGender() {
        int gender = -1;
        if (!skipped) {
            if (manButton.isChecked()) {
                gender = 0;
            } else if (womanButton.isChecked()) {
                gender = 1;
            }
        }
        return gender;
    }

    /**
     * Calls showBirthdayStep only when the host is a BasicInformationActivity; any other host
     * makes this a no-op.
     */
    private void finishStep() {
        Activity activity = ensureActivity();
        if (activity instanceof BasicInformationActivity) {
            ((BasicInformationActivity) activity).showBirthdayStep();
        }
    }

    // -------- --------- 单选回调 ------------------
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any change enables next, and nothing in this class disables it again.
        nextButton.setEnabled(true);
    }

    /**
     * Per-account key, e.g. uid 42 gives "basicInfoGender_42".
     */
    public static String prefKey() {
        return PREF_PREFIX + "_" + AccountHelper.getAccount().uid();
    }
}
