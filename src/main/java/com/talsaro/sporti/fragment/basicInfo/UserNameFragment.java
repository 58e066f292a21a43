/*
 * Collects two name fields as the onboarding step that ends the flow. bindListeners attaches text
 * watchers, then fills each field from the account profile, or from a per-account preference when
 * the profile value is empty. The next button is enabled only while both fields hold text. Next
 * saves the typed names and skip saves two empty strings; both then call submitUserInfo on the
 * host. The keyboard is shown shortly after the view is created, but only when this step is
 * current, and is hidden again on pause.
 */
package com.talsaro.sporti.fragment.basicInfo;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sporti.R;
import com.talsaro.sporti.activity.BasicInformationActivity;
import com.talsaro.sporti.api.KeyboardUtils;
import com.talsaro.sporti.manager.SportReporter;

public class UserNameFragment extends BasicInformationFragment implements View.OnClickListener {
    public static String firstNamePrefix = "basicInfoUserNameFirst";
    public static String secondNamePrefix = "basicInfoUserNameSecond";

    private EditText firstNameInput;
    private EditText secondNameInput;
    private TextView nextButton;
    private TextView skipButton;
    /**
     * Read by firstNameValue and secondNameValue, so onClick sets it before saving.
     */
    private boolean skipped = false;

    public static UserNameFragment newInstance() {
        UserNameFragment fragment = new UserNameFragment();
        return fragment;
    }

    // -------- --------- 生命周期 ------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.fragment_user_name, null);
        firstNameInput = (EditText) view.findViewById(R.id.first_user_name_et);
        secondNameInput = (EditText) view.findViewById(R.id.second_user_name_et);
        // 下一步
        nextButton = (TextView) view.findViewById(R.id.next_btn);
        // 跳过
        skipButton = (TextView) view.findViewById(R.id.skip_btn);

        bindListeners();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs 100 ms after the view is created; the tag check keeps the keyboard from opening
        // when another step is the current one.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Unlike finishStep, this cast has no instanceof check, so the host must be a
                // BasicInformationActivity.
                BasicInformationActivity ac = (BasicInformationActivity) ensureActivity();
                String tag = ac.getCurrentTag();
                if (BasicInformationActivity.userNameTag.equals(tag)) {
                    KeyboardUtils.showKeyboard(firstNameInput);
                }
            }
        }, 100);
    }

    private void bindListeners() {
        nextButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        // Watchers are added before the fields are filled below, so restoring saved text also runs
        // updateNextButton and sets the button state.
        firstNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateNextButton();
            }
        });

        secondNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateNextButton();
            }
        });
        // The first input is filled from family_name, falling back to the firstNameKey preference;
        // the second input uses first_name and secondNameKey.
        String lastName = AccountHelper.getAccount().getUserInfo().family_name;
        if (TextUtils.isEmpty(lastName)) {
            lastName = AppContext.getInstance().getAppPreferences().getString(firstNameKey(), "");
        }
        firstNameInput.setText(lastName);
        // Puts the cursor after the restored text.
        firstNameInput.setSelection(lastName.length());

        String firstName = AccountHelper.getAccount().getUserInfo().first_name;
        if (TextUtils.isEmpty(firstName)) {
            firstName = AppContext.getInstance().getAppPreferences().getString(secondNameKey(), "");
        }
        secondNameInput.setText(firstName);
        secondNameInput.setSelection(firstName.length());
        SportReporter.reportSecondaryCategory(SportReporter.subActionFour);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Calls hideKeyboard for both fields, since either may have focus when the fragment
        // pauses.
        KeyboardUtils.hideKeyboard(firstNameInput);
        KeyboardUtils.hideKeyboard(secondNameInput);
    }

    private void updateNextButton() {
        // TextUtils.isEmpty treats null and "" alike, so a field holding only spaces still counts
        // as filled.
        boolean enable = !TextUtils.isEmpty(firstNameInput.getText()) && !TextUtils.isEmpty(secondNameInput.getText().toString());
        nextButton.setEnabled(enable);
    }

    private String firstNameValue() {
        if (skipped) {
            return "";
        }
        return firstNameInput.getText().toString();
    }

    private String secondNameValue() {
        if (skipped) {
            return "";
        }
        return secondNameInput.getText().toString();
    }

    // -------- --------- 点击回调 ------------------
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_btn:
                skipped = false;
                saveNames(firstNameValue(), secondNameValue());
                finishStep();
                break;
            case R.id.skip_btn:
                // Setting this first makes both value methods return "", so skipping clears any
                // earlier saved names.
                skipped = true;
                saveNames(firstNameValue(), secondNameValue());
                finishStep();
                SportReporter.reportSecondaryCategory(SportReporter.subActionNine);
                break;
            default:
                break;
        }

    }

    /**
     * Writes each name under its per-account key, using two separate apply calls.
     */
    private void saveNames(String first, String ssecond) {
        AppContext.getInstance().getAppPreferences().edit().putString(firstNameKey(), first).apply();
        AppContext.getInstance().getAppPreferences().edit().putString(secondNameKey(), ssecond).apply();
    }

    /**
     * Calls submitUserInfo only when the host is a BasicInformationActivity; otherwise nothing
     * happens.
     */
    private void finishStep() {
        Activity activity = ensureActivity();
        if (activity instanceof BasicInformationActivity) {
            ((BasicInformationActivity) activity).submitUserInfo();
        }
    }

    /**
     * Per-account key for the first input, e.g. uid 42 gives "basicInfoUserNameFirst_42".
     */
    public static String firstNameKey() {
        return firstNamePrefix + "_" + AccountHelper.getAccount().uid();
    }

    public static String secondNameKey() {
        return secondNamePrefix + "_" + AccountHelper.getAccount().uid();
    }
}
