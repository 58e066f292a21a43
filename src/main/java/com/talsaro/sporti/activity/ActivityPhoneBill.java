/*
 * Lets the user withdraw a phone-bill amount chosen from the channel's withdrawList. onCreate
 * closes the screen unless the intent carries a channel with a non-empty list. initViews then
 * shows a two-column grid of amounts, the fee breakdown of the first amount, and the phone field.
 * Tapping an amount moves the selected flag and selectedIndex and refreshes the breakdown.
 * Withdraw either opens the bind page or checks the typed number with the server. A result with
 * request code 1000 and RESULT_OK reports an event and opens ConfirmSubmitDialog, and its
 * confirmation sends the selected item's index as the amount through submitWithdraw.
 */
package com.talsaro.sporti.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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

public class ActivityPhoneBill extends ActivitySportBase {
    private WithdrawChannel withdrawInfo;
    private RelativeLayout withdrawButton;
    private EditText phoneInput;
    /**
     * The same list object as withdrawInfo.withdrawList, so the selected flags set here change the
     * channel's own items. It is non-empty once onCreate gets past its check.
     */
    private List<WithdrawItem> billItems;
    /**
     * Position of the chosen amount in billItems. It starts at 0, matching the fee detail shown
     * first, and every later billItems.get on the selection uses it.
     */
    private int selectedIndex;
    private TextView statementText;
    private RecyclerView billRecycler;
    private String phoneNum;
    //确认弹框
    private ConfirmSubmitDialog confirmDialog;
    private boolean hasBoundAccount;

    private TextView feedBackTip;


    public static void start(Context context, WithdrawChannel info) {
        Intent intent = new Intent(context, ActivityPhoneBill.class);
        intent.putExtra("data", info);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_bill);
        Intent intent = getIntent();
        if (intent != null) {
            withdrawInfo = (WithdrawChannel) intent.getSerializableExtra("data");
            if (withdrawInfo != null) {
                billItems = withdrawInfo.withdrawList;
                // A missing intent, a missing channel or an empty list all end in finish(),
                // because the grid and the first fee detail need at least one item.
                if (billItems != null && !billItems.isEmpty()) {
                    initBoundState();
                    setTitle(getString(R.string.string_498));
                    phoneNum = AppContext.getInstance().getAppPreferences().getString("phone_num", "");
                    initViews();
                    return;
                }
            }
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Continues only for request code 1000 with RESULT_OK and a non-empty phone field. The
        // reported event carries the selected item's index field, not its grid position.
        if (requestCode == 1000 && resultCode == RESULT_OK && isPhoneFilled()) {
            reportEvent(billItems.get(selectedIndex).index);
            showConfirmDialog();
        }
    }

    private void initBoundState() {
        // Here "0" counts as unbound. fillPhoneInput locks the field only for a bound account.
        hasBoundAccount = !TextUtils.isEmpty(withdrawInfo.account) && !withdrawInfo.account.equalsIgnoreCase("0");
    }

    @Override
    public void onNavLeftBnClicked() {
        // Reads the saved "my_money" value, 0 when absent, reopens the withdraw overview with it
        // and finishes this screen.
        int myMoney = AppContext.getInstance().getAppPreferences().getInt("my_money", 0);
        ActivityWithdrawNew.start(this, myMoney);
        finish();
    }

    private void initViews() {
        withdrawButton = (RelativeLayout) findViewById(R.id.withdraw_action);
        phoneInput = (EditText) findViewById(R.id.phone_editor);
        statementText = (TextView) findViewById(R.id.tv_withdraw_statement);
        billRecycler = (RecyclerView) findViewById(R.id.bill__recyclerview);
        feedBackTip = (TextView) findViewById(R.id.phone_bill_feed_back_tip);


        showFeeIntro();
        fillPhoneInput();
        // The first item's breakdown is shown because selectedIndex starts at 0; onCreate has
        // already ensured the list holds at least one item.
        showFeeDetail(billItems.get(0));

        CashMoneyAdapter adapter = new CashMoneyAdapter();
        adapter.a(billItems);
        // Two columns, scrolling vertically.
        billRecycler.setLayoutManager(new GridLayoutManager(AppContext.getContext(), 2, RecyclerView.VERTICAL, false));
        billRecycler.setAdapter(adapter);
        adapter.a(itemClickListener);

        withdrawButton.setOnClickListener(clickListener);
        feedBackTip.setOnClickListener(clickListener);
    }

