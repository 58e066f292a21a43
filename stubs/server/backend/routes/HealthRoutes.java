package backend.routes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.ApiError;
import backend.Backend;
import backend.Req;
import backend.Store;

/**
 * Backend replacement: the camera health check and its history. Table health_reports (user_id,
 * heart_rate, systolic_pressure, diastolic_pressure, blood_oxygen, blood_viscosity, pulse, bmi,
 * measure_ts, feedback). Each metric is judged against its normal range: risk_flag 2 (high risk)
 * far outside, 1 (potential risk) just outside, 0 normal; normal_flag 0 below, 1 in, 2 above it. pay_flag is the user's "vip" flag, which
 * only a verified purchase sets. Products (table products, seeded once): the one-time detailed
 * report yodo_vip_2 and the sport-plan subscriptions; a token Play sold is verified once (table
 * purchases) and unlocks its product for the user. A report's evaluation (table
 * health_evaluations) picks a fitness plan; a shared report is served by its link.
 */
public final class HealthRoutes {
    private static final int SYNC_PAGE = 20;

    private HealthRoutes() {
    }

    public static void register() {
        Backend.route("/ai_health_examination/report_health_examination_info", HealthRoutes::report);
        Backend.route("/ai_health_examination/get_health_examination_record_one",
                r -> Store.row("user_health", userHealth(ownReport(r, "report_id"))));
        Backend.route("/ai_health_examination/get_user_homepage_info", r -> {
            Map<String, Object> user = r.user();
            List<Map<String, Object>> rows = Store.select("health_reports", "user_id", user.get("id"));
            return Store.row("join_cnt", Store.table("health_reports").size(), "pay_flag", payFlag(user),
                    "user_health", rows.isEmpty() ? Store.row() : userHealth(rows.get(rows.size() - 1)));
        });
        Backend.route("/ai_health_examination/get_ai_health_deploy", r -> Store.row("pay_flag", payFlag(r.user())));
        Backend.route("/ai_health_examination/get_health_examination_records", HealthRoutes::records);
        Backend.route("/ai_health_examination/report_user_feedback", r -> {
            ownReport(r, "report_id").put("feedback", new java.util.HashMap<>(r.params));
            return null;
        });
        Backend.route("/ai_health_examination/share_ai_health", r -> {
            Map<String, Object> row = ownReport(r, "report_id");
            return Store.row("share_content", "Heart rate " + row.get("heart_rate") + " bpm, blood pressure "
                    + row.get("systolic_pressure") + "/" + row.get("diastolic_pressure") + " mmHg, SpO2 "
                    + row.get("blood_oxygen") + "% ", "share_url", System.getProperty("sporti.api.host")
                    + "/ai_health_examination/shared_report?report_id=" + row.get("id"));
        });
        Backend.route("/ai_health_examination/shared_report", r -> {
            Map<String, Object> row = Store.get("health_reports", r.num("report_id", -1));
            if (row == null) throw ApiError.badParam("report_id");
            return userHealth(row);
        });
        Backend.route("/exercise_plan/report_evaluation_record", r -> {
            Map<String, Object> row = ownReport(r, "health_report_id");
            FitnessRoutes.catalog();
            List<Long> plans = new ArrayList<>(Store.table("fitness_plans").keySet());
            // more intense and frequent answers (and fewer risks) get a later, harder plan
            int level = (int) (r.num("exercise_intensity", 0) + r.num("exercise_frequency", 0));
            int risks = (Integer) userHealth(row).get("high_risk_num");
            Long planId = plans.get(Math.max(0, Math.min(plans.size() - 1, level - risks)));
            Store.insert("health_evaluations", Store.row("user_id", row.get("user_id"), "report_id", row.get("id"),
                    "exercise_intensity", r.num("exercise_intensity", 0),
                    "exercise_frequency", r.num("exercise_frequency", 0),
                    "plan_id", planId));
            return Store.row("plan_id", planId);
        });
        Backend.route("/inapp_purchase/get_product_infos", r -> {
            r.user();
            return Store.row("infos", new ArrayList<>(products().values()));
        });
        Backend.route("/inapp_purchase/android_ack", HealthRoutes::verifyPurchase);
        Backend.route("/inapp_purchase/android_iap_callback", HealthRoutes::verifyPurchase);
        Backend.route("/data_sync/get_user_sync_info", r -> {
            long last = r.num("insert_lastid", 0);
            boolean newer = false;
            for (Map<String, Object> row : Store.select("health_reports", "user_id", r.user().get("id"))) {
                newer |= (Long) row.get("id") > last;
            }
            return Store.row("insert_id", String.valueOf(last), "insert_flag", newer ? 1 : 0);
        });
        Backend.route("/data_sync/sync_user_ai_health_data", r -> {
            long from = r.num("insert_id", 0);
            long last = from;
            List<Object> infos = new ArrayList<>();
            for (Map<String, Object> row : Store.select("health_reports", "user_id", r.user().get("id"))) {
                if ((Long) row.get("id") > from && infos.size() < SYNC_PAGE) {
                    infos.add(userHealth(row));
                    last = (Long) row.get("id");
                }
            }
            return Store.row("insert_lastid", String.valueOf(last), "infos", infos);
        });
    }

    private static Map<String, Object> ownReport(Req r, String param) throws ApiError {
        Map<String, Object> row = Store.get("health_reports", r.num(param, -1));
        if (row == null || !row.get("user_id").equals(r.user().get("id"))) {
            throw ApiError.badParam(param);
        }
        return row;
    }

