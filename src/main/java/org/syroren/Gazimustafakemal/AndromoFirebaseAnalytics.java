/*
 * Firebase analytics facade in which no method has any effect. Both queries return false, so
 * callers such as the about screen treat Firebase as absent and opted out. initialize,
 * handlePreferenceChange, recordEvent and recordScreenView do nothing, and nothing is recorded.
 */
package org.syroren.Gazimustafakemal;

import android.app.Activity;
import android.content.Context;

public class AndromoFirebaseAnalytics {
    private static final String TAG = "DisabledAndromoFirebaseAnalytics";

    public static void handlePreferenceChange(boolean enable) {
    }

    public static void initialize(Context context) {
    }

    public static boolean isFirebaseAnalyticsEnabledInPrefs(Context context) {
        return false;
    }

    public static boolean isFirebaseAnalyticsIncluded() {
        return false;
    }

    public static void recordEvent(String eventName, String paramName, String paramValue, String param2Name, String param2Value) {
    }

    public static void recordScreenView(Activity activity, String screenName, String screenTitle) {
    }
}
