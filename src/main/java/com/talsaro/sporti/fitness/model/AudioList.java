/*
 * Parses one list of audio entries from a JSON object, reading either begin_audios or audio_infos
 * depending on the AudioType given. It also offers a helper that indexes a list by audio id.
 */
package com.talsaro.sporti.fitness.model;

import android.util.SparseArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AudioList implements Serializable
{
    public enum AudioType
    {
        kTypeBeginAudio,
        kTypeActionAudio
    }

    private List<AudioInfo> audios = new ArrayList<>();
    /**
     * Filled with audio URLs only for the begin type; it stays empty for action audios.
     */
    private List<String>    audioPaths = new ArrayList<>();

    public AudioList()
    {
    }

    public AudioList(JSONObject data, AudioType audioType)
    {
        fillFromJson(data, audioType);
    }

    public List<AudioInfo> getAudios()
    {
        return audios;
    }


    private void fillFromJson(JSONObject data, AudioType audioType)
    {
        JSONArray audioInfos = null;
        if (audioType == AudioType.kTypeBeginAudio)
        {
            audioInfos = data.optJSONArray("begin_audios");
        } else if (audioType == AudioType.kTypeActionAudio)
        {
            audioInfos = data.optJSONArray("audio_infos");
        }

        if (audioInfos == null || audioInfos.length() == 0)
        {
            return;
        } else
        {
            audioPaths.clear();
            int size = audioInfos.length();
            for (int i = 0; i < size; i++)
            {
                JSONObject audioInfo = audioInfos.optJSONObject(i);
                AudioInfo info = new AudioInfo(audioInfo);
                // audios is not cleared here; it starts empty because this runs only from the
                // constructor.
                audios.add(info);
                if (audioType == AudioType.kTypeBeginAudio)
                    audioPaths.add(info.getAudioUrl());
            }
        }
    }

    /**
     * Keys are audio ids; when two entries share an id, the later one replaces the earlier, and an
     * empty list gives an empty map.
     */
    public static SparseArray<AudioInfo> toSparseArray(List<AudioInfo> infos)
    {
        SparseArray<AudioInfo> sparseArray = new SparseArray<>();
        for (AudioInfo info : infos)
        {
            sparseArray.put(info.getAudioId(), info);
        }
        return sparseArray;
    }
}
