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
 * far outside, 1 (potential risk) just outside, 0 normal. pay_flag is the user's "vip" flag, which
 * only a verified purchase sets.
 */
public final class HealthRoutes {
    private static final int SYNC_PAGE = 20;

    private HealthRoutes() {
    }

    public static void register() {
        Backend.route("/ai_health_examination/report_health_examination_info", HealthRoutes::report);
        Backend.route("/ai_health_examination/get_health_examination_record_one", r -> {
            Map<String, Object> row = Store.get("health_reports", r.num("report_id", -1));
            if (row == null || !row.get("user_id").equals(r.user().get("id"))) {
                throw ApiError.badParam("report_id");
            }
            return Store.row("user_health", userHealth(row));
        });
        Backend.route("/ai_health_examination/get_user_homepage_info", r -> {
            Map<String, Object> user = r.user();
            List<Map<String, Object>> rows = Store.select("health_reports", "user_id", user.get("id"));
            return Store.row("join_cnt", Store.table("health_reports").size(), "pay_flag", payFlag(user),
                    "user_health", rows.isEmpty() ? Store.row() : userHealth(rows.get(rows.size() - 1)));
        });
        Backend.route("/ai_health_examination/get_health_examination_records", HealthRoutes::records);
        Backend.route("/ai_health_examination/report_user_feedback", r -> {
            Map<String, Object> row = Store.get("health_reports", r.num("report_id", -1));
            if (row == null || !row.get("user_id").equals(r.user().get("id"))) {
                throw ApiError.badParam("report_id");
            }
            row.put("feedback", new java.util.HashMap<>(r.params));
            return null;
        });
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
            health.put(key + "_info", Store.row(key, row.get(key), "normal_flag", risk == 0 ? 1 : 0,
                    "show_flag", 1, "risk_flag", risk,
                    "health_result", risk == 0 ? "normal" : value < low ? "low" : "high",
                    "health_recommend_content", key + " normal range " + low + "-" + up));
        }
        health.put("pulse_info", Store.row("pulse", row.get("pulse"), "normal_flag", 1, "show_flag", 1, "risk_flag", 0));
        health.put("high_risk_num", high);
        health.put("potential_risk_num", potential);
        return health;
    }
}
