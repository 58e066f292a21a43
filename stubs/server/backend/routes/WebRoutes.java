package backend.routes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.ApiError;
import backend.Backend;
import backend.Req;
import backend.Store;

/**
 * Backend replacement: the mall tab's paths (SupportApi) and the ad paths besides the splash ads
 * (AdsRoutes): the rewarded-video check of AppLovinAdManager, table "ad_requests" (user_id,
 * placement_name) limited per user and placement by the setting "ads_limit" (default 10, code 5
 * past it), and ad reports.
 */
public final class WebRoutes {
    private WebRoutes() {
    }

    public static void register() {
        Backend.route("/mall/main", WebRoutes::mallMain);
        Backend.route("/mall/notify_switch", WebRoutes::notifySwitch);
        Backend.route("/ads/can_request_ads", WebRoutes::canRequestAds);
        Backend.route("/ads/report_ads", r -> Store.insert("ad_reports", new java.util.HashMap<>(r.params)));
    }

    private static Object mallMain(Req r) throws ApiError {
        Map<String, Object> user = r.user();
        return Store.row("notify_switch", user.getOrDefault("mall_notify_switch", 0L), "cy", r.str("cy", ""));
    }

    private static Object notifySwitch(Req r) throws ApiError {
        Map<String, Object> user = r.user();
        user.put("mall_notify_switch", 1L);
        return Store.row("notify_switch", 1L);
    }

    private static Object canRequestAds(Req r) throws ApiError {
        Map<String, Object> user = r.user();
        String placement = r.require("placement_name");
        long limit = ((Number) Store.settings().getOrDefault("ads_limit", 10L)).longValue();
        List<Map<String, Object>> done = new ArrayList<>();
        for (Map<String, Object> row : Store.select("ad_requests", "user_id", user.get("id"))) {
            if (placement.equals(row.get("placement_name"))) done.add(row);
        }
        if (done.size() >= limit) throw new ApiError(5, "no more ads today");
        Store.insert("ad_requests", Store.row("user_id", user.get("id"), "placement_name", placement));
        return Store.row("left", limit - done.size() - 1);
    }
}
