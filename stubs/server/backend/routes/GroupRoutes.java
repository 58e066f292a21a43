package backend.routes;

import backend.ApiError;
import backend.Backend;
import backend.Req;
import backend.Store;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Backend replacement: groups ("teams", GroupApi). Tables: group_tasks (title, info1, target,
 * icon; seeded on first use), groups (owner_id, group_name, join_type 0 open / 1 approval,
 * task_id, energy), group_members (group_id, user_id, energy; members_list
 * leaves the owner out: owner_info carries it), group_applies (group_id, user_id),
 * group_invites (group_id, user_id, inviter_id), group_donations (group_id, user_id, steps,
 * energy, local_date, ts), group_searches (user_id, key). Steps a user may donate on a day: the steps the app sent for it (SportRoutes'
 * steps table) minus what was donated that day; energy = steps x setting group_energy_per_step (1).
 */
public final class GroupRoutes {
    private static final int PAGE = 20;

    private GroupRoutes() {
    }

    public static void register() {
        Backend.route("/group/task_info", r -> Store.row("task_list", new ArrayList<>(tasks().values())));
        Backend.route("/group/create", GroupRoutes::create);
        Backend.route("/group/change_task", r -> {
            Map<String, Object> g = owned(r);
            g.put("task_id", task(r.num("task_id", -1)).get("id"));
            return null;
        });
        Backend.route("/group/update_info", r -> {
            Map<String, Object> g = owned(r);
            String name = r.str("group_name", "").trim();
            if (!name.isEmpty()) g.put("group_name", name);
            g.put("join_type", (int) r.num("join_type", 0));
            return null;
        });
        Backend.route("/group/main", GroupRoutes::main);
        Backend.route("/group/recommend", r -> {
            long me = SocialRoutes.id(r.user());
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> g : Store.table("groups").values()) {
                if (member(g, me) == null) list.add(item(g, me, "recommend"));
            }
            // An empty res_list is read as the main page (GroupHomeInfo), so that page comes along.
            Map<String, Object> data = main(r);
            data.put("res_list", list);
            return data;
        });
        Backend.route("/group/search", r -> {
            long me = SocialRoutes.id(r.user());
            String key = r.require("key").trim().toLowerCase();
            Store.insert("group_searches", Store.row("user_id", me, "key", key));
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> g : Store.table("groups").values()) {
                if (String.valueOf(g.get("group_name")).toLowerCase().contains(key) || key.equals(String.valueOf(g.get("id")))) {
                    list.add(item(g, me, ""));
                }
            }
            return Store.row("res_list", page(r, list));
        });
        Backend.route("/group/show", GroupRoutes::show);
        Backend.route("/group/join", GroupRoutes::join);
        Backend.route("/group/invite_many", r -> {
            Map<String, Object> g = joined(r);
            for (String id : r.require("invite_list").replaceAll("[^0-9,]", "").split(",")) {
                if (!id.isEmpty() && Store.get("users", Long.parseLong(id)) != null) {
                    Store.insert("group_invites", Store.row("group_id", g.get("id"), "user_id", Long.parseLong(id),
                            "inviter_id", r.user().get("id")));
                }
            }
            return null;
        });
        Backend.route("/group/invite_list", r -> {
            Map<String, Object> g = group(r);
            List<Object> list = new ArrayList<>();
            for (Long id : SocialRoutes.friends(SocialRoutes.id(r.user()))) {
                if (member(g, id) == null) list.add(user(id));
            }
            return Store.row("user_list", page(r, list), "invite_msg", "Join my group " + g.get("group_name") + ", ID " + g.get("id"));
        });
        Backend.route("/group/quit", r -> {
            Map<String, Object> g = group(r);
            Map<String, Object> m = member(g, SocialRoutes.id(r.user()));
            if (m == null) throw new ApiError(2, "you are not in this group");
            if (isOwner(g, SocialRoutes.id(r.user()))) throw new ApiError(3, "the owner can't quit; disband the group instead");
            Store.table("group_members").remove((Long) m.get("id"));
            return null;
        });
        Backend.route("/group/disband", r -> {
            Map<String, Object> g = owned(r);
            for (Map<String, Object> m : Store.select("group_members", "group_id", g.get("id"))) {
                Store.table("group_members").remove((Long) m.get("id"));
            }
            Store.table("groups").remove((Long) g.get("id"));
            return null;
        });
        Backend.route("/group/remove_member", r -> {
            Map<String, Object> g = owned(r);
            Map<String, Object> m = member(g, r.num("target_id", -1));
            if (m == null || isOwner(g, r.num("target_id", -1))) throw new ApiError(2, "not a member");
            Store.table("group_members").remove((Long) m.get("id"));
            g.put("energy", num(g.get("energy")) - num(m.get("energy")));
            return null;
        });
        Backend.route("/group/check_remove_energy", r -> {
            Map<String, Object> m = member(owned(r), r.num("target_id", -1));
            if (m == null) throw new ApiError(2, "not a member");
            return Store.row("energy", num(m.get("energy")));
        });
        Backend.route("/group/apply_list", r -> {
            Map<String, Object> g = owned(r);
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> a : Store.select("group_applies", "group_id", g.get("id"))) {
                Map<String, Object> u = user((Long) a.get("user_id"));
                u.put("steps", stepsOf((Long) a.get("user_id"), r.str("local_date", "")));
                list.add(u);
            }
            return Store.row("apply_list", page(r, list));
        });
        Backend.route("/group/fix_apply", r -> {
            Map<String, Object> g = owned(r);
            long target = r.num("target_id", -1);
            Map<String, Object> apply = null;
            for (Map<String, Object> a : Store.select("group_applies", "group_id", g.get("id"))) {
                if (num(a.get("user_id")) == target) apply = a;
            }
            if (apply == null) throw new ApiError(2, "no such request");
            Store.table("group_applies").remove((Long) apply.get("id"));
            if (r.num("act_type", 0) == 1 && member(g, target) == null) addMember(g, target);
            return null;
        });
        Backend.route("/group/members_list", r -> {
            Map<String, Object> g = joined(r);
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> m : Store.select("group_members", "group_id", g.get("id"))) {
                if (!isOwner(g, num(m.get("user_id")))) list.add(user((Long) m.get("user_id")));
            }
            return Store.row("members_list", page(r, list), "owner_info", user(num(g.get("owner_id"))),
                    "members", list.size());
        });
        Backend.route("/group/energy_rank", GroupRoutes::energyRank);
        Backend.route("/group/energy_record", r -> {
            Map<String, Object> g = group(r);
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> d : Store.select("group_donations", "group_id", g.get("id"))) {
                Map<String, Object> u = Store.get("users", (Long) d.get("user_id"));
                list.add(0, Store.row("user_id", d.get("user_id"), "energy", String.valueOf(d.get("energy")),
                        "act_ts", d.get("ts"), "act_title", u.get("nick") + " donated " + d.get("steps") + " steps"));
            }
            return Store.row("res_list", page(r, list));
        });
        Backend.route("/group/check_valid_steps", r -> {
            long steps = validSteps(SocialRoutes.id(r.user()), r.require("local_date"));
            if (steps <= 0) throw new ApiError(3, "no steps left to donate today");
            return Store.row("steps", String.valueOf(steps), "proportion", String.valueOf(perStep()));
        });
        Backend.route("/group/send_steps", GroupRoutes::sendSteps);
        Backend.route("/group/rule_desc", r -> Store.row("rule_desc", Store.settings().getOrDefault("group_rule_desc",
                "Donate your steps to your group as energy: " + perStep() + " energy a step. Reach the task's target together.")));
    }

    private static long num(Object o) {
        return o == null ? 0 : ((Number) o).longValue();
    }

    private static int perStep() {
        return ((Number) Store.settings().getOrDefault("group_energy_per_step", 1)).intValue();
    }

    public static Map<Long, Map<String, Object>> tasks() {
        Map<Long, Map<String, Object>> tasks = Store.table("group_tasks");
        if (tasks.isEmpty()) {
            int[] targets = {100000, 500000, 1000000};
            for (int t : targets) {
                Map<String, Object> row = Store.insert("group_tasks", Store.row("title", "Walk " + t + " steps together",
                        "info1", "Reach " + t + " energy as a group", "target", t, "icon", ""));
                row.put("task_id", row.get("id"));
            }
        }
        return tasks;
    }

    private static Map<String, Object> task(long id) throws ApiError {
        Map<String, Object> t = tasks().get(id);
        if (t == null) throw new ApiError(1, "no such task");
        return t;
    }

    private static List<Object> page(Req r, List<Object> all) throws ApiError {
        int page = (int) Math.max(1, r.num("page", 1));
        int from = Math.min(all.size(), (page - 1) * PAGE);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE)));
    }

    private static Map<String, Object> user(long id) {
        Map<String, Object> u = Store.get("users", id);
        return Store.row("user_id", id, "nick", u.get("nick"), "avatar", u.get("avatar"), "sex", u.get("sex"));
    }

    private static Map<String, Object> group(Req r) throws ApiError {
        Map<String, Object> g = Store.get("groups", r.num("group_id", -1));
        if (g == null) throw new ApiError(5, "this group no longer exists");
        return g;
    }

    private static Map<String, Object> joined(Req r) throws ApiError {
        Map<String, Object> g = group(r);
        if (member(g, SocialRoutes.id(r.user())) == null) throw new ApiError(2, "you are not in this group");
        return g;
    }

    private static Map<String, Object> owned(Req r) throws ApiError {
        Map<String, Object> g = group(r);
        if (!isOwner(g, SocialRoutes.id(r.user()))) throw new ApiError(6, "only the group owner can do this");
        return g;
    }

    private static boolean isOwner(Map<String, Object> g, long userId) {
        return num(g.get("owner_id")) == userId;
    }

    private static Map<String, Object> member(Map<String, Object> g, long userId) {
        for (Map<String, Object> m : Store.select("group_members", "group_id", g.get("id"))) {
            if (num(m.get("user_id")) == userId) return m;
        }
        return null;
    }

    private static void addMember(Map<String, Object> g, long userId) {
        Store.insert("group_members", Store.row("group_id", g.get("id"), "user_id", userId, "energy", 0L));
    }

    private static Object create(Req r) throws ApiError {
        long me = SocialRoutes.id(r.user());
        String name = r.require("group_name").trim();
        if (name.isEmpty()) throw ApiError.badParam("group_name");
        Map<String, Object> t = task(r.num("task_id", -1));
        for (Map<String, Object> g : Store.table("groups").values()) {
            if (isOwner(g, me)) throw new ApiError(2, "you already lead a group");
        }
        Map<String, Object> g = Store.insert("groups", Store.row("owner_id", me, "group_name", name,
                "join_type", (int) r.num("join_type", 0), "task_id", t.get("id"), "energy", 0L));
        addMember(g, me);
        return Store.row("group_id", g.get("id"));
    }

    private static Map<String, Object> item(Map<String, Object> g, long me, String tag) {
        int applies = isOwner(g, me) ? Store.select("group_applies", "group_id", g.get("id")).size() : 0;
        return Store.row("group_id", g.get("id"), "group_name", g.get("group_name"), "pic", "", "tag", tag,
                "energy", String.valueOf(num(g.get("energy"))),
                "members", Store.select("group_members", "group_id", g.get("id")).size(),
                "red_point", applies > 0 ? 1 : 0);
    }

    private static Map<String, Object> main(Req r) throws ApiError {
        long me = SocialRoutes.id(r.user());
        List<Object> created = new ArrayList<>();
        List<Object> joined = new ArrayList<>();
        for (Map<String, Object> g : Store.table("groups").values()) {
            if (isOwner(g, me)) created.add(item(g, me, ""));
            else if (member(g, me) != null) joined.add(item(g, me, ""));
        }
        return Store.row("create_groups", created, "join_groups", joined, "can_create", created.isEmpty() ? 1 : 0,
                "ads_list", new ArrayList<>());
    }

    private static Object show(Req r) throws ApiError {
        Map<String, Object> g = group(r);
        long me = SocialRoutes.id(r.user());
        Map<String, Object> t = tasks().get(num(g.get("task_id")));
        Map<String, Object> owner = Store.get("users", num(g.get("owner_id")));
        Map<String, Object> data = Store.row("group_id", g.get("id"), "group_name", g.get("group_name"),
                "title", t.get("title"), "info2", t.get("info1"), "icon", t.get("icon"), "target", t.get("target"),
                "task_id", t.get("id"), "energy", num(g.get("energy")), "join_type", g.get("join_type"),
                "head_figure", owner.get("avatar"), "is_owner", isOwner(g, me) ? 1 : 0);
        if (member(g, me) != null) {
            data.put("change_task_switch", isOwner(g, me) ? 1 : 0);
            return Store.row("member_data", data, "join_data", Store.row());
        }
        boolean applied = false;
        for (Map<String, Object> a : Store.select("group_applies", "group_id", g.get("id"))) {
            applied |= num(a.get("user_id")) == me;
        }
        data.put("join_status", applied ? 1 : 0);
        data.put("owner_info", user(num(g.get("owner_id"))));
        return Store.row("join_data", data, "member_data", Store.row());
    }

    private static Object join(Req r) throws ApiError {
        Map<String, Object> g = group(r);
        long me = SocialRoutes.id(r.user());
        if (member(g, me) != null) throw new ApiError(2, "you are already in this group");
        if (((Number) g.get("join_type")).intValue() == 1) {
            boolean applied = false;
            for (Map<String, Object> a : Store.select("group_applies", "group_id", g.get("id"))) {
                applied |= num(a.get("user_id")) == me;
            }
            if (!applied) Store.insert("group_applies", Store.row("group_id", g.get("id"), "user_id", me));
            return Store.row("need_check", "1");
        }
        addMember(g, me);
        return Store.row("need_check", "0");
    }

    private static long stepsOf(long userId, String localDate) {
        return SocialRoutes.steps(userId, localDate);
    }

    private static long validSteps(long userId, String localDate) {
        long steps = stepsOf(userId, localDate);
        for (Map<String, Object> d : Store.select("group_donations", "user_id", userId)) {
            if (localDate.equals(d.get("local_date"))) steps -= num(d.get("steps"));
        }
        return steps;
    }

    private static Object sendSteps(Req r) throws ApiError {
        Map<String, Object> g = joined(r);
        long me = SocialRoutes.id(r.user());
        String date = r.require("local_date");
        long steps = r.num("steps", 0);
        if (steps <= 0) throw ApiError.badParam("steps");
        if (steps > validSteps(me, date)) throw new ApiError(4, "you don't have that many steps to donate");
        long energy = steps * perStep();
        Store.insert("group_donations", Store.row("group_id", g.get("id"), "user_id", me, "steps", steps,
                "energy", energy, "local_date", date, "ts", System.currentTimeMillis() / 1000));
        g.put("energy", num(g.get("energy")) + energy);
        Map<String, Object> m = member(g, me);
        m.put("energy", num(m.get("energy")) + energy);
        return Store.row("energy", num(g.get("energy")));
    }

    /** list_type 1: energy donated today; 0: all the energy each member gave. */
    private static Object energyRank(Req r) throws ApiError {
        Map<String, Object> g = group(r);
        boolean today = r.num("list_type", 0) == 1;
        String date = r.str("local_date", "");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> m : Store.select("group_members", "group_id", g.get("id"))) {
            long energy = 0;
            for (Map<String, Object> d : Store.select("group_donations", "group_id", g.get("id"))) {
                if (num(d.get("user_id")) == num(m.get("user_id")) && (!today || date.equals(d.get("local_date")))) {
                    energy += num(d.get("energy"));
                }
            }
            Map<String, Object> u = user(num(m.get("user_id")));
            u.put("energy", String.valueOf(energy));
            rows.add(u);
        }
        rows.sort((a, b) -> Long.compare(Long.parseLong((String) b.get("energy")), Long.parseLong((String) a.get("energy"))));
        return Store.row("user_list", page(r, new ArrayList<>(rows)), "owner_info", user(num(g.get("owner_id"))));
    }
}
