/*
 * Runs the withdrawal screen for a single third-party wallet channel passed in as a serialized
 * WithdrawChannel. onCreate rejects a missing channel or empty amount list, and then sets up the
 * views, the account field, the amount grid and the fee statement. A withdraw tap with an already
 * bound account goes straight to ActivityBindWithdraw. Otherwise the typed account is first
 * checked with the server through WithdrawApi.checkAccountBound. Returning with request code 1000
 * opens a fee confirmation dialog, and confirming submits WithdrawApi.applyWithdraw for the amount
 * at selectedIndex.
 */
package com.talsaro.sporti.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.uibase.ActivityBase;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.PriceFormatUtil;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sport.history.ui.dialog.ConfirmSubmitDialog;
import com.talsaro.sporti.R;
import com.talsaro.sporti.adapter.CashMoneyAdapter;
import com.talsaro.sporti.api.SpannableTextBuilder;
import com.talsaro.sporti.api.StyledSegment;
import com.talsaro.sporti.bean.WithdrawChannel;
import com.talsaro.sporti.bean.WithdrawItem;
import com.talsaro.sporti.manager.WithdrawApi;
import com.talsaro.sporti.widget.ConfirmDialog;

import org.json.JSONObject;

import java.util.List;

/**
 * PAYTM,OVO等第三方钱包提现页面
 */
public class ActivityThirdPartyWallet extends ActivitySportBase {

    private TextView withdrawStatement;
    private RelativeLayout withdrawButton;
    private TextView accountLabel;
    private EditText accountInput;
    private ImageView typeIcon;
    private TextView typeName;

