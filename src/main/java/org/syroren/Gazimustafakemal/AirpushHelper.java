/*
 * Implements the BannerHelperBase banner methods so that this class never displays anything: each
 * boolean returns false, getAdViewHolder gives null, and the stub and resource IDs are 0.
 */
package org.syroren.Gazimustafakemal;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AirpushHelper extends BannerHelperBase {
	private static final String TAG = "BannerHelperBaseBlank";

	/**
	 * Takes the debug unit ID as an int and discards both IDs, keeping no state.
	 */
	public AirpushHelper(String productionUnitId, int debugUnitId){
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


	/**
	 * The parent layout is left untouched.
	 */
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
