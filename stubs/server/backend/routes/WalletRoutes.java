/*
 * Keeps each user's balance on the user row and every change in wallet_records. credit raises the
 * balance; apply checks, in order, the amount for the index, the balance, the monthly count, a
 * phone verification newer than 600 seconds and the bound account, then lowers it. Each channel's
 * amounts start after its base number, so go-pay (200) maps index 201 to 20000 and 202 to 50000.
 * The channel and step-reward settings are seeded on first use. dayStatus reads SportRoutes'
 * steps: it gives 2 when drawn, 1 when the day reaches the target and 0 otherwise. Points rewards
 * are marked drawn by putIfAbsent on the user.
 */
package backend.routes;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.ApiError;
import backend.Backend;
import backend.Req;
import backend.Store;

/**
 * Backend replacement: the wallet, cash withdrawals and cash rewards. The balance is kept on the
 * user row ("balance", in the currency's smallest unit); tables wallet_records (user_id, kind 1 income /
 * 2 withdraw, title, change, subtitle, extra_info (a withdrawal's status), description (its notice),
 * ts) and withdraw_accounts (user_id, type, account, country_code). Withdraw channels and their amounts come from
 * Store.settings() "withdraw_channels" (seeded below; a test may change them).
 * The daily step reward: a day whose pushed steps (SportRoutes' steps) reach "step_reward" target
 * earns its reward once (table step_rewards: user_id, date, reward), for "history_days" back.
 * Exchange codes: table exchange_codes (code, reward, used_by).
 * The new-user reward (points, settings "new_user_integral") waits on every user until drawn; the
 * invitee reward (points, settings "invitee_integral") on a user who entered a friend's code.
 */
public final class WalletRoutes {
    /** Withdrawals a user may make in one calendar month. */
    public static final int MONTHLY_WITHDRAWALS = 2;
    /** Channel key in get_withdraw_info, account type the app sends, first amount index. */
    private static final String[][] CHANNELS = {
            {"phone_withdraw", "phone", "100"}, {"go_pay_withdraw", "go-pay", "200"},
            {"ovo_withdraw", "ovo", "300"}, {"paytm_withdraw", "paytm", "400"},
            {"paypal_withdraw", "paypal", "500"}};

    private WalletRoutes() {
    }

    public static void register() {
        Backend.route("/sport/v2/get_balance", r -> balance(r.user()));
        Backend.route("/sport/v2/get_user_reward_detail", WalletRoutes::records);
        Backend.route("/sport/withdraw/get_phone_num", r -> {
            Map<String, Object> account = account(r.user(), "phone");
            if (account == null) throw new ApiError(2, "no phone number bound");
            return Store.row("phone_num", account.get("account"), "country_code", account.get("country_code"));
        });
        Backend.route("/withdraw/v2/get_withdraw_info", r -> withdrawInfo(r.user()));
        Backend.route("/sport/withdraw/account_is_bound", r -> {
            Map<String, Object> user = r.user();
            String type = r.require("withdraw_type");
            String number = r.require("account");
            int bound = 0;
            for (Map<String, Object> row : Store.select("withdraw_accounts", "account", number)) {
                if (type.equals(row.get("type")) && !user.get("id").equals(row.get("user_id"))) bound = 1;
            }
            return Store.row("bound_flag", bound);
        });
        Backend.route("/sport/withdraw/v2/verify_phone_code", WalletRoutes::verifyPhone);
        Backend.route("/sport/withdraw/verify_phone_code", WalletRoutes::verifyPhone);
        Backend.route("/withdraw/v2/apply_withdraw", WalletRoutes::apply);
        Backend.route("/sport/v2/main_page", WalletRoutes::mainPage);
        Backend.route("/sport/v2/history_reward", WalletRoutes::historyRewards);
        Backend.route("/sport/v2/draw_group_run_reward", WalletRoutes::drawDayReward);
        Backend.route("/sport/v2/draw_exchange_code_reward", WalletRoutes::redeemCode);
        Backend.route("/sport/login/cash_or_not", WalletRoutes::cashOrNot);
        Backend.route("/sport/v2/draw_new_reward", r ->
                drawPoints(r.user(), "new_reward_drawn", newUserReward(r.user()), "New user reward"));
        Backend.route("/sport/v2/draw_invitee_reward", r ->
                drawPoints(r.user(), "invitee_reward_drawn", inviteeReward(r.user()), "Invited by a friend"));
    }

