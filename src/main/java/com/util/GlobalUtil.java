package com.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.elnolin.course.PageJingpinke;
import com.elnolin.course.PagePhoneLocation;

public class GlobalUtil {

    public static void shortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void openJingpinke(Activity activity) {
        activity.startActivity(new Intent(activity, PageJingpinke.class));
    }

    public static void openPhoneLocation(Activity activity) {
        activity.startActivity(new Intent(activity, PagePhoneLocation.class));
    }

    /**
     * False once the activity is finishing, so late callbacks leave its views alone.
     */
    public static boolean isActivityExist(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    /**
     * Opens the video in a player; the timestamp goes with it as the extra "timestamp".
     */
    public static void openMediaPlayer(Activity activity, String url, int timestamp) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        intent.putExtra("timestamp", timestamp);
        activity.startActivity(intent);
    }
}
