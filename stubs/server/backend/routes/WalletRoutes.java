package backend.routes;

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
 * Backend replacement: the wallet and cash withdrawals. The balance is kept on the user row
 * ("balance", in the currency's smallest unit); tables wallet_records (user_id, kind 1 income /
 * 2 withdraw, title, change, subtitle, extra_info, description, ts) and withdraw_accounts
 * (user_id, type, account, country_code). Withdraw channels and their amounts come from
 * Store.settings() "withdraw_channels" (seeded below; a test may change them).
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
                "withdraw_schedule", latest == null ? "" : latest.get("title") + " " + latest.get("description"),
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

    private static Object verifyPhone(Req r) throws ApiError {
        Map<String, Object> user = r.user();
        String countryCode = r.str("country_code", "");
        String phone = r.require("phone");
        AccountRoutes.checkSmsCode(countryCode, phone, r.require("code"));
        bind(user, "phone", phone, countryCode);
        return null;
    }

    /** Pays out the amount named by index to the account bound for its channel. */
    private static Object apply(Req r) throws ApiError {
        Map<String, Object> user = r.user();
        long index = r.num("index", -1);
        String number = r.require("account");
        for (String[] c : CHANNELS) {
            int first = Integer.parseInt(c[2]);
            List<?> amounts = (List<?>) ((Map<?, ?>) channels().get(c[1])).get("amounts");
            if (index <= first || index > first + amounts.size()) continue;
            long amount = ((Number) amounts.get((int) (index - first - 1))).longValue();
            Map<String, Object> account = account(user, c[1]);
            if (account == null || !number.equals(account.get("account"))) {
                throw new ApiError(2, "the account is not bound");
            }
            if (amount > balanceOf(user)) throw new ApiError(3, "Your balance is not enough");
            if (withdrawalsThisMonth(user) >= MONTHLY_WITHDRAWALS) {
                throw new ApiError(4, "At most " + MONTHLY_WITHDRAWALS + " withdrawals a month");
            }
            user.put("balance", balanceOf(user) - amount);
            Store.insert("wallet_records", Store.row("user_id", user.get("id"), "kind", 2, "title", "Withdraw",
                    "change", -amount, "subtitle", number, "extra_info", c[1], "description", "processing",
                    "ts", System.currentTimeMillis() / 1000));
            return Store.row("balance", balanceOf(user));
        }
        throw ApiError.badParam("index");
    }
}