    /**
     * Same two-part tip as on the PayPal screen: grey first text, blue second text, and a tap
     * opens the FAQ.
     */
    private void showFeeIntro() {
        String firstTip = getString(R.string.string_1000008);
        String secondTip = getString(R.string.string_1259);
        SpannableTextBuilder builder = SpannableTextBuilder.create();
        builder.addSegment(new StyledSegment(firstTip, Color.parseColor("#999999"), false));
        builder.addSegment(new StyledSegment(secondTip, Color.BLUE, false));
        feedBackTip.setText(builder.build());
    }

    private void fillPhoneInput() {
        if (hasBoundAccount) {
            phoneInput.setEnabled(false);
            phoneInput.setText(withdrawInfo.account);
        } else {
            phoneInput.setEnabled(true);
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // One listener serves the withdraw button and the feedback tip, told apart by view id.
            // Other ids fall to the empty default.
            switch (view.getId()) {
                case R.id.withdraw_action:
                    onWithdrawClick();
                    break;
                case R.id.phone_bill_feed_back_tip:
                    openFaq();
                    break;
                default:
                    break;
            }
        }
    };

    private void openFaq() {
        ActivityBase.open(this, ActivityFaq.class);
    }

    private void onWithdrawClick() {
        // A bound number goes straight to the bind page. Otherwise submitPhoneWithdraw checks the
        // typed number first.
        if (hasBoundAccount) {
            gotoBindPage();
        } else {
            submitPhoneWithdraw();
        }
    }

    private void showBindDialog() {
        new ConfirmDialog(this, getResources().getString(R.string.string_1251)) {
            @Override
            public void onConfirm() {
                gotoBindPage();
                this.dismiss();
            }
        }.show();
    }

    private void gotoBindPage() {
        ActivityBindWithdraw.start(this, hasBoundAccount);
    }

    private void submitPhoneWithdraw() {
        // An empty field does nothing. If the "phone" check succeeds, a bound_flag of 1 only shows
        // the string_1255 toast, and any other flag opens the bind dialog. A failed call toasts
        // the server message.
        if (isPhoneFilled()) {
            WithdrawApi.checkAccountBound("phone", phoneInput.getText().toString(), new NetCallbacks.NetCallback() {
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
    }

    ConfirmSubmitDialog.OnConfirmWithdrawListener confirmListener = new ConfirmSubmitDialog.OnConfirmWithdrawListener() {
        @Override
        public void onConfirmWithdrawClick() {
            submitWithdraw();
        }
    };

    private void reportEvent(int index) {
        EventReporter.reportEvent(105, 1, index, null);
    }

    private void showConfirmDialog() {
        // Building the dialog once keeps one instance per screen. The fee detail is still reset on
        // every call so it matches the current selection, for example after switching from item 0
        // to item 2.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmSubmitDialog(this);
        }
        WithdrawItem item = billItems.get(selectedIndex);
        confirmDialog.setFeeDetail(item.withdrawNum, item.withdrawPaid);
        // Showing is skipped while the activity is finishing or the dialog is already visible. The
        // confirm listener is attached on every call either way.
        if (!isFinishing() && !confirmDialog.isShowing()) {
            confirmDialog.show();
        }
        confirmDialog.setOnConfirmWithdrawListener(confirmListener);
    }

    private void submitWithdraw() {
        String phoneNum = phoneInput.getText().toString();
        // The selected item's index field, not its withdrawNum, is passed as the money argument,
        // together with the current field text.
        int money = billItems.get(selectedIndex).index;
        WithdrawApi.applyWithdraw(money, phoneNum, new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult apiResult) {
                if (apiResult.isSuccess()) {
                    showSuccess();
                } else {
                    // Code 2 is only logged. Codes 3 and 4 toast the server message or "error".
                    // Other codes toast the message or "error code = " followed by the code. The
                    // screen stays open on every failure.
                    if (apiResult.getCode() == 2) {
                        LogHelper.error("ActivityBondedMobile", "提现失败 未绑定手机号 code == 2");
                    } else if (apiResult.getCode() == 3) {
                        ToastUtils.showShortToast(AppContext.getContext(), apiResult.getMessage() != null ? apiResult.getMessage() : "error");
                        LogHelper.error("ActivityBondedMobile", "提现失败 余额不足 code == 3");
                    } else if (apiResult.getCode() == 4) {
                        ToastUtils.showShortToast(AppContext.getContext(), apiResult.getMessage() != null ? apiResult.getMessage() : "error");
                        LogHelper.error("ActivityBondedMobile", "提现失败 本月提现超过两次 code == 4");
                    } else {
                        ToastUtils.showShortToast(AppContext.getContext(), apiResult.getMessage() != null ? apiResult.getMessage() : "error code = " + apiResult.getCode());
                        LogHelper.error("ActivityBondedMobile", "提现失败 code == " + apiResult.getCode());
                    }
                }
            }
        });
    }

