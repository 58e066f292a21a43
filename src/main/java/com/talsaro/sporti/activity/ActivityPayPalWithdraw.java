/*
 * Lets the user withdraw to a PayPal-type channel. start packs the channel, the amount and the
 * exchange id into extras, and onCreate reads them back; if there is no channel, the screen
 * closes. preparePageData works out whether an account is already bound, wires the views and
 * listeners, then fills the account field and the tip texts. With a bound account the action
 * button leads to the bind page. An unbound account is first checked with the server. A returned
 * result with request code 1000 and RESULT_OK then submits the withdrawal through submitWithdraw.
 */
package com.talsaro.sporti.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.uibase.ActivityBase;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sport.history.ui.dialog.ConfirmSubmitDialog;
import com.talsaro.sporti.R;
import com.talsaro.sporti.api.SpannableTextBuilder;
import com.talsaro.sporti.api.StyledSegment;
import com.talsaro.sporti.bean.WithdrawChannel;
import com.talsaro.sporti.manager.WithdrawApi;
import com.talsaro.sporti.widget.ConfirmDialog;

import org.json.JSONObject;

public class ActivityPayPalWithdraw extends ActivitySportBase {
    /**
     * Set once in onCreate from the "exchange_id" extra, defaulting to 0 when absent, and sent as
     * the first argument of the withdraw request.
     */
    private long exchangeId;
    private WithdrawChannel withdrawInfo;
    private int money;
    /**
     * True when the channel already carries an account that is neither empty nor "0". It decides
     * whether the field is locked and where the action button leads.
     */
    private boolean hasBoundAccount;


    TextView accountLabel;
    //输入支付账户的输入框
    EditText accountInput;
    RelativeLayout actionButton;
    TextView handleFeeIntro;
    TextView bottomTip;

