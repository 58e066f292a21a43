/*
 * Registers the sport handlers on Backend, each reading a Req and working on in-memory Store
 * tables. pushSteps parses the JSON step groups, and a group with the same run_ts as an earlier
 * one for that user replaces it. pullSteps then sums steps per local_date and adds the distance
 * and calories of runs whose time formats to that date. pushRun creates or updates a run, and
 * pushPath attaches its track. ownRun guards the per-run routes, so another user's runner_id gives
 * a bad-parameter error. page clamps begin_cnt and end_cnt into the list, and a share reward is
 * drawn once per local date through WalletRoutes.credit.
 */
package backend.routes;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import backend.ApiError;
import backend.Backend;
import backend.Req;
import backend.Store;

/**
 * Backend replacement: the record and step sync and the sport reports. Tables steps (user_id,
 * run_ts, cost_time, step, foot_type, timezone, local_date, runner_id), runs (user_id, kind_id,
 * distance, cost_time, status, time, location_sdk, latitude, longitude, caloric, sensor_length,
 * trickSensorCount, run_source, UserGpsRadius, activity_id, detail, inner_detail, inner_kind),
 * running_recovers, location_reports, log_files, share_rewards (user_id, local_date, reward).
 * Runs also carry appeal_status (0 none, 1 in appeal, 2 accepted, 3 refused); status != 0 marks
 * a flagged run. The sync paths and the record screens' reads answer at the envelope's top level,
 * where their callers read. The share reward amount is Store.settings() "share_reward".
 */
public final class SportRoutes {
    /** Groups the client may send in its next step batch (next_cnt). */
    private static final int STEP_BATCH = 50;

    private SportRoutes() {
    }

