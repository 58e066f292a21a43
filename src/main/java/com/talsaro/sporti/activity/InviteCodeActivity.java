/*
 * Shows an invite-code entry screen after registration and records, per account, whether that
 * screen is still pending. onCreate writes true under the key from getUserSpKey(). Skip, back, the
 * nav button and a successful upload each write false under the same key. The isEnterMain extra
 * passed to start() decides whether back and the nav button go on to the registration-success
 * screen. A code is sent through UserInfoApi.uploadInviteCode from the submit button or the
 * keyboard action. On success the screen opens the registration-success screen and closes; on
 * failure it shows the server message and stays open.
 */
package com.talsaro.sporti.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.bundle.login.RegisterSuccessActivity;
import com.talsaro.sporti.manager.SportReporter;
import com.talsaro.sporti.manager.UserInfoApi;

public class InviteCodeActivity extends ActivitySportBase implements View.OnClickListener {
    /**
     * Intent extra key written by start() and read by readEnterMainExtra(); both must use this
     * same string.
     */
    private static String extraIsEnterMainKey = "extraIsEnterMain";
    private TextView submitButton, skipButton;
    private EditText inviteCodeEdit;
    /**
     * When true, leaving by back or the nav button opens the registration-success screen first; it
     * stays false when the extra is absent.
     */
    private boolean isEnterMain = false;
    /**
     * Prefix of the per-account preference key built in getUserSpKey().
     */
    private static String spInviteCodeKey = "spInviteCode";

    /**
     * The flag travels as an intent extra so the new instance can read it in onCreate.
     */
    public static void start(Context cxt, boolean isEnterMain) {
        Intent intent = new Intent(cxt, InviteCodeActivity.class);
        intent.putExtra(extraIsEnterMainKey, isEnterMain);
        cxt.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_invite_code);
        // Runs before the views exist, so isEnterMain is set before any back or nav handling can
        // read it.
        readEnterMainExtra();
        initViews();
        // Marks the invite screen as pending for the current account.
        AppContext.getInstance().getAppPreferences().edit().putBoolean(getUserSpKey(), true).apply();
        SportReporter.reportSecondaryCategory(SportReporter.subActionFive);
    }

    private void readEnterMainExtra() {
        Intent data = getIntent();
        isEnterMain = data.getBooleanExtra(extraIsEnterMainKey, false);
    }

    private void initViews() {
        submitButton = findViewById(R.id.invitation_code_submit_btn);
        skipButton = findViewById(R.id.skip_btn);
        inviteCodeEdit = findViewById(R.id.invitation_code_et);
        submitButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        inviteCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps submit disabled while the field is empty; deleting the last character
                // disables it again.
                submitButton.setEnabled(!TextUtils.isEmpty(s.toString()));
            }
        });
        inviteCodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL is the action id reported for the Enter key, so both the Done key and
                // Enter submit. Returning false lets the default editor handling run as well.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    submitInviteCode();
                }
                return false;
            }
        });
        setTitle(getString(R.string.string_100000130));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invitation_code_submit_btn:
                submitInviteCode();

                // Reported right after the upload starts, without waiting for its result.
                SportReporter.reportSecondaryCategory(SportReporter.subActionEleven);
                break;
            case R.id.skip_btn:

                // Skipping always opens the registration-success screen, unlike back and the nav
                // button, which do so only when isEnterMain is true.
                SportReporter.reportSecondaryCategory(SportReporter.subActionTen);
                AppContext.getInstance().getAppPreferences().edit().putBoolean(getUserSpKey(), false).apply();
                openRegisterSuccess();
                finish();
                break;
        }
    }

    @Override
    public void onNavLeftBnClicked() {
        // Same exit as onBackPressed: optional success screen, flag cleared, screen closed.
        if (isEnterMain) {
            openRegisterSuccess();
        }
        AppContext.getInstance().getAppPreferences().edit().putBoolean(getUserSpKey(), false).apply();
        finish();
    }

    @Override
    public void onBackPressed() {
        if (isEnterMain) {
            openRegisterSuccess();
        }
        AppContext.getInstance().getAppPreferences().edit().putBoolean(getUserSpKey(), false).apply();
        finish();
    }

    /**
     * Sends the field text unchanged; the outcome arrives later in the callback.
     */
    public void submitInviteCode() {
        String inviteCode = inviteCodeEdit.getText().toString();
        UserInfoApi.uploadInviteCode(inviteCode, new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult apiResult) {
                if (apiResult.isSuccess()) {
                    openRegisterSuccess();
                    finish();
                    // The flag is written after finish(); finish() only schedules the close, so
                    // this write still runs.
                    AppContext.getInstance().getAppPreferences().edit().putBoolean(getUserSpKey(), false).apply();
                } else {
                    // On failure the flag stays true and the user can edit and retry.
                    ToastUtils.showShortToast(InviteCodeActivity.this, apiResult.getMessage());
                }
            }
        });
    }

    private void openRegisterSuccess() {
        RegisterSuccessActivity.open(this, RegisterSuccessActivity.class);
    }

    /**
     * For example, a uid of 42 gives "spInviteCode_42". Each account therefore has its own flag,
     * and because the method is public and static any caller can build the same key.
     */
    public static String getUserSpKey() {
        return spInviteCodeKey + "_" + AccountHelper.getAccount().uid();
    }
}
