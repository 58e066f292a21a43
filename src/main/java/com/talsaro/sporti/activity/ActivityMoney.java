/*
 * Shows the user's wallet: a money balance with an optional notice, and a points total. Each has
 * its own withdraw button, and a bill-detail button sits in the navigation bar. Data is fetched by
 * requestMoney through WalletApi on resume, after an activity result, or on a net_fail event, and
 * showMoneyInfo draws it from the parsed WalletInfo. Two flags steer reloading: networkFailed
 * marks a no-network state, and reloadPending marks that a request succeeded after one. onResume
 * loads only while both are false. The activity registers with EventBus in onCreate and
 * unregisters in onDestroy.
 */
package com.talsaro.sporti.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsaro.ad.view.YodoAdView;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.uibase.ActivityBase;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.PriceFormatUtil;
import com.talsaro.sport.health.activity.ActivityNoNetworkError;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.net.NetStatusObserver;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.data.FontManager;
import com.talsaro.sport.health.util.StatusBarUtils;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.bean.WalletInfo;
import com.talsaro.sporti.manager.WalletApi;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityMoney extends ActivitySportBase {

    private YodoAdView adView;
    private RelativeLayout adLayout;

    private TextView totalLabel;
    private TextView amountText;
    private TextView noticeText;
    private TextView withdrawButton;

    private TextView scoreLabel;
    private TextView scoreText;
    private TextView scoreWithdrawButton;

    @Override
    protected boolean isTransparentNavigation() {
        return true;
    }

    @Override
    protected void setUseStatusBarColor(int start, int end) {
        super.setUseStatusBarColor(-1, -1);
    }

    @Override
    protected void setSystemStatus() {
        StatusBarUtils.setLightStatusBar(this, false, true);
    }

    /**
     * Last wallet data parsed; it stays null until a request succeeds, so withdraw does nothing
     * before then.
     */
    private WalletInfo moneyInfo;
    /**
     * networkFailed is set when loadMoney finds no connection, a request returns -52, or net_fail
     * arrives; a later success turns it into reloadPending. Nothing in this class clears
     * reloadPending, so after such a recovery onResume no longer reloads.
     */
    boolean reloadPending, networkFailed;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        setTitle(R.string.string_124);
        EventBus.getDefault().register(this);
        adLayout = (RelativeLayout) findViewById(R.id.yodo_ad);
        // The ad container is hidden while adView is null; onResume, onPause and onDestroy only
        // forward to the ad when it is set.
        if (adView == null)
            adLayout.setVisibility(View.GONE);
        reloadPending = false;
        networkFailed = false;
        initViews();
        // The bill icon is set as the right image while navRightContent returns null; a tap opens
        // ActivityBillDetail.
        navigationBar().setRightImage(R.mipmap.ic_money_icon_bill);
    }

    @Override
    protected boolean hasNavigationBar() {
        return true;
    }

    @Override
    protected String navRightContent() {
        return null;
    }

    @Override
    public void onNavRightBnClicked() {
        Intent intent = new Intent(this, ActivityBillDetail.class);
        startActivity(intent);
    }

    @Override
    protected void adaptImmersion(View navBarView, boolean hasNav) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped while the no-network state is pending, so returning from that screen starts no
        // second load; the net_fail event drives the retry instead.
        if (!reloadPending && !networkFailed)
            loadMoney();
        if (adView != null) {
            adView.onResume();
            adView.loadAd();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.onDestroy();
            adView.release();
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {
        if (event != null && event.equalsIgnoreCase("net_fail")) {
            networkFailed = true;
            // Calls requestMoney directly, bypassing the connectivity check in loadMoney that
            // would reopen the no-network screen.
            requestMoney();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null)
            adView.onPause();
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.money_header_withdraw:
                    // The withdraw event is reported on each tap, even when openCheckMoney does
                    // nothing because no data has loaded.
                    reportWithdraw();
                    openCheckMoney();
                    break;
                case R.id.score_withdraw:
                    ActivityBase.open(ActivityMoney.this, ActivityCheckIntegral.class);
                    break;
            }
        }
    };

    private void initViews() {
        totalLabel = findViewById(R.id.money_all_init);
        amountText = findViewById(R.id.money_header_num);
        noticeText = findViewById(R.id.money_notice);
        withdrawButton = findViewById(R.id.money_header_withdraw);

        scoreLabel = findViewById(R.id.score_all_init);
        scoreText = findViewById(R.id.score_num);
        scoreWithdrawButton = findViewById(R.id.score_withdraw);

        Typeface typeface = FontManager.getInstance(this).getDinCondBoldFont();
        amountText.setTypeface(typeface);
        scoreText.setTypeface(typeface);

        totalLabel.setText(getString(R.string.string_737));
        scoreLabel.setText(getString(R.string.string_792));

        withdrawButton.setOnClickListener(clickListener);
        scoreWithdrawButton.setOnClickListener(clickListener);
    }


    private void showMoneyInfo(WalletInfo info) {
        // With a currency on the account, the label becomes the string followed by the currency in
        // parentheses; otherwise it keeps the label set in initViews.
        String currency = AccountHelper.getAccount().currencyInit;
        if (currency != null) {
            String currencyDisplay = getString(R.string.string_1000004) + "(" + currency + ")";
            totalLabel.setText(currencyDisplay);
        }

        // The balance int goes through PriceFormatUtil.formatPrice, then highlightDecimal styles
        // the text; points get the same styling on their plain decimal string.
        String reducePrice = formatAmount(info.balance);
        CharSequence newPrice = PriceFormatUtil.highlightDecimal(reducePrice);

        amountText.setText(newPrice);

        // A null or empty notice hides the notice line.
        if (TextUtils.isEmpty(info.noticeInfo)) {
            noticeText.setVisibility(View.GONE);
        } else {
            noticeText.setVisibility(View.VISIBLE);
            noticeText.setText(info.noticeInfo);
        }

        scoreText.setText(PriceFormatUtil.highlightDecimal(String.valueOf(info.integral)));
    }

    public String formatAmount(int price) {
        return PriceFormatUtil.formatPrice(price);
    }

    private void loadMoney() {
        if (!NetStatusObserver.getCurrentState().isConnected) {
            networkFailed = true;
            ActivityNoNetworkError.start(this, ActivityMoney.class.getName());
            return;
        }

        requestMoney();
    }

    private void requestMoney() {
        // A progress indicator is shown for each request and dismissed first in the callback,
        // whatever the result.
        showProgress();
        WalletApi.getBalance(new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult result) {
                dismissProgress();
                if (result.isSuccess()) {
                    moneyInfo = new WalletInfo();
                    moneyInfo.parseJson(result.getBody());
                    showMoneyInfo(moneyInfo);

                    EventBus.getDefault().post("net_success");
                    // The net_success event is posted on every success; a success after a failure
                    // also records reloadPending and clears networkFailed.
                    if (networkFailed) {
                        reloadPending = true;
                        networkFailed = false;
                    }
                } else if (result.getCode() == -52 && !networkFailed) {
                    networkFailed = true;
                    ActivityNoNetworkError.start(ActivityMoney.this, ActivityMoney.class.getName());
                    return;
                } else {
                    ToastUtils.showShortToast(AppContext.getContext(), result.getMessage());
                }
            }
        });
    }

    private void reportWithdraw() {
        EventReporter.reportEvent(102, 1, 1, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 121 with RESULT_OK reloads through loadMoney, which checks the connection
        // first.
        if (121 == requestCode && resultCode == RESULT_OK) {
            loadMoney();
        }
    }

    private void openCheckMoney() {
        if (moneyInfo != null) {
            ActivityCheckMoney.start(ActivityMoney.this, moneyInfo);
        }
    }

}
