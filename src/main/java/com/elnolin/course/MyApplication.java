/*
 * Keeps a static reference to the application, set in onCreate, which globalContext returns, and
 * turns off analytics debug mode at startup.
 */
package com.elnolin.course;

import android.app.Application;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class MyApplication extends Application {
    private static Context mContext;
    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        MobclickAgent.setDebugMode(false);
    }
    public static Context globalContext() {
        return mContext;
    }
}
