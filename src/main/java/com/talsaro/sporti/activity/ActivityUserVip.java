/*
 * Shows the VIP purchase screen: the user's avatar, login-way icon and name, plus two product
 * lists from which the user picks one item before paying. Loading runs as a chain. initUserInfo
 * shows progress and requests the product catalogue, onNetFinished fills skuInfos and always calls
 * initBilling, and the billing listener then queries product details as "inapp" first and "subs"
 * second, hiding progress after the second result. Both adapters write the shared selectedProduct
 * and clear each other's selection. Paying launches the billing flow, and a completed purchase
 * goes through PurchaseChecker before it is consumed and acknowledged and the screen closes.
 */
package com.talsaro.sporti.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.facebook.appevents.g;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.entity.UserInfo;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.api.PurchaseChecker;
import com.talsaro.sporti.api.PurchaseType;
import com.talsaro.sporti.fitness.activity.ActivityFitnessVipPrivilege;
import com.talsaro.sporti.fitness.controller.FitnessScienceController;
import com.talsaro.sporti.fitness.model.PlanHomepage;
import com.talsaro.sporti.health.BillingManager;
import com.talsaro.sporti.health.model.ProductInfo;
import com.talsaro.sporti.health.adapter.SkuDetailsAdapter;
import com.talsaro.sporti.health.data2.HealthApi;
import com.talsaro.sporti.health.view.HealthVipPrivilegeActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the pay button and as the network callback for the
 * catalogue request.
 */
public class ActivityUserVip  extends ActivitySportBase implements View.OnClickListener,NetCallbacks.NetCallback {


