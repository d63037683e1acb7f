/*
 * Both methods are fixed: initialize ignores the context and isFlurryAnalyticsIncluded always
 * reports false.
 */
package org.syroren.Gazimustafakemal;

import android.content.Context;

/**
 * Flurry analytics is not included in this build: initialize does nothing.
 */
public class AndromoFlurryAnalytics {
	private static final String TAG = "AndromoFlurryAnalytics";

	public static void initialize(Context context) {
	}

	public static boolean isFlurryAnalyticsIncluded() {
		return false;
	}
}