    private static synchronized Map<Long, Map<String, Object>> products() {
        if (Store.table("products").isEmpty()) {
            Store.insert("products", Store.row("product_type", 1, "g_id", "yodo_vip_2", "iap_id", "",
                    "title", "Detailed health report", "price", "4.99", "currency", "USD", "month_cnt", 0));
            Store.insert("products", Store.row("product_type", 2, "g_id", "vip_subscribe_sport_plan_month",
                    "iap_id", "", "title", "Sport plan, monthly", "price", "2.99", "currency", "USD", "month_cnt", 1));
            Store.insert("products", Store.row("product_type", 2, "g_id", "vip_subscribe_sport_plan_year",
                    "iap_id", "", "title", "Sport plan, yearly", "price", "19.99", "currency", "USD", "month_cnt", 12));
        }
        return Store.table("products");
    }

    /**
     * purchased 1 for a token Play sold for an offered product (not used by another user), which
     * unlocks it for the user: the detailed report ("vip", pay_flag) or the sport plans
     * ("fitness_vip"); else 0.
     */
    private static Object verifyPurchase(Req r) throws ApiError {
        Map<String, Object> user = r.user();
        String product = r.require("product_id");
        String token = r.require("token");
        Map<String, Object> offered = null;
        for (Map<String, Object> p : products().values()) {
            if (product.equals(p.get("g_id"))) offered = p;
        }
        // Play's record of the order (kept by the billing stand-in), as Google answers a token check
        Map<?, ?> orders = (Map<?, ?>) System.getProperties().get("play.billing.orders");
        boolean paid = orders != null && product.equals(orders.get(token));
        Map<String, Object> used = Store.find("purchases", "token", token);
        boolean ok = offered != null && paid && (used == null || used.get("user_id").equals(user.get("id")));
        if (ok && used == null) {
            Store.insert("purchases", Store.row("user_id", user.get("id"), "product_id", product, "token", token));
            user.put("yodo_vip_2".equals(product) ? "vip" : "fitness_vip", 1);
        }
        return Store.row("purchased", ok ? 1 : 0);
    }

    /** 1 when the user holds a verified purchase. */
    public static int payFlag(Map<String, Object> user) {
        Object vip = user.get("vip");
        return vip == null ? 0 : ((Number) vip).intValue();
    }

    private static Object report(Req r) throws ApiError {
        Map<String, Object> user = r.user();
        Map<String, Object> row = Store.insert("health_reports", Store.row("user_id", user.get("id"),
                "heart_rate", r.num("heart_rate", 0), "systolic_pressure", r.num("systolic_prssure", 0),
                "diastolic_pressure", r.num("diastolic_pressure", 0), "blood_oxygen", r.num("blood_oxygen", 0),
                "blood_viscosity", Double.parseDouble(r.str("blood_viscosity", "0")),
                "pulse", r.str("pulse", ""), "bmi", Double.parseDouble(r.str("bmi", "0")),
                "measure_ts", r.num("measure_ts", System.currentTimeMillis() / 1000)));
        return Store.row("report_id", String.valueOf(row.get("id")));
    }

    /** Reports of the user measured from day date_begin to day date_end (yyyyMMdd, both optional). */
    private static Object records(Req r) throws ApiError {
        Map<String, Object> user = r.user();
        long begin = r.num("date_begin", 0);
        long end = r.num("date_end", Long.MAX_VALUE);
        List<Object> infos = new ArrayList<>();
        List<Map<String, Object>> rows = Store.select("health_reports", "user_id", user.get("id"));
        for (Map<String, Object> row : rows) {
            long day = Long.parseLong(new java.text.SimpleDateFormat("yyyyMMdd")
                    .format(new java.util.Date((Long) row.get("measure_ts") * 1000)));
            if (day >= begin && day <= end) infos.add(userHealth(row));
        }
        return Store.row("health_infos", infos, "health_examination_num", rows.size());
    }

    /** The user_health object HealthInfoParser reads. */
    private static Map<String, Object> userHealth(Map<String, Object> row) {
        Map<String, Object> health = Store.row("report_id", row.get("id"), "update_ts", row.get("measure_ts"));
        int high = 0;
        int potential = 0;
        Object[][] metrics = {
                {"heart_rate", 60.0, 100.0, 20.0}, {"systolic_pressure", 90.0, 140.0, 20.0},
                {"diastolic_pressure", 60.0, 90.0, 15.0}, {"blood_oxygen", 95.0, 100.0, 5.0},
                {"blood_viscosity", 3.5, 5.5, 1.0}, {"bmi", 18.5, 24.0, 4.0}};
        for (Object[] m : metrics) {
            String key = (String) m[0];
            double value = ((Number) row.get(key)).doubleValue();
            double low = (Double) m[1];
            double up = (Double) m[2];
            double margin = (Double) m[3];
            int risk = value >= low && value <= up ? 0 : value < low - margin || value > up + margin ? 2 : 1;
            high += risk == 2 ? 1 : 0;
            potential += risk == 1 ? 1 : 0;
            health.put(key + "_info", Store.row(key, row.get(key), "normal_flag", risk == 0 ? 1 : value < low ? 0 : 2,
                    "show_flag", 1, "risk_flag", risk,
                    "health_result", risk == 0 ? "normal" : value < low ? "low" : "high",
                    "health_recommend_content", key + " normal range " + low + "-" + up));
        }
        health.put("pulse_info", Store.row("pulse", row.get("pulse"), "normal_flag", 1, "show_flag", 1, "risk_flag", 0,
                "health_result", "normal", "health_recommend_content", "pulse wave recorded"));
        health.put("high_risk_num", high);
        health.put("potential_risk_num", potential);
        return health;
    }
}
