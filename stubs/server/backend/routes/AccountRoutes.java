package backend.routes;

import java.util.Map;
import java.util.Random;
import java.util.UUID;

import backend.ApiError;
import backend.Backend;
import backend.Req;
import backend.Store;

/**
 * Backend replacement: users, sessions and profiles. Tables: users (device_id, phone,
 * google_uid, facebook_uid, ins_code and the profile fields), sessions (xyy, user_id), sms_codes
 * (phone, code), task_tokens (user_id, device_id, token, ts: the session handed to other apps).
 */
public final class AccountRoutes {
    private static final Random random = new Random();

    private AccountRoutes() {
    }

    public static void register() {
        Backend.route("/sport/get_user_id_by_device", r -> login(userBy("device_id", r.require("device_id"), r), r));
        Backend.route("/sport/login/phone/upload", AccountRoutes::sendSmsCode);
        Backend.route("/sport/login/phone/verify", AccountRoutes::phoneLogin);
        Backend.route("/sport/login/ggp/verify", r -> {
            r.require("token");
            return login(userBy("google_uid", r.require("uid"), r), r);
        });
        Backend.route("/sport/login/fb/verify", r -> {
            r.require("access_token");
            return login(userBy("facebook_uid", r.require("facebook_uid"), r), r);
        });
        Backend.route("/sport/login/ins/verify", r -> login(userBy("ins_code", r.require("code"), r), r));
        Backend.route("/sport/v2/get_user_info", r -> profile(r.user()));
        Backend.route("/sport/v2/update_user_info", AccountRoutes::updateProfile);
        Backend.route("/sport/v2/set_country", AccountRoutes::setCountry);
        Backend.route("/sport/v2/upload_avatar", r -> {
            Map<String, Object> user = r.user();
            byte[] image = r.files.get("file");
            if (image == null) throw ApiError.badParam("file");
            user.put("avatar", Backend.saveFile(image, "avatar_" + user.get("id") + ".jpg") + "?v=" + image.length);
            return profile(user);
        });
        Backend.route("/task/token", r -> {
            Map<String, Object> token = Store.insert("task_tokens", Store.row("user_id", r.user().get("id"),
                    "device_id", r.str("device_id", ""), "token", UUID.randomUUID().toString().replace("-", ""),
                    "ts", System.currentTimeMillis() / 1000));
            return Store.row("token", token.get("token"), "ts", token.get("ts"));
        });
    }

    /** Issues a new 6-digit code for the number; the app must send it back to log in. */
    private static Object sendSmsCode(Req r) throws ApiError {
        String phone = r.str("country_code", "") + r.require("phone");
        Map<String, Object> row = Store.find("sms_codes", "phone", phone);
        if (row == null) row = Store.insert("sms_codes", Store.row("phone", phone));
        row.put("code", String.format("%06d", random.nextInt(1000000)));
        row.put("ts", System.currentTimeMillis() / 1000);
        return null;
    }

    /** The code last issued for country code + phone, or null (what the SMS would carry). */
    public static String smsCode(String countryCode, String phone) {
        Map<String, Object> row = Store.find("sms_codes", "phone", countryCode + phone);
        return row == null ? null : (String) row.get("code");
    }

    /** Refuses with code 2 unless code is the one issued for the number; a code is used once. */
    public static void checkSmsCode(String countryCode, String phone, String code) throws ApiError {
        Map<String, Object> row = Store.find("sms_codes", "phone", countryCode + phone);
        if (row == null || code == null || !code.equals(row.get("code"))) {
            throw new ApiError(2, "wrong verification code");
        }
        row.remove("code");
    }

    private static Object phoneLogin(Req r) throws ApiError {
        String phone = r.require("phone");
        String countryCode = r.str("country_code", "");
        checkSmsCode(countryCode, phone, r.require("code"));
        return login(userBy("phone", countryCode + phone, r), r);
    }

    /**
     * The user holding key = value; else the one named by oid (used before login), who takes the
     * key; else a new user.
     */
    private static Map<String, Object> userBy(String key, String value, Req r) throws ApiError {
        Map<String, Object> user = Store.find("users", key, value);
        if (user == null) {
            user = Store.get("users", r.num("oid", -1));
            if (user == null) {
                user = Store.insert("users", Store.row("nick", "", "first_name", "", "family_name", "",
                        "sex", 0, "birthday", "", "avatar", "", "cy", r.str("cy", ""), "currency", "",
                        "status", 0, "reg_ts", System.currentTimeMillis() / 1000, "inviter_id", 0L));
            }
            user.put(key, value);
        }
        return user;
    }

    /**
     * Opens a session; the answer is what Account.parseLoginSucce reads. The app keeps it as the
     * user's profile (UserInfo), so it carries the stored profile and switches too.
     */
    private static Object login(Map<String, Object> user, Req r) {
        String xyy = UUID.randomUUID().toString().replace("-", "");
        Store.insert("sessions", Store.row("xyy", xyy, "user_id", user.get("id"),
                "device_id", r.str("device_id", "")));
        Map<String, Object> answer = profile(user);
        for (String key : new String[]{"height", "weight", "privacy_homepage", "privacy_nearby", "privacy_sports_list"}) {
            answer.put(key, user.getOrDefault(key, 0));
        }
        answer.put("fcm_switch", user.getOrDefault("fcm_switch", 1));
        answer.putAll(Store.row("xyy", xyy,
                "can_invite", ((Long) user.get("inviter_id")) == 0 ? 1 : 0,
                "need_currency", "".equals(user.get("currency")) ? 1 : 0,
                "need_avatar", "".equals(user.get("avatar")) ? 1 : 0));
        return answer;
    }

    /** The fields Account.syncUserInfo reads. */
    public static Map<String, Object> profile(Map<String, Object> user) {
        return Store.row("user_id", user.get("id"), "status", user.get("status"),
                "family_name", user.get("family_name"), "first_name", user.get("first_name"),
                "reg_ts", user.get("reg_ts"), "nick", user.get("nick"), "sex", user.get("sex"),
                "currency", user.get("currency"), "cy", user.get("cy"),
                "birthday", user.get("birthday"), "avatar", user.get("avatar"));
    }

    private static Object updateProfile(Req r) throws ApiError {
        Map<String, Object> user = r.user();
        for (String key : new String[]{"family_name", "first_name", "birthday", "nick"}) {
            if (r.params.containsKey(key)) user.put(key, r.params.get(key));
        }
        // the name other screens show: the app joins the two names without a space
        if (r.params.containsKey("first_name") || r.params.containsKey("family_name")) {
            user.put("nick", "" + user.get("first_name") + user.get("family_name"));
        }
        if (r.params.containsKey("sex")) user.put("sex", (int) r.num("sex", 0));
        if (r.params.containsKey("height")) user.put("height", (int) r.num("height", 0));
        if (r.params.containsKey("weight")) user.put("weight", Double.parseDouble(r.params.get("weight")));
        return profile(user);
    }

    /** Sets the user's country and the currency the config gives that country. */
    private static Object setCountry(Req r) throws ApiError {
        Map<String, Object> user = r.user();
        String country = r.require("country");
        user.put("cy", country);
        user.put("currency", ConfigRoutes.currencyOf(country));
        return profile(user);
    }
}
