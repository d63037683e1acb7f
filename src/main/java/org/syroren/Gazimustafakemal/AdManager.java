/*
 * Static entry points through which screens ask for ads. Each call builds a fresh helper and asks
 * shouldShowAds before anything else, so no helper state is kept between calls. The banner
 * overloads all lead to the four-argument insertBannerAd, and onApplicationCreated initializes the
 * three helpers' SDKs for the application.
 */
package org.syroren.Gazimustafakemal;

import android.app.Activity;
import android.app.Application;
import android.widget.LinearLayout;

/**
 * Places the app's ads through the ad helpers. Every helper in this build is blank, so no banner
 * is inserted and a runnable given to showInterstitialAndRun runs at once.
 */
public class AdManager {
	private static final String TAG = "AdManager";

	public static void onApplicationCreated(Application application) {
		AdMobAppHelper.initializeApp(application);
		AdMobHelper.initializeSDK(application);
		AdMobInterstitialHelper.initializeSDK(application);
	}

	public static boolean areInterstitialAdsEnabled() {
		return new AdMobInterstitialHelper(null).shouldShowAds();
	}

	public static boolean insertBannerAd(Activity activity, LinearLayout adLayout, boolean showInViewStub) {
		return insertBannerAd(activity, adLayout, AdHelper.SlideDirection.NONE, showInViewStub);
	}

	public static boolean insertBannerAd(Activity activity, LinearLayout adLayout, AdHelper.SlideDirection slideDirection) {
		return insertBannerAd(activity, adLayout, slideDirection, false);
	}

	/**
	 * Returns false without touching the layout when it is null or ads are off; otherwise the
	 * helper either fills its view stub or inserts into adLayout, and its answer is returned.
	 */
	public static boolean insertBannerAd(Activity activity, LinearLayout adLayout, AdHelper.SlideDirection slideDirection, boolean showInViewStub) {
		BannerHelperBase helper = new AdMobHelper(0);
		if (adLayout == null || !helper.shouldShowAds()) {
			return false;
		}
		return showInViewStub ? helper.showAdInViewStub(activity) : helper.insertAd(activity, adLayout, slideDirection);
	}

	public static void showInterstitialAndRun(Activity activity, Runnable runnable) {
		// The checks short-circuit: readiness is asked only when ads are on, and showInterstitial
		// only when an interstitial is ready.
		InterstitialHelperBase helper = new AdMobInterstitialHelper(null);
		// With no interstitial shown, nothing would run the runnable later.
		if (!(helper.shouldShowAds() && helper.isReadyToShowInterstitial(activity) && helper.showInterstitial(activity))) {
			runnable.run();
		}
	}
}
