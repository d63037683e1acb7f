/*
 * Stand-in for Google Analytics v3's GAServiceManager. Hits are logged as they are sent, so no
 * hit waits in a local queue and dispatching has nothing to send.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class GAServiceManager {
    private static final GAServiceManager sInstance = new GAServiceManager();

    public static GAServiceManager getInstance() {
        return sInstance;
    }

    public void dispatchLocalHits() {
        Log.d(Tracker.TAG, "dispatch");
    }
}
