package com.bytedance.applog;

import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for ByteDance AppLog, which no registry here serves: it logs each event it is given.
 */
public class AppLog {

    public static void onEventV3(String event, JSONObject params) {
        Log.i("AppLog", event + " " + params);
    }
}
