package backend.routes;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import backend.ApiError;
import backend.Backend;
import backend.Req;
import backend.Store;

/**
 * Backend replacement: fitness plans and courses. Catalog tables (seeded once by catalog(), tests
 * may add rows): fitness_plans (title, type, type_name, days: list of course id lists, free_days),
 * fitness_courses (title, description, actions: list of action rows, media: the served clip).
 * User tables: user_plans (user_id, plan_id, begin_ts = local midnight of the day it was added,
 * status), trainings (user_id, course_id, action_id, day_index, cost_time, caloric, train_ts),
 * plan_feedback, fitness_banners (title, subtitle, image_url, jump_url, action_type: the plans home's
 * banners). is_free 1 marks a day only members may train; exercise_member_flag is the user's
 * "fitness_vip" flag, which only a verified purchase sets. body_guides (guide_type, course_id,
 * seeded with the catalog): the course a run or ride guide points to, answered at the envelope's
 * top level, where BodyGuideManager reads it.
 */
public final class FitnessRoutes {
    private static final long DAY = 86400L;

    private FitnessRoutes() {
    }

    public static void register() {
        Backend.route("/exercise_plan/get_homepage", FitnessRoutes::homepage);
        Backend.route("/exercise_plan/get_plan_detail_info", FitnessRoutes::planDetail);
        Backend.route("/exercise_plan/operate_user_plan", r -> {
            Map<String, Object> user = r.user();
            Map<String, Object> plan = plan(r);
            String oper = r.require("oper_type");
            Map<String, Object> row = userPlan(user, plan);
            if ("add".equals(oper)) {
                if (row == null) {
                    Store.insert("user_plans", Store.row("user_id", user.get("id"), "plan_id", plan.get("id"),
                            "begin_ts", midnight(System.currentTimeMillis() / 1000), "status", 1));
                }
            } else if (row != null) {
                row.put("status", 0);
            }
            return null;
        });
        Backend.route("/exercise_plan/get_course_detail", r -> {
            r.user();
            catalog();
            Map<String, Object> course = Store.get("fitness_courses", r.num("course_id", -1));
            if (course == null) throw ApiError.badParam("course_id");
            return courseDetail(course);
        });
        Backend.route("/ydbody/get_body_guide", r -> {
            r.user();
            catalog();
            Map<String, Object> guide = Store.find("body_guides", "guide_type", r.require("guide_type"));
            if (guide == null) throw ApiError.badParam("guide_type");
            Map<String, Object> course = Store.get("fitness_courses", (Long) guide.get("course_id"));
            return new Backend.TopLevel(Store.row("icon", "", "title", course.get("title"),
                    "content", course.get("description"), "course_id", course.get("id")));
        });
        Backend.route("/exercise_plan/report_train_info", r -> {
            Map<String, Object> user = r.user();
            if (Store.get("fitness_courses", r.num("course_id", -1)) == null) throw ApiError.badParam("course_id");
            Store.insert("trainings", Store.row("user_id", user.get("id"), "course_id", r.num("course_id", 0),
                    "action_id", r.num("action_id", 0), "day_index", r.num("day_index", 0),
                    "cost_time", r.num("cost_time", 0), "caloric", r.num("caloric", 0),
                    "train_ts", r.num("train_ts", System.currentTimeMillis() / 1000),
                    "begin_ts", r.num("begin_ts", 0), "end_ts", r.num("end_ts", 0)));
            return null;
        });
        Backend.route("/exercise_plan/feedback", r -> {
            Store.insert("plan_feedback", Store.row("user_id", r.user().get("id"), "course_id", r.num("course_id", 0),
                    "plan_id", r.num("plan_id", 0), "action_id", r.num("action_id", 0),
                    "feedback_comment", r.require("feedback_comment")));
            return null;
        });
    }

