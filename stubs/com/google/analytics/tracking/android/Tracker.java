/*
 * Stand-in for Google Analytics v3's Tracker: it holds the values set on it and, unless the app
 * has opted out, logs each hit (tag "GAV3") where the real one would queue it for the server.
 */
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    static final String TAG = "GAV3";

    private final Context mContext;
    private final Map<String, String> mValues = new HashMap<>();

    Tracker(Context context) {
        mContext = context;
    }

    public void set(String key, String value) {
        mValues.put(key, value);
    }

    public void send(Map<String, String> params) {
        if (GoogleAnalytics.getInstance(mContext).getAppOptOut()) {
            return;
        }
        Map<String, String> hit = new TreeMap<>(mValues);
        hit.putAll(params);
        Log.i(TAG, "hit " + hit);
    }
}
