package backend.routes;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.ApiError;
import backend.Backend;
import backend.Req;
import backend.Store;

/**
 * Backend replacement: points (integral), the exchange catalogue, the task centre and the daily
 * sign-in. Points are kept on the user row ("integral"); tables integral_records (user_id, title,
 * change_num, ts), exchanges (user_id, exchange_id, ts), sign_ins (user_id, date yyyy-MM-dd),
 * task_progress (user_id, task_id, date, now_times, drawn), lucky_spins (user_id, ts, integral).
 * The catalogue ("exchange_items", and "money_exchange_items": cash paid out to PayPal), the tasks ("integral_tasks"), the sign-in points per streak day
 * ("sign_integrals", whose length is also the make-up window in days), the make-up sign-in price
 * ("replenish_cost") and the wheel ("spin_prizes", "spin_max_times", "spin_interval" in seconds: a
 * spin comes back that long after it was used) are in Store.settings(), seeded below; a test may
 * change them.
 */
public final class IntegralRoutes {
    private IntegralRoutes() {
    }

    public static void register() {
        Backend.route("/integral/my_integral", r -> Store.row("integral", pointsOf(r.user()),
                "exchange_schedule", schedule(r.user()), "rule_msgs", List.of("Exchange points for the items in the catalogue.",
                        "Points are taken when the exchange is made.")));
        Backend.route("/integral/record", IntegralRoutes::record);
        Backend.route("/integral/exchange_show_page", r -> {
            r.user();
            List<Object> items = new ArrayList<>();
            for (Object o : catalogue()) items.add(o);
            return Store.row("exchange_list", items, "money_exchange_list", Store.settings().get("money_exchange_items"),
                    "ads_list", List.of());
        });
        Backend.route("/integral/can_exchange", r -> {
            checkExchange(r.user(), item(r.num("exchange_id", 0)));
            return null;
        });
        Backend.route("/integral/exchange", IntegralRoutes::exchange);
        Backend.route("/integral/task_center", IntegralRoutes::taskCenter);
        Backend.route("/integral/draw_sign_integral", IntegralRoutes::signIn);
        Backend.route("/integral/draw", IntegralRoutes::drawTask);
        Backend.route("/integral/replenish_sign", IntegralRoutes::replenishSign);
        Backend.route("/integral/lucky_spin_info", r -> spinState(r.user(), 0));
        Backend.route("/integral/lucky_spin_roll", IntegralRoutes::spin);
    }

    @SuppressWarnings("unchecked")
    private static synchronized List<Map<String, Object>> catalogue() {
        Map<String, Object> s = Store.settings();
        if (!s.containsKey("exchange_items")) {
            s.put("exchange_items", List.of(
                    Store.row("exchange_id", 1, "title", "Phone credit 5000", "integral", 500, "info1",
                            "Top-up for your phone", "info2", "Sent within 3 days", "icon", "", "reward_num", 5000),
                    Store.row("exchange_id", 2, "title", "Sport socks", "integral", 2000, "info1",
                            "One pair", "info2", "", "icon", "", "reward_num", 1)));
            s.put("money_exchange_items", List.of(Store.row("exchange_id", 3, "title", "PayPal cash 5.00", "integral",
                    1000, "info1", "Paid to your PayPal account", "info2", "", "icon", "", "reward_num", 500)));
            s.put("integral_tasks", List.of(
                    Store.row("task_id", 3, "title", "Walk 3000 steps", "integral", 30, "target_times", 1,
                            "placement_name", "task_integral_ad", "uri", "yodo://com.talsaro.sporti/main_page/walk"),
                    Store.row("task_id", 5, "title", "Share your run", "integral", 20, "target_times", 1,
                            "placement_name", "", "uri", "yodo://com.talsaro.sporti/history_data"),
                    Store.row("task_id", SPIN_TASK, "title", "Spin the lucky wheel", "integral", 10,
                            "target_times", 1, "placement_name", "", "uri", "yodo://com.talsaro.sporti/lucky_spin")));
            s.put("sign_integrals", List.of(10, 15, 20, 25, 30, 40, 50));
            s.put("replenish_cost", 20);
            s.put("spin_prizes", List.of(1, 30, 15, 10, 9, 8, 7, 6, 5, 4, 3, 2));
            s.put("spin_max_times", 5);
            s.put("spin_interval", 4 * 3600);
        }
        return (List<Map<String, Object>>) s.get("exchange_items");
    }