    /** Seeds one plan of three days (day 1 free), its courses and the guides, once. */
    @SuppressWarnings("unchecked")
    public static synchronized void catalog() {
        if (!Store.table("fitness_plans").isEmpty()) return;
        String clip = Backend.saveFile(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}, "clip.mp4");
        String voice = Backend.saveFile(new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0}, "voice.mp3");
        String music = Backend.saveFile(new byte[]{'I', 'D', '3', 3, 0, 0, 0, 1}, "music.mp3");
        String[][] courses = {{"Warm up", "Loosen the joints"}, {"Core", "Plank and crunches"},
                {"Legs", "Squats and lunges"}};
        List<Object> ids = new ArrayList<>();
        for (String[] c : courses) {
            List<Object> actions = new ArrayList<>();
            for (int a = 1; a <= 2; a++) {
                actions.add(Store.row("title", c[0] + " " + a, "description", c[1], "cost_time", 30,
                        "course_break_time", 10));
            }
            ids.add(Store.insert("fitness_courses", Store.row("title", c[0], "description", c[1],
                    "actions", actions, "video", clip, "audio", voice, "music", music)).get("id"));
        }
        List<Object> days = new ArrayList<>();
        days.add(new ArrayList<>(ids.subList(0, 2)));
        days.add(new ArrayList<>(ids.subList(1, 3)));
        days.add(new ArrayList<>(ids));
        Store.insert("fitness_plans", Store.row("title", "Fat burn", "type", 1, "type_name", "Burn",
                "days", days, "free_days", 1));
        Store.insert("body_guides", Store.row("guide_type", "run", "course_id", ids.get(0)));
        Store.insert("body_guides", Store.row("guide_type", "ride", "course_id", ids.get(2)));
    }

    public static int memberFlag(Map<String, Object> user) {
        Object flag = user.get("fitness_vip");
        return flag == null ? 0 : ((Number) flag).intValue();
    }

    private static Map<String, Object> plan(Req r) throws ApiError {
        catalog();
        Map<String, Object> plan = Store.get("fitness_plans", r.num("plan_id", -1));
        if (plan == null) throw ApiError.badParam("plan_id");
        return plan;
    }

    private static Map<String, Object> userPlan(Map<String, Object> user, Map<String, Object> plan) {
        for (Map<String, Object> row : Store.select("user_plans", "user_id", user.get("id"))) {
            if (row.get("plan_id").equals(plan.get("id")) && ((Number) row.get("status")).intValue() == 1) return row;
        }
        return null;
    }

    private static long midnight(long seconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    @SuppressWarnings("unchecked")
    private static List<List<Object>> days(Map<String, Object> plan) {
        return (List<List<Object>>) plan.get("days");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> actions(Map<String, Object> course) {
        return (List<Map<String, Object>>) course.get("actions");
    }

    private static int isFree(Map<String, Object> plan, int dayIndex) {
        return dayIndex <= ((Number) plan.get("free_days")).intValue() ? 0 : 1;
    }

    private static long courseTime(Map<String, Object> course) {
        long total = 0;
        for (Map<String, Object> a : actions(course)) total += ((Number) a.get("cost_time")).longValue();
        return total;
    }

    /** Trainings of the user on the course on the plan day. */
    private static int done(Map<String, Object> user, Object courseId, int dayIndex) {
        int n = 0;
        for (Map<String, Object> t : Store.select("trainings", "user_id", user.get("id"))) {
            if (String.valueOf(t.get("course_id")).equals(String.valueOf(courseId))
                    && ((Number) t.get("day_index")).intValue() == dayIndex) n++;
        }
        return n;
    }

    private static boolean dayComplete(Map<String, Object> user, List<Object> courseIds, int dayIndex) {
        for (Object id : courseIds) if (done(user, id, dayIndex) == 0) return false;
        return true;
    }

    private static Object homepage(Req r) throws ApiError {
        Map<String, Object> user = r.user();
        catalog();
        List<Object> infos = new ArrayList<>();
        for (Map<String, Object> plan : Store.table("fitness_plans").values()) {
            Map<String, Object> mine = userPlan(user, plan);
            List<Object> details = new ArrayList<>();
            int complete = 0;
            List<List<Object>> days = days(plan);
            for (int d = 1; d <= days.size(); d++) {
                boolean isComplete = dayComplete(user, days.get(d - 1), d);
                complete += isComplete ? 1 : 0;
                long cost = 0;
                for (Object id : days.get(d - 1)) cost += courseTime(Store.get("fitness_courses", ((Number) id).longValue()));
                details.add(Store.row("pic_url", "", "day_index", d, "week_index", (d - 1) / 7 + 1,
                        "cost_time", cost, "is_complete", isComplete ? 1 : 0, "is_free", isFree(plan, d)));
            }
            infos.add(Store.row(
                    "user_plan_info", Store.row("complete_num", complete, "has_plan", mine == null ? 0 : 1,
                            "newest_begin_plan_time", mine == null ? 0 : mine.get("begin_ts")),
                    "plan_info", Store.row("plan_id", plan.get("id"), "title", plan.get("title"),
                            "total_days", days.size(), "type", plan.get("type"), "type_name", plan.get("type_name"),
                            "small_icon", "", "plan_detail_infos", details)));
        }
        List<Object> banners = new ArrayList<>();
        for (Map<String, Object> b : Store.table("fitness_banners").values()) {
            banners.add(Store.row("title", b.get("title"), "subtitle", b.getOrDefault("subtitle", ""),
                    "image_url", b.get("image_url"),
                    "action_info", Store.row("jump_url", b.get("jump_url"), "native_int", 0, "params", "",
                            "action_type", b.get("action_type"))));
        }
        return Store.row("plan_infos", infos, "banner_infos", banners,
                "start_pay_day", 0, "exercise_member_flag", memberFlag(user));
    }

    private static Object planDetail(Req r) throws ApiError {
        Map<String, Object> user = r.user();
        Map<String, Object> plan = plan(r);
        Map<String, Object> mine = userPlan(user, plan);
        long begin = mine == null ? midnight(System.currentTimeMillis() / 1000) : (Long) mine.get("begin_ts");
        List<List<Object>> days = days(plan);
        List<Object> infos = new ArrayList<>();
        long allTime = 0;
        int allCaloric = 0;
        for (int d = 1; d <= days.size(); d++) {
            List<Object> courseInfos = new ArrayList<>();
            long cost = 0;
            for (Object id : days.get(d - 1)) {
                Map<String, Object> course = Store.get("fitness_courses", ((Number) id).longValue());
                cost += courseTime(course);
                courseInfos.add(Store.row("course_id", course.get("id"), "title", course.get("title"),
                        "cost_time", courseTime(course), "action_num", actions(course).size(),
                        "complete_flag", done(user, id, d) > 0 ? 1 : 0, "type", 0));
            }
            int caloric = (int) (cost * 150);
            allTime += cost;
            allCaloric += caloric;
            int today = 0;
            for (Object id : days.get(d - 1)) today += done(user, id, d);
            infos.add(Store.row("day_index", d, "day_time", begin + (d - 1) * DAY, "cost_time", cost,
                    "caloric", caloric, "today_complete_cnt", today, "image_url", "", "is_free", isFree(plan, d),
                    "plan_complet_flag", dayComplete(user, days.get(d - 1), d) ? 1 : 0, "course_infos", courseInfos));
        }
        return Store.row("user_plan_id", mine == null ? 0 : mine.get("id"), "plan_title", plan.get("title"),
                "plan_extra_info", Store.row("total_days", days.size(), "avg_day_time", allTime / days.size(),
                        "all_caloric", allCaloric, "plan_aim", plan.get("type_name")),
                "plan_infos", infos, "newest_begin_plan_time", begin);
    }

    /**
     * The course with its actions (action ids 1..n within the course), each action with its clip,
     * its voice prompt, one cue ("a": prompt ids, "v": clip id) and its steps.
     */
    private static Object courseDetail(Map<String, Object> course) {
        Object courseId = course.get("id");
        List<Object> actions = new ArrayList<>();
        List<Object> beginAudios = new ArrayList<>();
        int i = 0;
        for (Map<String, Object> a : actions(course)) {
            int actionId = ++i;
            int mediaId = ((Number) courseId).intValue() * 100 + i;
            Map<String, Object> audio = Store.row("audio_id", mediaId, "audio_url", course.get("audio"),
                    "type", 1, "url", course.get("audio"), "sub_id", i, "title", a.get("title"),
                    "course_id", courseId, "action_id", actionId);
            Map<String, Object> video = Store.row("video_url", course.get("video"), "title", a.get("title"),
                    "url", course.get("video"), "video_id", mediaId, "sub_id", i, "course_id", courseId,
                    "type", 1, "action_id", actionId);
            List<Object> audios = new ArrayList<>();
            audios.add(audio);
            List<Object> videos = new ArrayList<>();
            videos.add(video);
            List<Object> cues = new ArrayList<>();
            cues.add(Store.row("a", String.valueOf(mediaId), "v", mediaId));
            List<Object> steps = new ArrayList<>();
            steps.add(Store.row("title", a.get("description"), "sub_id", 1, "desc_id", mediaId, "url", "",
                    "course_id", courseId, "type", 1, "action_id", actionId));
            if (i == 1) beginAudios.add(audio);
            actions.add(Store.row("pic_url_big", "", "course_health_advice", "", "cost_time", a.get("cost_time"),
                    "description", a.get("description"), "title", a.get("title"), "desc_action_id", actionId,
                    "course_id", courseId, "course_break_time", a.get("course_break_time"), "pic_url", "",
                    "action_id", actionId, "desc_infos", steps, "audio_infos", audios,
                    "video_infos", videos, "video_array", cues));
        }
        long cost = courseTime(course);
        List<Object> courses = new ArrayList<>();
        courses.add(Store.row("cost_time", cost, "description", course.get("description"), "title", course.get("title"),
                "course_video_size", 16, "sub_title", "", "course_id", courseId, "pic_url", "", "caloric", cost * 150));
        return Store.row("courses", courses, "music_url", course.get("music"), "actions", actions,
                "begin_audios", beginAudios);
    }
}
