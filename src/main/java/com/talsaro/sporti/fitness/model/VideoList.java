/*
 * Parses the "video_array" array of a JSON object into VideoItem entries in array order. Each item
 * holds a video id from "v" and a list of integer ids parsed from the comma-separated "a" string.
 * Parsing happens once, in the JSON constructors, and the getters return the backing lists
 * directly.
 */
package com.talsaro.sporti.fitness.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoList implements Serializable {
    private List<VideoItem> videos = new ArrayList<>();

    public VideoList() {
    }

    public VideoList(JSONObject jsonObject) {
        parseVideos(jsonObject);
    }

    public List<VideoItem> getVideos() {
        return videos;
    }

    private void parseVideos(JSONObject jsonObject) {
        videos.clear();
        JSONArray jsonArray = jsonObject.optJSONArray("video_array");
        // A missing or empty array leaves the list empty.
        if (jsonArray == null || jsonArray.length() == 0) {
            return;
        }
        int len = jsonArray.length();
        for (int i = 0; i < len; i++) {
            JSONObject obj = jsonArray.optJSONObject(i);
            VideoItem videoItem = new VideoItem(obj);
            videos.add(videoItem);
        }
    }

    public static class VideoItem implements Serializable {
        private List<Integer> ids = new ArrayList<>();
        private int videoId;

        public VideoItem() {
        }

        public VideoItem(JSONObject jsonObject) {
            parseFields(jsonObject);
        }

        /**
         * A missing "v" gives videoId 0, and a missing "a" becomes "", which parseIds turns into a
         * single id of 0.
         */
        private void parseFields(JSONObject jsonObject) {
            ids.clear();

            String idChara = jsonObject.optString("a", "");
            List<Integer> tmpIDs = parseIds(idChara);
            ids.addAll(tmpIDs);

            videoId = jsonObject.optInt("v");
        }

        /**
         * Examples: "3,5,8" gives [3, 5, 8], "7" gives [7] and "" gives [0]. String.split drops
         * trailing empty strings, so "3,5," gives [3, 5]. An empty piece elsewhere, or a
         * non-numeric piece such as " 5", makes Integer.parseInt throw NumberFormatException,
         * which is not caught here.
         */
        private List<Integer> parseIds(String chara) {
            List<Integer> result = new ArrayList<>();
            if (TextUtils.isEmpty(chara)) {
                result.add(0);
            } else {
                if (chara.contains(",")) {
                    String[] tmpIds = chara.split(",");
                    for (int i = 0; i < tmpIds.length; i++) {
                        result.add(Integer.parseInt(tmpIds[i]));
                    }
                } else {
                    result.add(Integer.parseInt(chara));
                }
            }
            return result;
        }

        public List<Integer> getIds() {
            return ids;
        }

        public int getVideoId() {
            return videoId;
        }
    }
}
