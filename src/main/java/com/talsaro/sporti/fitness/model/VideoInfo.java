/*
 * Holds one video record parsed from JSON: ids, type, URLs and title. cachePath is derived from
 * videoUrl through CourseDetail.toLocalFileName, and the player later resolves it with
 * DownloadManager2.buildVideoPath. Sections and tags start empty and grow only through the add
 * methods.
 */
package com.talsaro.sporti.fitness.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VideoInfo implements Serializable {
    public String url;
    public int subId;
    public int type;
    /**
     * actionIndex is never parsed; it only changes through setActionIndex.
     */
    private int actionIndex;

    public int videoId;
    public String videoUrl;
    public int actionId;
    public int courseId;
    public String title;
    public String cachePath;  //本地文件路径

    private List<AudioInfo> sections = new ArrayList<>();
    private List<String> tags = new ArrayList<>();

    /**
     * Copies only the course, action and video ids, the video URL, the cache path and the title;
     * url, subId, type, actionIndex, sections and tags keep their defaults. A null source leaves every
     * field at its default.
     */
    public VideoInfo(VideoInfo other) {
        if (other == null) {
            return;
        }
        courseId = other.getCourseId();
        actionId = other.getActionId();
        videoId = other.getVideoId();
        videoUrl = other.getVideoUrl();
        cachePath = other.getCachePath();
        title = other.getTitle();
    }

    public VideoInfo(JSONObject jsonObject) {
        parse(jsonObject);
    }

    private void parse(JSONObject jsonObject) {
        // optString and optInt give "" and 0 for missing keys rather than throwing.
        videoUrl = jsonObject.optString("video_url");
        title = jsonObject.optString("title");
        url = jsonObject.optString("url");
        videoId = jsonObject.optInt("video_id");
        subId = jsonObject.optInt("sub_id");
        courseId = jsonObject.optInt("course_id");
        type = jsonObject.optInt("type");
        actionId = jsonObject.optInt("action_id");

        // cachePath is never read from the JSON: it is derived from videoUrl here or copied by the
        // copy constructor.
        cachePath = CourseDetail.toLocalFileName(videoUrl);
    }

    public List<AudioInfo> getSections() {
        return sections;
    }

    /**
     * Appends without removing duplicates; getSections returns this same backing list.
     */
    public void addSections(List<AudioInfo> sections) {
        this.sections.addAll(sections);
    }

    public void addTags(List<String> tags) {
        this.tags.addAll(tags);
    }

    public int getVideoId() {
        return videoId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getCourseId() {
        return courseId;
    }

    public int getActionId() {
        return actionId;
    }

    public String getCachePath() {
        return cachePath;
    }

    public String getTitle() {
        return title;
    }

    public void setActionIndex(int actionIndex) {
        this.actionIndex = actionIndex;
    }

    public int getActionIndex() {
        return actionIndex;
    }
}
