package com.util;

import android.net.Uri;

import com.elnolin.course.MyApplication;
import com.elnolin.course.R;

public class HService {

    /**
     * Requests the course list of the given app from the course server named by the
     * course_server_url setting.
     */
    public static void requestCourseList(String app, HttpApiManager.HttpApiResponseCallback callback) {
        String base = MyApplication.globalContext().getString(R.string.course_server_url);
        HttpApiManager.get(base + "course/list?app=" + Uri.encode(app), callback);
    }
}