    /** The daily task a spin of the wheel completes. */
    public static final long SPIN_TASK = 7;

    private static int setting(String name) {
        catalogue();
        return ((Number) Store.settings().get(name)).intValue();
    }

    public static long pointsOf(Map<String, Object> user) {
        Object p = user.get("integral");
        return p == null ? 0 : ((Number) p).longValue();
    }

    /** Adds (or with a negative change takes) points and writes the ledger entry. */
    public static void addPoints(Map<String, Object> user, long change, String title) {
        user.put("integral", pointsOf(user) + change);
        Store.insert("integral_records", Store.row("user_id", user.get("id"), "title", title,
                "change_num", change, "ts", System.currentTimeMillis() / 1000));
    }

    private static Object record(Req r) throws ApiError {
        Map<String, Object> user = r.user();
        long page = Math.max(1, r.num("page", 1));
        long type = r.num("type", 0);
        List<Map<String, Object>> rows = Store.select("integral_records", "user_id", user.get("id"));
        List<Object> out = new ArrayList<>();
        for (int i = rows.size() - 1; i >= 0; i--) {
            long change = ((Number) rows.get(i).get("change_num")).longValue();
            if (type == 1 && change < 0 || type == 2 && change >= 0) continue;
            out.add(Store.row("title", rows.get(i).get("title"),
                    "change_num", (change >= 0 ? "+" : "") + change, "ts", rows.get(i).get("ts")));
        }
        int from = (int) Math.min(out.size(), (page - 1) * 20);
        return Store.row("integral", pointsOf(user), "record", out.subList(from, Math.min(out.size(), from + 20)));
    }

