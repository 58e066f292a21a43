/*
 * Builds a help screen model from the "data" object: a category list, hot questions, contact
 * entries and the full set of questions grouped by category. Each parse first replaces all four
 * lists with new empty ones, so none of them is null after any call, even for null input. Flat
 * entries reuse QuestionItem, with item type 0 for categories and questions and 2 for contacts,
 * and its fields carry different meanings in each list. The whole read sits inside a try that
 * catches Throwable, so a malformed element stops parsing and keeps whatever was added before it.
 */
package com.talsaro.sporti.bean;

import java.io.Serializable;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.talsaro.sport.health.base.entity.json.JsonEntity;

public class HelpInfo extends JsonEntity implements Serializable {

    /**
     * One category from "all_questions" with its own nested list of questions, each built the same
     * way as a hot question.
     */
    public static final class QuestionGroup {
        public String sortName;
        public int sortId;
        public LinkedList<QuestionItem> questions = new LinkedList<QuestionItem>();
    }

    public LinkedList<QuestionItem> sorts;
    public LinkedList<QuestionItem> hotQuestions;
    public LinkedList<QuestionItem> contacts;
    public LinkedList<QuestionGroup> allQuestions;

    @Override
    public void parseJson(JSONObject json) {
        // Reset before the null check, so callers can read the lists even after a skipped or
        // failed parse.
        sorts = new LinkedList<QuestionItem>();
        hotQuestions = new LinkedList<QuestionItem>();
        contacts = new LinkedList<QuestionItem>();
        allQuestions = new LinkedList<QuestionGroup>();
        if (json == null) {
            return;
        }
        try {
            JSONObject array = json.optJSONObject("data");
            if (array != null) {
                JSONArray sortArr = array.optJSONArray("sorts_list");
                if (sortArr != null) {
                    int len = sortArr.length();
                    if (len > 0) {
                        for (int i = 0; i < len; i++) {
                            // For categories, title holds the category name and id the category
                            // id; answer stays null.
                            QuestionItem item = new QuestionItem(0);
                            item.title = sortArr.getJSONObject(i).optString("sort_name");
                            item.id = sortArr.getJSONObject(i).optInt("sort_id");
                            sorts.add(item);
                        }
                    }
                }
                JSONArray hots = array.optJSONArray("hot_questions");
                if (hots != null) {
                    int len = hots.length();
                    if (len > 0) {
                        for (int i = 0; i < len; i++) {
                            // For questions, title holds the question text, answer the answer and
                            // id the question id.
                            QuestionItem item = new QuestionItem(0);
                            item.title = hots.getJSONObject(i).optString("question");
                            item.answer = hots.getJSONObject(i).optString("answer");
                            item.id = hots.getJSONObject(i).optInt("question_id");
                            hotQuestions.add(item);
                        }
                    }
                }
                JSONArray contactArr = array.optJSONArray("contacts");
                if (contactArr != null) {
                    int len = contactArr.length();
                    if (len > 0) {
                        for (int i = 0; i < len; i++) {
                            // For contacts, title holds the "info" text and answer holds the
                            // contact name rather than an answer; icon is the icon link.
                            QuestionItem item = new QuestionItem(2);
                            item.title = contactArr.getJSONObject(i).optString("info");
                            item.answer = contactArr.getJSONObject(i).optString("contact_name");
                            item.icon = contactArr.getJSONObject(i).optString("icon");
                            contacts.add(item);
                        }
                    }
                }
                JSONArray allqs = array.optJSONArray("all_questions");
                if (allqs != null) {
                    int len = allqs.length();
                    if (len > 0) {
                        for (int i = 0; i < len; i++) {
                            QuestionGroup group = new QuestionGroup();
                            group.sortName = allqs.getJSONObject(i).optString("sort_name");
                            group.sortId = allqs.getJSONObject(i).optInt("sort_id");
                            // An absent or empty "questions" array still adds the group, with an
                            // empty question list.
                            JSONArray questions = allqs.getJSONObject(i).optJSONArray("questions");
                            if (questions != null && questions.length() > 0) {
                                for (int j = 0; j < questions.length(); j++) {
                                    QuestionItem qs = new QuestionItem(0);
                                    qs.title = questions.getJSONObject(j).optString("question");
                                    qs.answer = questions.getJSONObject(j).optString("answer");
                                    qs.id = questions.getJSONObject(j).optInt("question_id");
                                    group.questions.add(qs);
                                }
                            }
                            allQuestions.add(group);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
