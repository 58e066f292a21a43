/*
 * Holds one course's detail reply: the begin audios, the course's actions, per-course info and a
 * music URL. parseJson expects the reply wrapped in a data object and builds those parts from it.
 * It then stores the whole reply in SharedPreferences named after courseId, which loadFromCache
 * reads back and parses again. The other methods derive views from the parsed parts: the playlist,
 * the video and audio URLs to fetch, the summed video size and the local file name for a URL.
 */
package com.talsaro.sporti.fitness.model;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.talsaro.sport.common.utils.JsonUtil;
import com.talsaro.sport.health.appconfig.DataSyncManager;
import com.talsaro.sport.health.base.entity.json.JsonEntity;

public class CourseDetail extends JsonEntity implements Serializable
{
    public String musicUrl;
    public AudioList audioList;
    public ActionList actionList;
    public List<CourseInfo> courses = new ArrayList<>();
    /**
     * Fixed at 3; no method in this class assigns it.
     */
    private int countdownSeconds = 3;
    public int courseId;

    public CourseDetail()
    {

    }

    public CourseDetail(int courseId)
    {
        this.courseId = courseId;

    }

    public CourseDetail(JSONObject jsonObject)
    {
        parseJson(jsonObject);
    }

    public int getCountdownSeconds()
    {
        return countdownSeconds;
    }

    public List<AudioInfo> getBeginAudios()
    {
        return audioList.getAudios();
    }

    public List<VideoInfo> getPlayList()
    {
        return this.actionList.buildPlayList();
    }

    public List<String> getVideoUrls()
    {
        // Named audioUrls, but it collects the non-empty video URLs of every action's hints,
        // action by action.
        List<String> audioUrls = new ArrayList<>();

        if (this.actionList == null
                || this.actionList.getActions() == null
                || this.actionList.getActions().isEmpty())
        {
            return audioUrls;
        }

        for (CourseAction action : this.actionList.getActions())
        {
            for (VideoInfo info : action.getActionHints())
            {
                String url = info.videoUrl;
                if (TextUtils.isEmpty(url))
                    continue;
                else
                    audioUrls.add(info.videoUrl);
            }
        }
        return audioUrls;
    }

    public List<String> getAllAudioUrls()
    {
        // Begin audios come first, then each action's audios in order; empty URLs are skipped.
        // With no actions the result is empty, even if begin audios exist.
        List<String> audioUrls = new ArrayList<>();

        if (this.actionList == null
                || this.actionList.getActions() == null
                || this.actionList.getActions().isEmpty())
        {
            return audioUrls;
        }

        for (AudioInfo info : this.getBeginAudios())
        {
            String url = info.audioUrl;
            if (TextUtils.isEmpty(url))
                continue;
            else
                audioUrls.add(info.audioUrl);
        }
        for (CourseAction action : this.actionList.getActions())
        {
            for (AudioInfo info : action.getAudios())
            {
                String url = info.audioUrl;
                if (TextUtils.isEmpty(url))
                    continue;
                else
                    audioUrls.add(info.audioUrl);
            }
        }
        return audioUrls;
    }

    public int getTotalVideoSize()
    {
        // Plain int sum of the course video sizes, e.g. 100 and 250 give 350; an empty list gives
        // 0.
        int totalSize = 0;
        if (!courses.isEmpty())
        {
            for (CourseInfo info : courses)
            {
                totalSize += info.videoSize;
            }
        }
        return totalSize;
    }

    /**
     * Takes the text after the last slash and appends .yund, e.g. a/b/clip.mp3 gives
     * clip.mp3.yund. With no slash the whole URL is kept, and null or empty input gives an empty
     * string.
     */
    public static String toLocalFileName(String audioUrl)
    {
        String localPath = "";
        if (!TextUtils.isEmpty(audioUrl))
            localPath = audioUrl.substring(audioUrl.lastIndexOf("/") + 1, audioUrl.length()) + ".yund";
        return localPath.trim();
    }

    public List<CourseAction> getActions()
    {
        // null when nothing was parsed, unlike getVideoUrls, which returns an empty list.
        return this.actionList != null ? this.actionList.getActions() : null;
    }

    @Override
    public void parseJson(JSONObject data)
    {
        if (data == null)
            return;
        JSONObject dataObj = data.optJSONObject("data");
        audioList = new AudioList(dataObj, AudioList.AudioType.kTypeBeginAudio);
        actionList = new ActionList(dataObj);
        JSONArray coursesInfos = dataObj.optJSONArray("courses");
        if (coursesInfos != null && coursesInfos.length() > 0)
        {
            courses.clear();
            for (int i = 0; i < coursesInfos.length(); i++)
            {
                JSONObject item = coursesInfos.optJSONObject(i);
                if (item != null)
                {
                    CourseInfo info = new CourseInfo(item);
                    courses.add(info);
                }
            }
        }
        musicUrl = dataObj.optString("music_url");
        // The whole reply, data wrapper included, is cached, so loadFromCache can feed it back to
        // parseJson unchanged.
        cacheJson(data);
    }

    private void cacheJson(JSONObject data)
    {
        // The preferences name uses courseId as it is at parse time, e.g. 42 gives
        // fitness_course_42; an instance built with the JSON constructor has courseId 0.
        SharedPreferences preferences = DataSyncManager.getPrefs("fitness_course_" + courseId);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("course_detail_cache", data.toString());
        editor.apply();
    }

    public static CourseDetail loadFromCache(int courseId)
    {
        SharedPreferences preferences = DataSyncManager.getPrefs("fitness_course_" + courseId);
        String json = preferences.getString("course_detail_cache", null);
        JSONObject data = JsonUtil.parseJsonObject(json);
        // courseId is set before parsing so the re-parse writes back to the same preferences it
        // was read from. If the parsed JSON is null, parseJson returns at once and the detail
        // carries only its id.
        CourseDetail detail = new CourseDetail(courseId);
        detail.parseJson(data);
        return detail;
    }

    @Override
    public JSONObject toJson()
    {
        return null;
    }
}
