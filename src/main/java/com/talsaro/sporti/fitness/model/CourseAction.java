/*
 * Represents one action of a course as parsed from a single JSON object. The same object feeds
 * four sub-parsers, each reading its own keys: hint videos (VideoInfoList), action audios under
 * audio_infos, cues (VideoList) and description items (DescInfo). The list getters delegate to
 * those sub-objects, so they need an instance built with the JSON constructor; the no-argument
 * constructor leaves them null. DescInfo serves both as the container of description items and as
 * the type of each item.
 */
package com.talsaro.sporti.fitness.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseAction implements Serializable
{
    public String picUrlBig;
    public String healthAdvice;
    public String description;
    public DescInfo descInfo;
    public int breakTime;
    /**
     * Cue entries; each carries a video id and audio ids that ActionList.buildPlayList resolves
     * against actionHints and audioList.
     */
    private VideoList cues;
    private AudioList audioList;
    public String title;
    public int descActionId;
    public int courseId;
    /**
     * Hint videos of the action, looked up by video id when cues are turned into playlist clips.
     */
    private VideoInfoList actionHints;
    public int costTime;
    public int actionId;
    public String picUrl;

    public int getActionId()
    {
        return actionId;
    }

    public String getPicUrlBig()
    {
        return picUrlBig;
    }

    public String getHealthAdvice()
    {
        return healthAdvice;
    }

    public String getTitle()
    {
        return title;
    }

    public int getBreakTime()
    {
        return breakTime;
    }

    public List<DescInfo> getDescInfos()
    {
        // Both description getters return the lists held inside descInfo itself, so a caller's
        // changes show up in later reads.
        return descInfo.getItems();
    }

    public List<String> getDescTexts()
    {
        return descInfo.getTexts();
    }

    public List<AudioInfo> getAudios()
    {
        return audioList.getAudios();
    }

    public List<VideoList.VideoItem> getCues()
    {
        return cues.getVideos();
    }

    public List<VideoInfo> getActionHints()
    {
        return actionHints.getVideoInfos();
    }

    public CourseAction()
    {
    }

    public CourseAction(JSONObject data)
    {
        fillFromJson(data);
    }

    private void fillFromJson(JSONObject data)
    {
        picUrlBig = data.optString("pic_url_big");
        healthAdvice = data.optString("course_health_advice");
        costTime = data.optInt("cost_time");
        description = data.optString("description");
        title = data.optString("title");
        descActionId = data.optInt("desc_action_id");
        courseId = data.optInt("course_id");
        // Each sub-parser reads the whole action object; a missing key leaves the AudioList or
        // DescInfo lists empty.
        actionHints = new VideoInfoList(data);
        audioList = new AudioList(data, AudioList.AudioType.kTypeActionAudio);
        cues = new VideoList(data);
        descInfo = new DescInfo(data);
        breakTime = data.optInt("course_break_time");
        picUrl = data.optString("pic_url", "");
        actionId = data.optInt("action_id");
    }

    /**
     * Used two ways: the instance built from an action's JSON is a container whose items hold one
     * DescInfo per desc_infos entry, while each item has only its own fields set and keeps empty
     * lists.
     */
    public static class DescInfo implements Serializable
    {
        public String title;
        public int subId;
        public int descId;
        public String url;
        public int courseId;
        public int type;
        public int actionId;
        private List<String> descTexts = new ArrayList<>();
        public List<DescInfo> items = new ArrayList<>();

        public DescInfo()
        {
        }

        public DescInfo(JSONObject data)
        {
            fillFromJson(data);
        }

        public List<String> getTexts()
        {
            return descTexts;
        }

        public List<DescInfo> getItems()
        {
            return items;
        }

        private void fillFromJson(JSONObject data)
        {
            // descTexts stays parallel to items: each kept entry adds its title to both lists in
            // the same order, and entries that are not objects are skipped in both.
            descTexts.clear();
            items.clear();
            JSONArray descInfos = data.optJSONArray("desc_infos");
            if (descInfos != null && descInfos.length() > 0)
            {
                items.clear();
                for (int i = 0; i < descInfos.length(); i++)
                {
                    JSONObject item = descInfos.optJSONObject(i);
                    if (item != null)
                    {
                        DescInfo info = new DescInfo();
                        info.title = item.optString("title");
                        info.subId = item.optInt("sub_id");
                        info.descId = item.optInt("desc_id");
                        info.url = item.optString("url");
                        info.courseId = item.optInt("course_id");
                        info.type = item.optInt("type");
                        info.actionId = item.optInt("action_id");
                        items.add(info);
                        descTexts.add(info.title);
                    }
                }
            }
        }
    }
}