    /** The new-user reward's points while it waits, else 0. */
    public static int newUserReward(Map<String, Object> user) {
        return user.containsKey("new_reward_drawn") ? 0
                : ((Number) Store.settings().getOrDefault("new_user_integral", 100)).intValue();
    }

    /** The invitee reward's points while it waits on a user who entered a friend's code, else 0. */
    public static int inviteeReward(Map<String, Object> user) {
        Object inviter = user.get("inviter_id");
        return inviter == null || ((Number) inviter).longValue() == 0 || user.containsKey("invitee_reward_drawn") ? 0
                : ((Number) Store.settings().getOrDefault("invitee_integral", 200)).intValue();
    }

    /** Draws a waiting points reward once: code 17 when none waits. */
    private static Object drawPoints(Map<String, Object> user, String drawn, int points, String title) throws ApiError {
        if (points == 0 || user.putIfAbsent(drawn, System.currentTimeMillis() / 1000) != null) {
            throw new ApiError(17, "no reward to draw");
        }
        IntegralRoutes.addPoints(user, points, title);
        return Store.row("integral", points);
    }

    /** The reward offered after the guide: the new-user draw while it waits, else a done daily task; code 2 when neither. */
    private static Object cashOrNot(Req r) throws ApiError {
        Map<String, Object> user = r.user();
        int points = newUserReward(user);
        if (points > 0) return Store.row("show_cash_reward", 1, "task_id", 0, "integral", points);
        Map<String, Object> task = IntegralRoutes.doneTask(user, today(r));
        if (task == null) throw new ApiError(2, "no reward to show");
        return Store.row("show_cash_reward", 0, "task_id", task.get("task_id"), "integral", task.get("integral"));
    }

    /** The task centre's reward tab: the new-user and invitee rewards, the day's step reward, inviting friends. */
    public static Map<String, Object> rewardTasks(Map<String, Object> user, String today) {
        int newUser = newUserReward(user);
        int invitee = inviteeReward(user);
        int day = dayStatus(user, today);
        return Store.row("new_user_reward", Store.row("title", "New user reward", "desc", "+" + newUser + " points",
                        "integral", newUser, "status", newUser > 0 ? 3 : 0),
                "new_invitee_reward", Store.row("title", "Invited by a friend", "desc", "+" + invitee + " points",
                        "integral", invitee, "status", invitee > 0 ? 3 : 0),
                "sports_reward", Store.row("title", "Steps reward", "desc", "Walk " + rewardSetting("target") + " steps today",
                        "integral", rewardSetting("reward"), "status", day == 0 ? 2 : day == 1 ? 3 : 0),
                "invite_friends_reward", Store.row("title", "Invite friends", "desc", "A reward for each friend who joins",
                        "integral", SocialRoutes.inviteReward(), "status", 2));
    }

    /** Seeds the withdraw channels once: switch and the amounts each offers (fee per amount). */
    @SuppressWarnings("unchecked")
    public static synchronized Map<String, Object> channels() {
        Map<String, Object> s = Store.settings();
        if (!s.containsKey("withdraw_channels")) {
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("phone", Store.row("switch", 1, "amounts", List.of(10000, 20000, 50000), "fee", 1000));
            c.put("go-pay", Store.row("switch", 1, "amounts", List.of(20000, 50000), "fee", 1500));
            c.put("ovo", Store.row("switch", 1, "amounts", List.of(20000, 50000), "fee", 1500));
            c.put("paytm", Store.row("switch", 0, "amounts", List.of(100, 200), "fee", 10));
            c.put("paypal", Store.row("switch", 0, "amounts", List.of(500, 1000), "fee", 50));
            s.put("withdraw_channels", c);
        }
        return (Map<String, Object>) s.get("withdraw_channels");
    }

    public static long balanceOf(Map<String, Object> user) {
        Object b = user.get("balance");
        return b == null ? 0 : ((Number) b).longValue();
    }

    /** Adds an income entry and raises the balance (rewards, exchanges and tests call it). */
    public static void credit(Map<String, Object> user, long amount, String title) {
        user.put("balance", balanceOf(user) + amount);
        Store.insert("wallet_records", Store.row("user_id", user.get("id"), "kind", 1, "title", title,
                "change", amount, "subtitle", "", "extra_info", "", "description", "",
                "ts", System.currentTimeMillis() / 1000));
    }

