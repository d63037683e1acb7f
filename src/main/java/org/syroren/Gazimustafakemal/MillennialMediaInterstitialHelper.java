/*
 * Reports that the Millennial Media SDK could not be initialised: initializeSDK always returns
 * false and touches nothing.
 */
package org.syroren.Gazimustafakemal;

import android.content.Context;

/**
 * Stand-in for the Millennial Media interstitial helper: the ad SDK is not in this build, so
 * nothing is initialised.
 */
public class MillennialMediaInterstitialHelper {

	public static boolean initializeSDK(Context context) {
		return false;
	}
}