    /**
     * The extra keys written here must match the ones onCreate reads. The channel travels as a
     * Serializable extra, so it arrives as a copy in the new activity.
     */
    public static void start(Context context, WithdrawChannel withdrawInfo, int money, long exchangeId) {
        Intent intent = new Intent(context, ActivityPayPalWithdraw.class);
        intent.putExtra("data", withdrawInfo);
        intent.putExtra("money", money);
        intent.putExtra("exchange_id", exchangeId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paypal_withdraw);
        Intent intent = getIntent();
        // A missing intent or a missing channel falls through to finish(). money and exchangeId
        // are read only once a channel exists, and default to 0.
        if (intent != null) {
            withdrawInfo = (WithdrawChannel) intent.getSerializableExtra("data");
            if (withdrawInfo != null) {
                money = intent.getIntExtra("money", 0);
                exchangeId = intent.getLongExtra("exchange_id", 0);
                preparePageData();
                return;
            }
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result for request code 1000 that came back with RESULT_OK submits, and only
        // while the account field still holds text. Any other result is ignored.
        if (requestCode == 1000 && resultCode == RESULT_OK && isAccountFilled()) {
            submitWithdraw();
        }
    }


    private void preparePageData() {
        // The order matters. hasBoundAccount must be set before bindAccountInfo reads it, and the
        // views must be found before anything touches them. The text watcher is attached before
        // bindAccountInfo writes a bound account into the field, so that write goes through
        // afterTextChanged and enables the button at full opacity.
        initBoundState();
        findViews();
        bindListeners();
        setupTipText();
        bindAccountInfo();
        updateFeeIntro();
    }

    private void submitWithdraw() {
        String account = accountInput.getText().toString();
        // Sends exchangeId, the fixed value 228 and the field text. The money extra is not part of
        // this request. A success opens the result page and finishes this activity; a refusal
        // leaves it open with its toast.
        WithdrawApi.applyWithdrawV2(exchangeId, 228, account, new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult apiResult) {
                // Code 2 is only logged, with no toast. Codes 3 and 4 toast the server message, or
                // "error" when it is null. Any other code toasts the message or falls back to, for
                // example, "error code = 7".
                if (apiResult.isSuccess()) {
                    showSuccess();
                } else {
                    if (apiResult.getCode() == 2) {
                        LogHelper.error("ActivityThirdPartyWallet", "提现失败 未绑定手机号 code == 2");
                    } else if (apiResult.getCode() == 3) {
                        ToastUtils.showShortToast(AppContext.getContext(), apiResult.getMessage() != null ? apiResult.getMessage() : "error");
                        LogHelper.error("ActivityThirdPartyWallet", "提现失败 余额不足 code == 3");
                    } else if (apiResult.getCode() == 4) {
                        ToastUtils.showShortToast(AppContext.getContext(), apiResult.getMessage() != null ? apiResult.getMessage() : "error");
                        LogHelper.error("ActivityThirdPartyWallet", "提现失败 本月提现超过两次 code == 4");
                    } else {
                        ToastUtils.showShortToast(AppContext.getContext(), apiResult.getMessage() != null ? apiResult.getMessage() : "error code = " + apiResult.getCode());
                        LogHelper.error("ActivityBondedMobile", "提现失败 code == " + apiResult.getCode());
                    }
                }
            }
        });
    }


    /**
     * Opens the success page in its second status, then finishes this screen so it leaves the back
     * stack.
     */
    private void showSuccess() {
        //启动提现成功页面, 提现成功
        ActivityWithdrawSuccess.startWithStatusTwo(this);
        finish();
    }

    private void initBoundState() {
        // For example, an account of "" or "0" gives false, while "abc" gives true.
        hasBoundAccount = !TextUtils.isEmpty(withdrawInfo.account) && !"0".equalsIgnoreCase(withdrawInfo.account);
    }

    private void findViews() {
        accountLabel = (TextView) findViewById(R.id.paypal_withdraw_your_account);
        accountInput = (EditText) findViewById(R.id.paypal_withdraw_et_account);
        actionButton = (RelativeLayout) findViewById(R.id.paypal_withdraw_action);
        handleFeeIntro = (TextView) findViewById(R.id.paypal_withdraw_handle_fee_intro);
        bottomTip = (TextView) findViewById(R.id.paypal_withdraw_bottom_tip);
    }


    private void bindListeners() {
        actionButton.setOnClickListener(clickListener);
        bottomTip.setOnClickListener(clickListener);
        accountInput.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence chars, int arg1, int arg2,
                                      int textLength) {

            }

            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            // Runs after every edit. Empty text disables the button and dims it to 0.6 alpha; any
            // text enables it at full alpha. A setText call made in code also passes through here.
            public void afterTextChanged(Editable arg0) {
                String textInput = arg0.toString();
                if (TextUtils.isEmpty(textInput)) {
                    actionButton.setEnabled(false);
                    actionButton.setAlpha(0.6f);
                } else {
                    actionButton.setEnabled(true);
                    actionButton.setAlpha(1f);
                }
            }

        });
    }

    /**
     * Builds the bottom tip from two string resources, the first in grey #999999 and the second in
     * blue. A tap anywhere on the tip reaches openFaq through clickListener.
     */
    private void setupTipText() {
        String firstTip = getString(R.string.string_1000008);
        String secondTip = getString(R.string.string_1259);
        SpannableTextBuilder builder = SpannableTextBuilder.create();
        builder.addSegment(new StyledSegment(firstTip, Color.parseColor("#999999"), false));
        builder.addSegment(new StyledSegment(secondTip, Color.BLUE, false));
        bottomTip.setText(builder.build());
    }

    private void bindAccountInfo() {
        accountLabel.setText(getString(R.string.string_885, "Paypal"));
        accountInput.setHint(getString(R.string.string_1497));

        // A bound account is shown read-only. Otherwise the field stays editable and the button
        // starts dimmed to 0.6 until the text watcher sees input.
        if (hasBoundAccount) {
            accountInput.setText(withdrawInfo.account);
            accountInput.setEnabled(false);
        } else {
            accountInput.setEnabled(true);
            actionButton.setAlpha(0.6f);
        }
    }

    private void updateFeeIntro() {
        // Chooses between two fee explanations by comparing the channel type case-insensitively.
        // Any other type, or no channel, gets string_504.
        if (withdrawInfo != null && "papal".equalsIgnoreCase(withdrawInfo.type)) {
            handleFeeIntro.setText(getString(R.string.string_1493));
        } else {
            handleFeeIntro.setText(getString(R.string.string_504));
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on view id, so one listener serves both the action button and the bottom
            // tip. Other ids do nothing.
            switch (v.getId()) {
                case R.id.paypal_withdraw_action:
                    onWithdrawClick();
                    break;
                case R.id.paypal_withdraw_bottom_tip:
                    openFaq();
                    break;
            }
        }
    };

    private void openFaq() {
        ActivityBase.open(this, ActivityFaq.class);
    }

    private void onWithdrawClick() {
        // A bound account goes straight to the bind page. An unbound one needs non-empty text
        // before the server check; an empty field makes the click do nothing.
        if (hasBoundAccount) {
            gotoBindPage();
        } else if (isAccountFilled()) {
            checkAccount();
        }
    }

    private void checkAccount() {
        // Checks the typed account under the "paypal" type. If the call succeeds and
        // data.bound_flag is 1, only the string_1255 toast is shown; any other flag offers the
        // bind dialog. A failed call toasts the server message.
        WithdrawApi.checkAccountBound("paypal", accountInput.getText().toString(), new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult apiResult) {
                if (apiResult.isSuccess()) {
                    JSONObject data = apiResult.getBody().optJSONObject("data");
                    boolean hasBound = data.optInt("bound_flag") == 1;
                    if (hasBound) {
                        ToastUtils.showShortToast(AppContext.getContext(), getString(R.string.string_1255));
                    } else {
                        showBindDialog();
                    }
                } else {
                    ToastUtils.showShortToast(AppContext.getContext(), apiResult.getMessage());
                }
            }
        });
    }

    private void showBindDialog() {
        // Confirming opens the bind page first and then dismisses this dialog.
        new ConfirmDialog(this, getResources().getString(R.string.string_1254)) {
            @Override
            public void onConfirm() {
                gotoBindPage();
                this.dismiss();
            }
        }.show();
    }

    private void gotoBindPage() {
        // Passes the current bound state to ActivityBindWithdraw.
        ActivityBindWithdraw.start(this, hasBoundAccount);
    }

    /**
     * Public so that onActivityResult can re-check the field. Whitespace-only text counts as
     * filled, because TextUtils.isEmpty tests only for null or zero length.
     */
    public boolean isAccountFilled() {
        return !TextUtils.isEmpty(accountInput.getText().toString());
    }

    ConfirmSubmitDialog.OnConfirmWithdrawListener confirmListener = new ConfirmSubmitDialog.OnConfirmWithdrawListener() {
        @Override
        public void onConfirmWithdrawClick() {
            submitWithdraw();
        }
    };
}