    private static Map<String, Object> balance(Map<String, Object> user) {
        long balance = balanceOf(user);
        Map<String, Object> latest = null;
        for (Map<String, Object> row : Store.select("wallet_records", "user_id", user.get("id"))) {
            if (((Number) row.get("kind")).intValue() == 2) latest = row;
        }
        Object integral = user.get("integral");
        return Store.row("balance", balance, "integral", integral == null ? 0 : integral,
                "can_apply", balance >= minAmount() ? 1 : 0,
                "withdraw_schedule", latest == null ? "" : latest.get("title") + " " + latest.get("extra_info"),
                "description", "At most " + MONTHLY_WITHDRAWALS + " withdrawals a month, from " + minAmount(),
                "notice_info", Store.settings().getOrDefault("wallet_notice", ""));
    }

    private static long minAmount() {
        long min = Long.MAX_VALUE;
        for (Object c : channels().values()) {
            Map<?, ?> channel = (Map<?, ?>) c;
            if (((Number) channel.get("switch")).intValue() != 1) continue;
            for (Object a : (List<?>) channel.get("amounts")) min = Math.min(min, ((Number) a).longValue());
        }
        return min;
    }

    /** Page of 20, newest first; filter 0 all, 1 income, 2 withdrawals. */
    private static Object records(Req r) throws ApiError {
        Map<String, Object> user = r.user();
        long page = Math.max(1, r.num("page", 1));
        long filter = r.num("filter", 0);
        List<Map<String, Object>> rows = new ArrayList<>(Store.select("wallet_records", "user_id", user.get("id")));
        List<Object> out = new ArrayList<>();
        for (int i = rows.size() - 1; i >= 0; i--) {
            Map<String, Object> row = rows.get(i);
            if (filter != 0 && ((Number) row.get("kind")).intValue() != filter) continue;
            out.add(Store.row("title", row.get("title"), "change", row.get("change"), "subtitle", row.get("subtitle"),
                    "extra_info", row.get("extra_info"), "description", row.get("description"), "ts", row.get("ts")));
        }
        int from = (int) Math.min(out.size(), (page - 1) * 20);
        return Store.row("record_lists", out.subList(from, Math.min(out.size(), from + 20)));
    }

    private static Map<String, Object> account(Map<String, Object> user, String type) {
        for (Map<String, Object> row : Store.select("withdraw_accounts", "user_id", user.get("id"))) {
            if (type.equals(row.get("type"))) return row;
        }
        return null;
    }

    /** Binds an account of the type to the user (replacing the one bound before). */
    public static void bind(Map<String, Object> user, String type, String account, String countryCode) {
        Map<String, Object> row = account(user, type);
        if (row == null) row = Store.insert("withdraw_accounts", Store.row("user_id", user.get("id"), "type", type));
        row.put("account", account);
        row.put("country_code", countryCode);
    }

