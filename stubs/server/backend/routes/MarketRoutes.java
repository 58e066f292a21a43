package backend.routes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.ApiError;
import backend.Backend;
import backend.Req;
import backend.Store;

/**
 * Backend replacement: the download-app tasks (points for installing an app). The tasks
 * ("market_tasks") are in Store.settings(), seeded below; table market_progress (user_id, task_id,
 * installed, drawn). A task's status: 0 to do, 1 installed and waiting to be claimed, 2 claimed.
 */
public final class MarketRoutes {
    private MarketRoutes() {
    }

    /** Task id of the task centre's row that opens the download-app tasks. */
    public static final long CENTRE_TASK = 100;

    public static void register() {
        Backend.route("/market/get_change_quantity_info", r -> {
            Map<String, Object> user = r.user();
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> task : tasks()) {
                Map<String, Object> row = Store.row("status", status(user, task));
                row.putAll(task);
                out.add(row);
            }
            return out;
        });
        Backend.route("/market/report_task_info", MarketRoutes::report);
        Backend.route("/market/draw_integral", MarketRoutes::draw);
    }

    @SuppressWarnings("unchecked")
    private static synchronized List<Map<String, Object>> tasks() {
        Map<String, Object> s = Store.settings();
        if (!s.containsKey("market_tasks")) {
            s.put("market_tasks", List.of(
                    Store.row("task_id", 101, "title", "Install Step Buddy", "sub_title", "Open it once",
                            "pic", "", "integral", 50, "down_flag", 1, "package_name", "com.example.stepbuddy",
                            "jump_url", "https://play.example/store/apps/details?id=com.example.stepbuddy")));
        }
        return (List<Map<String, Object>>) s.get("market_tasks");
    }

    private static Map<String, Object> task(long id) throws ApiError {
        for (Map<String, Object> task : tasks()) {
            if (((Number) task.get("task_id")).longValue() == id) return task;
        }
        throw ApiError.badParam("task_id");
    }

    private static Map<String, Object> progress(Map<String, Object> user, Object taskId) {
        for (Map<String, Object> row : Store.select("market_progress", "user_id", user.get("id"))) {
            if (String.valueOf(row.get("task_id")).equals(String.valueOf(taskId))) return row;
        }
        return Store.insert("market_progress", Store.row("user_id", user.get("id"), "task_id",
                ((Number) taskId).longValue(), "installed", 0, "drawn", 0));
    }

    private static int status(Map<String, Object> user, Map<String, Object> task) {
        Map<String, Object> p = progress(user, task.get("task_id"));
        return ((Number) p.get("drawn")).intValue() == 1 ? 2 : ((Number) p.get("installed")).intValue();
    }

    /** The app reports whether the task's app is installed (status 1) and gets the task's status. */
    private static Object report(Req r) throws ApiError {
        Map<String, Object> user = r.user();
        Map<String, Object> task = task(r.num("task_id", 0));
        Map<String, Object> p = progress(user, task.get("task_id"));
        if (r.num("status", 0) == 1) p.put("installed", 1);
        return Store.row("task_id", task.get("task_id"), "status", status(user, task));
    }

    /** Claims the points of an installed app: code 20 before it is installed, 21 once claimed. */
    private static Object draw(Req r) throws ApiError {
        Map<String, Object> user = r.user();
        Map<String, Object> task = task(r.num("task_id", 0));
        Map<String, Object> p = progress(user, task.get("task_id"));
        if (((Number) p.get("installed")).intValue() == 0) throw new ApiError(20, "install the app first");
        if (((Number) p.get("drawn")).intValue() == 1) throw new ApiError(21, "the points were already claimed");
        p.put("drawn", 1);
        IntegralRoutes.addPoints(user, ((Number) task.get("integral")).longValue(), (String) task.get("title"));
        return Store.row("integral", task.get("integral"));
    }

    /**
     * The task centre's row for these tasks: the points still to get, and status 1 while any is
     * left (0 once all are claimed).
     */
    static Map<String, Object> centreTask(Map<String, Object> user) {
        int left = 0;
        int done = 0;
        for (Map<String, Object> task : tasks()) {
            if (status(user, task) == 2) {
                done++;
            } else {
                left += ((Number) task.get("integral")).intValue();
            }
        }
        return Store.row("task_id", CENTRE_TASK, "title", "Try new apps", "integral", left, "position", 0,
                "status", left > 0 ? 1 : 0, "now_times", done, "target_times", tasks().size());
    }
}