    private void showSuccess() {
        // Opens the plain success page and finishes this screen so it leaves the back stack.
        ActivityWithdrawSuccess.start(this);
        finish();
    }

    private final BaseQuickAdapter.b_2 itemClickListener = new BaseQuickAdapter.b_2() {
        @Override
        public void b(BaseQuickAdapter adapter, View view, int position) {
            // Taps on the already selected item, or at a position past the list end, are ignored.
            // Otherwise, say from 0 to 2: item 0 loses its selected flag, item 2 gains it,
            // selectedIndex becomes 2, the whole adapter redraws and the breakdown switches to
            // item 2.
            if (selectedIndex != position && position < billItems.size()) {
                billItems.get(selectedIndex).selected = false;
                billItems.get(position).selected = true;
                selectedIndex = position;
                adapter.notifyDataSetChanged();
                showFeeDetail(billItems.get(position)); //更新手续费详情
            }
        }
    };

    public boolean isPhoneFilled() {
        // Whitespace-only text counts as filled, because TextUtils.isEmpty tests only for null or
        // zero length.
        return !TextUtils.isEmpty(phoneInput.getText().toString());
    }

    public void showFeeDetail(WithdrawItem item) {
        String currency;
        // Uses the account's currency prefix, or "Rp" when it has none.
        String currencyInit = AccountHelper.getAccount().currencyInit;
        currency = (currencyInit != null) ? currencyInit : "Rp";

        // Fee, received amount and total are withdrawPaid, withdrawNum minus withdrawPaid, and
        // withdrawNum. For withdrawNum 10000 and withdrawPaid 500, the lines show the formatted
        // forms of 500, 9500 and 10000, each after the currency prefix.
        String payFee = PriceFormatUtil.formatPrice(item.withdrawPaid);
        String realMoney = PriceFormatUtil.formatPrice(item.withdrawNum - item.withdrawPaid);
        String totalMoney = PriceFormatUtil.formatPrice(item.withdrawNum);
        String template = "• " + getString(R.string.string_501) + "<font color='#ff0000'> %s </font><br>" +
                "• " + getString(R.string.string_502) + "<font color='#ff0000'> %s </font><br>" +
                "• " + getString(R.string.string_503) + "<font color='#ff0000'> %s </font></font>";
        String text = String.format(template, currency + payFee, currency + realMoney, currency + totalMoney);
        // Html.fromHtml turns the bullet lines, br tags and red font tags into styled text.
        statementText.setText(Html.fromHtml(text));
    }
}
