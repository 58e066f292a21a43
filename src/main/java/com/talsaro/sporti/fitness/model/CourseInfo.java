/*
 * Plain holder for one course summary read from JSON; course_video_size is the value CourseDetail
 * sums in getTotalVideoSize.
 */
package com.talsaro.sporti.fitness.model;

import java.io.Serializable;

import org.json.JSONObject;

public class CourseInfo implements Serializable
{
    public int costTime;
    public String description;
    public String title;
    public int videoSize;
    public String subTitle;
    public int courseId;
    public String picUrl;
    public int caloric;





    public CourseInfo()
    {
    }

    public CourseInfo(JSONObject data)
    {
        fillFromJson(data);
    }


    private void fillFromJson(JSONObject data)
    {
        costTime = data.optInt("cost_time");
        // Text fields default to an empty string when their key is missing, and number fields
        // default to 0.
        description = data.optString("description", "");
        title = data.optString("title", "");
        videoSize = data.optInt("course_video_size");
        subTitle = data.optString("sub_title", "");
        courseId = data.optInt("course_id");
        picUrl = data.optString("pic_url");
        caloric = data.optInt("caloric");
    }
}
