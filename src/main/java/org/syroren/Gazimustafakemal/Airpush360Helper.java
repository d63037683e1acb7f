/*
 * Fulfils the BannerHelperBase banner contract with methods that do nothing: boolean calls return
 * false, the view holder is null and both ID getters return 0, so no banner is created, inserted
 * or shown.
 */
package org.syroren.Gazimustafakemal;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Airpush360Helper extends BannerHelperBase {
	private static final String TAG = "BannerHelperBaseBlank";

	/**
	 * Unlike AerServHelper's String form, the debug unit ID here is an int, and both arguments are
	 * dropped.
	 */
	public Airpush360Helper(String productionUnitId, int debugUnitId){
	}
	
	public View getAdViewHolder(LayoutInflater inflater) {
		return null;
	}

	@Override
	protected boolean shouldShowAds(){
		return false;
	}	
		
	protected int getAdStubID(){
	    return 0;
	}

	protected int getAdResourceID(){
		return 0;
	}
	
	protected boolean initializeAdView(Activity act, View adView){
		return false;
	}


	public boolean insertAd(Activity act, ViewGroup parentLayout,
			AdHelper.SlideDirection slideDirection) {
		return false;
	}

	public static boolean initializeSDK(Context context, String theSDKKey){
		return false;
	}

	public static boolean initializeSDK(Context context){
		return false;
	}

	public boolean showAdInViewStub(Activity act){
		return false;
	}
}
