/*
 * Extends BannerHelperBase with a banner helper that never sets up or shows an ad: both
 * initializeSDK overloads and every ad method return false, both resource and stub IDs are 0, and
 * getAdViewHolder returns null.
 */
package org.syroren.Gazimustafakemal;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AdMobHelper extends BannerHelperBase {

	private static final String TAG = "BannerHelperBaseBlank";

	/**
	 * adStubId is not stored, so getAdStubID reports 0 whatever value is passed here.
	 */
	public AdMobHelper(int adStubId) {}
    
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
	public boolean insertAd(Activity activity, ViewGroup parent, AdHelper.SlideDirection slideDirection) {
		return false;		
	}

    @Override
    public boolean showAdInViewStub(Activity activity) {
        return false;
    }
	
	@Override
	protected int getAdResourceID() {
		return 0;
	}

	@Override
	protected int getAdStubID() {
		return 0;
	}

	@Override
	protected boolean shouldShowAds() {
        return false;
	}

	@Override
	public View getAdViewHolder(LayoutInflater layoutInflater) {
		// No view is inflated from layoutInflater; null is returned instead.
		return null;
	}

	@Override
	protected boolean initializeAdView(Activity activity, View parentView) {
		return false;
	}

}
