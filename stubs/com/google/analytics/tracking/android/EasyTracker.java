/*
 * Stand-in for Google Analytics v3's EasyTracker: the app's one Tracker, which also counts the
 * running activities and dispatches the queued hits once none is left.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker extends Tracker {
    private static EasyTracker sInstance;

    private int mActivitiesActive;

    private EasyTracker(Context context) {
        super(context);
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EasyTracker(context.getApplicationContext());
        }
        return sInstance;
    }

    public void activityStart(Activity activity) {
        mActivitiesActive++;
        set("&cd", activity.getClass().getCanonicalName());
        send(MapBuilder.createAppView().build());
    }

    public void activityStop(Activity activity) {
        // A stop without a matching start can't push the count below zero.
        mActivitiesActive = Math.max(0, mActivitiesActive - 1);
        if (mActivitiesActive == 0) {
            GAServiceManager.getInstance().dispatchLocalHits();
        }
    }
}
