package com.elnolin.course;

import org.json.JSONObject;

/**
 * One course of the course server's list.
 */
public class VideoCourse {
    public int id;
    public String title;
    public String url_pic;
    public String url_video;
    public boolean isfree;
    public int charge;
    /** 0 no tag, 1 推荐, 2 精品, 3 火爆. */
    public int att;
    /** Higher levels are listed first. */
    public int level;

    public static VideoCourse fromJson(JSONObject obj) {
        VideoCourse course = new VideoCourse();
        course.id = obj.optInt("id");
        course.title = obj.optString("title");
        course.url_pic = obj.optString("url_pic");
        course.url_video = obj.optString("url_video");
        course.isfree = obj.optBoolean("isfree");
        course.charge = obj.optInt("charge");
        course.att = obj.optInt("att");
        course.level = obj.optInt("level");
        return course;
    }
}
