/*
 * Turns a response whose "data" key is an array of task objects into tasks, a list of TaskItem
 * rows that each have item type 1. parseJson always starts from a new empty list, so earlier
 * results are dropped and tasks is non-null after any call. Each element goes through parseTask,
 * which copies the fields and trims the title. A non-object element throws inside the try, which
 * catches Throwable and keeps the tasks added before it.
 */
package com.talsaro.sporti.bean;

import java.io.Serializable;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.talsaro.sport.health.base.entity.json.JsonEntity;

public class TaskList extends JsonEntity implements Serializable {

    public static final class TaskItem implements MultiItemEntity {
        public int type;
        public long taskId;        ///< 广告任务id
        public String title;       ///< 广告任务标题
        public String subTitle;
        public String pic;         ///< 图片链接
        public int integral;       ///< 广告任务积分
        public int status;
        public String jumpUrl;     ///< 跳转链接
        public int downFlag;       ///< 是否需要下载app
        public String packageName; ///< app包名
        @Override
        public int getItemType() {
            return type;
        }
    }
    
    public LinkedList<TaskItem> tasks;   ///< 任务链接list

    @Override
    public void parseJson(JSONObject json) {
        tasks = new LinkedList<TaskItem>();
        if (json == null) {
            return;
        }
        try {
            JSONArray array = json.optJSONArray("data");
            if (array != null) {
                int len = array.length();
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        TaskItem item = parseTask(array.getJSONObject(i), 1);
                        tasks.add(item);
                    }
                }
            }
        } catch(Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * The type argument becomes the value returned by getItemType; parseJson passes 1.
     */
    private TaskItem parseTask(JSONObject obj, int type) {
        TaskItem item = new TaskItem();
        item.type = type;
        item.taskId = obj.optLong("task_id");
        item.title = obj.optString("title");
        item.subTitle = obj.optString("sub_title");
        item.pic = obj.optString("pic");
        item.integral = obj.optInt("integral");
        item.status = obj.optInt("status");
        item.jumpUrl = obj.optString("jump_url");
        item.downFlag = obj.optInt("down_flag");
        item.packageName = obj.optString("package_name");
        // Only the title has leading and trailing whitespace removed; for example, " Run 5k "
        // becomes "Run 5k".
        if (item.title != null) {
            item.title = item.title.trim();
        }
        return item;
    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
