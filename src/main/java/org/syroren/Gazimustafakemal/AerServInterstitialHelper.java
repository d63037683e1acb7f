/*
 * Fulfils the InterstitialHelperBase contract without loading or showing an interstitial:
 * readiness, setup, display and both initializeSDK overloads return false, while hide and destroy
 * do nothing.
 */
package org.syroren.Gazimustafakemal;

import android.app.Activity;
import android.content.Context;

public class AerServInterstitialHelper extends InterstitialHelperBase {
	private static final String TAG = "InterstitialHelperBaseBlank";
	protected static final boolean AUDIO_INCLUDED = true;


	/**
	 * Both unit IDs are discarded and no state is kept, so every later call behaves the same.
	 */
	public AerServInterstitialHelper(String productionUnitId, String debugUnitId){
	}

	
	@Override
	protected RunnableTiming getRunnableTiming(){
	    return RunnableTiming.HANDLED_BY_SUBCLASS;
	}

	
	@Override
	protected boolean shouldShowAds(){
		return false;
	}

	/**
	 * The context is not consulted, so an interstitial is never reported ready.
	 */
	@Override 
	protected boolean isReadyToShowInterstitial(Context context) {
		return false;
	}
	
	@Override
	protected boolean initializeInterstitial(Activity act) {
		return false;
	}

	@Override
	protected boolean showInterstitial(Activity act) {
		return false;
	}
	
	@Override
	protected void hideInterstitial(){
	}
	
	
	@Override 
	protected void destroyInterstitial() {
	}
	
	public static boolean initializeSDK(Context context, String theSDKKey){
		return false;
	}

	public static boolean initializeSDK(Context context){
		return false;
	}
}
