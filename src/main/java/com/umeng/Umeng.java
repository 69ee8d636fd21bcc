package com.umeng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class Umeng {

    /**
     * Sends the analytics event with one attribute, key = value.
     */
    public static void onEvent(Context context, String event, String key, String value) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        MobclickAgent.onEvent(context, event, map);
    }
}
