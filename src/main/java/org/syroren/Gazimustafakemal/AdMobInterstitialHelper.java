/*
 * Extends InterstitialHelperBase with an interstitial helper that never loads or shows anything.
 * Readiness, initialization, display and shouldShowAds all return false, and destroy and hide do
 * nothing.
 */
package org.syroren.Gazimustafakemal;

import android.app.Activity;
import android.content.Context;

public class AdMobInterstitialHelper extends InterstitialHelperBase {

	private static final String TAG = "InterstitialHelperBaseBlank";

	protected static final boolean AUDIO_INCLUDED = true;

	/**
	 * adUnitId is discarded and no state is kept.
	 */
	public AdMobInterstitialHelper(String adUnitId) {}

    public static boolean initializeSDK(Context context) {
		return false;
	}

	/**
	 * deviceId is ignored, and this overload returns false just like the single-argument one.
	 */
	public static boolean initializeSDK(Context context, String deviceId) {
		return false;
	}

	@Override
	protected boolean isReadyToShowInterstitial(Context context) {
		// Returns false for any context, so this helper never reports an interstitial as ready.
		return false;
	}

	@Override
	protected boolean initializeInterstitial(Activity activity) {
		return false;
	}

	@Override
	protected boolean showInterstitial(final Activity activity) {
		return false;
	}

	@Override
	protected void destroyInterstitial() {
	}

	@Override
	protected RunnableTiming getRunnableTiming() {
		return RunnableTiming.HANDLED_BY_SUBCLASS;
	}

	@Override
	protected void hideInterstitial() {
	}

	@Override
	protected boolean shouldShowAds() {
		return false;
	}


}