    private static int withdrawalsThisMonth(Map<String, Object> user) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        int n = 0;
        for (Map<String, Object> row : Store.select("wallet_records", "user_id", user.get("id"))) {
            then.setTimeInMillis(((Number) row.get("ts")).longValue() * 1000);
            if (((Number) row.get("kind")).intValue() == 2 && then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                    && then.get(Calendar.MONTH) == now.get(Calendar.MONTH)) n++;
        }
        return n;
    }

    private static Object withdrawInfo(Map<String, Object> user) {
        long balance = balanceOf(user);
        Map<String, Object> data = Store.row("can_withdraw_times",
                Math.max(0, MONTHLY_WITHDRAWALS - withdrawalsThisMonth(user)));
        for (String[] c : CHANNELS) {
            Map<?, ?> channel = (Map<?, ?>) channels().get(c[1]);
            List<Object> list = new ArrayList<>();
            List<?> amounts = (List<?>) channel.get("amounts");
            long threshold = Long.MAX_VALUE;
            for (int i = 0; i < amounts.size(); i++) {
                long amount = ((Number) amounts.get(i)).longValue();
                threshold = Math.min(threshold, amount);
                list.add(Store.row("index", Integer.parseInt(c[2]) + i + 1, "withdraw_num", amount,
                        "withdraw_paid", channel.get("fee")));
            }
            Map<String, Object> account = account(user, c[1]);
            data.put(c[0], Store.row("switch", channel.get("switch"), "can_withdraw", balance >= threshold ? 1 : 0,
                    "threshold", threshold, "withdraw_list", list,
                    "account", account == null ? "" : account.get("account")));
        }
        return data;
    }

    /** Binds the phone the SMS code was sent to and opens the user's next withdrawal (10 min). */
    private static Object verifyPhone(Req r) throws ApiError {
        Map<String, Object> user = r.user();
        String countryCode = r.str("country_code", "");
        String phone = r.require("phone");
        AccountRoutes.checkSmsCode(countryCode, phone, r.require("code"));
        bind(user, "phone", phone, countryCode);
        user.put("withdraw_verified_ts", System.currentTimeMillis() / 1000);
        return null;
    }

    /**
     * Code 2 unless the phone was verified by SMS in the last 10 minutes and the account is the one
     * bound for the channel; an e-wallet account is bound by its first withdrawal.
     */
    private static void checkAccount(Map<String, Object> user, String type, String number) throws ApiError {
        Object verified = user.get("withdraw_verified_ts");
        if (verified == null || System.currentTimeMillis() / 1000 - ((Number) verified).longValue() > 600) {
            throw new ApiError(2, "verify your phone first");
        }
        Map<String, Object> account = account(user, type);
        if (account == null && !"phone".equals(type)) {
            bind(user, type, number, "");
        } else if (account == null || !number.equals(account.get("account"))) {
            throw new ApiError(2, "the account is not bound");
        }
    }

    private static void paid(Map<String, Object> user, long amount, String number, String type, String status) {
        user.remove("withdraw_verified_ts");
        Store.insert("wallet_records", Store.row("user_id", user.get("id"), "kind", 2, "title", "Withdraw",
                "change", -amount, "subtitle", number, "extra_info", status, "description", "Paid to your " + type + " account",
                "ts", System.currentTimeMillis() / 1000));
    }

    /**
     * Pays a points exchange of a money item (reward_num, IntegralRoutes.item) out to PayPal, once;
     * the points were taken by /integral/exchange, so the balance stays.
     */
    private static Object applyExchange(Req r, Map<String, Object> user, String number) throws ApiError {
        long exchangeId = r.num("exchange_id", 0);
        Map<String, Object> exchange = null;
        for (Map<String, Object> row : Store.select("exchanges", "user_id", user.get("id"))) {
            if (((Number) row.get("exchange_id")).longValue() == exchangeId && !row.containsKey("paid")) exchange = row;
        }
        if (exchange == null) throw new ApiError(3, "nothing to withdraw for this exchange");
        long amount = ((Number) IntegralRoutes.item(exchangeId).get("reward_num")).longValue();
        checkAccount(user, "paypal", number);
        exchange.put("paid", amount);
        paid(user, amount, number, "paypal", "processing");
        return Store.row("balance", balanceOf(user));
    }

    /** Pays out the amount named by index to the account bound for its channel. */
    private static Object apply(Req r) throws ApiError {
        Map<String, Object> user = r.user();
        long index = r.num("index", -1);
        String number = r.require("account");
        if (r.params.containsKey("exchange_id")) return applyExchange(r, user, number);
        for (String[] c : CHANNELS) {
            int first = Integer.parseInt(c[2]);
            List<?> amounts = (List<?>) ((Map<?, ?>) channels().get(c[1])).get("amounts");
            if (index <= first || index > first + amounts.size()) continue;
            long amount = ((Number) amounts.get((int) (index - first - 1))).longValue();
            if (amount > balanceOf(user)) throw new ApiError(3, "Your balance is not enough");
            if (withdrawalsThisMonth(user) >= MONTHLY_WITHDRAWALS) {
                throw new ApiError(4, "At most " + MONTHLY_WITHDRAWALS + " withdrawals a month");
            }
            checkAccount(user, c[1], number);
            user.put("balance", balanceOf(user) - amount);
            paid(user, amount, number, c[1], "processing");
            return Store.row("balance", balanceOf(user));
        }
        throw ApiError.badParam("index");
    }

    /** Step reward settings: target steps, reward, run target (shown only), days claimable back. */
    @SuppressWarnings("unchecked")
    public static synchronized Map<String, Object> stepReward() {
        Map<String, Object> s = Store.settings();
        if (!s.containsKey("step_reward")) {
            s.put("step_reward", Store.row("target", 6000, "reward", 500, "run_target", 3000, "history_days", 7));
        }
        return (Map<String, Object>) s.get("step_reward");
    }

    private static int rewardSetting(String name) {
        return ((Number) stepReward().get(name)).intValue();
    }

    private static long stepsOn(Map<String, Object> user, String date) {
        long steps = 0;
        for (Map<String, Object> row : Store.select("steps", "user_id", user.get("id"))) {
            if (date.equals(row.get("local_date"))) steps += ((Number) row.get("step")).longValue();
        }
        return steps;
    }

    private static boolean drawnOn(Map<String, Object> user, String date) {
        for (Map<String, Object> row : Store.select("step_rewards", "user_id", user.get("id"))) {
            if (date.equals(row.get("date"))) return true;
        }
        return false;
    }

    /** 0 target not reached, 1 reward waiting, 2 drawn. */
    private static int dayStatus(Map<String, Object> user, String date) {
        if (drawnOn(user, date)) return 2;
        return stepsOn(user, date) >= rewardSetting("target") ? 1 : 0;
    }

    /** Earlier days in the window whose reward waits, newest first. */
    private static List<Object> waitingDays(Map<String, Object> user, String today) {
        List<Object> out = new ArrayList<>();
        LocalDate day = LocalDate.parse(today);
        for (int i = 1; i <= rewardSetting("history_days"); i++) {
            String date = day.minusDays(i).toString();
            if (dayStatus(user, date) == 1) {
                out.add(Store.row("date", date, "steps_target", rewardSetting("target"), "run_target", 0, "per", 0));
            }
        }
        return out;
    }

    private static String today(Req r) {
        return r.str("local_date", LocalDate.now().toString());
    }

    private static Object mainPage(Req r) throws ApiError {
        Map<String, Object> user = r.user();
        String today = today(r);
        int drawn = Store.select("step_rewards", "user_id", user.get("id")).size();
        int newUser = newUserReward(user);
        int invitee = inviteeReward(user);
        Map<String, Object> inviter = Store.get("users", ((Number) user.getOrDefault("inviter_id", 0L)).longValue());
        boolean waits = newUser > 0 || invitee > 0 || dayStatus(user, today) == 1 || IntegralRoutes.doneTask(user, today) != null;
        return Store.row("show_cash_reward", 1, "task_red_point", waits ? 1 : 0, "history_reward_switch", 1, "exchange_code_switch", 1,
                "history_reward_integral_num", waitingDays(user, today).size(),
                "step_info", Store.row("status", dayStatus(user, today), "today_steps", stepsOn(user, today),
                        "target", rewardSetting("target"), "switch", 1,
                        "today_total_reward", String.valueOf(rewardSetting("reward")),
                        "today_reward_user", String.valueOf(drawn)),
                "run_info", Store.row("status", 0, "run_distance", 0, "target", rewardSetting("run_target")),
                "new_user_integral_info", Store.row("status", newUser > 0 ? 1 : 0, "switch", 1, "integral", newUser),
                "invite_integral_info", Store.row("switch", 1, "invite_integral", SocialRoutes.inviteReward(),
                        "invitee_reward", invitee > 0 ? 1 : 0, "invitee_integral", invitee,
                        "invite_user", inviter == null ? "" : inviter.get("nick")),
                "rank_list_button_info", Store.row("msg", "World rank", "url", "yodo://watch_user_today_world_rank"));
    }

    private static Object historyRewards(Req r) throws ApiError {
        return Store.row("sports_reward_list", waitingDays(r.user(), today(r)));
    }

    /** Code 17 already drawn, 20 target not reached (or the day is outside the window). */
    private static Object drawDayReward(Req r) throws ApiError {
        Map<String, Object> user = r.user();
        String today = today(r);
        String date = r.str("target_date", today);
        long back = ChronoUnit.DAYS.between(LocalDate.parse(date), LocalDate.parse(today));
        int status = dayStatus(user, date);
        if (status == 2) throw new ApiError(17, "reward already drawn");
        if (status == 0 || back < 0 || back > rewardSetting("history_days")) {
            throw new ApiError(20, "target not reached");
        }
        long reward = rewardSetting("reward");
        Store.insert("step_rewards", Store.row("user_id", user.get("id"), "date", date, "reward", reward));
        credit(user, reward, "Steps reward " + date);
        return Store.row("integral", reward, "be_reward", reward);
    }

    /** The reward at the body's top level, where ChangeMoneyActivity reads it; a code is used once. */
    private static Object redeemCode(Req r) throws ApiError {
        Map<String, Object> user = r.user();
        Map<String, Object> code = Store.find("exchange_codes", "code", r.require("exchange_code").trim());
        if (code == null) throw new ApiError(2, "invalid exchange code");
        if (code.get("used_by") != null) throw new ApiError(3, "this code has already been used");
        code.put("used_by", user.get("id"));
        long reward = ((Number) code.get("reward")).longValue();
        credit(user, reward, "Exchange code " + code.get("code"));
        return new Backend.TopLevel(Store.row("reward", reward));
    }
}
