/*
 * Loads product ids from the server, fetches subscription prices through in-app billing, shows
 * monthly and yearly offers, and checks a completed purchase before granting membership.
 * loadVipInfo requests the products, and vipInfoCallback fills vipKeys and calls setupBilling. The
 * BillingManager it creates queries subs details once setup succeeds, and showPrices then picks
 * out the two products. A buy tap launches the billing flow, and onPurchaseCompleted passes the
 * purchase to launchPurchase and then onPurchaseResult. On success that method saves member flag
 * 1, the flag that ActivityFitnessCourse's access check reads through PlanHomepage.getMemberFlag.
 */
package com.talsaro.sporti.fitness.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.appconfig.AppConfig;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.api.PurchaseChecker;
import com.talsaro.sporti.fitness.controller.FitnessScienceController;
import com.talsaro.sporti.fitness.model.PlanHomepage;
import com.talsaro.sporti.health.BillingManager;
import com.talsaro.sporti.health.data2.HealthApi;
import com.talsaro.sporti.health.model.ProductInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Offers the monthly and yearly VIP subscriptions through in-app billing.
 */
public class ActivityFitnessVipPrivilege extends ActivitySportBase implements View.OnClickListener{

    private ImageView closeButton;
    private TextView discountView;
    private TextView buyYearlyButton;
    private TextView buyMonthlyButton;
    private TextView yearBuyInfoView;
    private BillingManager billingHelper;
    /**
     * Both products stay null until showPrices matches them, and the buy clicks return early while
     * they are null, so the buttons do nothing until prices arrive.
     */
    SkuDetails yearlyProduct;
    SkuDetails monthlyProduct;
    /**
     * Created in loadVipInfo before the request is sent, so vipInfoCallback can clear and refill
     * it.
     */
    private List<String> vipKeys;

