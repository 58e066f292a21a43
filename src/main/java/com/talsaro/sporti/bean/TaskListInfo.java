/*
 * Parses data.task_list into TaskItem rows, each with type 2, a title, info, target text, an icon,
 * a task id and two background values. Each call starts with a new empty list, so tasks is
 * non-null after parseJson even when the response is null, lacks data or fails midway. A parse
 * error is caught and printed, keeping the tasks added before it.
 */
package com.talsaro.sporti.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.talsaro.sport.health.base.entity.json.JsonEntity;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskListInfo extends JsonEntity {
    public LinkedList<TaskItem> tasks;

    @Override
    public void parseJson(JSONObject object) {
        tasks = new LinkedList<>();
        try {
            if (object != null) {
                JSONObject data = object.optJSONObject("data");
                if (data != null) {
                    JSONArray tList = data.optJSONArray("task_list");
                    if (tList != null) {
                        if (tList.length() > 0) {
                            // getJSONObject throws for an entry that is not an object. That ends
                            // the loop through the catch below, with earlier tasks kept.
                            for (int i = 0; i < tList.length(); i++) {
                                TaskItem taskItem = new TaskItem();
                                taskItem.title = tList.getJSONObject(i).optString("title");
                                // info comes from info1, background from background1 and
                                // backgroundAlt from background2.
                                taskItem.info = tList.getJSONObject(i).optString("info1");
                                taskItem.target = tList.getJSONObject(i).optString("target");
                                taskItem.icon = tList.getJSONObject(i).optString("icon");
                                taskItem.taskId = tList.getJSONObject(i).optInt("task_id");
                                // Parsed tasks get type 2, replacing the default 0.
                                taskItem.type = 2;
                                taskItem.background = tList.getJSONObject(i).optString("background1");
                                taskItem.backgroundAlt = tList.getJSONObject(i).optString("background2");
                                tasks.add(taskItem);
                            }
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

    public static final class TaskItem implements MultiItemEntity {
        public int type = 0;
        public String icon;
        public String background;
        public String backgroundAlt;
        public String title;
        public String info;
        public String target;

        public long taskId = 0;
        /**
         * completed and highlighted are not read from JSON; they start false.
         */
        public boolean completed = false;
        public boolean highlighted;

        @Override
        public int getItemType() {
            return type;
        }
    }
}
