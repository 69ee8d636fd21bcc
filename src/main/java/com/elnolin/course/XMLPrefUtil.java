/*
 * Static reads and writes of the app's settings, each call reopening the private app_settings file
 * through the given Context. A getter returns defValue when the key is absent and throws
 * ClassCastException if the key holds another type. A setter uses apply(), which updates memory at
 * once, so a read right after sees the value, while the disk write happens in the background.
 */
package com.elnolin.course;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public class XMLPrefUtil {

    private static final String XML_FILE_NAME = "app_settings";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(XML_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putLongApply(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void putStringApply(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putBooleanApply(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
