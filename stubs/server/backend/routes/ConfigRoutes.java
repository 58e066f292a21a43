package backend.routes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.ApiError;
import backend.Backend;
import backend.Req;
import backend.Store;

/**
 * Backend replacement: remote config, app updates, notices, push tokens and app events. The
 * answers come from Store.settings() (seeded once below; a test may change them) and tables
 * app_events, reports (crash logs) and fcm_tokens.
 */
public final class ConfigRoutes {
    private ConfigRoutes() {
    }

    public static void register() {
        Backend.route("/app_config/app_config", r -> appConfig());
        Backend.route("/app_config/check_update", ConfigRoutes::checkUpdate);
        Backend.route("/sport/get_notice_info", r -> settings().get("notice"));
        Backend.route("/sport/get_maintain_notice_info", r -> settings().get("maintain_notice"));
        Backend.route("/sport/v2/upload_fcm_token", r -> {
            Store.insert("fcm_tokens", Store.row("user_id", r.user().get("id"), "fcm", r.require("fcm")));
            return null;
        });
        Backend.route("/sport/report", r -> {
            Store.insert("reports", Store.row("user_id", r.num("user_id", -1), "cmd", r.require("cmd"),
                    "device_id", r.str("device_id", ""), "data", r.str("data", "")));
            return null;
        });
        Backend.route("/manage/report/app_event", r -> {
            Store.insert("app_events", Store.row("user_id", r.num("user_id", -1),
                    "event_time", r.num("event_time", 0), "detail", r.require("detail")));
            return null;
        });
    }

    /** The settings, seeded on first use. */
    public static synchronized Map<String, Object> settings() {
        Map<String, Object> s = Store.settings();
        if (!s.containsKey("switches")) {
            s.put("switches", Store.row("google_login_switch", 1, "facebook_login_switch", 1,
                    "ins_login_switch", 0, "phone_login_switch", 1, "ins_share_switch", 0,
                    "shake_switch", 1, "dns_switch", 0));
            s.put("currencies", new ArrayList<>(Arrays.asList(
                    Store.row("currency", "USD", "symbol", "$", "divide", 100, "countries", "US"),
                    Store.row("currency", "INR", "symbol", "₹", "divide", 100, "countries", "IN"),
                    Store.row("currency", "IDR", "symbol", "Rp", "divide", 1, "countries", "ID"),
                    Store.row("currency", "BRL", "symbol", "R$", "divide", 100, "countries", "BR"))));
            s.put("mall_countries", new ArrayList<>(Arrays.asList("US", "IN")));
            s.put("pay_point", Store.row("start", 1, "get_professional_report", 1,
                    "view_detailed_report", 1, "save_rate", 0.5, "current_price", 4.99));
            // the app's own version (its manifest's versionCode and versionName): only a release
            // a test or user seeds is newer
            s.put("release", Store.row("vcode", 1, "min_vcode", 0, "version", "1.0",
                    "info", "", "apk_size", 0, "apk_url", "", "ignore", 0));
            s.put("notice", Store.row("is_maintain", 0, "title", "", "body", ""));
            s.put("maintain_notice", Store.row("is_maintain", 0, "title", "", "body", ""));
        }
        return s;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> currencies() {
        return (List<Map<String, Object>>) settings().get("currencies");
    }

    /** The currency of the first listed currency whose countries hold the country, else the first one. */
    static String currencyOf(String country) {
        for (Map<String, Object> c : currencies()) {
            if (Arrays.asList(((String) c.get("countries")).split(",")).contains(country)) {
                return (String) c.get("currency");
            }
        }
        return (String) currencies().get(0).get("currency");
    }

    /** What cfg AppConfig.parseConfig reads. */
    @SuppressWarnings("unchecked")
    private static Object appConfig() {
        Map<String, Object> s = settings();
        Map<String, Object> data = Store.row();
        data.putAll((Map<String, Object>) s.get("switches"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> c : currencies()) {
            list.add(Store.row("currency", c.get("currency"), "symbol", c.get("symbol"), "divide", c.get("divide")));
        }
        data.put("currency_list_v2", list);
        data.put("language_list", new ArrayList<>());
        data.put("mall_cy_list", s.get("mall_countries"));
        data.put("pay_point", s.get("pay_point"));
        return data;
    }

    /**
     * Compares the caller's vcode with the release: below min_vcode is refused with 700 (the app
     * blocks until updated; the refusal carries the release's download data), below vcode offers
     * the update.
     */
    @SuppressWarnings("unchecked")
    private static Object checkUpdate(Req r) throws ApiError {
        Map<String, Object> release = (Map<String, Object>) settings().get("release");
        long vcode = r.num("vcode", 0);
        Map<String, Object> data = Store.row("info", release.get("info"), "version", release.get("version"),
                "apk_size", release.get("apk_size"), "apk_url", release.get("apk_url"));
        if (vcode < ((Number) release.get("min_vcode")).longValue()) {
            throw new ApiError(700, "please update to " + release.get("version"), data);
        }
        int need = vcode < ((Number) release.get("vcode")).longValue() ? 1 : 0;
        data.putAll(Store.row("need_update", need, "pop_window", need, "red_point", need,
                "ignore", release.get("ignore")));
        return data;
    }
}
