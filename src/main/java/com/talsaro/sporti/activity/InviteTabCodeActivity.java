/*
 * Lets a user enter an invite code on a tab screen and upload it. The submit button is enabled
 * only while the field has text, and submitCode() also returns early on a null or empty field. A
 * successful upload shows a toast, then asks InviteEntryManager.requestShowInviteEntry to refresh.
 * The screen closes only when that second request calls back. A failed upload shows the server
 * message. A two-color tip at the bottom opens the FAQ screen. Back and the nav button simply
 * close the screen.
 */
package com.talsaro.sporti.activity;

import android.graphics.Color;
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
import com.talsaro.sport.common.uibase.ActivityBase;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.api.SpannableTextBuilder;
import com.talsaro.sporti.api.StyledSegment;
import com.talsaro.sporti.manager.InviteEntryManager;
import com.talsaro.sporti.manager.UserInfoApi;

public class InviteTabCodeActivity extends ActivitySportBase implements View.OnClickListener {
    private TextView submitButton;
    private EditText codeEdit;
    /**
     * Clickable tip text; initBottomTip() sets its styled text and onClick() routes taps on it to
     * the FAQ screen.
     */
    private TextView bottomTipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_tab_code);
        initViews();
    }

    private void initViews() {
        submitButton = findViewById(R.id.invite_tab_code_submit_btn);
        codeEdit = findViewById(R.id.invite_tab_code_et);
        bottomTipView = findViewById(R.id.invite_tab_bottom_tip);
        submitButton.setOnClickListener(this);
        bottomTipView.setOnClickListener(this);
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button reflects the field: empty text disables it, and any character enables
                // it.
                submitButton.setEnabled(!TextUtils.isEmpty(s.toString()));
            }
        });
        codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key and the Enter key (IME_NULL) both submit. Returning false keeps the
                // default editor handling.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    submitCode();
                }
                return false;
            }
        });
        setTitle(getString(R.string.string_1552));
        // Must run after the findViewById calls above, because it writes into bottomTipView.
        initBottomTip();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invite_tab_code_submit_btn:
                submitCode();
                break;
            case R.id.invite_tab_bottom_tip:
                openFaq();
                break;
        }
    }

    @Override
    public void onNavLeftBnClicked() {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void openFaq() {
        ActivityBase.open(this, ActivityFaq.class);
    }

    public void submitCode() {
        Editable codeEditable = codeEdit.getText();
        // Guards the keyboard path, which is not blocked by the disabled button, so an empty field
        // never reaches the network.
        if (codeEditable == null) {
            return;
        }
        String inviteCode = codeEditable.toString();
        if (TextUtils.isEmpty(inviteCode)) {
            return;
        }
        // Progress is shown only after both guards pass. The callback dismisses it on success and
        // on failure alike.
        showProgress();
        UserInfoApi.uploadInviteCode(inviteCode, new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult apiResult) {
                if (apiResult.isSuccess()) {
                    ToastUtils.showToastWithAppContext(AppContext.getContext().getString(R.string.string_100000112));
                    // Closing waits for this refresh request, and its callback closes the screen
                    // whatever result it gets.
                    InviteEntryManager.requestShowInviteEntry(new NetCallbacks.NetCallback() {
                        @Override
                        public void onNetFinished(ApiResult apiResult) {
                            InviteTabCodeActivity.this.finish();
                        }
                    });
                } else {
                    ToastUtils.showShortToast(InviteTabCodeActivity.this, apiResult.getMessage());
                }
                // Runs right after the refresh request is issued, so the progress indicator is
                // gone before the screen closes.
                dismissProgress();
            }
        });
    }

    /**
     * Builds the tip from two string resources. The first segment uses a fixed color parsed from a
     * hex string and the second a color resource. The order of the addSegment calls sets the
     * display order, and the text is shown only after build().
     */
    private void initBottomTip() {
        String s1 = getString(R.string.string_1000008);
        String s2 = getString(R.string.string_1259);
        SpannableTextBuilder spannableTextBuilder = SpannableTextBuilder.create();
        spannableTextBuilder.addSegment(new StyledSegment(s1, Color.parseColor("#999999"),false));
        spannableTextBuilder.addSegment(new StyledSegment(s2, getResources().getColor(R.color.color_fe5a09),false));
        bottomTipView.setText(spannableTextBuilder.build());
    }
}
