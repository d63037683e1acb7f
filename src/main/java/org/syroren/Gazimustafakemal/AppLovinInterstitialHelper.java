package org.syroren.Gazimustafakemal;

import android.app.Activity;
import android.content.Context;

/*
    Blank Interstitial Helper for the AppLovin network: every method is a no-op
    and no interstitial is ever shown.
 */
public class AppLovinInterstitialHelper extends InterstitialHelperBase {

    // ****************************************************************
    // Constants
    // ****************************************************************

    private static final String TAG = "InterstitialHelperBaseBlank";


    protected static final boolean AUDIO_INCLUDED = true;



    /**
     * sdkKey is ignored.
     */
    public AppLovinInterstitialHelper(String sdkKey) {
    }


    // ****************************************************************
    // Static Methods
    // ****************************************************************

    /**
     * Lets the Activity that uses this Helper initialize the SDK.
     * @param context
     * @return true if successful
     */
    public static boolean initializeSDK(Context context) {
        // Always reports failure, so callers treat the SDK as not initialized.
        return false;
    }

    /**
     * Lets the Activity that uses this Helper initialize the SDK.
     * @param context
     * @return true if successful
     */
    public static boolean initializeSDK(Context context, String sdkKey) {
        return false;
    }


    // ****************************************************************
    // Base-class Abstract Methods
    // ****************************************************************

    @Override
    protected boolean initializeInterstitial(Activity parent) {
        return false;
    }

    @Override
    protected boolean shouldShowAds() {
        // With ads off and never ready, no show path is reached.
        return false;
     }

    @Override
    protected boolean isReadyToShowInterstitial(Context parent) {
        return false;
    }

    @Override
    protected boolean showInterstitial(Activity parent) {
        return false;
    }

    @Override
    protected void hideInterstitial() {
    }

    @Override
    protected void destroyInterstitial() {
    }

    @Override
    protected RunnableTiming getRunnableTiming() {
        return RunnableTiming.HANDLED_BY_SUBCLASS;
    }

}
