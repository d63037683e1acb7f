/*
 * Fulfils the BannerHelperBase banner contract without showing anything: each boolean method
 * returns false, the view holder is null and both ID getters return 0, so a caller checking these
 * results gets no view or ad to place.
 */
package org.syroren.Gazimustafakemal;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AerServHelper extends BannerHelperBase {
	private static final String TAG = "BannerHelperBaseBlank";

	/**
	 * Both unit IDs are ignored, and no field keeps them.
	 */
	public AerServHelper(String productionUnitId, String debugUnitId){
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

	/**
	 * Neither overload reads the context or key.
	 */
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