    /** The exchange card shown over the recommended people: the cheapest catalogue item. */
    public static Map<String, Object> exchangeCard() {
        Map<String, Object> card = null;
        for (Map<String, Object> item : catalogue()) {
            if (card == null || ((Number) item.get("integral")).longValue() < ((Number) card.get("integral")).longValue()) {
                card = item;
            }
        }
        return card;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> item(long id) throws ApiError {
        List<Map<String, Object>> items = new ArrayList<>(catalogue());
        items.addAll((List<Map<String, Object>>) Store.settings().get("money_exchange_items"));
        for (Map<String, Object> item : items) {
            if (((Number) item.get("exchange_id")).longValue() == id) return item;
        }
        throw ApiError.badParam("exchange_id");
    }

    /** The latest exchange, waiting to be sent (as the wallet's withdraw_schedule), or "". */
    private static String schedule(Map<String, Object> user) throws ApiError {
        List<Map<String, Object>> rows = Store.select("exchanges", "user_id", user.get("id"));
        if (rows.isEmpty()) return "";
        return item(((Number) rows.get(rows.size() - 1).get("exchange_id")).longValue()).get("title") + " processing";
    }

    /** Code 2 (what the app answers with "do tasks to earn points") when points fall short. */
    private static void checkExchange(Map<String, Object> user, Map<String, Object> item) throws ApiError {
        if (pointsOf(user) < ((Number) item.get("integral")).longValue()) {
            throw new ApiError(2, "not enough points");
        }
    }

    private static Object exchange(Req r) throws ApiError {
        Map<String, Object> user = r.user();
        Map<String, Object> item = item(r.num("exchange_id", 0));
        checkExchange(user, item);
        addPoints(user, -((Number) item.get("integral")).longValue(), "Exchange: " + item.get("title"));
        Store.insert("exchanges", Store.row("user_id", user.get("id"), "exchange_id", item.get("exchange_id"),
                "ts", System.currentTimeMillis() / 1000));
        return Store.row("integral", pointsOf(user));
    }

    private static String today(Req r) {
        return r.str("local_date", LocalDate.now().toString());
    }

    private static boolean signedOn(Map<String, Object> user, String date) {
        for (Map<String, Object> row : Store.select("sign_ins", "user_id", user.get("id"))) {
            if (date.equals(row.get("date"))) return true;
        }
        return false;
    }

    /** Days signed in a row up to yesterday (today not counted). */
    private static int streak(Map<String, Object> user, String today) {
        int days = 0;
        LocalDate day = LocalDate.parse(today).minusDays(1);
        while (signedOn(user, day.toString())) {
            days++;
            day = day.minusDays(1);
        }
        return days;
    }

    @SuppressWarnings("unchecked")
    private static int signPoints(int streak) {
        catalogue();
        List<Number> points = (List<Number>) Store.settings().get("sign_integrals");
        return points.get(streak % points.size()).intValue();
    }

    private static Object signIn(Req r) throws ApiError {
        Map<String, Object> user = r.user();
        String today = today(r);
        if (signedOn(user, today)) throw new ApiError(17, "already signed in today");
        int points = signPoints(streak(user, today));
        Store.insert("sign_ins", Store.row("user_id", user.get("id"), "date", today));
        addPoints(user, points, "Daily sign-in");
        return Store.row("integral", points);
    }

    private static Map<String, Object> progress(Map<String, Object> user, long taskId, String date) {
        for (Map<String, Object> row : Store.select("task_progress", "user_id", user.get("id"))) {
            if (((Number) row.get("task_id")).longValue() == taskId && date.equals(row.get("date"))) return row;
        }
        return null;
    }

    /** Records one completion of a daily task (what the step and share reports do). */
    public static void completeTask(Map<String, Object> user, long taskId, String date) {
        Map<String, Object> row = progress(user, taskId, date);
        if (row == null) {
            row = Store.insert("task_progress", Store.row("user_id", user.get("id"), "task_id", taskId,
                    "date", date, "now_times", 0, "drawn", 0));
        }
        row.put("now_times", ((Number) row.get("now_times")).intValue() + 1);
    }

    /** The first daily task done on the date whose points wait to be claimed, or null. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> doneTask(Map<String, Object> user, String date) {
        catalogue();
        for (Map<String, Object> task : (List<Map<String, Object>>) Store.settings().get("integral_tasks")) {
            Map<String, Object> p = progress(user, ((Number) task.get("task_id")).longValue(), date);
            if (p != null && ((Number) p.get("drawn")).intValue() == 0
                    && ((Number) p.get("now_times")).intValue() >= ((Number) task.get("target_times")).intValue()) return task;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Object taskCenter(Req r) throws ApiError {
        Map<String, Object> user = r.user();
        String today = today(r);
        catalogue();
        List<Object> tasks = new ArrayList<>();
        for (Map<String, Object> task : (List<Map<String, Object>>) Store.settings().get("integral_tasks")) {
            Map<String, Object> p = progress(user, ((Number) task.get("task_id")).longValue(), today);
            int now = p == null ? 0 : ((Number) p.get("now_times")).intValue();
            int target = ((Number) task.get("target_times")).intValue();
            // 0 claimed, 3 done and waiting to be claimed, 2 to do
            int status = p != null && ((Number) p.get("drawn")).intValue() == 1 ? 0 : now >= target ? 3 : 2;
            Map<String, Object> row = Store.row("status", status, "now_times", now);
            row.putAll(task);
            tasks.add(row);
        }
        boolean signed = signedOn(user, today);
        int streak = streak(user, today);
        Map<String, Object> sign = Store.row("sign_days", signed ? streak + 1 : streak,
                "today_integral", signPoints(streak), "draw_sign_reward", signed ? 1 : 0, "replenish_days", missedDays(user, today).size(),
                "need_days", 0);
        List<String> rules = List.of("Make up a missed day of the last " + signWindow() + " days for "
                + setting("replenish_cost") + " points.", "The latest missed day is made up first.");
        // my tasks: the catalogue items the user got for points
        List<Object> mine = new ArrayList<>();
        for (Map<String, Object> e : Store.select("exchanges", "user_id", user.get("id"))) {
            Map<String, Object> item = item(((Number) e.get("exchange_id")).longValue());
            if (catalogue().contains(item)) {
                mine.add(Store.row("task_id", e.get("id"), "title", item.get("title"), "desc", item.get("info1"),
                        "icon", item.get("icon"), "status", 1));
            }
        }
        Map<String, Object> centre = Store.row("integral", pointsOf(user), "scroll_info", "", "sign_info", sign,
                "daily_integral_tasks", tasks, "change_quantity_task", MarketRoutes.centreTask(user),
                "replenish_rule_infos", rules, "exclusive_tasks", mine);
        centre.putAll(WalletRoutes.rewardTasks(user, today));
        return centre;
    }

    @SuppressWarnings("unchecked")
    private static Object drawTask(Req r) throws ApiError {
        Map<String, Object> user = r.user();
        long taskId = r.num("task_id", 0);
        catalogue();
        for (Map<String, Object> task : (List<Map<String, Object>>) Store.settings().get("integral_tasks")) {
            if (((Number) task.get("task_id")).longValue() != taskId) continue;
            Map<String, Object> p = progress(user, taskId, today(r));
            if (p == null || ((Number) p.get("now_times")).intValue() < ((Number) task.get("target_times")).intValue()) {
                throw new ApiError(20, "the task is not done yet");
            }
            if (((Number) p.get("drawn")).intValue() == 1) throw new ApiError(21, "the reward was already claimed");
            p.put("drawn", 1);
            addPoints(user, ((Number) task.get("integral")).longValue(), (String) task.get("title"));
            return Store.row("integral", task.get("integral"));
        }
        throw ApiError.badParam("task_id");
    }

    @SuppressWarnings("unchecked")
    private static int signWindow() {
        catalogue();
        return ((List<Object>) Store.settings().get("sign_integrals")).size();
    }

    /**
     * Days of the make-up window (the days before today) not signed in but following a signed one in
     * the window, latest first.
     */
    private static List<String> missedDays(Map<String, Object> user, String today) {
        List<String> missed = new ArrayList<>();
        LocalDate first = LocalDate.parse(today).minusDays(signWindow());
        while (first.isBefore(LocalDate.parse(today)) && !signedOn(user, first.toString())) first = first.plusDays(1);
        for (LocalDate day = LocalDate.parse(today).minusDays(1); day.isAfter(first); day = day.minusDays(1)) {
            if (!signedOn(user, day.toString())) missed.add(day.toString());
        }
        return missed;
    }

    /** Signs in the latest missed day for the make-up price: code 2 when points fall short. */
    private static Object replenishSign(Req r) throws ApiError {
        Map<String, Object> user = r.user();
        List<String> missed = missedDays(user, today(r));
        if (missed.isEmpty()) throw new ApiError(1, "no missed day to make up");
        int cost = setting("replenish_cost");
        if (pointsOf(user) < cost) throw new ApiError(2, "not enough points");
        Store.insert("sign_ins", Store.row("user_id", user.get("id"), "date", missed.get(0)));
        addPoints(user, -cost, "Make-up sign-in");
        return Store.row("sign_date", missed.get(0), "integral", pointsOf(user));
    }

    /** The wheel's state: spins left, and while none are left the seconds until one comes back. */
    private static Map<String, Object> spinState(Map<String, Object> user, int won) {
        long now = System.currentTimeMillis() / 1000;
        int interval = setting("spin_interval");
        int max = setting("spin_max_times");
        long oldest = now;
        int used = 0;
        for (Map<String, Object> row : Store.select("lucky_spins", "user_id", user.get("id"))) {
            long ts = ((Number) row.get("ts")).longValue();
            if (ts > now - interval) {
                used++;
                oldest = Math.min(oldest, ts);
            }
        }
        int left = Math.max(0, max - used);
        return Store.row("max_times", max, "interval", interval, "ts", now, "times", left, "integral", won,
                "remaining", left > 0 ? 0 : oldest + interval - now);
    }

    /** One spin: a prize drawn from the wheel's sectors is added to the points; refused with none left. */
    @SuppressWarnings("unchecked")
    private static Object spin(Req r) throws ApiError {
        Map<String, Object> user = r.user();
        if (((Number) spinState(user, 0).get("times")).intValue() == 0) throw new ApiError(3, "no spins left");
        List<Number> prizes = (List<Number>) Store.settings().get("spin_prizes");
        int won = prizes.get(new java.util.Random().nextInt(prizes.size())).intValue();
        Store.insert("lucky_spins", Store.row("user_id", user.get("id"), "ts", System.currentTimeMillis() / 1000,
                "integral", won));
        addPoints(user, won, "Lucky spin");
        completeTask(user, SPIN_TASK, today(r));
        return spinState(user, won);
    }
}
