/*
 * Keeps one current SiteInfo in a lazily created singleton and persists it as JSON text under
 * SiteObject in the cache returned by AccountHelper.getSuffixedCache. The constructor loads the
 * stored JSON into the initial site. saveSite serializes a new site, replaces the current one and
 * writes the text back. getSite returns the held instance, not a copy.
 */
package com.talsaro.sport.health.base.location;

import com.talsaro.sport.common.utils.JsonUtil;
import com.talsaro.sport.health.base.account.AccountHelper;

import org.json.JSONObject;

public class SiteInfoManager {

    private static SiteInfoManager instance;
    public final String provinceKey = "lo_province";
    public final String cityKey = "lo_city";
    public final String areaKey = "lo_area";
    public final String addressKey = "lo_address";
    public final String phoneKey = "lo_phone";
    public final String longitudeKey = "lo_longitude";
    public final String latitudeKey = "lo_latitude";
    public final String cityCodeKey = "lo_cityCode";
    /**
     * Starts as an empty SiteInfo, and saveSite ignores null, so getSite never returns null even
     * when nothing was stored.
     */
    SiteInfo site = new SiteInfo();

    private SiteInfoManager() {
        loadSite();
    }

    /**
     * The first call reads the stored site from the cache.
     */
    public static SiteInfoManager getInstance() {
        if (instance == null) {
            instance = new SiteInfoManager();
        }
        return instance;
    }

    public void saveSite(SiteInfo site) {
        if (site == null)
            return;
        // Phone is saved but loadSite does not read it back, and name is not saved.
        JSONObject json = new JSONObject();
        try {
            json.put(provinceKey, site.getProvince());
            json.put(cityKey, site.getCity());
            json.put(areaKey, site.getArea());
            json.put(addressKey, site.getAddress());
            json.put(phoneKey, site.getPhone());
            json.put(longitudeKey, site.getLongitude());
            // org.json drops a key whose value is null, so unset strings are absent from the
            // stored JSON.
            json.put(latitudeKey, site.getLatitude());
            json.put(cityCodeKey,site.getCityCode());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The held site is replaced even if building the JSON failed, and the passed object is
        // kept by reference.
        this.site = site;
        AccountHelper.getSuffixedCache("SiteObject").putString("SiteObject", json.toString());
    }

    public SiteInfo getSite() {
        return this.site;
    }

    private void loadSite() {
        // When the stored text yields no JSON object, the site stays empty.
        String siteStr = AccountHelper.getSuffixedCache("SiteObject").getString("SiteObject", null);
        JSONObject json = JsonUtil.parseJsonObject(siteStr);
        if (json != null) {
            site.setAddress( json.optString(addressKey));
            site.setArea( json.optString(areaKey));
            site.setProvince(json.optString(provinceKey));
            site.setCity( json.optString(cityKey));
            // optDouble gives NaN, not 0, for a missing coordinate.
            site.setLatitude(json.optDouble(latitudeKey));
            site.setLongitude(json.optDouble(longitudeKey));
            // A missing city code reads as -1.
            site.setCityCode(json.optString(cityCodeKey,"-1"));
        }
    }
}
