/*
 * Declares what each ad network's interstitial helper provides. A helper can initialise, check
 * readiness, show, hide and destroy its full-screen ad. It also reports whether ads should show at
 * all and gives its RunnableTiming.
 */
package org.syroren.Gazimustafakemal;

import android.app.Activity;
import android.content.Context;

/**
 * Base of the interstitial helpers: each ad network's helper shows its full-screen ad.
 */
public abstract class InterstitialHelperBase {

	protected abstract boolean isReadyToShowInterstitial(Context context);

	protected abstract boolean initializeInterstitial(Activity activity);

	protected abstract boolean showInterstitial(Activity activity);

	protected abstract void destroyInterstitial();

	protected abstract RunnableTiming getRunnableTiming();

	protected abstract void hideInterstitial();

	protected abstract boolean shouldShowAds();
}