    /**
     * Created in initBilling once the catalogue reply arrives; the purchase, consume and
     * acknowledge calls all go through it.
     */
    private BillingManager billingHelper;
    private List<SkuDetails> skuDetailsList = new ArrayList<>();
    /**
     * Catalogue entries from the server, refilled on each successful reply and holding only
     * entries with a non-empty g_id; both query rounds build their ID list from it.
     */
    private List<ProductInfo> skuInfos = new LinkedList<>();
    private SkuDetailsAdapter vipAdapter;
    private SkuDetailsAdapter fitnessAdapter;
    private TextView payButton;
    /**
     * Written by both adapter listeners and by the inventory callback, so the last writer wins;
     * onClick pays for it only when its productDetails is set.
     */
    private ProductInfo selectedProduct;
    /**
     * These lists collect matched products across both query rounds and are the lists handed to
     * the two adapters.
     */
    private List<ProductInfo> inappProducts = new ArrayList<>();
    private List<ProductInfo> subsProducts = new ArrayList<>();
    private TextView healthVipDetailView;
    private TextView fitnessVipDetailView;
    /**
     * Sets which catalogue the next query asks for: it starts as INAPP and switches to SUBS after
     * the first inventory result, which is what ends the two-round loading.
     */
    private PurchaseType billingType = PurchaseType.INAPP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_vip);
        // Views and adapters must exist before initUserInfo starts the catalogue request, because
        // its reply ends up filling those adapters.
        initViews();
        initUserInfo();
    }


    private void initViews(){
        setTitle(R.string.string_1211);
        payButton = (TextView)findViewById(R.id.vip_ok);
        // Only a vip() value of exactly 1 hides the pay button; any other value shows it.
        int vip =  AccountHelper.getAccount().vip() ;
        if(vip == 1){
            payButton.setVisibility(View.GONE);
        }else{
            payButton.setVisibility(View.VISIBLE);
        }
        TextView infoView = (TextView)findViewById(R.id.text_tip_info);
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.string_1227));
        sb.append("\n1. " + getString(R.string.string_1180));
        sb.append("\n2. " + getString(R.string.string_1182));
        sb.append("\n3. " + getString(R.string.string_1183));
        infoView.setText(sb.toString());

        healthVipDetailView = (TextView)findViewById(R.id.health_vip_check_detail_tv);
        healthVipDetailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second argument tells the two detail links apart in the report: 1 here, 2
                // for the fitness link.
                EventReporter.reportEvent(10162,1,0,null);
                HealthVipPrivilegeActivity.start(ActivityUserVip.this,1);
            }
        });

        fitnessVipDetailView = (TextView)findViewById(R.id.fitness_vip_check_detail_tv);
        fitnessVipDetailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.reportEvent(10162,2,0,null);
                ActivityFitnessVipPrivilege.launch(ActivityUserVip.this);
            }
        });

        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.recycle_vip);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        vipAdapter = new SkuDetailsAdapter(this);
        vipAdapter.setListener(new SkuDetailsAdapter.OnSkuSelectedListener() {
            @Override
            public void onSelected(ProductInfo productInfo) {
                selectedProduct = productInfo;
                // The chosen detail's c() string is itself used as the format, with one empty
                // argument, unlike the inventory callback, which inserts c() into string_1228.
                String priceText = String.format(selectedProduct.productDetails.c() ,"");
                payButton.setText(priceText);
                // Clearing the other list's selection leaves only one highlighted product across
                // both lists, matching the single selectedProduct.
                fitnessAdapter.setSelectedPosition(-1);
            }
        });
        recyclerView.setAdapter(vipAdapter);


        RecyclerView fitnessRecyclerView = (RecyclerView)findViewById(R.id.recycle_vip_fitness);
        fitnessRecyclerView.setNestedScrollingEnabled(false);
        fitnessRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        fitnessAdapter = new SkuDetailsAdapter(this);
        fitnessAdapter.setListener(new SkuDetailsAdapter.OnSkuSelectedListener() {
            @Override
            public void onSelected(ProductInfo productInfo) {
                selectedProduct = productInfo;
                String priceText = String.format(selectedProduct.productDetails.c() ,"");
                payButton.setText(priceText);
                // Mirrors the health list listener and clears the health list's highlight instead.
                vipAdapter.setSelectedPosition(-1);
            }
        });
        fitnessRecyclerView.setAdapter(fitnessAdapter);
        payButton.setOnClickListener(this);
    }

    private void initUserInfo(){
        UserInfo userInfo = AccountHelper.getAccount().getUserInfo();
        SimpleDraweeView meInfoHeadIv = (SimpleDraweeView) findViewById(R.id.me_info_head_iv);
        // An empty or null avatar falls back to the bundled default head image.
        if (!TextUtils.isEmpty(userInfo.avatar)) {
            meInfoHeadIv.setImageURI(userInfo.avatar);
        } else {
            meInfoHeadIv.setImageResource(R.mipmap.person_view_defaulthead);
        }
        ImageView meInfoLoginWay = (ImageView) findViewById(R.id.me_info_loginway);
        // Codes not handled by the switch set no image and leave whatever the layout shows.
        int curLoginWay = AppConfig.getInstance().getPersonLoginWay();
        // login way codes: 0 phone, 4 facebook, 5 google, 6 instagram
        switch (curLoginWay) {
            case 0:
                meInfoLoginWay.setImageResource(R.mipmap.ic_me_login_phone);
                break;
            case 4:
                meInfoLoginWay.setImageResource(R.mipmap.ic_me_login_facebook);
                break;
            case 5:
                meInfoLoginWay.setImageResource(R.mipmap.ic_me_login_google);
                break;
            case 6:
                meInfoLoginWay.setImageResource(R.mipmap.ic_me_login_ins);
                break;

        }

        TextView nickTv = (TextView) findViewById(R.id.me_nick);
        // With no first or family name and an ID longer than four characters, the name shows
        // string_678 filled with the ID's last four characters, e.g. ID "10293847" gives "3847";
        // otherwise the two name parts are joined with no space.
        if (TextUtils.isEmpty(userInfo.first_name)
                && TextUtils.isEmpty(userInfo.family_name)
                && userInfo.getId().length() > 4) {
            nickTv.setText(getString(R.string.string_678,userInfo.getId().substring(userInfo.getId().length() - 4)));
        } else {
            nickTv.setText(userInfo.first_name + userInfo.family_name);
        }
        TextView yodoId = (TextView) findViewById(R.id.me_yodo_id);
        yodoId.setText("ID: " + userInfo.getId());
        // Progress stays up through the catalogue request and both billing query rounds; it is
        // dismissed in queryProducts on an empty ID list, or after the SUBS round.
        showProgress();
        HealthApi.getProductInfos(this);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.vip_ok) {
            // With nothing selected the purchase flow is skipped, but the analytics below are
            // still logged.
            if (selectedProduct != null && selectedProduct.productDetails != null) {
                // The VIP key is stored before the flow starts, so it is set even if the purchase
                // is later cancelled or fails.
                AccountHelper.getAccount().setVipKey(selectedProduct.productDetails.e());
                billingHelper.launchPurchaseFlow(selectedProduct.productDetails);
            }

            // Analytics failures are caught and printed so they never stop the click handling.
            try{
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(AppContext.getContext ());
                Bundle bundle = new Bundle ();
                bundle.putLong ("ts", System.currentTimeMillis ());
                bundle.putString ("app_source", "android");
                bundle.putLong ("uid", AccountHelper.getAccount ().uid ());
                mFirebaseAnalytics.logEvent ("vip_click_pay", bundle);

                g.a(AppContext.getContext()).a("vip_click_pay",bundle);
            }
            catch (Throwable t){
                t.printStackTrace ();
            }

        }
    }

    private void initBilling(){
        billingHelper = new BillingManager(this, new BillingManager.BillingListener() {
            @Override
            public void onSetupSuccess() {
                if (skuInfos == null) {
                    return;
                }
                // Starts the first query round while billingType is still INAPP.
                queryProducts();
            }

            @Override
            public void onInventoryLoaded(List<SkuDetails> details) {
                // An empty or null result skips matching but still advances the round below, so an
                // empty inapp result does not stop the subs query.
                if (details != null && details.size() > 0) {
                    skuDetailsList = details;
                    if (skuInfos == null) {
                        return;
                    }
                    // Matching sets each product's productDetails; the split by productType, not
                    // the round that found the product, decides which list it joins.
                    List<ProductInfo> products = matchSkuDetails(skuInfos, details);
                    List<ProductInfo> inApp = filterByType(products,1);
                    List<ProductInfo> subs = filterByType(products, 2);
                    inappProducts.addAll(inApp);
                    subsProducts.addAll(subs);
                    vipAdapter.setItems(inappProducts);
                    fitnessAdapter.setItems(subsProducts);
                    // Each round highlights the first health item again and, when this round
                    // matched any type 0 or 1 product, resets selectedProduct to the first of
                    // them.
                    vipAdapter.setSelectedPosition(0);
                    if(!inApp.isEmpty()){
                        selectedProduct = inApp.get(0);
                    }
                    if(selectedProduct != null && selectedProduct.productDetails != null){
                        // string_1228 receives the c() string and an empty string as its two
                        // format arguments.
                        String ret =  String.format(getString(R.string.string_1228),selectedProduct.productDetails.c(),"");
                        payButton.setText(ret);
                    }
                }
                // Runs even when details was empty: the first result always triggers the SUBS
                // query, and the second dismisses progress.
                if(billingType == PurchaseType.INAPP){
                    billingType = PurchaseType.SUBS;
                    queryProducts();
                }
                else {
                    dismissProgress();
                }
            }

            // Sends every catalogue g_id in one query with no type filter, so products are
            // separated afterwards by filterByType.
            private void queryProducts(){
                List<String> skuIds = new LinkedList<>();
                for (ProductInfo productInfo : skuInfos) {
                    skuIds.add(productInfo.googleId);
                }
                // With no catalogue entries there is nothing to query, so progress is dismissed
                // and the rounds end here.
                if (skuIds.isEmpty()) {
                    dismissProgress();
                    return;
                }
                switch (billingType ){
                    case SUBS:
                        billingHelper.querySkuDetails(skuIds,"subs");
                        break;
                    default:
                        billingHelper.querySkuDetails(skuIds,"inapp");
                        break;
                }
            }
            @Override
            public void onPurchaseCompleted(Purchase purchase) {
                // Every completed purchase goes through verifyPurchase before any consume or
                // acknowledge.
                verifyPurchase(purchase);
            }
        });
    }

    // group 1 takes product types 0 and 1, group 2 takes product type 2
    private List<ProductInfo> filterByType(List<ProductInfo> productInfos, int productType){
        // Group arguments other than 1 or 2, and productType values outside 0 to 2, yield an empty
        // list; e.g. types [0, 2, 1, 3] with group 1 give the first and third items.
        List<ProductInfo> ret = new ArrayList<>();
        if(productType == 1){
            for(ProductInfo productInfo : productInfos){
                if(productInfo.productType == 0
                        || productInfo.productType == 1){
                    ret.add(productInfo);
                }
            }
        }
        else if(productType == 2){
            for(ProductInfo productInfo : productInfos){
                if(productInfo.productType == 2){
                    ret.add(productInfo);
                }
            }
        }

        return ret;
    }


    /**
     * Keeps catalogue order, attaches the first SkuDetails whose e() equals the product's
     * googleId, and drops products with no match; e.g. ids ["a","b"] against details for "b" alone
     * returns [b]. It changes the passed ProductInfo objects in place.
     */
    private List<ProductInfo> matchSkuDetails(List<ProductInfo> productInfos, List<SkuDetails> details){
        List<ProductInfo> ret = new ArrayList<>();
        for(ProductInfo productInfo :productInfos){
            for(SkuDetails skuDetails : details){
                if(productInfo.googleId.equals(skuDetails.e())) {
                    productInfo.productDetails = skuDetails;
                    ret.add(productInfo);
                    break;
                }
            }
        }
        return ret;
    }

    private void verifyPurchase(final Purchase purchase) {
        // The progress shown here is dismissed in onPurchaseResult, unless the activity is already
        // finishing.
        showProgress();
        // Purchases whose e() contains "yodo_vip_2" go to checkPurchased and every other purchase
        // to checkSubscription; both report to onPurchaseResult with the same purchase.
        if (purchase.e().contains("yodo_vip_2")) {
            PurchaseChecker.checkPurchased(purchase.c(), new PurchaseChecker.PurchaseCallback() {
                @Override
                public void onResult(boolean success, String reason) {
                    onPurchaseResult(purchase, success, reason);
                }
            });
        } else {
            PurchaseChecker.checkSubscription(purchase.c(), new PurchaseChecker.PurchaseCallback() {
                @Override
                public void onResult(boolean success, String reason) {
                    onPurchaseResult(purchase, success, reason);
                }
            });
        }
    }

    private void onPurchaseResult(Purchase purchase, boolean success, String reason) {
        // The check answers through a callback, so a result that arrives after the screen has
        // started closing is dropped without touching views.
        if (isFinishing()) {
            return;
        }
        dismissProgress();

        if (success) {
            // On success the purchase is consumed by its c() value and acknowledged as an object,
            // then the fitness science state is notified and the member flag saved as 1 before the
            // screen closes.
            billingHelper.consumePurchase(purchase.c());
            billingHelper.acknowledgePurchase(purchase);
            ToastUtils.showToastWithAppContext(getString(R.string.string_1232) );
            FitnessScienceController.getInstance();
            FitnessScienceController.notifyScienceChanged(true);
            PlanHomepage.saveMemberFlag(1);
            finish();
        }
        else {
            // On failure the checker's reason text is shown and the screen stays open for another
            // attempt.
            ToastUtils.showToastWithAppContext(reason);
        }
    }


    @Override
    public void onNetFinished(ApiResult apiResult) {
        if(isFinishing()){
            return;
        }
        // The body's data object must hold an infos array; any parse exception is caught and
        // printed, and entries added before it stay.
        if(apiResult.isSuccess()){
            try{
                JSONObject json = apiResult.getBody().getJSONObject("data");
                if(json != null){
                    JSONArray infos = json.getJSONArray("infos");
                    // Cleared first so that a repeated reply replaces the catalogue rather than
                    // adding to it.
                    skuInfos.clear();
                    for(int i = 0; i<infos.length(); i++){
                        ProductInfo productInfo = new ProductInfo();
                        productInfo.id = infos.getJSONObject(i).optString("id");
                        productInfo.productType = infos.getJSONObject(i).optInt("product_type");
                        productInfo.googleId = infos.getJSONObject(i).optString("g_id");
                        productInfo.iapId = infos.getJSONObject(i).optString("iap_id");
                        productInfo.title = infos.getJSONObject(i).optString("title");
                        productInfo.price = infos.getJSONObject(i).optString("price");
                        productInfo.currency = infos.getJSONObject(i).optString("currency");
                        productInfo.monthCount = infos.getJSONObject(i).optString("month_cnt");
                        // Entries without a g_id are left out because queryProducts builds its ID
                        // list from googleId.
                        if(!TextUtils.isEmpty(productInfo.googleId)) {
                            skuInfos.add(productInfo);
                        }
                    }
                }
            }
            catch (Throwable e){
                e.printStackTrace();
            }
        }
        else{
            // A failed request shows the server message but still falls through to initBilling
            // with whatever skuInfos holds.
            ToastUtils.showToastWithAppContext(apiResult.getMessage());
        }
        // Billing starts only after the catalogue reply, so its query rounds use the skuInfos
        // filled above.
        initBilling();
    }
}
