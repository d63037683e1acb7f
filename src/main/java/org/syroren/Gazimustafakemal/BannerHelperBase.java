/*
 * Fixes the contract that each ad network's banner helper fulfils, from the layout and stub ids it
 * inflates, through the decision whether to show ads, to setting up and placing the ad view; it
 * holds no state or shared logic itself.
 */
package org.syroren.Gazimustafakemal;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the banner helpers: each ad network's helper inserts its banner into a container.
 */
public abstract class BannerHelperBase {

	public abstract boolean insertAd(Activity activity, ViewGroup container, AdHelper.SlideDirection slideDirection);

	public abstract boolean showAdInViewStub(Activity activity);

	public abstract View getAdViewHolder(LayoutInflater layoutInflater);

	protected abstract int getAdResourceID();

	protected abstract int getAdStubID();

	protected abstract boolean shouldShowAds();

	protected abstract boolean initializeAdView(Activity activity, View adView);
}
