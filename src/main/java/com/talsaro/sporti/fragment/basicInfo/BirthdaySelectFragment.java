/*
 * Lets the user pick a birthday as an onboarding step. onCreateView binds the label and the
 * SelectDayView, loadBirthday picks a starting value, and setupDayView shows it and installs the
 * picker listener. Scrolling only updates birthdayMillis and the label. Submit stores the value in
 * a per-account preference and cancel stores 0; both then call showBirthdayStep on the host. A
 * stored 0 is read back as no value.
 */
package com.talsaro.sporti.fragment.basicInfo;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.view.SelectDayView;
import com.talsaro.sporti.R;
import com.talsaro.sporti.activity.BasicInformationActivity;
import com.talsaro.sporti.manager.SportReporter;

import java.util.Calendar;

public class BirthdaySelectFragment extends BasicInformationFragment {

    public static String PREF_PREFIX = "basicInfoBirthday";
    /**
     * Current picked time in milliseconds, set by loadBirthday and then by every date change or
     * submit.
     */
    private long birthdayMillis;
    private TextView birthdayInput;
    private SelectDayView dayView;
    private boolean cancelled = false;

    public static BirthdaySelectFragment newInstance() {
        return new BirthdaySelectFragment();
    }

    // -------- --------- 生命周期 ------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.fragment_birthday_select, null);
        // input tv
        birthdayInput = (TextView) view.findViewById(R.id.birthday_input_tv);
        dayView = (SelectDayView) view.findViewById(R.id.select_day_view);
        // Must run before setupDayView, which reads birthdayMillis for both the label and the
        // picker.
        loadBirthday();
        setupDayView();
        return view;
    }

    /**
     * Tries the account profile birthday first, then the preference under prefKey, then a fixed
     * default; a zero from either source counts as missing and falls through.
     */
    private void loadBirthday() {
        String birthday = AccountHelper.getAccount().getUserInfo().birthday;
        long stamp = TextUtils.isEmpty(birthday) ? 0 : DateUtil.getHourStart(DateUtil.parseDateToMillis(birthday));
        if (stamp != 0) {
            birthdayMillis = stamp;
            return;
        }
        stamp = AppContext.getInstance().getAppPreferences().getLong(prefKey(), 0);
        if (stamp != 0) {
            birthdayMillis = stamp;
            return;
        }
        // 默认日期
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, 1996);
        // Calendar months are zero-based, so 5 is June; the hour, minute and second keep the
        // values of the current time.
        calendar.set(Calendar.MONTH, 5);
        calendar.set(Calendar.DAY_OF_MONTH, 5);
        birthdayMillis = calendar.getTime().getTime();
    }

    private void setupDayView() {
        birthdayInput.setText(DateUtil.formatCompactDate(birthdayMillis, "/"));
        dayView.setDate(birthdayMillis);
        dayView.setCancelBtnText(getString(R.string.string_432));
        dayView.setSubmitBtnText(getString(R.string.string_831));
        dayView.setTitle("");
        dayView.setListener(new SelectDayView.DateSelectListener() {
            @Override
            public void onCancel() {
                cancelled = true;
                // 重置
                AppContext.getInstance().getAppPreferences().edit().putLong(prefKey(), 0).apply();
                finishStep();
                SportReporter.reportSecondaryCategory(SportReporter.subActionSeven);
            }

            @Override
            public void onSubmit(long stamp) {
                birthdayMillis = stamp;
                String date = DateUtil.formatCompactDate(stamp, "/");
                birthdayInput.setText(date);
                cancelled = false;
                // Only submit persists the value; onDateChanged keeps it in memory, so the next
                // load reads whatever the preference held before.
                AppContext.getInstance().getAppPreferences().edit().putLong(prefKey(), birthdayMillis).apply();
                finishStep();
            }

            @Override
            public void onDateChanged(long stamp) {
                birthdayMillis = stamp;
                String date = DateUtil.formatCompactDate(stamp, "/");
                birthdayInput.setText(date);
            }
        });
        SportReporter.reportSecondaryCategory(SportReporter.subActionTwo);
    }


    private void finishStep() {
        Activity activity = ensureActivity();
        if (activity instanceof BasicInformationActivity) {
            ((BasicInformationActivity) activity).showBirthdayStep();
        }
    }

    /**
     * Per-account key, e.g. uid 42 gives "basicInfoBirthday_42"; PREF_PREFIX is a mutable static,
     * so changing it changes which stored entry every instance reads.
     */
    public static String prefKey() {
        return PREF_PREFIX + "_" + AccountHelper.getAccount().uid();
    }
}
