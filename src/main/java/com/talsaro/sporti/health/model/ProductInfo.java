/*
 * Holds one store product, read from a server JSON object, with string fields for price and month
 * count. The productDetails field is not set by either constructor and has to be assigned
 * separately.
 */
package com.talsaro.sporti.health.model;

import com.android.billingclient.api.SkuDetails;

import org.json.JSONObject;

public class ProductInfo{
    public String currency;
    public String monthCount;
    public String price;
    public String title;

    public String id;

    public String googleId;
    public String iapId;
    public int productType;
    public SkuDetails productDetails; //谷歌商品信息


    public ProductInfo() {

    }

    public ProductInfo(JSONObject obj) {
        id = obj.optString("id");
        productType = obj.optInt("product_type");
        googleId = obj.optString("g_id");
        iapId = obj.optString("iap_id");
        title = obj.optString("title");
        price = obj.optString("price");
        currency = obj.optString("currency");
        monthCount = obj.optString("month_cnt");
    }
}
