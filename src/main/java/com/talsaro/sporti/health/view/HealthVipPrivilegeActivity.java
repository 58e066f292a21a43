/*
 * Sells a VIP upgrade through Google Play billing. On creation the screen picks its title from the
 * entry type, shows progress and requests the product list. The response callback collects product
 * ids into productIds and always creates the BillingManager next. Once billing is ready it queries
 * SKU details, and the entry matched against "yodo_vip_2" becomes selectedProduct and drives the
 * price bubble. A tap on the buy button launches that purchase; the completed purchase is checked
 * through PurchaseChecker, then consumed and acknowledged, and the screen finishes.
 * billingManager, productIds and selectedProduct are filled in that order by these callbacks, so
 * each stays null or empty until its step has run.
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
import com.facebook.appevents.g;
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
import com.talsaro.sporti.health.data2.HealthApi;
import com.talsaro.sporti.health.model.ProductInfo;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HealthVipPrivilegeActivity extends ActivitySportBase {

    private ImageView closeButton; //关闭按钮
    private TextView titleView; //顶部文字
    private FrameLayout detailedReportButton; //查看更多详细报告
    private FrameLayout priceBubbleLayout; //价格气泡布局
    private TextView priceBubbleText; //价格气泡文字
    private TextView currentPriceText; //现价与原价

    /**
     * Entry type from the launch intent: 1 and 2 pick the title and the entry-specific click
     * event, while any other value keeps the layout's title and reports no entry event.
     */
    private int titleType;
    /**
     * Created only once the product-info response arrives, so it is null before that.
     */
    private BillingManager billingManager;
    /**
     * Stays null until SKU details arrive with a matching entry; until then a buy tap only reports
     * analytics.
     */
    private SkuDetails selectedProduct;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_vip_privilege_close: //关闭
                    EventReporter.reportEvent(10163, 1, 0, null);
                    finish();
                    break;
                case R.id.fl_view_detailed_report: //查看更多详细报告
                    // The entry-specific event is reported before the generic click event 10163/2.
                    switch (titleType) { //那个入口进来的
                        case 1:
                            EventReporter.reportEvent(148, 19, 1, null);
                            break;
                        case 2:
                            EventReporter.reportEvent(148, 20, 1, null);
                            break;
                        default:
                    }
                    EventReporter.reportEvent(10163, 2, 0, null);
                    // A tap before the details load, or when no entry matched, starts no purchase
                    // flow.
                    if (selectedProduct != null) {
                        //购买谷歌商品
                        AccountHelper.getAccount().setVipKey(selectedProduct.e()); //购买商品 id
                        // The outcome comes back later through onPurchaseCompleted in the listener
                        // set up in setupBilling.
                        billingManager.launchPurchaseFlow(selectedProduct);
                    }
                    // Analytics failures are caught and printed so they never interrupt the click;
                    // the event carries the current time in milliseconds and the account uid.
                    try {
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(AppContext.getContext());
                        Bundle firebaseBundle = new Bundle();
                        firebaseBundle.putLong("ts", System.currentTimeMillis());
                        firebaseBundle.putString("app_source", "android");
                        firebaseBundle.putLong("uid", AccountHelper.getAccount().uid());
                        mFirebaseAnalytics.logEvent("vip_click_pay", firebaseBundle);
                        g.a(AppContext.getContext()).a("vip_click_pay", firebaseBundle);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * A null context is ignored. The extra key "tittle_type" must match the key read in
     * setupViews.
     */
    public static void start(Context context, int tittleType) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, HealthVipPrivilegeActivity.class);
        intent.putExtra("tittle_type", tittleType);
        context.startActivity(intent);
    }

    @Override
    protected boolean hasNavigationBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_vip_privilege);
        bindViews();
        setupViews();
    }

    private void bindViews() {
        closeButton = findViewById(R.id.iv_vip_privilege_close);
        titleView = findViewById(R.id.tv_vip_privilege_title);
        detailedReportButton = findViewById(R.id.fl_view_detailed_report);
        priceBubbleLayout = findViewById(R.id.fl_view_detailed_report_price_bubble);
        priceBubbleText = findViewById(R.id.tv_view_detailed_report_price_bubble);
        currentPriceText = findViewById(R.id.tv_view_detailed_report_price_current);
    }

    private void setupViews() {
        // A missing extra falls back to entry 1.
        titleType = getIntent().getIntExtra("tittle_type", 1); //入口  默认1
        if (titleType == 1) {
            titleView.setText(getString(R.string.string_1245));
        } else if (titleType == 2) {
            titleView.setText(getString(R.string.string_1247));
        }
        closeButton.setOnClickListener(clickListener);
        detailedReportButton.setOnClickListener(clickListener);
        // The progress indicator is dismissed once the inventory loads, or early in the callback
        // if the activity is already finishing.
        showProgress();
        HealthApi.getProductInfos(netCallback);
    }

    //价格
    private void showPriceBubble(double price, String currency) {
        // Without a pay-point config the bubble is made invisible and the price text is left
        // untouched.
        if (AppConfig.getInstance().payPoint == null) {
            priceBubbleLayout.setVisibility(View.INVISIBLE);
            return;
        }
        // saveRate is read as a fraction; 0.3 shows as "30.0%".
        double discount = AppConfig.getInstance().payPoint.saveRate; //折扣
        priceBubbleText.setText(String.format(getString(R.string.string_1246), discount * 100d + "%"));
        priceBubbleLayout.setVisibility(View.VISIBLE);
        // Rebuilds the pre-discount price to two decimals: 6.99 becomes 699, then 699 / 0.7 =
        // 998.57, which rounds to 999 and becomes 9.99.
        double originalPrice = price * 100d; //原价
        originalPrice = originalPrice / (1d - discount); //原价
        originalPrice = Math.round(originalPrice);
        originalPrice = originalPrice / 100d;
        SpannableString priceString = new SpannableString(currency + " " + price + " /" + getString(R.string.string_1303) + " " + currency + " " + originalPrice);
        StrikethroughSpan mStrikethroughSpan = new StrikethroughSpan();
        // The strike-through is placed from the end of the string, because the original price is
        // the last text in it; only those characters are crossed out.
        priceString.setSpan(mStrikethroughSpan, priceString.length() - String.valueOf(originalPrice).length(), priceString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        currentPriceText.setText(priceString);
        currentPriceText.setVisibility(View.VISIBLE);
    }

    private NetCallbacks.NetCallback netCallback = new NetCallbacks.NetCallback() {
        @Override
        public void onNetFinished(ApiResult apiResult) {
            // When the screen is closing, only the progress is removed and billing is never set
            // up.
            if (isFinishing()) {
                dismissProgress();
                return;
            }
            if (apiResult.isSuccess()) {
                try {
                    JSONObject reut = apiResult.getBody().getJSONObject("data");
                    if (reut != null) {
                        JSONArray jsArray = reut.getJSONArray("infos");
                        // Cleared first so a repeated response does not add duplicate ids.
                        productIds.clear();
                        for (int i = 0; i < jsArray.length(); i++) {
                            ProductInfo productInfo = new ProductInfo();
                            // optString returns an empty string for a missing key, so entries
                            // without "g_id" add nothing to productIds; of the parsed fields, only
                            // googleId is used here.
                            productInfo.id = jsArray.getJSONObject(i).optString("id");
                            productInfo.productType = jsArray.getJSONObject(i).optInt("product_type");
                            productInfo.googleId = jsArray.getJSONObject(i).optString("g_id");
                            productInfo.iapId = jsArray.getJSONObject(i).optString("iap_id");
                            productInfo.title = jsArray.getJSONObject(i).optString("title");
                            productInfo.price = jsArray.getJSONObject(i).optString("price");
                            productInfo.currency = jsArray.getJSONObject(i).optString("currency");
                            productInfo.monthCount = jsArray.getJSONObject(i).optString("month_cnt");
                            if (!TextUtils.isEmpty(productInfo.googleId)) {
                                productIds.add(productInfo.googleId);
                            }
                        }
                        // If no entry had a Play id, the account's stored VIP key is queried
                        // instead; the buy tap writes that same key.
                        if (productIds.isEmpty()) {
                            productIds.add(AccountHelper.getAccount().getVipKey());
                        }
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            } else {
                // On failure the server message is shown, and billing is still set up below.
                ToastUtils.showToastWithAppContext(apiResult.getMessage());
            }
            setupBilling();
        }
    };

    private List<String> productIds = new LinkedList<>(); //gp商品id
    /**
     * Fixed to INAPP in this class, so queries use the "inapp" type.
     */
    private PurchaseType skuType = PurchaseType.INAPP;

    private void setupBilling() {
        billingManager = new BillingManager(this, new BillingManager.BillingListener() {
            @Override
            public void onSetupSuccess() {
                // With no ids, no SKU query is made.
                if (productIds != null && !productIds.isEmpty()) {
                    switch (skuType) {
                        case SUBS:
                            billingManager.querySkuDetails(productIds, "subs");
                            break;
                        case INAPP:
                        default:
                            billingManager.querySkuDetails(productIds, "inapp");
                            break;
                    }
                }
            }

            @Override
            public void onInventoryLoaded(List<SkuDetails> list) { //商品价格
                // The first entry matching "yodo_vip_2" wins, and its a() value is divided by
                // 1,000,000 before display, so 6990000 becomes 6.99.
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        SkuDetails product = list.get(i);
                        //获取价格
                        if ("yodo_vip_2".equals(product.e())) {
                            selectedProduct = product; //选中购买产品
                            showPriceBubble(selectedProduct.a() / 1000000d, selectedProduct.d());
                            break;
                        }
                    }
                }
                // Progress is dismissed whether or not any entry matched.
                dismissProgress();
            }

            @Override
            public void onPurchaseCompleted(Purchase purchase) {
                launchPurchase(purchase);
            }
        });
    }

    /**
     * The progress shown here stays up until onPurchaseResult. A purchase whose e() contains
     * "yodo_vip_2" is checked as a one-time product and any other as a subscription; both paths
     * end in onPurchaseResult.
     */
    private void launchPurchase(final Purchase purchase) {
        showProgress();
        if (purchase.e().contains("yodo_vip_2")) { //商品
            PurchaseChecker.checkPurchased(purchase.c(), new PurchaseChecker.PurchaseCallback() {
                @Override
                public void onResult(boolean success, String msg) {
                    onPurchaseResult(purchase, success, msg);
                }
            });
        } else { //订阅
            PurchaseChecker.checkSubscription(purchase.c(), new PurchaseChecker.PurchaseCallback() {
                @Override
                public void onResult(boolean success, String msg) {
                    onPurchaseResult(purchase, success, msg);
                }
            });
        }
    }

    /**
     * Acts only while the activity is not finishing.
     */
    private void onPurchaseResult(Purchase purchase, boolean ret, String msg) {
        if (!isFinishing()) {
            dismissProgress();
            if (ret) {
                // On success the purchase is consumed and acknowledged, a success toast is shown,
                // and the screen closes; on failure only the checker's message is shown.
                billingManager.consumePurchase(purchase.c());
                billingManager.acknowledgePurchase(purchase);
                ToastUtils.showToastWithAppContext(getString(R.string.string_1232));
                finish();
            } else {
                ToastUtils.showToastWithAppContext(msg);
            }
        }
    }

}