    /**
     * True when the channel already carries an account; set by updateBoundState before any view
     * setup reads it.
     */
    private boolean accountBound;
    private RecyclerView cashRecycler;
    private List<WithdrawItem> cashItems;
    private WithdrawChannel withdrawInfo;
    /**
     * Index into cashItems of the chosen amount. It starts at 0, which matches the first item that
     * setupViews shows in the statement.
     */
    private int selectedIndex;
    private TextView bottomTip;
    private TextView handleFeeIntro;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_party);
        final Intent intent = getIntent();
        if (intent != null) {
            // The channel arrives under the "data" key that start() writes.
            withdrawInfo = (WithdrawChannel) intent.getSerializableExtra("data");
            if (withdrawInfo != null) {
                cashItems = withdrawInfo.withdrawList;
                if (cashItems != null && !cashItems.isEmpty()) {
                    // Must run before setupViews, because setupPayType and the alpha step read
                    // accountBound.
                    updateBoundState();
                    setupViews();
                    return;
                }
            }
        }
        // Reached when there is no intent, no channel, or a null or empty withdrawList, so the
        // screen never shows without at least one amount.
        finish();
    }

    private void updateBoundState() {
        // Bound only for a non-empty account other than "0". An empty, null or "0" account leaves
        // the field editable.
        if (!TextUtils.isEmpty(withdrawInfo.account) && !"0".equalsIgnoreCase(withdrawInfo.account)) {
            accountBound = true;
        } else {
            accountBound = false;
        }
    }

    @Override
    public void onNavLeftBnClicked() {
        // Reopens the withdraw overview with the balance stored under "my_money" (0 if absent),
        // then closes this screen.
        ActivityWithdrawNew.start(this, AppContext.getInstance().getAppPreferences().getInt("my_money", 0));
        finish();
    }

    private ConfirmSubmitDialog confirmDialog;

    public static void start(final Context ctx, final WithdrawChannel param) {
        final Intent intent = new Intent(ctx, ActivityThirdPartyWallet.class);
        // onCreate reads this back with getSerializableExtra and finishes if it comes back null.
        intent.putExtra("data", param);
        ctx.startActivity(intent);
    }

    private void setupViews() {
        // findViews has to come first; every later step here dereferences the view fields.
        findViews();
        // Listeners are attached before setupPayType. Its setText on a bound account fires the
        // watcher, which enables the button at full alpha.
        bindListeners();
        setupNoticeText();

        setupPayType();
        setupHandleFeeIntro();
        // Shows the first amount's figures, in line with selectedIndex starting at 0.
        showStatement(cashItems.get(0));
        final CashMoneyAdapter cashAdapter = new CashMoneyAdapter();
        cashAdapter.a(cashItems);

        // Two-column vertical grid of amount tiles.
        cashRecycler.setLayoutManager(new GridLayoutManager(AppContext.getContext(), 2, GridLayoutManager.VERTICAL, false));
        cashRecycler.setAdapter(cashAdapter);
        cashAdapter.a(cashItemClickListener);

        if (!accountBound) {
            // Dims the button for an unbound account. The text watcher later switches between 0.6
            // and 1 as the field empties or fills.
            withdrawButton.setAlpha(0.6f);
        }
    }

    private void setupNoticeText() {
        final String startText = getString(R.string.string_1000008);
        final String endText = getString(R.string.string_1259);
        final SpannableTextBuilder builder = SpannableTextBuilder.create();
        // Grey leading text followed by a blue trailing part; a tap on the whole bottomTip opens
        // the FAQ through clickListener.
        builder.addSegment(new StyledSegment(startText, Color.parseColor("#999999"), false));
        builder.addSegment(new StyledSegment(endText, Color.BLUE, false));
        bottomTip.setText(builder.build());
    }

    private void bindListeners() {
        withdrawButton.setOnClickListener(clickListener);
        bottomTip.setOnClickListener(clickListener);

        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Empty input disables and dims the button; any character, including spaces,
                // enables it at full alpha.
                if (TextUtils.isEmpty(s.toString())) {
                    withdrawButton.setEnabled(false);
                    withdrawButton.setAlpha(0.6f);
                } else {
                    withdrawButton.setEnabled(true);
                    withdrawButton.setAlpha(1);
                }
            }
        });
    }

    private void findViews() {
        withdrawStatement = (TextView) findViewById(R.id.tv_withdraw_statement);
        withdrawButton = (RelativeLayout) findViewById(R.id.withdraw_action);
        accountLabel = (TextView) findViewById(R.id.your_account);
        accountInput = (EditText) findViewById(R.id.et_account);
        typeIcon = (ImageView) findViewById(R.id.iv_third_party_type);
        typeName = (TextView) findViewById(R.id.tv_third_party_type);
        cashRecycler = (RecyclerView) findViewById(R.id.third_cash_recyclerview);
        bottomTip = (TextView) findViewById(R.id.bottom_tip);
        handleFeeIntro = (TextView) findViewById(R.id.handle_fee_intro);
    }

    private void setupPayType() {
        // Type strings are compared case-insensitively. payType gets 2 for "goplay", 3 for "ovo",
        // 4 for "paytm" and 5 for "papal", and stays 0 for any other type, which also keeps the
        // layout's default icon and labels.
        if (withdrawInfo.type.equalsIgnoreCase("goplay")) {
            typeIcon.setImageResource(R.mipmap.icon_gopay);
            typeName.setText("Go-Pay");
            setTitle(getString(R.string.string_505));
            accountLabel.setText(getString(R.string.string_506));
            accountInput.setHint(getString(R.string.string_506));
            payType = 2;
        } else if (withdrawInfo.type.equalsIgnoreCase("ovo")) {
            typeIcon.setImageResource(R.mipmap.icon_ovo);
            typeName.setText("OVO");
            setTitle(getString(R.string.string_20000014));
            accountLabel.setText(getString(R.string.string_20000015));
            accountInput.setHint(getString(R.string.string_20000015));
            payType = 3;
        } else if (withdrawInfo.type.equalsIgnoreCase("paytm")) {
            typeIcon.setImageResource(R.mipmap.icon_paytm);
            typeName.setText("PAYTM");
            setTitle(getString(R.string.string_886, "PAYTM"));
            accountLabel.setText(getString(R.string.string_885, "PAYTM"));
            accountInput.setHint(getString(R.string.string_885, "PAYTM"));
            payType = 4;
        } else if ("papal".equalsIgnoreCase(withdrawInfo.type)) {
            typeIcon.setImageResource(R.mipmap.icon_paypal);
            typeName.setText("Paypal");
            setTitle(getString(R.string.string_886, "Paypal"));
            accountLabel.setText(getString(R.string.string_885, "Paypal"));
            payType = 5;
            accountInput.setHint(getString(R.string.string_1497));
            // The "papal" channel expects an email address, so the keyboard switches to the email
            // variant.
            accountInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }

        if (accountBound) {
            // A bound account is shown read-only; otherwise the user types it.
            accountInput.setText(withdrawInfo.account);
            accountInput.setEnabled(false);
        } else {
            accountInput.setEnabled(true);
        }
    }

    private void openFaq() {
        ActivityBase.open(this, ActivityFaq.class);
    }

    private final BaseQuickAdapter.b_2 cashItemClickListener = new BaseQuickAdapter.b_2() {
        @Override
        public void b(final BaseQuickAdapter adapter, final View view, final int position) {
            // Moves the selection flag from the old tile to the tapped one. For example, with 0
            // selected, tapping 1 clears item 0, marks item 1, sets selectedIndex to 1, redraws
            // and refreshes the statement; a repeat tap or an out-of-range position does nothing.
            final int last = selectedIndex;
            if (last != position && position < cashItems.size()) {
                cashItems.get(last).selected = false;
                cashItems.get(position).selected = true;
                selectedIndex = position;
                adapter.notifyDataSetChanged();
                showStatement(cashItems.get(position));
            }
        }
    };

    private void onWithdrawClick() {
        doWithdraw();
    }

    private void doWithdraw() {
        // A bound account skips the server check and opens the binding screen directly.
        if (accountBound) {
            ActivityBindWithdraw.start(this, accountBound);
            return;
        }
        // Nothing happens when the account field is empty.
        if (isAccountFilled()) {

            String accountType = "paytm";
            // Maps the channel type to the account type sent to the server, with "goplay" becoming
            // "go-pay" and "papal" becoming "paypal"; every branch overwrites the initial value
            // and unknown types send an empty string.
            if ("goplay".equalsIgnoreCase(withdrawInfo.type)) {
                accountType = "go-pay";
            } else if ("ovo".equalsIgnoreCase(withdrawInfo.type)) {
                accountType = "ovo";
            } else if ("paytm".equalsIgnoreCase(withdrawInfo.type)) {
                accountType = "paytm";
            } else if ("papal".equalsIgnoreCase(withdrawInfo.type)) {
                accountType = "paypal";
            } else {
                accountType = "";
            }
            WithdrawApi.checkAccountBound(accountType, accountInput.getText().toString(), new NetCallbacks.NetCallback() {
                @Override
                public void onNetFinished(ApiResult result) {
                    if (result.isSuccess()) {
                        JSONObject jObj = result.getBody().optJSONObject("data");
                        // bound_flag 1 shows the string_1255 toast; any other value leads to the
                        // bind dialog.
                        boolean bound_flag = jObj.optInt("bound_flag") == 1 ? true : false;
                        if (!bound_flag) {
                            showBindDialog();
                        } else {
                            ToastUtils.showShortToast(AppContext.getContext(), getString(R.string.string_1255));
                        }
                    } else {
                        // A failed check only shows the server's message.
                        ToastUtils.showShortToast(AppContext.getContext(), result.getMessage());
                    }

                }
            });
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves both the withdraw button and the bottom tip, dispatching on view
            // id.
            switch (v.getId()) {
                case R.id.withdraw_action:
                    onWithdrawClick();
                    break;
                case R.id.bottom_tip:
                    openFaq();
                    break;
                default:
                    break;
            }
        }
    };

    private void showBindDialog() {
        new ConfirmDialog(this, getResources().getString(R.string.string_1254)) {
            @Override
            public void onConfirm() {
                // Confirming passes the current bound state on to the binding screen and closes
                // the dialog; cancelling just leaves this screen as it is.
                ActivityBindWithdraw.start(ActivityThirdPartyWallet.this, accountBound);
                dismiss();
            }
        }.show();
    }

    /**
     * Event value for reportWithdrawType, set in setupPayType.
     */
    private int payType;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1000 with RESULT_OK and a non-empty account field report the wallet
        // type and open the confirmation.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            if (isAccountFilled()) {
                reportWithdrawType(payType);

                showConfirmDialog();
            }
        }
    }

    //钱包类型
    private void reportWithdrawType(int type) {
        // Reports event 105 with payType as its value, so an unrecognized channel reports 0.
        EventReporter.reportEvent(105, type, 1, null);
    }

    private void showConfirmDialog() {
        // The dialog is created once and reused on later returns.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmSubmitDialog(this);
        }
        // Fee figures are refreshed every time, so a changed selection shows its own amounts.
        confirmDialog.setFeeDetail(cashItems.get(selectedIndex).withdrawNum, cashItems.get(selectedIndex).withdrawPaid);
        // Showing is skipped while finishing or when the dialog is already up.
        if (!isFinishing() && !confirmDialog.isShowing()) {
            confirmDialog.show();
        }
        confirmDialog.setOnConfirmWithdrawListener(confirmListener);
    }

    ConfirmSubmitDialog.OnConfirmWithdrawListener confirmListener = new ConfirmSubmitDialog.OnConfirmWithdrawListener() {
        @Override
        public void onConfirmWithdrawClick() {
            submitWithdraw();
        }
    };

    private void submitWithdraw() {
        String account = accountInput.getText().toString();
        // The request goes out with the selected item's index. A success opens the result page and
        // finishes this activity; a refusal leaves it open with its toast.
        WithdrawApi.applyWithdraw(cashItems.get(selectedIndex).index, account, new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult result) {
                if (result.isSuccess()) {
                    onWithdrawSuccess();
                } else {
                    // Fallback text when the server returns no message.
                    String rmessage = "error";
                    // Code 2 is only logged, with no toast; codes 3 and 4 toast the server message
                    // or "error"; any other code toasts the message or "error code = N".
                    if (result.getCode() == 2) {
                        LogHelper.error("ActivityThirdPartyWallet", "提现失败 未绑定手机号 code == 2");

                    } else if (result.getCode() == 3) {
                        //余额不足
                        if (result.getMessage() != null) {
                            rmessage = result.getMessage();
                        }
                        ToastUtils.showShortToast(AppContext.getContext(), rmessage);
                        LogHelper.error("ActivityThirdPartyWallet", "提现失败 余额不足 code == 3");
                    } else if (result.getCode() == 4) {
                        //本月提现超过2次
                        if (result.getMessage() != null) {
                            rmessage = result.getMessage();
                        }
                        ToastUtils.showShortToast(AppContext.getContext(), rmessage);
                        LogHelper.error("ActivityThirdPartyWallet", "提现失败 本月提现超过两次 code == 4");
                    } else {
                        if (result.getMessage() != null) {
                            rmessage = result.getMessage();
                        } else {
                            rmessage = "error " + "code = " + result.getCode();
                        }
                        ToastUtils.showShortToast(AppContext.getContext(), rmessage);
                        LogHelper.error("ActivityBondedMobile", "提现失败 code == " + result.getCode());
                    }

                }
            }
        });

    }

    private void onWithdrawSuccess() {
        // The result screen replaces this one.
        ActivityWithdrawSuccess.start(this);
        finish();

    }

    public boolean isAccountFilled() {
        String account = accountInput.getText().toString();
        // Only emptiness is checked, with no trimming, so an account of spaces passes.
        return !TextUtils.isEmpty(account);
    }

    public void showStatement(WithdrawItem item) {
        // The account's currency prefix falls back to "Rp" when it is null.
        String currency_init = AccountHelper.getAccount().currencyInit;
        if (currency_init == null) {
            currency_init = "Rp";
        }
        // With withdrawNum 10000 and withdrawPaid 9000, price is 9000, price2 is 1000 (the
        // difference) and totalPrice is 10000, each passed through PriceFormatUtil.
        String price = PriceFormatUtil.formatPrice(item.withdrawPaid);
        String price2 = PriceFormatUtil.formatPrice(item.withdrawNum - item.withdrawPaid);

        String totalPrice = PriceFormatUtil.formatPrice(item.withdrawNum);
        StringBuilder sb = new StringBuilder();
        // Each line is a bullet, a resource label and a red %s slot that String.format fills in
        // order.
        sb.append("•" + " " + getString(R.string.string_501) + "<font color='#ff0000'>" + " %s " + "</font>");
        // The "papal" channel shows only the first line, with the paid amount.
        if (withdrawInfo != null && "papal".equalsIgnoreCase(withdrawInfo.type)) {
            String content = String.format(sb.toString(), currency_init + price);
            withdrawStatement.setText(Html.fromHtml(content));
        } else {
            sb.append("<br>" + "•" + " " + getString(R.string.string_502) + "<font color='#ff0000'>" + " %s " + "</font>");
            sb.append("<br>" + "•" + " " + getString(R.string.string_503) + "<font color='#ff0000'>" + " %s " + "</font>" + "</font>");
            // The three slots receive paid, difference and total, each with the currency prefix.
            String content = String.format(sb.toString(), currency_init + price, currency_init + price2, currency_init + totalPrice);
            withdrawStatement.setText(Html.fromHtml(content));

        }

    }

    private void setupHandleFeeIntro() {
        // The fee explanation text differs for the "papal" channel.
        if (withdrawInfo != null && "papal".equalsIgnoreCase(withdrawInfo.type)) {
            handleFeeIntro.setText(getString(R.string.string_1493));
        } else {
            handleFeeIntro.setText(getString(R.string.string_504));
        }
    }
}
