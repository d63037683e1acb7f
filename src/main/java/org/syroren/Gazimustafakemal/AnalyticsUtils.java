/*
 * Routes screen, activity and event tracking to up to three analytics back ends: Google Analytics
 * through EasyTracker, AndromoAnalytics and AppdAnalytics. Each is gated by its own build flag.
 * All state is static: the flags, plus a context that setContext must store before any Google
 * Analytics view or event is sent. Without it those hits are skipped. The user's choice is kept in
 * default shared preferences under one key. initializeAnalytics applies that choice at startup,
 * and handlePreferenceChange applies later changes.
 */
package org.syroren.Gazimustafakemal;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public final class AnalyticsUtils {
    /**
     * Private and never reassigned in this class, so as written only the Google Analytics flag is
     * on and the other two back ends are skipped.
     */
    private static boolean APPD_TRACKING_ENABLED = false;
    private static boolean GLOBAL_TRACKING_ENABLED = false;
    private static final String TAG = "AnalyticsUtils";
    private static boolean USER_TRACKING_ENABLED = true;
    /* Preference Keys */
    private static final String ENABLE_ANALYTICS = "enable_analytics";
    /**
     * Set by setContext; while null, sendView, trackUserEvent and trackUserView send nothing to
     * Google Analytics.
     */
    private static Context mContext;

    /**
     * Each enabled back end is told about the start; Google Analytics gets the Activity, the
     * others only the name.
     */
    static void activityStart(Activity activity, String name) {
        if (USER_TRACKING_ENABLED) {
            EasyTracker.getInstance(activity).activityStart(activity);
        }

        if (GLOBAL_TRACKING_ENABLED) {
            AndromoAnalytics.getInstance().activityStart(name);
        }

        if (APPD_TRACKING_ENABLED) {
            AppdAnalytics.getInstance().activityStart(name);
        }
    }

    static void activityStop(Activity activity) {
        if (USER_TRACKING_ENABLED) {
            EasyTracker.getInstance(activity).activityStop(activity);
        }

        if (GLOBAL_TRACKING_ENABLED) {
            AndromoAnalytics.getInstance().activityStop();
        }

        if (APPD_TRACKING_ENABLED) {
            AppdAnalytics.getInstance().activityStop();
        }
    }

    /**
     * Google Analytics opt-out is applied first in every case. The else-if means AppdAnalytics is
     * updated only when AndromoAnalytics is disabled in the build. On opt-out, the "Disabled"
     * event is sent while the back end is still opted in, and queued hits are flushed before it is
     * switched off. On opt-in, the "Enabled" event is sent only after the switch, so it is not
     * dropped.
     */
    static void handlePreferenceChange(Context context, boolean optOut) {
        GoogleAnalytics.getInstance(context).setAppOptOut(optOut);
        if (GLOBAL_TRACKING_ENABLED) {
            if (optOut) {
                trackEvent("Analytics", "Disabled in Prefs", null, null);
                GAServiceManager.getInstance().dispatchLocalHits();
            }
            AndromoAnalytics.getInstance().setAppOptOut(optOut);
            if (!optOut) {
                trackEvent("Analytics", "Enabled in Prefs", null, null);
            }
        } else if (APPD_TRACKING_ENABLED) {
            if (optOut) {
                trackEvent("Analytics", "Disabled in Prefs", null, null);
                GAServiceManager.getInstance().dispatchLocalHits();
            }
            AppdAnalytics.getInstance().setAppOptOut(optOut);
            if (!optOut) {
                trackEvent("Analytics", "Enabled in Prefs", null, null);
            }
        }

    }

    /**
     * Example: with no stored preference, the read yields true, so the opt-out is set to false and
     * tracking stays on.
     */
    static void initializeAnalytics(Context context) {
        if (isAnalyticsEnabledInBuild()) {
            boolean enabled = isAnalyticsEnabledInPrefs(context);
            GoogleAnalytics.getInstance(context).setAppOptOut(!enabled);
        }
    }

    static boolean isAnalyticsEnabledInBuild() {
        return (USER_TRACKING_ENABLED || GLOBAL_TRACKING_ENABLED || APPD_TRACKING_ENABLED);
    }

    @SuppressWarnings("SameParameterValue")
    static boolean isAnalyticsEnabledInPrefs(Context context) {
        boolean result = false;
        if (context != null) {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (sharedPrefs != null) {
                result = sharedPrefs.getBoolean(ENABLE_ANALYTICS, true);
            }
        }

        return result;
    }

    static boolean isAppdTrackingEnabledInBuild() {
        return APPD_TRACKING_ENABLED;
    }

    static boolean isGlobalTrackingEnabledInBuild() {
        return GLOBAL_TRACKING_ENABLED;
    }

    static boolean isUserTrackingEnabledInBuild() {
        return USER_TRACKING_ENABLED;
    }

    /**
     * Google Analytics receives the title as its screen name ("&cd"), while the other back ends
     * receive screenName.
     */
    static void sendView(String screenTitle, String screenName) {
        if (USER_TRACKING_ENABLED) {
            if (mContext != null) {
                Tracker tracker = EasyTracker.getInstance(mContext);
                tracker.set("&cd", screenTitle);
                tracker.send(MapBuilder.createAppView().build());
            }
        }

        if (GLOBAL_TRACKING_ENABLED) {
            AndromoAnalytics.getInstance().sendView(screenName);
        }

        if (APPD_TRACKING_ENABLED) {
            AppdAnalytics.getInstance().sendView(screenName);
        }
    }

    static void setContext(Context context) {
        mContext = context;
        if (GLOBAL_TRACKING_ENABLED) {
            AndromoAnalytics.getInstance().setContext(context);
        }

        if (APPD_TRACKING_ENABLED) {
            AppdAnalytics.getInstance().setContext(context);
        }
    }

    @SuppressWarnings("SameParameterValue")
    static void setEnableAnalyticsInPrefs(Context context, boolean enableAnalytics) {
        if (context != null) {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (sharedPrefs != null) {
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putBoolean(ENABLE_ANALYTICS, enableAnalytics);
                editor.commit();
            }
        }
    }

    static void trackAdMobClicked() {
        trackEvent("AdMob", "Clicked", null, null);
    }

    static void trackAdMobFailed() {
        trackEvent("AdMob", "Failed (Nothing Received)", null, null);
    }

    static void trackAdMobReceived() {
        trackEvent("AdMob", "Received", null, null);
    }

    /**
     * Events are dropped when AndromoAnalytics reports minimal tracking only, but views in
     * trackAndromoView are not.
     */
    static void trackAndromoEvent(String category, String action, String label, Long value) {
        if (GLOBAL_TRACKING_ENABLED) {
            if (!AndromoAnalytics.getInstance().isMinimalTrackingOnly()) {
                AndromoAnalytics.getInstance().sendEvent(category, action, label, value);
            }
        }
    }

    static void trackAndromoView(String screenName) {
        if (GLOBAL_TRACKING_ENABLED) {
            AndromoAnalytics.getInstance().sendView(screenName);
        }
    }

    static void trackAppdEvent(String category, String action, String label, Long value) {
        if (APPD_TRACKING_ENABLED) {
            AppdAnalytics.getInstance().sendEvent(category, action, label, value);
        }
    }

    static void trackAppdView(String screenName) {
        if (APPD_TRACKING_ENABLED) {
            AppdAnalytics.getInstance().sendView(screenName);
        }
    }

    /**
     * Fans one event out to all three back ends; each helper checks its own flag.
     */
    static void trackEvent(String category, String action, String label, Long value) {
        trackUserEvent(category, action, label, value);
        trackAndromoEvent(category, action, label, value);
        trackAppdEvent(category, action, label, value);
    }

    static void trackUserEvent(String category, String action, String label, Long value) {
        if (USER_TRACKING_ENABLED) {
            if (mContext != null) {
                EasyTracker.getInstance(mContext).send(MapBuilder.createEvent(category, action, label, value).build());
            }
        }
    }

    /**
     * Same Google Analytics path as sendView, without the other back ends.
     */
    static void trackUserView(String screenTitle) {
        if (USER_TRACKING_ENABLED) {
            if (mContext != null) {
                Tracker tracker = EasyTracker.getInstance(mContext);
                tracker.set("&cd", screenTitle);
                tracker.send(MapBuilder.createAppView().build());
            }
        }
    }
}
