/*
 * Parses the plan homepage reply into plans grouped by plan type and a list of banners, and stores
 * the member flag from the same reply in the default preferences. parseJson reads everything from
 * the data object and clears the previous map and banners first, so a parse replaces them. When
 * data is missing, all state is left unchanged. Each plan's detail entries receive the member flag
 * read earlier in the same parse, and getMemberFlag reads the flag back later without a parsed
 * instance.
 */
package com.talsaro.sporti.fitness.model;

import android.content.SharedPreferences;
import android.util.Log;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.talsaro.sport.health.appconfig.DataSyncManager;
import com.talsaro.sport.health.base.entity.json.JsonEntity;

public class PlanHomepage extends JsonEntity
{
    /**
     * Maps each plan type to that type's plans in reply order; it is a HashMap, so the types are
     * not iterated in reply order.
     */
    public final Map<Integer, LinkedList<PlanItem>> plansByType = new HashMap<>();
    public LinkedList<PlanHomepage.Banner2> banners           = new LinkedList<>();


    private int memberFlag;
    private int startPayDay;

    @Override
    public void parseJson(JSONObject data)
    {
        JSONObject dataObj = data.optJSONObject("data");
        if (dataObj != null)
        {
            plansByType.clear();
            banners.clear();
            JSONArray array = dataObj.optJSONArray("plan_infos");
            // Both values are read before the plan loop because memberFlag is copied into every
            // PlanDetail built below.
            startPayDay = dataObj.optInt("start_pay_day");
            memberFlag = dataObj.optInt("exercise_member_flag");

            if (array != null)
            {
                final int arrayLength = array.length();
                if (arrayLength > 0)
                {
                    for (int i = 0; i < arrayLength; i++)
                    {
                        Log.d("PlanHomepage","i"+i);
                        JSONObject planItem = array.optJSONObject(i);
                        JSONObject userPlanInfo = planItem.optJSONObject("user_plan_info");
                        JSONObject planInfo = planItem.optJSONObject("plan_info");
                        PlanItem item = new PlanItem();
                        item.completeNum = userPlanInfo.optInt("complete_num");
                        item.newestBeginPlanTime = userPlanInfo.optLong("newest_begin_plan_time");
                        item.hasPlan = userPlanInfo.optInt("has_plan");
                        item.planId = planInfo.optInt("plan_id");
                        item.title = planInfo.optString("title");
                        item.totalDays = planInfo.optInt("total_days");
                        item.type = planInfo.optInt("type");
                        item.typeName = planInfo.optString("type_name");
                        item.smallIcon = planInfo.optString("small_icon");
                        // Plans are grouped by their type field, e.g. types 2, 1, 2 map 2 to the
                        // first and third plans and 1 to the second.
                        int key = item.type;
                        JSONArray planDetails = planInfo.optJSONArray("plan_detail_infos");
                        if (planDetails != null)
                        {
                            final int detailsLength = planDetails.length();
                            if (detailsLength > 0)
                            {
                                item.details.clear();
                                for (int j = 0; j < detailsLength; j++)
                                {
                                    JSONObject detailObj = planDetails.optJSONObject(j);
                                    PlanItem.PlanDetail detail = new PlanItem.PlanDetail();
                                    detail.picUrl = detailObj.optString("pic_url");
                                    detail.dayIndex = detailObj.optInt("day_index");
                                    detail.costTime = detailObj.optLong("cost_time");
                                    detail.weekIndex = detailObj.optInt("week_index");
                                    // complete is true only when is_complete is exactly 1; 0, 2 or
                                    // a missing key give false.
                                    detail.complete = (detailObj.optInt("is_complete") == 1);
                                    detail.isFree = detailObj.optInt("is_free");
                                    detail.memberFlag = memberFlag;
                                    item.details.add(detail);
                                }
                            }
                        }
                        // Every plan item reports item type 1 through getItemType, while each
                        // PlanDetail reports 0.
                        item.itemType = 1;
                        // The first plan of a type creates its list; later plans are appended,
                        // keeping reply order within a type.
                        if (plansByType.containsKey(key))
                        {
                            plansByType.get(key).add(item);
                        } else
                        {
                            LinkedList<PlanItem> items = new LinkedList<>();
                            items.add(item);
                            plansByType.put(key, items);
                        }
                    }
                }
            }
            array = dataObj.optJSONArray("banner_infos");
            if (array != null)
            {
                final int arrayLength = array.length();
                if (arrayLength > 0)
                {
                    for (int i = 0; i < arrayLength; i++)
                    {
                        JSONObject objItem = array.optJSONObject(i);
                        PlanHomepage.Banner2 item = new PlanHomepage.Banner2();
                        // Title, subtitle and image come from the banner entry itself, while the
                        // jump target, native_int, params and action type come from its nested
                        // action_info object.
                        JSONObject actionInfo = objItem.optJSONObject("action_info");
                        item.title = objItem.optString("title");
                        item.subtitle = objItem.optString("subtitle");
                        item.imageUrl = objItem.optString("image_url");
                        item.jumpUrl = actionInfo.optString("jump_url");
                        item.nativeType = actionInfo.optInt("native_int");
                        item.params = actionInfo.optString("params");
                        item.actionType = actionInfo.optInt("action_type");
                        banners.add(item);
                    }
                }
            }
            // Saved on every parse that has a data object; a reply without exercise_member_flag
            // saves 0.
            saveMemberFlag(memberFlag);
        }
    }

    /**
     * apply writes to disk in the background, but the in-memory preferences update at once, so an
     * immediate getMemberFlag sees the new value.
     */
    public static void saveMemberFlag(int flag)
    {
        SharedPreferences pre = DataSyncManager.getDefaultPrefs();
        SharedPreferences.Editor editor = pre.edit();
        editor.putInt("exercise_member_flag", flag);
        editor.apply();
    }

    /**
     * Returns 0 until a flag has been saved.
     */
    public static int getMemberFlag()
    {
        SharedPreferences pre = DataSyncManager.getDefaultPrefs();
        return pre.getInt("exercise_member_flag", 0);
    }

    @Override
    public JSONObject toJson()
    {
        return null;
    }

    /**
     * One homepage banner; its fields hold the raw values parsed in parseJson.
     */
    public static final class Banner2
    {
        public String title;
        public String subtitle;
        public String imageUrl;
        public String jumpUrl;
        public int    nativeType;
        public String params;
        public int    actionType;
    }

    /**
     * One plan card; hasPlan, completeNum and newestBeginPlanTime come from user_plan_info, the
     * rest from plan_info.
     */
    public static class PlanItem implements MultiItemEntity, Serializable
    {
        public int                        itemType;
        public int                        hasPlan;
        public int                        planId;
        public int                        type;
        public int                        completeNum;
        public String                     title;
        public int                        totalDays;
        public String                     typeName;
        public String                     smallIcon;
        public LinkedList<PlanDetail>     details;
        public long                       newestBeginPlanTime;

        public PlanItem()
        {
            this.details = new LinkedList<>();
        }

        @Override
        public int getItemType()
        {
            return itemType;
        }

        /**
         * One day entry of a plan; memberFlag is a copy of the homepage-wide flag, not a value
         * read from the entry.
         */
        public static class PlanDetail implements MultiItemEntity, Serializable
        {
            public String picUrl;
            public boolean complete;
            public int dayIndex;
            public int weekIndex;
            public long costTime;
            public int memberFlag;
            public int isFree;

            @Override
            public int getItemType()
            {
                return 0;
            }
        }
    }
}
