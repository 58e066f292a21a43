package backend.routes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.ApiError;
import backend.Backend;
import backend.Req;
import backend.Store;

/**
 * Backend replacement: the splash ads. Table ads (pic, url, ads_type, ads_material, ads_time,
 * ads_flag_show, ads_source); /ads/get_ads answers every stored ad for a known user, in id order.
 */
public final class AdsRoutes {
    private AdsRoutes() {
    }

    public static void register() {
        Backend.route("/ads/get_ads", AdsRoutes::ads);
    }

    private static Object ads(Req r) throws ApiError {
        r.user();
        List<Map<String, Object>> ads = new ArrayList<>();
        for (Map<String, Object> ad : Store.table("ads").values()) {
            ads.add(Store.row("task_id", ad.get("id"), "pic", ad.get("pic"), "url", ad.get("url"),
                    "ads_source", ad.getOrDefault("ads_source", 0), "ads_type", ad.getOrDefault("ads_type", 0),
                    "ads_flag_show", ad.getOrDefault("ads_flag_show", 0),
                    "ads_material", ad.getOrDefault("ads_material", 1), "ads_time", ad.getOrDefault("ads_time", 3)));
        }
        return ads;
    }
}
