/*
 * Holds the ordered actions of a course, parsed from the "actions" array, and turns them into a
 * flat playlist of clips. buildPlayList walks each action's cues, finds the matching hint video by
 * id and attaches the audios each cue names, skipping cues without a valid video.
 */
package com.talsaro.sporti.fitness.model;

import android.util.SparseArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionList implements Serializable
{
    private List<CourseAction> actions = new ArrayList<>();

    public ActionList()
    {
    }

    public ActionList(JSONObject data)
    {
        fillFromJson(data);
    }


    public List<CourseAction> getActions()
    {
        return actions;
    }

    private void fillFromJson(JSONObject data)
    {
        // Clearing first means a parse replaces the list rather than appending to it; a missing or
        // empty array leaves the list empty.
        actions.clear();
        JSONArray actionsJson = data.optJSONArray("actions");
        if (actionsJson == null || actionsJson.length() == 0) return;

        int size = actionsJson.length();
        for (int i = 0; i < size; i++)
        {
            JSONObject itemJson = actionsJson.optJSONObject(i);
            CourseAction item = new CourseAction(itemJson);
            actions.add(item);
        }
    }

    /**
     * Yields one VideoInfo per cue, ordered by action and then by cue; actionIndex holds the index of
     * the action the clip belongs to.
     */
    public List<VideoInfo> buildPlayList()
    {
        List<VideoInfo> result = new ArrayList<>();
        int count = this.actions.size();
        for (int index = 0; index < count; index++)
        {
            CourseAction action = this.actions.get(index);
            for (VideoList.VideoItem cue : action.getCues())
            {
                // Builds an id-to-audio map of this action's audios, then keeps the ones the cue
                // lists, in the cue's order.
                List<AudioInfo> audios = resolveAudios(AudioList.toSparseArray(action.getAudios()), cue.getIds());
                SparseArray<VideoInfo> videoInfoSparseArray = VideoInfoList.indexByVideoId(action.getActionHints());
                // The cue's video id is looked up among the action hints.
                VideoInfo info = new VideoInfo(videoInfoSparseArray.get(cue.getVideoId()));
                // 过滤无效信息
                if (info.getVideoId() == 0) continue;
                info.addSections(audios);
                info.addTags(action.getDescTexts());
                // The index counts every action, so an action with no usable cue leaves a gap,
                // e.g. clips carry indices 0 and 2 but no 1.
                info.setActionIndex(index);
                result.add(info);
            }
        }
        return result;
    }

    /**
     * Looks up each id in order and drops ids with no audio; e.g. ids 3, 7, 9 with no audio 7 give
     * the audios for 3 and 9, and a repeated id yields the same audio twice.
     */
    private List<AudioInfo> resolveAudios(SparseArray<AudioInfo> audioMap, List<Integer> audioIds)
    {
        List<AudioInfo> result = new ArrayList<>();
        for (Integer id : audioIds)
        {
            AudioInfo info = audioMap.get(id);
            if (info == null) continue;
            result.add(info);
        }
        return result;
    }
}