    public static void register() {
        Backend.route("/sport/v2/report_runner_info_step_batch", SportRoutes::pushSteps);
        Backend.route("/sport/get_user_group_run_step", SportRoutes::pullSteps);
        Backend.route("/sport/report_runner_info", SportRoutes::pushRun);
        Backend.route("/sport/report_runner_path_data", SportRoutes::pushPath);
        Backend.route("/sport/get_runner_info", SportRoutes::pullRuns);
        Backend.route("/sport/get_runner_path_data", r -> {
            Map<String, Object> run = ownRun(r);
            return new Backend.TopLevel(Store.row("runner_id", run.get("id"), "detail", run.get("detail"),
                    "inner_detail", run.get("inner_detail")));
        });
        Backend.route("/sport/delete_runner_info", r -> {
            Store.table("runs").remove(ownRun(r).get("id"));
            return null;
        });
        Backend.route("/yd_offer_reward/get_exercise_detail", r -> {
            r.user();
            Map<String, Object> run = Store.get("runs", Long.parseLong(r.require("runner_id")));
            Map<String, Object> who = Store.get("users", r.num("who_user_id", 0));
            if (run == null || who == null || !run.get("user_id").equals(who.get("id"))) throw ApiError.badParam("runner_id");
            return new Backend.TopLevel(Store.row("runner_id", run.get("id"), "distance", Math.round((Double) run.get("distance")),
                    "run_ts", run.get("time"), "user_nick", who.get("nick"), "like_cnt", 0, "like_flag", 0,
                    "reward_people", 0));
        });
        Backend.route("/sport/get_runner_record_appeal", r ->
                new Backend.TopLevel(Store.row("status", ownRun(r).getOrDefault("appeal_status", 0L))));
        Backend.route("/sport/appeal_runner_record", r -> {
            Map<String, Object> run = ownRun(r);
            if (Long.valueOf(0).equals(run.get("status"))) throw new ApiError(2, "record is not flagged");
            if (!Long.valueOf(0).equals(run.getOrDefault("appeal_status", 0L))) throw new ApiError(3, "already appealed");
            run.put("appeal_status", 1L);
            return null;
        });
        Backend.route("/sport/v2/draw_share_reward", SportRoutes::drawShareReward);
        Backend.route("/sport/v2/get_step_share_info", SportRoutes::stepShareInfo);
        Backend.route("/sport/get_head_batch", r -> {
            List<Object> infos = new ArrayList<>();
            for (String id : r.require("user_ids").split(",")) {
                Map<String, Object> u = Store.get("users", Long.parseLong(id.trim()));
                if (u != null) infos.add(Store.row("user_id", u.get("id"), "head_url_http", u.getOrDefault("avatar", "")));
            }
            return new Backend.TopLevel(Store.row("infos", infos));
        });
        Backend.route("/sport/v2/report_running_recover", r -> {
            Store.insert("running_recovers", Store.row("user_id", r.user().get("id"),
                    "retry", r.num("kind_id", 0), "recovered", r.str("bRecover", "false")));
            return null;
        });
        Backend.route("/sport/v2/report_location", r -> {
            Store.insert("location_reports", new java.util.HashMap<String, Object>(r.params));
            return null;
        });
        Backend.route("/sport/upload_file", r -> {
            List<Object> urls = new ArrayList<>();
            for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
                String url = Backend.saveFile(f.getValue(), f.getKey());
                Store.insert("log_files", Store.row("field", f.getKey(), "url", url));
                urls.add(url);
            }
            if (urls.isEmpty()) throw ApiError.badParam("file");
            return Store.row("urls", urls);
        });
    }

    private static Object pushSteps(Req r) throws ApiError {
        Object uid = r.user().get("id");
        JsonArray groups;
        try {
            groups = JsonParser.parseString(r.require("steps_array_json")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw ApiError.badParam("steps_array_json");
        }
        long runnerId = Store.nextId("step_batches");
        List<Object> resp = new ArrayList<>();
        for (JsonElement e : groups) {
            JsonObject g = e.getAsJsonObject();
            int index = g.get("index").getAsInt();
            long step = g.has("step") ? g.get("step").getAsLong() : -1;
            if (step < 0 || !g.has("run_ts") || !g.has("local_date")) {
                resp.add(Store.row("code", 1, "index", index));
                continue;
            }
            long runTs = g.get("run_ts").getAsLong();
            // A group sent again (same start) replaces the earlier one.
            for (Map<String, Object> old : Store.select("steps", "user_id", uid)) {
                if (old.get("run_ts").equals(runTs)) Store.table("steps").remove(old.get("id"));
            }
            Store.insert("steps", Store.row("user_id", uid, "run_ts", runTs,
                    "cost_time", g.has("cost_time") ? g.get("cost_time").getAsLong() : 0L, "step", step,
                    "foot_type", g.has("foot_type") ? g.get("foot_type").getAsString() : "",
                    "timezone", g.has("timezone") ? g.get("timezone").getAsString() : "",
                    "local_date", g.get("local_date").getAsString(), "runner_id", runnerId));
            resp.add(Store.row("code", 0, "index", index));
        }
        return new Backend.TopLevel(Store.row("steps_array_resp", resp, "runner_id", runnerId,
                "next_cnt", STEP_BATCH));
    }

    /** One entry per day with steps, newest first; distance and caloric from that day's runs. */
    private static Object pullSteps(Req r) throws ApiError {
        Object uid = r.user().get("id");
        TreeMap<String, Map<String, Object>> days = new TreeMap<>();
        for (Map<String, Object> s : Store.select("steps", "user_id", uid)) {
            Map<String, Object> day = days.computeIfAbsent((String) s.get("local_date"), d ->
                    Store.row("time", s.get("run_ts"), "the_day", d, "caloric", 0L, "distance", 0.0, "step", 0L));
            day.put("time", Math.min((Long) day.get("time"), (Long) s.get("run_ts")));
            day.put("step", (Long) day.get("step") + (Long) s.get("step"));
        }
        java.text.SimpleDateFormat fmt = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH);
        for (Map<String, Object> run : Store.select("runs", "user_id", uid)) {
            Map<String, Object> day = days.get(fmt.format(new java.util.Date((Long) run.get("time") * 1000)));
            if (day != null) {
                day.put("distance", (Double) day.get("distance") + (Double) run.get("distance"));
                day.put("caloric", (Long) day.get("caloric") + Math.round((Double) run.get("caloric")));
            }
        }
        List<Object> all = new ArrayList<>(days.descendingMap().values());
        return new Backend.TopLevel(Store.row("cnt", all.size(), "infos", page(all, r)));
    }

    private static Object pushRun(Req r) throws ApiError {
        Object uid = r.user().get("id");
        Map<String, Object> run = Store.get("runs", r.num("runner_id", 0));
        if (run == null || !run.get("user_id").equals(uid)) {
            run = Store.insert("runs", Store.row("user_id", uid));
        }
        run.put("runner_id", run.get("id"));
        run.put("kind_id", r.num("kind_id", 0));
        run.put("distance", dbl(r, "distance"));
        run.put("cost_time", r.num("cost_time", 0));
        run.put("status", r.num("status", 0));
        run.put("time", r.num("time", 0));
        run.put("location_sdk", r.num("location_sdk", 0));
        run.put("latitude", dbl(r, "latitude"));
        run.put("longitude", dbl(r, "longitude"));
        run.put("caloric", dbl(r, "caloric"));
        run.put("sensor_length", r.num("sensor_length", 0));
        run.put("trickSensorCount", r.num("trickSensorCount", 0));
        run.put("run_source", r.str("run_source", "normal"));
        run.put("UserGpsRadius", r.num("UserGpsRadius", 0));
        run.put("activity_id", r.num("activity_id", 0));
        return new Backend.TopLevel(Store.row("runner_id", run.get("id")));
    }

    /** The indoor detail (inner_detail) or the track (detail, checked against detail_crc). */
    private static Object pushPath(Req r) throws ApiError {
        Map<String, Object> run = ownRun(r);
        if (r.params.containsKey("inner_detail")) {
            run.put("inner_detail", r.params.get("inner_detail"));
            run.put("inner_kind", r.str("inner_kind", ""));
            return new Backend.TopLevel(Store.row("runner_id", run.get("id")));
        }
        String detail = r.require("detail");
        String crc = r.str("detail_crc", null);
        if (crc != null) {
            CRC32 crc32 = new CRC32();
            crc32.update(detail.getBytes(StandardCharsets.UTF_8));
            if (!crc.equals(String.valueOf(crc32.getValue()))) throw ApiError.badParam("detail_crc");
        }
        run.put("detail", detail);
        return new Backend.TopLevel(Store.row("runner_id", run.get("id")));
    }

    private static Object pullRuns(Req r) throws ApiError {
        Object uid = r.user().get("id");
        long kind = r.num("kind_id", -1);
        List<Object> all = new ArrayList<>();
        double total = 0, outdoor = 0, indoor = 0;
        long costTime = 0;
        List<Map<String, Object>> runs = Store.select("runs", "user_id", uid);
        for (int i = runs.size() - 1; i >= 0; i--) {
            Map<String, Object> run = runs.get(i);
            if (kind >= 0 && !run.get("kind_id").equals(kind)) continue;
            double distance = (Double) run.get("distance");
            total += distance;
            costTime += (Long) run.get("cost_time");
            if (run.get("kind_id").equals(0L)) outdoor += distance;
            if (run.get("kind_id").equals(1L)) indoor += distance;
            all.add(Store.row("runner_id", run.get("id"), "user_id", uid, "kind_id", run.get("kind_id"),
                    "distance", distance, "cost_time", run.get("cost_time"), "status", run.get("status"),
                    "time", run.get("time"), "location_sdk", run.get("location_sdk"),
                    "caloric", Math.round((Double) run.get("caloric"))));
        }
        return new Backend.TopLevel(Store.row("total_cnt", all.size(), "infos", page(all, r),
                "total_cost_time", costTime, "total_distance", Math.round(total),
                "outdoor_distance", Math.round(outdoor), "indoor_distance", Math.round(indoor)));
    }

    /** One share reward per user and local day (code 17 after that), credited to the wallet. */
    private static Object drawShareReward(Req r) throws ApiError {
        Map<String, Object> user = r.user();
        String day = r.require("local_date");
        for (Map<String, Object> d : Store.select("share_rewards", "user_id", user.get("id"))) {
            if (day.equals(d.get("local_date"))) throw new ApiError(17, "share reward already drawn today");
        }
        long reward = ((Number) Store.settings().getOrDefault("share_reward", 100)).longValue();
        Store.insert("share_rewards", Store.row("user_id", user.get("id"), "local_date", day, "reward", reward));
        WalletRoutes.credit(user, reward, "share");
        return Store.row("reward", reward);
    }

    /** The day's pushed steps of who_user_id and three history figures (days walked, best day, total). */
    private static Object stepShareInfo(Req r) throws ApiError {
        r.user();
        String dayId = r.require("day_id");
        String day = dayId.length() == 8 ? dayId.substring(0, 4) + "-" + dayId.substring(4, 6) + "-" + dayId.substring(6) : dayId;
        TreeMap<String, Long> perDay = new TreeMap<>();
        for (Map<String, Object> s : Store.select("steps", "user_id", r.num("who_user_id", 0))) {
            perDay.merge((String) s.get("local_date"), (Long) s.get("step"), Long::sum);
        }
        long best = 0, total = 0;
        for (long v : perDay.values()) {
            best = Math.max(best, v);
            total += v;
        }
        List<Object> infos = List.of(Store.row("unit", "days", "number", perDay.size(), "content", "days walked"),
                Store.row("unit", "steps", "number", best, "content", "best day"),
                Store.row("unit", "steps", "number", total, "content", "all steps"));
        Object pics = Store.settings().getOrDefault("step_share_pics", List.of());
        return new Backend.TopLevel(Store.row("steps", perDay.getOrDefault(day, 0L), "cnt", perDay.size(),
                "pics", pics, "pics_new", pics, "infos", infos, "share_flag", 1, "like_cnt", 0, "like_flag", 0,
                "reward_people", Store.table("share_rewards").size()));
    }

    private static Map<String, Object> ownRun(Req r) throws ApiError {
        Map<String, Object> run = Store.get("runs", Long.parseLong(r.require("runner_id")));
        if (run == null || !run.get("user_id").equals(r.user().get("id"))) throw ApiError.badParam("runner_id");
        return run;
    }

    private static List<Object> page(List<Object> all, Req r) throws ApiError {
        int from = (int) Math.min(all.size(), Math.max(0, r.num("begin_cnt", 0)));
        int to = (int) Math.min(all.size(), Math.max(from, r.num("end_cnt", all.size())));
        return new ArrayList<>(all.subList(from, to));
    }

    private static double dbl(Req r, String name) throws ApiError {
        try {
            return Double.parseDouble(r.str(name, "0"));
        } catch (NumberFormatException e) {
            throw ApiError.badParam(name);
        }
    }
}
