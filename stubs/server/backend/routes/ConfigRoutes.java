package backend.routes;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.ApiError;
import backend.Backend;
import backend.Req;
import backend.Store;

/**
 * Backend replacement: remote config, app updates, notices, push tokens, app events and language
 * packs. The answers come from Store.settings() (seeded once below; a test may change them) and
 * tables app_events, reports (crash logs), fcm_tokens and files (the packs' files).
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
            // The app's languages; a pack holds the texts of plain-named strings, English has none.
            s.put("languages", new ArrayList<>(Arrays.asList(
                    Store.row("language_id", "en", "language_name", "English", "texts", Store.row()),
                    Store.row("language_id", "vi", "language_name", "Tiếng Việt", "texts", Store.row(
                            "home_task_title", "Nhiệm vụ", "home_task_tab_integral", "Nhiệm vụ điểm",
                            "home_task_tab_reward", "Phần thưởng", "home_task_tab_mine", "Nhiệm vụ của tôi",
                            "home_task_sign", "Điểm danh", "home_task_signed", "Đã điểm danh",
                            "home_task_replenish_sign", "Điểm danh bù", "home_task_sign_days", "%1$d ngày liên tiếp",
                            "home_task_sign_reward", "+%1$d điểm hôm nay", "language_english", "Tiếng Anh",
                            "language_chinese", "Tiếng Trung", "language_indonesia", "Tiếng Indonesia",
                            "language_india", "Tiếng Hindi", "language_vietnam", "Tiếng Việt")),
                    Store.row("language_id", "zh", "language_name", "中文", "texts", Store.row(
                            "home_task_title", "任务", "home_task_tab_integral", "积分任务",
                            "home_task_tab_reward", "奖励", "home_task_tab_mine", "我的任务",
                            "home_task_sign", "签到", "home_task_signed", "已签到",
                            "home_task_replenish_sign", "补签", "home_task_sign_days", "连续%1$d天",
                            "home_task_sign_reward", "今日+%1$d积分", "language_english", "英语",
                            "language_chinese", "中文", "language_indonesia", "印尼语",
                            "language_india", "印地语", "language_vietnam", "越南语")))));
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
    static List<Map<String, Object>> currencies() {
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

    /**
     * The languages with their packs: a pack's file (stored again when its texts changed) and md5.
     */
    @SuppressWarnings("unchecked")
    private static synchronized List<Map<String, Object>> languageList() throws Exception {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> language : (List<Map<String, Object>>) settings().get("languages")) {
            Map<String, Object> item = Store.row("language_id", language.get("language_id"),
                    "language_name", language.get("language_name"), "language_os_name", language.get("language_id"),
                    "package_url", "", "md5", "");
            Map<String, Object> texts = (Map<String, Object>) language.get("texts");
            if (!texts.isEmpty()) {
                StringBuilder xml = new StringBuilder("<resources>\n");
                for (Map.Entry<String, Object> text : texts.entrySet()) {
                    xml.append("<string name=\"").append(text.getKey()).append("\">").append(text.getValue()).append("</string>\n");
                }
                byte[] pack = xml.append("</resources>\n").toString().getBytes(StandardCharsets.UTF_8);
                StringBuilder md5 = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(pack)) md5.append(String.format("%02x", b));
                if (!md5.toString().equals(language.get("md5"))) {
                    language.put("package_url", Backend.saveFile(pack, language.get("language_id") + ".xml"));
                    language.put("md5", md5.toString());
                }
                item.put("package_url", language.get("package_url"));
                item.put("md5", md5.toString());
            }
            list.add(item);
        }
        return list;
    }

    /** What cfg AppConfig.parseConfig reads. */
    @SuppressWarnings("unchecked")
    private static Object appConfig() throws Exception {
        Map<String, Object> s = settings();
        Map<String, Object> data = Store.row();
        data.putAll((Map<String, Object>) s.get("switches"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> c : currencies()) {
            list.add(Store.row("currency", c.get("currency"), "symbol", c.get("symbol"), "divide", c.get("divide")));
        }
        data.put("currency_list_v2", list);
        data.put("language_list", languageList());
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
