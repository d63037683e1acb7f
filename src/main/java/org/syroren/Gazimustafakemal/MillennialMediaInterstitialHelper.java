package org.syroren.Gazimustafakemal;

import android.app.Activity;
import android.content.Context;

/**
 * Interstitial helper that never becomes ready or shows anything, like its siblings.
 */
public class MillennialMediaInterstitialHelper extends InterstitialHelperBase {

	private static final String TAG = "InterstitialHelperBaseBlank";

	public static boolean initializeSDK(Context context) {
		return false;
	}

	@Override
	protected boolean isReadyToShowInterstitial(Context context) {
		return false;
	}

	@Override
	protected boolean initializeInterstitial(Activity activity) {
		return false;
	}

	@Override
	protected boolean showInterstitial(Activity activity) {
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
