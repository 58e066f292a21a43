/*
 * Plain holder for one audio entry read from JSON, plus the local file name the clip is stored
 * under.
 */
package com.talsaro.sporti.fitness.model;

import java.io.Serializable;

import org.json.JSONObject;

public class AudioInfo implements Serializable
{
    public String audioUrl;
    public int audioId;
    public int type;
    public String url;
    public int subId;
    public String title;
    public int courseId;
    public int actionId;
    public String localPath = "";

    public AudioInfo()
    {
    }

    public AudioInfo(JSONObject data)
    {
        fillFromJson(data);
    }

    private void fillFromJson(JSONObject data)
    {
        audioId = data.optInt("audio_id");
        audioUrl = data.optString("audio_url");
        type = data.optInt("type");
        url = data.optString("url");
        subId = data.optInt("sub_id");
        title = data.optString("title");
        courseId = data.optInt("course_id");
        actionId = data.optInt("action_id");
        // Derived from audioUrl, e.g. a/b/clip.mp3 becomes clip.mp3.yund; a missing audio_url
        // reads as an empty string, which gives an empty localPath.
        localPath = CourseDetail.toLocalFileName(audioUrl);
    }

    public String getAudioUrl()
    {
        return audioUrl;
    }

    public int getAudioId()
    {
        return audioId;
    }
}
