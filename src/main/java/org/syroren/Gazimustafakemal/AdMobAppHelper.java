package org.syroren.Gazimustafakemal;

import android.content.Context;

/**
 * Callers can invoke initializeApp unconditionally; it reads nothing from the context.
 */
public class AdMobAppHelper {

	private static final String TAG = "AdMobAppHelper";
	
	// The mobile ads SDK is not included, so there is nothing to initialize.
    public static void initializeApp(Context context) {
    }
	
}
