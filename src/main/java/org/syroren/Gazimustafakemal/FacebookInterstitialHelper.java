package org.syroren.Gazimustafakemal;

import android.app.Activity;
import android.content.Context;

/**
 * A blank interstitial helper that never shows an interstitial.
 *
 * See the InterstitialHelperBase class for class comments.
 *
 */
public class FacebookInterstitialHelper extends InterstitialHelperBase {
	private static final String TAG	= "InterstitialHelperBaseBlank";
	protected static final boolean AUDIO_INCLUDED	= true;

	/**
	 * The placement id is not kept, as this helper holds no ad state.
	 */
	public FacebookInterstitialHelper(String placementId) {
	}

	/**
	 * Returns an enum indicating runnable timing style for derived class
	 * @return Returns RunnableTiming.HANDLED_BY_SUBCLASS
	 */
	@Override
	protected RunnableTiming getRunnableTiming() {
		return RunnableTiming.HANDLED_BY_SUBCLASS;
	}

	/**
	 * Returns a boolean indicating the availability of a ready-to-show ad on the
	 * ad network.
	 * @return Returns false
	 */
	@Override
	protected boolean isReadyToShowInterstitial(Context context) {
		return false;
	}

	/**
	 * Always false, as this helper never displays anything.
	 */
	@Override
	protected boolean showInterstitial(final Activity currentActivity) {
		return false;
	}

	/**
	 * Cleanly destroy an interstitial
	 */
	@Override
	protected void destroyInterstitial() {
	}

	/**
	 * Hides an interstitial
	 */
	@Override
	protected void hideInterstitial() {
	}

	/**
	 * Initialize the interstitial for this ad network type
	 * @return whether the interstitial was properly initialized; always false here
	 */
	@Override
	protected boolean initializeInterstitial(final Activity currentActivity) {
		return false;
	}

	/**
	 * Always false for this blank helper, whatever the caller's settings.
	 */
	@Override
	protected boolean shouldShowAds() {
		return false;
	}

	/**
	 * Global initialize the SDK for this ad type
	 * @return whether the SDK was properly initialized; always false here
	 */
	public static boolean initializeSDK(Context ctx) {
		// Delegates with a null appId, so this overload also always returns false.
		return initializeSDK(ctx, null);
	}

	/**
	 * Global initialize the SDK for this ad type, with additional AppId for ad networks needing it
	 * @return whether the SDK was properly initialized; always false here
	 */
	public static boolean initializeSDK(Context ctx, String appId) {
		return false;
	}
}
