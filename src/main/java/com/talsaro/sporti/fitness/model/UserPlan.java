/*
 * Parses the plan detail reply into a plan with optional summary data and a list of days, each
 * holding its courses. parseJson reads from the data object and returns without changes when it is
 * missing. PlanExtra, PlanDay and PlanCourse each fill themselves from their own JSON object. The
 * nested classes are inner classes, so each instance keeps a reference to its UserPlan and must be
 * created through one.
 */
package com.talsaro.sporti.fitness.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.talsaro.sport.health.base.entity.json.JsonEntity;

public class UserPlan extends JsonEntity implements Serializable
{
    public int userPlanId;
    public long newestBeginPlanTime;
    public String planTitle;
    /**
     * Stays null when the reply has no plan_extra_info object.
     */
    public PlanExtra extraInfo;
    public List<PlanDay> planInfos = new ArrayList<>();

    public UserPlan()
    {
    }

    public UserPlan(JSONObject jsonObject)
    {
        parseJson(jsonObject);
    }

    /**
     * Serializing any instance of an inner class here also serializes the enclosing UserPlan
     * through its hidden outer reference.
     */
    public class PlanExtra implements Serializable
    {
        public int totalDays;
        public long avgDayTime;
        public int allCalories;
        public String planAim;

        public PlanExtra(JSONObject data)
        {
            fillFromJson(data);
        }

        private void fillFromJson(JSONObject data)
        {
            totalDays = data.optInt("total_days");
            avgDayTime = data.optLong("avg_day_time");
            allCalories = data.optInt("all_caloric");
            planAim = data.optString("plan_aim");
        }
    }

    public class PlanDay implements Serializable
    {
        public int dayIndex;
        public long dayTime;
        public long costTime;
        public int caloric;
        public int todayCompleteCnt;
        public String imageUrl;
        public int isFree;
        /**
         * True when at least one course of the day has type 1, e.g. types 0, 1, 0; it stays false
         * when course_infos is missing or empty.
         */
        public boolean hasFinishedCourse = false;
        public List<PlanCourse> courses = new ArrayList<>();

        public PlanDay(JSONObject data)
        {
            fillFromJson(data);
        }

        /**
         * Set from the day entry after the courses are parsed; 0 when the key is missing.
         */
        public int planCompleteFlag;

        private void fillFromJson(JSONObject data)
        {
            dayIndex = data.optInt("day_index");
            dayTime = data.optLong("day_time");
            costTime = data.optLong("cost_time");
            caloric = data.optInt("caloric");
            todayCompleteCnt = data.optInt("today_complete_cnt");
            imageUrl = data.optString("image_url");
            isFree = data.optInt("is_free");
            JSONArray courseInfos = data.optJSONArray("course_infos");
            if (courseInfos != null)
            {
                // Cleared only when the array exists; entries that are not JSON objects are
                // skipped.
                courses.clear();
                for (int i = 0; i < courseInfos.length(); i++)
                {
                    JSONObject item = courseInfos.optJSONObject(i);
                    if (item != null)
                    {
                        PlanCourse course = new PlanCourse(item);
                        courses.add(course);
                        if (course.type == 1)
                        {
                            hasFinishedCourse = true;
                        }
                    }
                }
            }
            planCompleteFlag = data.optInt("plan_complet_flag");
        }
    }

    /**
     * One course within a day; type is the value PlanDay checks for 1 to set hasFinishedCourse.
     */
    public class PlanCourse implements Serializable
    {
        public int courseId;
        public String title;
        public long costTime;
        public int actionNum;
        public int completeFlag;
        public int type;

        public PlanCourse(JSONObject data)
        {
            fillFromJson(data);
        }

        private void fillFromJson(JSONObject data)
        {
            courseId = data.optInt("course_id");
            title = data.optString("title");
            costTime = data.optLong("cost_time");
            actionNum = data.optInt("action_num");
            completeFlag = data.optInt("complete_flag");
            type = data.optInt("type");
        }
    }

    @Override
    public void parseJson(JSONObject data)
    {
        JSONObject dataObj = data.optJSONObject("data");
        if(dataObj == null) return;

        userPlanId = dataObj.optInt("user_plan_id");
        planTitle = dataObj.optString("plan_title");
        JSONObject extra = dataObj.optJSONObject("plan_extra_info");
        if (extra != null)
        {
            extraInfo = new PlanExtra(extra);
        }
        JSONArray planInfos = dataObj.optJSONArray("plan_infos");
        if (planInfos != null)
        {
            // Days are replaced only when plan_infos is present, so a reply without it keeps the
            // days of an earlier parse on the same instance.
            this.planInfos.clear();
            for (int i = 0; i < planInfos.length(); i++)
            {
                JSONObject item = planInfos.optJSONObject(i);
                if (item != null)
                {
                    PlanDay day = new PlanDay(item);
                    this.planInfos.add(day);
                }
            }
        }
        // Read last, after the days; a missing key gives 0.
        newestBeginPlanTime = dataObj.optLong("newest_begin_plan_time");
    }

    @Override
    public JSONObject toJson()
    {
        return null;
    }
}
