package backend.routes;

import backend.ApiError;
import backend.Backend;
import backend.Req;
import backend.Store;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Backend replacement: follows, home pages, friends lists, invite codes and the message centre
 * (FriendsApi, UserInfoApi.uploadInviteCode, ActivityHomeMessage, ActivityMessages). Tables:
 * follows (user_id, follow_id), messages (user_id, type 0 system / 1 assistant / 2 social, title,
 * body, ts, read), invites (inviter_id, invitee_id, ts), sport_likes / rank_likes (user_id,
 * like_user_id, date: friend-rank and world-rank likes). Friends are users who follow each other.
 * Steps are those the app sent (steps table); app_settings keeps the switches on the user.
 */
public final class SocialRoutes {
    private static final int PAGE = 20;

    private SocialRoutes() {
    }

    public static void register() {
        Backend.route("/friends/follow_user", SocialRoutes::follow);
        Backend.route("/friends/unfollow_user", r -> {
            Map<String, Object> row = followRow(id(r.user()), r.num("follow_id", -1));
            if (row != null) Store.table("follows").remove((Long) row.get("id"));
            return null;
        });
        Backend.route("/friends/follow_list", r -> userList(r, following(opened(r, "follow"))));
        Backend.route("/friends/fans_list", r -> userList(r, fans(opened(r, "fans"))));
        Backend.route("/friends/friends_list", r -> userList(r, friends(opened(r, "friends"))));
        Backend.route("/friends/get_friends_num", r -> stats(target(r)));
        Backend.route("/sport/v2/self_homepage", r -> homepage(r.user(), r.user()));
        Backend.route("/sport/v2/homepage", r -> {
            Map<String, Object> target = Store.get("users", r.num("target_id", -1));
            if (target == null) throw ApiError.noUser();
            return homepage(r.user(), target);
        });
        Backend.route("/sport/v2/get_invite_code", SocialRoutes::inviteInfo);
        Backend.route("/sport/v2/get_invite_list", r -> {
            Map<String, Object> me = r.user();
            Map<String, Object> currency = currencyOf(me);
            String reward = shown(inviteReward(), currency).toPlainString();
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> row : Store.select("invites", "inviter_id", id(me))) {
                Map<String, Object> u = Store.get("users", (Long) row.get("invitee_id"));
                list.add(Store.row("user_id", u.get("id"), "nick", u.get("nick"), "avatar", u.get("avatar"),
                        "phone", u.get("phone"), "invite_date", joined(row).toString(),
                        "invite_reward", reward, "currency_name", currency.get("symbol")));
            }
            return Store.row("friends_list", page(r, list));
        });
        Backend.route("/sport/v2/upload_invite_code", SocialRoutes::uploadInviteCode);
        Backend.route("/sport/show_invite_entry", r ->
                Store.row("show_invite_entry", inviterOf(r.user()) == 0 ? 1 : 0));
        Backend.route("/friends/sports_rank", SocialRoutes::sportsRank);
        Backend.route("/friends/nearby_user_list", SocialRoutes::nearby);
        Backend.route("/integral/recommend", r -> {
            long me = id(r.user());
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> u : Store.table("users").values()) {
                if (id(u) != me && followRow(me, id(u)) == null) list.add(listUser(u, 0));
            }
            return Store.row("user_list", page(r, list), "exchange_info", IntegralRoutes.exchangeCard());
        });
        Backend.route("/msg/msg_center", SocialRoutes::messageCenter);
        Backend.route("/msg/get_msg_list", SocialRoutes::messageList);
        Backend.route("/sport/v2/app_settings", SocialRoutes::appSettings);
        Backend.route("/sport/v2/click_sport_like", r -> {
            long me = id(r.user());
            long friend = r.num("friend_id", -1);
            if (Store.get("users", friend) == null) throw new ApiError(1, "no such user");
            toggleLike("sport_likes", me, friend, r.require("local_date"));
            return null;
        });
        Backend.route("/step_ranklist/get_rank_list", SocialRoutes::worldRank);
        Backend.route("/step_ranklist/like", r -> {
            long me = id(r.user());
            long other = r.num("like_user_id", -1);
            if (Store.get("users", other) == null) throw new ApiError(1, "no such user");
            String date = r.require("rank_date");
            if ((likeRow("rank_likes", me, other, date) != null) != (r.num("status", 1) == 1)) {
                toggleLike("rank_likes", me, other, date);
            }
            return null;
        });
    }

    private static Map<String, Object> likeRow(String table, long from, long to, String date) {
        for (Map<String, Object> row : Store.select(table, "user_id", from)) {
            if (((Number) row.get("like_user_id")).longValue() == to && date.equals(row.get("date"))) return row;
        }
        return null;
    }

    /** A like of one user's steps on one day: given, or taken back when given already. */
    private static void toggleLike(String table, long from, long to, String date) {
        Map<String, Object> row = likeRow(table, from, to, date);
        if (row != null) Store.table(table).remove((Long) row.get("id"));
        else Store.insert(table, Store.row("user_id", from, "like_user_id", to, "date", date));
    }

    private static int likesOf(String table, long userId, String date) {
        int n = 0;
        for (Map<String, Object> row : Store.select(table, "like_user_id", userId)) {
            if (date.equals(row.get("date"))) n++;
        }
        return n;
    }

    private static Map<String, Object> rankUser(Map<String, Object> u, long me, String date, int rank) {
        int age = 0;
        Object birthday = u.get("birthday");
        if (birthday != null && ((String) birthday).length() >= 10) {
            age = java.time.Period.between(java.time.LocalDate.parse((String) birthday),
                    java.time.LocalDate.parse(date)).getYears();
        }
        return Store.row("user_id", u.get("id"), "nick", u.get("nick"), "avatar", u.get("avatar"), "sex", u.get("sex"),
                "cy", u.get("cy"), "age", age, "steps", steps(id(u), date), "rank", rank,
                "like_num", likesOf("rank_likes", id(u), date),
                "status", likeRow("rank_likes", me, id(u), date) != null ? 1 : 0, "invite_code", inviteCode(u));
    }

    /**
     * Everybody's steps on the day (last_day_flag 1: the day before local_date), most first; pages
     * of 20 after last_record_id users. Rules are Store.settings() "rank_rules"; a user's cheat_status
     * and last_cheat_date are kept on the user.
     */
    private static Object worldRank(Req r) throws ApiError {
        Map<String, Object> me = r.user();
        java.time.LocalDate day = java.time.LocalDate.parse(r.require("local_date"));
        String date = (r.num("last_day_flag", 0) == 1 ? day.minusDays(1) : day).toString();
        List<Map<String, Object>> ranked = new ArrayList<>();
        for (Map<String, Object> u : Store.table("users").values()) {
            if (steps(id(u), date) > 0) ranked.add(u);
        }
        ranked.sort((a, b) -> Long.compare(steps(id(b), date), steps(id(a), date)));
        int from = (int) Math.min(ranked.size(), Math.max(0, r.num("last_record_id", 0)));
        List<Object> page = new ArrayList<>();
        for (int i = from; i < Math.min(ranked.size(), from + PAGE); i++) {
            page.add(rankUser(ranked.get(i), id(me), date, i + 1));
        }
        Map<String, Object> data = Store.row("rank_date", date, "rank_user_infos", page,
                "last_record_id", from + page.size(), "my_info", rankUser(me, id(me), date, ranked.indexOf(me) + 1),
                "cheat_info", Store.row("cheat_status", me.getOrDefault("cheat_status", 0),
                        "last_cheat_date", me.getOrDefault("last_cheat_date", "")),
                "rule_info", Store.row("rule_msgs", Store.settings().getOrDefault("rank_rules",
                        List.of("Ranked by the steps of the day", "Likes reset every day"))));
        if (!ranked.isEmpty()) data.put("top_user_info", rankUser(ranked.get(0), id(me), date, 1));
        return data;
    }

    /** Privacy switches and the push switch: each one sent must be 0 or 1 and is kept on the user. */
    private static Object appSettings(Req r) throws ApiError {
        Map<String, Object> user = r.user();
        for (String key : new String[]{"privacy_homepage", "privacy_nearby", "privacy_sports_list", "fcm_switch"}) {
            if (!r.params.containsKey(key)) continue;
            long value = r.num(key, -1);
            if (value != 0 && value != 1) throw ApiError.badParam(key);
            user.put(key, (int) value);
        }
        return null;
    }

    static long id(Map<String, Object> user) {
        return ((Number) user.get("id")).longValue();
    }

    private static long target(Req r) throws ApiError {
        long target = r.num("target_id", -1);
        return target > 0 ? target : id(r.user());
    }

    private static Object follow(Req r) throws ApiError {
        long me = id(r.user());
        long other = r.num("follow_id", -1);
        if (Store.get("users", other) == null) throw new ApiError(1, "no such user");
        if (other == me) throw new ApiError(1, "you can't follow yourself");
        if (followRow(me, other) == null) {
            Store.insert("follows", Store.row("user_id", me, "follow_id", other, "ts", System.currentTimeMillis() / 1000));
        }
        return null;
    }

    private static Map<String, Object> followRow(long userId, long followId) {
        for (Map<String, Object> row : Store.select("follows", "user_id", userId)) {
            if (((Number) row.get("follow_id")).longValue() == followId) return row;
        }
        return null;
    }

    static List<Long> following(long userId) {
        List<Long> out = new ArrayList<>();
        for (Map<String, Object> row : Store.select("follows", "user_id", userId)) out.add((Long) row.get("follow_id"));
        return out;
    }

    static List<Long> fans(long userId) {
        List<Long> out = new ArrayList<>();
        for (Map<String, Object> row : Store.select("follows", "follow_id", userId)) out.add((Long) row.get("user_id"));
        return out;
    }

    static List<Long> friends(long userId) {
        List<Long> out = following(userId);
        out.retainAll(fans(userId));
        return out;
    }

    private static List<Object> page(Req r, List<?> all) throws ApiError {
        int page = (int) Math.max(1, r.num("page", 1));
        int from = Math.min(all.size(), (page - 1) * PAGE);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE)));
    }

    private static Object userList(Req r, List<Long> ids) throws ApiError {
        long me = id(r.user());
        List<Object> list = new ArrayList<>();
        for (Long id : ids) {
            Map<String, Object> u = Store.get("users", id);
            list.add(Store.row("user_id", id, "nick", u.get("nick"), "avatar", u.get("avatar"),
                    "is_followed", followRow(me, id) != null ? 1 : 0));
        }
        return Store.row("user_list", page(r, list));
    }

    /**
     * The list's owner (target_id, else the caller). The caller opening an own list has seen its
     * rows: the newest follow row is kept on the user as seen_{list}.
     */
    private static long opened(Req r, String list) throws ApiError {
        long target = target(r);
        if (target == id(r.user())) {
            r.user().put("seen_" + list, Store.table("follows").keySet().stream().mapToLong(Long::longValue).max().orElse(0));
        }
        return target;
    }

    /** 1 when the list holds a follow row newer than the user last saw (rowId: the list's newest row). */
    private static int isNew(long userId, String list, long rowId) {
        Map<String, Object> user = Store.get("users", userId);
        Object seen = user == null ? null : user.get("seen_" + list);
        return rowId > (seen == null ? 0 : ((Number) seen).longValue()) ? 1 : 0;
    }

    private static Map<String, Object> stats(long userId) {
        long newestFollow = 0, newestFan = 0, newestFriend = 0;
        for (Map<String, Object> row : Store.select("follows", "user_id", userId)) newestFollow = Math.max(newestFollow, id(row));
        for (Map<String, Object> row : Store.select("follows", "follow_id", userId)) newestFan = Math.max(newestFan, id(row));
        for (Long friend : friends(userId)) {
            newestFriend = Math.max(newestFriend, Math.max(id(followRow(userId, friend)), id(followRow(friend, userId))));
        }
        return Store.row("follow_num", following(userId).size(), "fans_num", fans(userId).size(),
                "friends_num", friends(userId).size(), "likes", Store.select("sport_likes", "like_user_id", userId).size(),
                "new_follow", isNew(userId, "follow", newestFollow), "new_fans", isNew(userId, "fans", newestFan),
                "new_friends", isNew(userId, "friends", newestFriend), "unread_msg", unread(userId, -1));
    }

    /** The user's last 7 days, newest first: the steps sent and the metres run each day. */
    private static List<Object> recentDays(long userId) {
        List<Object> days = new ArrayList<>();
        List<Map<String, Object>> runs = Store.select("runs", "user_id", userId);
        for (int i = 0; i < 7; i++) {
            String date = LocalDate.now().minusDays(i).toString();
            double run = 0;
            for (Map<String, Object> r : runs) {
                LocalDate day = LocalDate.ofInstant(Instant.ofEpochSecond((Long) r.get("time")), ZoneId.systemDefault());
                if (date.equals(day.toString())) run += (Double) r.get("distance");
            }
            days.add(Store.row("local_date", date, "steps", steps(userId, date), "run_distance", Math.round(run)));
        }
        return days;
    }

    private static Object homepage(Map<String, Object> viewer, Map<String, Object> user) {
        Map<String, Object> social = stats(id(user));
        social.put("is_followed", followRow(id(viewer), id(user)) != null ? 1 : 0);
        Map<String, Object> info = AccountRoutes.profile(user);
        info.put("location", user.getOrDefault("location", ""));
        info.put("privacy_switch", user.getOrDefault("privacy_homepage", 0));
        return Store.row("user_info", info, "social_info", social, "sports_infos", recentDays(id(user)),
                "step_target", user.getOrDefault("step_target", 6000), "run_target", user.getOrDefault("run_target", 0));
    }

    /** A user's invite code: fixed once given, made from the id so no two users share one. */
    public static String inviteCode(Map<String, Object> user) {
        Object code = user.get("invite_code");
        if (code == null) {
            code = Long.toString(id(user) * 7919 + 100000, 36).toUpperCase();
            user.put("invite_code", code);
        }
        return (String) code;
    }

    private static long inviterOf(Map<String, Object> user) {
        Object inviter = user.get("inviter_id");
        return inviter == null ? 0 : ((Number) inviter).longValue();
    }

    /** What an inviter earns for each friend who joins (settings "invite_reward"). */
    static int inviteReward() {
        return ((Number) Store.settings().getOrDefault("invite_reward", 1000)).intValue();
    }

    /** The user's listed currency, else the first one; money shows as its symbol and amount / divide. */
    private static Map<String, Object> currencyOf(Map<String, Object> user) {
        List<Map<String, Object>> all = ConfigRoutes.currencies();
        for (Map<String, Object> c : all) {
            if (c.get("currency").equals(user.get("currency"))) return c;
        }
        return all.get(0);
    }

    /** An amount in minor units as the pages show it: amount / the currency's divide. */
    private static BigDecimal shown(long amount, Map<String, Object> currency) {
        return BigDecimal.valueOf(amount).divide(new BigDecimal(String.valueOf(currency.get("divide"))),
                2, RoundingMode.HALF_UP).stripTrailingZeros();
    }

    /** The local day an invited friend joined. */
    private static LocalDate joined(Map<String, Object> invite) {
        return LocalDate.ofInstant(Instant.ofEpochSecond(((Number) invite.get("ts")).longValue()), ZoneId.systemDefault());
    }

    /** The share (0 to 1) of the invited friends who sent steps on their nth day (0: the day they joined). */
    private static double walkedOnDay(List<Map<String, Object>> invites, int day) {
        int walked = 0;
        for (Map<String, Object> row : invites) {
            if (steps((Long) row.get("invitee_id"), joined(row).plusDays(day).toString()) > 0) walked++;
        }
        return invites.isEmpty() ? 0 : (double) walked / invites.size();
    }

    private static Object inviteInfo(Req r) throws ApiError {
        Map<String, Object> user = r.user();
        String code = inviteCode(user);
        String text = "Join me, my invite code: " + code;
        int reward = inviteReward();
        List<Map<String, Object>> invites = Store.select("invites", "inviter_id", id(user));
        return Store.row("invite_code", code, "invite_num", invites.size(),
                "invite_reward", shown(reward, currencyOf(user)).intValue(),
                "invitee_reward", shown(reward / 2, currencyOf(user)).intValue(),
                "invite_first_day_percent", walkedOnDay(invites, 0), "invite_second_day_percent", walkedOnDay(invites, 1),
                "max_invite", 50, "new_invite", 0,
                "invite_sms", text, "invite_whatsapp", text, "invite_line", text, "invite_fb", text,
                "invite_ins", text, "rule_msgs", new ArrayList<>());
    }

    private static Object uploadInviteCode(Req r) throws ApiError {
        Map<String, Object> user = r.user();
        String code = r.require("code").trim().toUpperCase();
        if (inviterOf(user) != 0) throw new ApiError(2, "you have already entered an invite code");
        Map<String, Object> inviter = null;
        for (Map<String, Object> u : Store.table("users").values()) {
            if (code.equals(u.get("invite_code")) || code.equals(inviteCode(u))) inviter = u;
        }
        if (inviter == null) throw new ApiError(3, "invalid invite code");
        if (id(inviter) == id(user)) throw new ApiError(3, "this is your own invite code");
        user.put("inviter_id", id(inviter));
        Store.insert("invites", Store.row("inviter_id", id(inviter), "invitee_id", id(user),
                "ts", System.currentTimeMillis() / 1000));
        WalletRoutes.credit(inviter, inviteReward(), "Invite reward");
        return null;
    }

    private static Map<String, Object> listUser(Map<String, Object> u, int followed) {
        return Store.row("user_id", u.get("id"), "nick", u.get("nick"), "avatar", u.get("avatar"), "sex", u.get("sex"),
                "birthday", u.get("birthday"), "cy", u.get("cy"), "is_followed", followed);
    }

    /** The steps the app sent for the day (SportRoutes' steps table). */
    static long steps(long userId, String localDate) {
        long steps = 0;
        for (Map<String, Object> row : Store.select("steps", "user_id", userId)) {
            if (localDate.equals(row.get("local_date"))) steps += ((Number) row.get("step")).longValue();
        }
        return steps;
    }

    /** Me and my friends by the day's steps, most first, with the likes of that day. */
    private static Object sportsRank(Req r) throws ApiError {
        long me = id(r.user());
        String date = r.require("local_date");
        List<Long> ids = friends(me);
        ids.add(me);
        ids.sort((a, b) -> Long.compare(steps(b, date), steps(a, date)));
        List<Object> list = new ArrayList<>();
        Map<String, Object> mine = null;
        for (int i = 0; i < ids.size(); i++) {
            Map<String, Object> u = Store.get("users", ids.get(i));
            Map<String, Object> row = Store.row("user_id", ids.get(i), "nick", u.get("nick"), "avatar", u.get("avatar"),
                    "sport", steps(ids.get(i), date), "likes", likesOf("sport_likes", ids.get(i), date),
                    "i_like", likeRow("sport_likes", me, ids.get(i), date) != null ? 1 : 0, "rank", i + 1,
                    "me", ids.get(i) == me ? 1 : 0);
            list.add(row);
            if (ids.get(i) == me) mine = row;
        }
        return Store.row("my_info", mine, "friends_list", page(r, list));
    }

    /**
     * Users who shared a place, nearest first, within 50 km; each user's place is kept from the
     * call. Users hiding from nearby (privacy_nearby 1) are left out. A profile without birthday
     * is refused with code 1 (the app then asks to complete it).
     */
    private static Object nearby(Req r) throws ApiError {
        Map<String, Object> me = r.user();
        if ("".equals(me.get("birthday")) || me.get("birthday") == null) {
            throw new ApiError(1, "complete your profile to meet people nearby");
        }
        double lat = Double.parseDouble(r.str("latitude", "0"));
        double lng = Double.parseDouble(r.str("longitude", "0"));
        me.put("latitude", lat);
        me.put("longitude", lng);
        List<Map<String, Object>> near = new ArrayList<>();
        for (Map<String, Object> u : Store.table("users").values()) {
            if (u == me || u.get("latitude") == null || Integer.valueOf(1).equals(u.get("privacy_nearby"))) continue;
            double km = distanceKm(lat, lng, (Double) u.get("latitude"), (Double) u.get("longitude"));
            if (km > 50) continue;
            Map<String, Object> row = listUser(u, followRow(id(me), id(u)) != null ? 1 : 0);
            row.put("title", String.format(java.util.Locale.US, "%.1f km", km));
            row.put("km", km);
            near.add(row);
        }
        near.sort((a, b) -> Double.compare((Double) a.get("km"), (Double) b.get("km")));
        for (Map<String, Object> row : near) row.remove("km");
        return Store.row("res_list", near, "ads_list", new ArrayList<>());
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static int unread(long userId, int type) {
        int n = 0;
        for (Map<String, Object> m : Store.select("messages", "user_id", userId)) {
            if ((type < 0 || type == ((Number) m.get("type")).intValue()) && !Boolean.TRUE.equals(m.get("read"))) n++;
        }
        return n;
    }

    private static Map<String, Object> message(Map<String, Object> m) {
        return Store.row("msg_id", m.get("id"), "user_id", m.get("user_id"), "title", m.get("title"),
                "body", m.get("body"), "ts", m.get("ts"), "jump_url", m.getOrDefault("jump_url", ""),
                "jump_title", m.getOrDefault("jump_title", ""), "server_date", "");
    }

    private static List<Map<String, Object>> messages(long userId, int type) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : Store.select("messages", "user_id", userId)) {
            if (((Number) m.get("type")).intValue() == type) out.add(0, m);
        }
        return out;
    }

    private static Object messageCenter(Req r) throws ApiError {
        long me = id(r.user());
        Map<String, Object> data = Store.row();
        String[] keys = {"msg_sys_notice", "msg_yodo_assistant", "msg_social_info"};
        for (int type = 0; type < keys.length; type++) {
            List<Map<String, Object>> list = messages(me, type);
            data.put(keys[type], Store.row("unread", unread(me, type),
                    "last_msg", list.isEmpty() ? Store.row() : message(list.get(0))));
        }
        return data;
    }

    /** A page of one type, newest first; the messages read are marked read. */
    private static Object messageList(Req r) throws ApiError {
        List<Object> list = new ArrayList<>();
        for (Object o : page(r, messages(id(r.user()), (int) r.num("type", 0)))) {
            Map<String, Object> m = (Map<String, Object>) o;
            m.put("read", true);
            list.add(message(m));
        }
        return Store.row("msg_list", list);
    }
}
