/*
 * Parses the "video_infos" array of a JSON object into VideoInfo entries in array order, and can
 * index any such list by video id.
 */
package com.talsaro.sporti.fitness.model;

import android.util.SparseArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoInfoList implements Serializable {
    private List<VideoInfo> videoInfos = new ArrayList<>();

    public VideoInfoList() {
    }

    public VideoInfoList(JSONObject jsonObject) {
        parseVideoInfos(jsonObject);
    }

    public List<VideoInfo> getVideoInfos() {
        return videoInfos;
    }

    private void parseVideoInfos(JSONObject jsonObject) {
        videoInfos.clear();
        JSONArray jsonArray = jsonObject.optJSONArray("video_infos");
        // A missing or empty array leaves the list empty.
        if (jsonArray == null || jsonArray.length() == 0) {
            return;
        }
        int len = jsonArray.length();
        for (int i = 0; i < len; i++) {
            JSONObject obj = jsonArray.optJSONObject(i);
            VideoInfo info = new VideoInfo(obj);
            videoInfos.add(info);
        }
    }

    /**
     * SparseArray.put replaces an existing key, so for duplicate video ids the later entry in the
     * list wins; entries without "video_id" share key 0.
     */
    public static SparseArray<VideoInfo> indexByVideoId(List<VideoInfo> infos) {
        SparseArray<VideoInfo> videoInfoSparseArray = new SparseArray<>();
        for (VideoInfo videoInfo : infos) {
            videoInfoSparseArray.put(videoInfo.getVideoId(), videoInfo);
        }
        return videoInfoSparseArray;
    }
}