    public static void launch(Context context) {
        Intent it = new Intent(context, ActivityFitnessVipPrivilege.class);
        context.startActivity(it);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_privilege);
        initViews();
        loadVipInfo();
    }

    private void initViews() {
        closeButton = findViewById(R.id.iv_close);
        discountView = findViewById(R.id.tv_discount_info);
        yearBuyInfoView = findViewById(R.id.tv_year_buy_info);
        buyYearlyButton = findViewById(R.id.tv_buy_yearly);
        buyMonthlyButton = findViewById(R.id.tv_buy_monthly);
        closeButton.setOnClickListener(this);
        buyYearlyButton.setOnClickListener(this);
        buyMonthlyButton.setOnClickListener(this);
    }

    /**
     * Called only from vipInfoCallback, after vipKeys has been filled. Setup success with an empty
     * list skips the query entirely.
     */
    private void setupBilling() {
        billingHelper = new BillingManager(this, new BillingManager.BillingListener() {
            @Override
            public void onSetupSuccess() {
                if (vipKeys == null || vipKeys.isEmpty()) {
                    return;
                }
                billingHelper.querySkuDetails(vipKeys, "subs");
            }

            @Override
            public void onInventoryLoaded(List<SkuDetails> details) {
                if (details != null && details.size() > 0) {
                    showPrices(details);
                }
                // Progress is dismissed whether or not details came back; an empty result leaves
                // the buttons with their layout text.
                dismissProgress();
            }

            @Override
            public void onPurchaseCompleted(Purchase purchase) {
                launchPurchase(purchase);
            }
        });
    }

    /**
     * The check route depends on purchase.e(): if it contains yodo_vip_2, checkPurchased is used,
     * otherwise checkSubscription. Both receive purchase.c() and end in onPurchaseResult.
     */
    private void launchPurchase(Purchase purchase) {
        showProgress();
        if (purchase.e().contains("yodo_vip_2")) {
            PurchaseChecker.checkPurchased(purchase.c(), new PurchaseChecker.PurchaseCallback() {
                @Override
                public void onResult(boolean success, String msg) {
                    onPurchaseResult(purchase, success, msg);
                }
            });
        } else {
            PurchaseChecker.checkSubscription(purchase.c(), new PurchaseChecker.PurchaseCallback() {
                @Override
                public void onResult(boolean success, String msg) {
                    onPurchaseResult(purchase, success, msg);
                }
            });
        }
    }

    /**
     * If the activity is already finishing, the result is dropped without changing progress or the
     * member flag. On success the purchase is consumed and acknowledged, member flag 1 is saved,
     * the science controller is told to refresh, and the screen closes. On failure the checker's
     * message is shown and the screen stays open.
     */
    private void onPurchaseResult(Purchase purchase, boolean success, String msg) {
        if (!isFinishing()) {
            dismissProgress();
            if (success) {
                billingHelper.consumePurchase(purchase.c());
                billingHelper.acknowledgePurchase(purchase);
                ToastUtils.showToastWithAppContext(getString(R.string.string_1232));
                PlanHomepage.saveMemberFlag(1);
                FitnessScienceController.getInstance().setNeedRefresh(true);
                FitnessScienceController.notifyScienceChanged(true);
                finish();
            } else {
                ToastUtils.showToastWithAppContext(msg);
            }
        }

    }
    /**
     * For each of the two ids the last match in the list wins. If either product is missing, no
     * text changes; the fields are not reset, so a match from an earlier call persists.
     */
    private void showPrices(List<SkuDetails> details) {
        // pick the monthly and yearly products
        for (SkuDetails detail : details) {
            if ("vip_subscribe_sport_plan_month".equals(detail.e())) {
                monthlyProduct = detail;
            } else if ("vip_subscribe_sport_plan_year".equals(detail.e())) {
                yearlyProduct = detail;
            }
        }
        if (yearlyProduct == null || monthlyProduct == null) {
            return;
        }

        buyMonthlyButton.setText(String.format(getString(R.string.string_1340) + getString(R.string.string_1341), monthlyProduct.c()));
        yearBuyInfoView.setText(String.format(getString(R.string.string_1337), "7", yearlyProduct.c()));

        // saveRate is scaled to a percent and the double is concatenated as is, so a rate of 0.5
        // shows as 50.0%.
        double discount = AppConfig.getInstance().payPoint.saveRate * 100.0;
        discountView.setText(String.format(getString(R.string.string_1246), discount + "%"));
    }

    /**
     * A fresh list is created before the request so vipInfoCallback never sees null.
     */
    private void loadVipInfo() {
        vipKeys = new ArrayList<>();
        showProgress(R.string.string_264);
        HealthApi.getProductInfos(vipInfoCallback);
    }

    private NetCallbacks.NetCallback vipInfoCallback = new NetCallbacks.NetCallback() {
        @Override
        public void onNetFinished(ApiResult apiResult) {
            // A failed request shows the message and closes the screen.
            if (!apiResult.isSuccess()) {
                ToastUtils.showToastWithAppContext(apiResult.getMessage());
                dismissProgress();
                finish();
                return;
            }
            // A reply without data or infos returns early, so billing is never set up and no
            // prices appear.
            JSONObject root = apiResult.getBody().optJSONObject("data");
            if (root == null) {
                return;
            }
            JSONArray infos = root.optJSONArray("infos");
            if (infos == null) {
                return;
            }
            vipKeys.clear();
            for (int i = 0; i < infos.length(); i++) {
                JSONObject info = infos.optJSONObject(i);
                if (info == null) {
                    continue;
                }
                ProductInfo pInfo = new ProductInfo(info);
                // Entries without a non-empty googleId are skipped. If none remain, the account's
                // stored vip key becomes the only id, so the billing query still has one id to ask
                // for.
                if (!TextUtils.isEmpty(pInfo.googleId)) {
                    vipKeys.add(pInfo.googleId);
                }

            }
            if (vipKeys.isEmpty() ) {
                vipKeys.add(AccountHelper.getAccount().getVipKey());
            }
            setupBilling();
        }
    };

    /**
     * Close, monthly and yearly each report event 10160 with 1, 2 or 3. Before launching the flow,
     * a buy tap stores the product's e() as the account's vip key, which vipInfoCallback falls
     * back to on a later visit.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                EventReporter.reportEvent(10160, 1, 0, null);
                finish();
                break;
            case R.id.tv_buy_monthly:
                if (monthlyProduct == null) return;
                AccountHelper.getAccount().setVipKey(monthlyProduct.e());
                billingHelper.launchPurchaseFlow(monthlyProduct);
                EventReporter.reportEvent(10160, 2, 0, null);
                break;
            case R.id.tv_buy_yearly:
                if (yearlyProduct == null) return;
                AccountHelper.getAccount().setVipKey(yearlyProduct.e());
                billingHelper.launchPurchaseFlow(yearlyProduct);
                EventReporter.reportEvent(10160, 3, 0, null);
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean hasNavigationBar() {
        return false;
    }
}
