package backend.routes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.ApiError;
import backend.Backend;
import backend.Req;
import backend.Store;

/**
 * Backend replacement: help, FAQ and feedback (SupportApi, FeedbackApi). Tables faq_sorts
 * (sort_name), faq_questions (sort_id, question, answer, hot: 1 on the hot list), faq_contacts
 * (name, contact_name: the icon code "FB", "ins" or "em", info, icon), feedbacks (user_id, sort_id, desc, contacts) and faq_votes (user_id,
 * question_id, helpful: a user's last vote per question counts).
 */
public final class HelpRoutes {
    private HelpRoutes() {
    }

    public static void register() {
        Backend.route("/sport/v2/hot_questions", r -> hotQuestions());
        Backend.route("/sport/v2/all_questions", r -> Store.row("all_questions", allQuestions()));
        Backend.route("/sport/v2/feedback", HelpRoutes::feedback);
        Backend.route("/sport/v2/question_helpful_or_not", HelpRoutes::vote);
        // the rating prompt: a user is asked once
        Backend.route("/sport/v2/check_praise_window", r -> r.user().putIfAbsent("praise_asked", 1) == null
                ? Store.row("pop_window", 1, "pop_info", "Enjoying your steps? Rate us in the store.")
                : Store.row("pop_window", 0, "pop_info", ""));
    }

    private static Map<String, Object> question(Map<String, Object> q) {
        return Store.row("question_id", q.get("id"), "question", q.get("question"), "answer", q.get("answer"));
    }

    private static Object hotQuestions() {
        List<Object> sorts = new ArrayList<>();
        for (Map<String, Object> s : Store.table("faq_sorts").values()) {
            sorts.add(Store.row("sort_id", s.get("id"), "sort_name", s.get("sort_name")));
        }
        List<Object> hot = new ArrayList<>();
        for (Map<String, Object> q : Store.select("faq_questions", "hot", 1)) {
            hot.add(question(q));
        }
        List<Object> contacts = new ArrayList<>();
        for (Map<String, Object> c : Store.table("faq_contacts").values()) {
            contacts.add(Store.row("name", c.get("name"), "contact_name", c.get("contact_name"),
                    "info", c.get("info"), "icon", c.get("icon")));
        }
        return Store.row("sorts_list", sorts, "hot_questions", hot, "contacts", contacts);
    }

    /** Every sort with its questions, in id order. */
    private static List<Object> allQuestions() {
        List<Object> groups = new ArrayList<>();
        for (Map<String, Object> s : Store.table("faq_sorts").values()) {
            List<Object> questions = new ArrayList<>();
            for (Map<String, Object> q : Store.select("faq_questions", "sort_id", s.get("id"))) {
                questions.add(question(q));
            }
            groups.add(Store.row("sort_id", s.get("id"), "sort_name", s.get("sort_name"), "questions", questions));
        }
        return groups;
    }

    /** Needs a listed problem type and a description that is more than blanks. */
    private static Object feedback(Req r) throws ApiError {
        Object uid = r.user().get("id");
        long sortId = r.num("sort_id", -1);
        if (Store.get("faq_sorts", sortId) == null) throw ApiError.badParam("sort_id");
        String desc = r.require("desc").trim();
        if (desc.isEmpty()) throw ApiError.badParam("desc");
        Store.insert("feedbacks", Store.row("user_id", uid, "sort_id", sortId, "desc", desc,
                "contacts", r.str("contacts", "")));
        return null;
    }

    private static Object vote(Req r) throws ApiError {
        Object uid = r.user().get("id");
        long questionId = r.num("question_id", -1);
        if (Store.get("faq_questions", questionId) == null) throw ApiError.badParam("question_id");
        long helpful = r.num("helpful", 0) == 1 ? 1 : 0;
        for (Map<String, Object> v : Store.select("faq_votes", "user_id", uid)) {
            if (String.valueOf(questionId).equals(String.valueOf(v.get("question_id")))) {
                v.put("helpful", helpful);
                return null;
            }
        }
        Store.insert("faq_votes", Store.row("user_id", uid, "question_id", questionId, "helpful", helpful));
        return null;
    }
}
