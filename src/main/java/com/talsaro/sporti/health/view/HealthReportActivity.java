/*
 * Shows a health report summary with counts of flagged items and sells the detailed report as an
 * in-app product. onCreate looks up the views, then loadReport does three things in order. It
 * renders the locally stored record, asks the server for the same record (answered in this
 * activity's onNetFinished), and fetches the product list, which netListener handles. netListener
 * fills productIds and only then creates the BillingManager, whose setup callback queries SKU
 * details; the matching SKU is kept in purchase and its price is shown. Tapping the
 * detailed-report area launches the purchase flow, and the completed purchase goes through
 * verifyPurchase and onVerifyResult, which open the detail screen on success.
 */
package com.talsaro.sporti.health.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.appconfig.AppConfig;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.api.PurchaseChecker;
import com.talsaro.sporti.api.PurchaseType;
import com.talsaro.sporti.health.BillingManager;
import com.talsaro.sporti.health.model.HealthReport;
import com.talsaro.sporti.health.model.ProductInfo;
import com.talsaro.sporti.health.data.HealthDataSyncManager;
import com.talsaro.sporti.health.data2.HealthApi;
import com.talsaro.sporti.health.data2.HealthInfoParser;
import com.talsaro.sporti.health.database.HealthDatabaseManager;
import com.talsaro.sporti.widget.VariousIndicatorsLayout;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HealthReportActivity extends ActivitySportBase implements NetCallbacks.NetCallback {

    /**
     * Numeric report id from the "report_id" extra; loadReport parses it with Long.parseLong, so a
     * non-numeric value throws NumberFormatException there.
     */
    private String reportId;

    private ImageView restartIcon;
    private TextView timeText;
    private VariousIndicatorsLayout indicatorsLayout;
    private TextView highTipText;
    private TextView lowTipText;
    private TextView normalTipText;
    private FrameLayout detailedReportLayout;
    private FrameLayout priceBubbleLayout;
    private TextView priceBubbleText;
    private TextView currentPriceText;

    /**
     * Stays null until the product-list response reaches netListener and initBillingHelper runs.
     * The click handler uses it only after purchase is set, and onVerifyResult is reached only
     * through this manager's own listener, so neither runs before it exists.
     */
    private BillingManager billingHelper;

    /**
     * Record loaded from the local database in loadReport; the server copy drawn in onNetFinished
     * is not stored here, so the feedback button depends on this local record.
     */
    private HealthReport reportData;

    /**
     * Opens the screen with the id placed in the "report_id" extra, which loadReport reads back; a
     * null context makes the call do nothing.
     */
    public static void start(Context context, String reportId) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, HealthReportActivity.class);
        intent.putExtra("report_id", reportId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_report);

        // initViews must run first, because loadReport attaches click listeners to the views it
        // looks up and writes into them through showReport.
        initViews();
        loadReport();
        // 确保健康表存在
        HealthDatabaseManager.getInstance(this).checkInfoTable();
        // Sync is started after the table check, on every creation of this screen.
        HealthDataSyncManager.getInstance().startSync();
    }

    /**
     * Looks up the views and sets the title and the right-hand navigation icon, whose tap arrives
     * in onNavRightBnClicked.
     */
    public void initViews() {
        setTitle(getResources().getString(R.string.string_1215));
        navigationBar().setRightImage(R.mipmap.icon_health_feedback);

        restartIcon = findViewById(R.id.report_to_restart_iv);
        timeText = findViewById(R.id.tv_exist_time_activity_home);

        indicatorsLayout = findViewById(R.id.health_report_vil);

        highTipText = findViewById(R.id.text_no_high_tip);
        lowTipText = findViewById(R.id.text_no_low_tip);
        normalTipText = findViewById(R.id.text_no_normal_tip);

        detailedReportLayout = findViewById(R.id.fl_view_detailed_report);
        priceBubbleLayout = findViewById(R.id.fl_view_detailed_report_price_bubble);
        priceBubbleText = findViewById(R.id.tv_view_detailed_report_price_bubble);
        currentPriceText = findViewById(R.id.tv_view_detailed_report_price_current);
    }

    public void loadReport() {
        reportId = getIntent().getStringExtra("report_id");

        restartIcon.setOnClickListener(clickListener);

        detailedReportLayout.setOnClickListener(clickListener);

        // With a null or empty id nothing is read from the database or requested, but the product
        // list below is still fetched.
        if (reportId != null && reportId.length() > 0) {
            // The cached record may be null; showReport then leaves the views as they are.
            reportData = HealthDatabaseManager.getInstance(this).getRecordByReportId(Long.parseLong(reportId));
            showReport(reportData);

            // The answer comes back to this activity's onNetFinished, which redraws the screen
            // with the server copy.
            HealthApi.getRecordDetail(this, reportId);
        }

        // This progress indicator is dismissed by whichever callback ends first: the record
        // detail, netListener when the activity is finishing, or the SKU inventory.
        showProgress();
        HealthApi.getProductInfos(netListener);
    }

    /**
     * Fills the discount bubble and a price line that ends with a struck-through original price
     * derived from saveRate. With price 9.99 and saveRate 0.5 the bubble gets "50.0%", and the
     * original price is round(9.99 * 100 / 0.5) / 100 = 19.98. Without a configured pay point only
     * the bubble is hidden and the price text keeps its earlier state.
     */
    private void showPrice(double price, String isoCurrencyCode) {
        if (AppConfig.getInstance().payPoint == null) {
            priceBubbleLayout.setVisibility(View.INVISIBLE);
            return;
        }
        double discount = AppConfig.getInstance().payPoint.saveRate;
        priceBubbleText.setText(String.format(getString(R.string.string_1246), discount * 100 + "%"));
        priceBubbleLayout.setVisibility(View.VISIBLE);

        // Rounding the value expressed in hundredths and dividing by 100 keeps two decimal places.
        double originalPrice = (double)Math.round(price * 100 / (1 - discount)) / 100;

        String priceString = isoCurrencyCode + " " + price + " /" + getString(R.string.string_1303) + " " + isoCurrencyCode + " " + originalPrice;
        SpannableString spannableString = new SpannableString(priceString);
        // The span covers as many trailing characters as the original price's text has, so only
        // that number is struck through and the currency code before it is not.
        spannableString.setSpan(new StrikethroughSpan(), priceString.length() - String.valueOf(originalPrice).length(), priceString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        currentPriceText.setText(spannableString);
        currentPriceText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNetFinished(ApiResult apiResult) {
        dismissProgress();
        if (apiResult.isSuccess()) {
            JSONObject root = apiResult.getBody();
            JSONObject data = root.optJSONObject("data");
            HealthReport detail = HealthInfoParser.parseHealthInfo(data);
            showReport(detail);
        } else {
            ToastUtils.showToastWithAppContext(apiResult.getMessage());
        }
    }

    @Override
    public void onNavRightBnClicked() {
        if (reportData != null) {
            HealthFeedbackActivity.start(this, String.valueOf(reportData.getReportId()));
        }
    }

    /**
     * Shows the update time, passes the report to the indicator layout, and sets three tip lines
     * from the sizes of bloodItems, warningItems and adviceItems. For example, three blood items
     * format string_1204 with "3", and an empty list hides its line with GONE. A null report
     * changes no view but still dismisses the progress indicator.
     */
    public void showReport(HealthReport reportDetail) {
        dismissProgress();
        if (reportDetail != null) {
            timeText.setText(formatTime(reportDetail.updateTs));
            indicatorsLayout.setData(reportDetail);

            // tips
            if (reportDetail.bloodItems.size() > 0) {
                if (highTipText.getVisibility() != View.VISIBLE) {
                    highTipText.setVisibility(View.VISIBLE);
                }
                highTipText.setText(String.format(getString(R.string.string_1204), String.valueOf(reportDetail.bloodItems.size())));
            } else {
                highTipText.setVisibility(View.GONE);
            }
            if (reportDetail.warningItems.size() > 0) {
                if (lowTipText.getVisibility() != View.VISIBLE) {
                    lowTipText.setVisibility(View.VISIBLE);
                }
                lowTipText.setText(String.format(getString(R.string.string_1205), String.valueOf(reportDetail.warningItems.size())));
            } else {
                lowTipText.setVisibility(View.GONE);
            }
            if (reportDetail.adviceItems.size() > 0) {
                if (normalTipText.getVisibility() != View.VISIBLE) {
                    normalTipText.setVisibility(View.VISIBLE);
                }
                normalTipText.setText(String.format(getString(R.string.string_1206), String.valueOf(reportDetail.adviceItems.size())));
            } else {
                normalTipText.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Treats values below 10,000,000,000 as seconds and scales them to milliseconds, so
     * 1,700,000,000 becomes 1,700,000,000,000; larger values are taken as milliseconds already.
     * The text uses the device's default time zone and locale.
     */
    private String formatTime(long time) {
        if (time < 10000000000L) time*=1000;
        Date date = new Date(time);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return formatter.format(date);
    }

    /**
     * Called only from netListener, once productIds holds the ids to query; each call builds a new
     * BillingManager with its own listener.
     */
    private void initBillingHelper() {
        // Create and initialize BillingManager which talks to BillingLibrary
        billingHelper = new BillingManager(this, new BillingManager.BillingListener() {

            @Override
            public void onSetupSuccess() {
                // productType is never reassigned in this class, so it stays INAPP and the default
                // branch queries "inapp" details. An empty productIds list queries nothing.
                if (productIds != null && !productIds.isEmpty()) {
                    switch (productType) {
                        case SUBS:
                            billingHelper.querySkuDetails(productIds, "subs");
                            break;
                        default:
                            billingHelper.querySkuDetails(productIds, "inapp");
                            break;
                    }
                }
            }

            @Override
            public void onInventoryLoaded(List<SkuDetails> productList) {
                // Keeps the first SKU whose e() equals "yodo_vip_2" and shows its a() value
                // divided by 1,000,000 with d() as the currency code. If there is no match,
                // purchase stays null and the detailed-report tap starts no purchase.
                if (productList != null && productList.size() > 0) {
                    for (int i = 0; i < productList.size(); i++) {
                        SkuDetails item = productList.get(i);

                        if ("yodo_vip_2".equals(item.e())) {
                            purchase = item;
                            showPrice(purchase.a() / 1000000.0, purchase.d());
                            break;
                        }
                    }
                }
                // Runs whether or not a match was found, ending the progress started in
                // loadReport.
                dismissProgress();
            }

            @Override
            public void onPurchaseCompleted(Purchase purchaseInfo) {
                // Each completed purchase reported by the manager goes to server verification
                // before the detail screen is opened.
                verifyPurchase(purchaseInfo);
            }

        });
    }

    /**
     * Product chosen in onInventoryLoaded; while it is null the detailed-report tap launches
     * nothing.
     */
    private SkuDetails purchase;

    /**
     * Shared by the restart icon and the detailed-report area, both attached in loadReport.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.report_to_restart_iv:
                    EventReporter.reportEvent(148, 8, 1, null);

                    HealthUserInfoActivity.start(HealthReportActivity.this);
                    break;
                case R.id.fl_view_detailed_report:
                    if (purchase != null) {
                        // Stores the chosen product's e() value on the account before the flow
                        // starts; netListener falls back to this stored key when the server lists
                        // no product ids.
                        AccountHelper.getAccount().setVipKey(purchase.e());
                        billingHelper.launchPurchaseFlow(purchase);
                    }
                    // The pay-click event goes to Firebase and the Facebook app-events logger even
                    // when no purchase was launched. Any Throwable there is printed and swallowed,
                    // so analytics cannot break the tap.
                    try {
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(AppContext.getContext());
                        Bundle bundle = new Bundle();
                        bundle.putLong("ts", System.currentTimeMillis());
                        bundle.putString("app_source", "android");
                        bundle.putLong("uid", AccountHelper.getAccount().uid());
                        mFirebaseAnalytics.logEvent("vip_click_pay", bundle);
                        AppEventsLogger.newLogger(AppContext.getContext()).logEvent("vip_click_pay", bundle);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Ids passed to querySkuDetails. netListener refills them, and if the result is empty the list
     * holds only the account's stored VIP key.
     */
    private List<String> productIds = new LinkedList<>();
    private PurchaseType productType = PurchaseType.INAPP;

    /**
     * Handles the product-list response from loadReport. On success it rebuilds productIds from
     * the non-empty "g_id" values in data.infos; the other ProductInfo fields are parsed but not
     * kept. Billing is then initialised in every case, including a parse exception or a failed
     * request, except when the activity is already finishing.
     */
    private NetCallbacks.NetCallback netListener = new NetCallbacks.NetCallback() {
        @Override
        public void onNetFinished(ApiResult apiResult) {
            if (isFinishing()) {
                dismissProgress();
                return;
            }
            if (apiResult.isSuccess()) {
                try {
                    JSONObject responseObject = apiResult.getBody();
                    JSONObject dataObject = responseObject.getJSONObject("data");
                    if (dataObject != null) {
                        JSONArray infoArray = dataObject.getJSONArray("infos");
                        // The list is cleared only after "data" and "infos" have been read, so a
                        // JSONException before this point leaves the earlier ids in place.
                        productIds.clear();
                        for (int i = 0; i < infoArray.length(); i++) {
                            ProductInfo info = new ProductInfo();
                            info.id = infoArray.getJSONObject(i).optString("id");
                            info.productType = infoArray.getJSONObject(i).optInt("product_type");
                            info.googleId = infoArray.getJSONObject(i).optString("g_id");
                            info.iapId = infoArray.getJSONObject(i).optString("iap_id");
                            info.title = infoArray.getJSONObject(i).optString("title");
                            info.price = infoArray.getJSONObject(i).optString("price");
                            info.currency = infoArray.getJSONObject(i).optString("currency");
                            info.monthCount = infoArray.getJSONObject(i).optString("month_cnt");

                            if (!TextUtils.isEmpty(info.googleId)) productIds.add(info.googleId);
                        }
                        // Falls back to the account's stored VIP key, which the purchase click
                        // also writes, so a response without any g_id still queries one product.
                        if (productIds.isEmpty()) {
                            productIds.add(AccountHelper.getAccount().getVipKey());
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils.showToastWithAppContext(apiResult.getMessage());
            }
            // Runs after both success and failure, so billing setup always follows the product
            // request; after a failed request productIds keeps its previous contents.
            initBillingHelper();
        }
    };

    /**
     * Picks the server check from the purchase's e() value: a value containing "yodo_vip_2" goes
     * to checkPurchased, and any other goes to checkSubscription, both with c(). The progress
     * shown here is dismissed in onVerifyResult.
     */
    private void verifyPurchase(final Purchase purchaseInfo) {
        showProgress();
        if (purchaseInfo.e().contains("yodo_vip_2")) {
            PurchaseChecker.checkPurchased(purchaseInfo.c(), new PurchaseChecker.PurchaseCallback() {
                @Override
                public void onResult(boolean err, String msg) {
                    onVerifyResult(purchaseInfo, err, msg);
                }
            });
        } else {
            PurchaseChecker.checkSubscription(purchaseInfo.c(), new PurchaseChecker.PurchaseCallback() {
                @Override
                public void onResult(boolean err, String msg) {
                    onVerifyResult(purchaseInfo, err, msg);
                }
            });
        }
    }

    /**
     * Does nothing once the activity is finishing. A true err flag is the path that consumes and
     * acknowledges the purchase through billingHelper, shows the string_1232 toast, opens
     * HealthReportDetailActivity when a report id is known and closes this screen. A false flag
     * only shows msg.
     */
    private void onVerifyResult(Purchase purchaseInfo, boolean err, String msg) {
        if (!isFinishing()) {
            dismissProgress();
            if (err) {
                billingHelper.consumePurchase(purchaseInfo.c());
                billingHelper.acknowledgePurchase(purchaseInfo);
                ToastUtils.showToastWithAppContext(getString(R.string.string_1232));

                if (!TextUtils.isEmpty(reportId)) {
                    HealthReportDetailActivity.start(this, reportId);
                }
                finish();
            } else {
                ToastUtils.showToastWithAppContext(msg);
            }
        }
    }

}
