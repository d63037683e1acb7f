/*
 * Interstitial-ad helper under InterstitialHelperBase in which every member declines. Both
 * initializeSDK overloads, initializeInterstitial, isReadyToShowInterstitial, shouldShowAds and
 * showInterstitial return false. destroyInterstitial and hideInterstitial do nothing, and the
 * constructor keeps no state from its key. The only non-negative answer is getRunnableTiming.
 */
package org.syroren.Gazimustafakemal;

import android.app.Activity;
import android.content.Context;

public class AmazonInterstitialHelper extends InterstitialHelperBase {
    protected static final boolean AUDIO_INCLUDED = true;
    private static final String TAG = "InterstitialHelperBaseBlank";

    public AmazonInterstitialHelper(String applicationKey) {
    }

    public static boolean initializeSDK(Context context) {
        return false;
    }

    public static boolean initializeSDK(Context context, String applicationKey) {
        return false;
    }

    @Override
    protected void destroyInterstitial() {
    }

    @Override
    protected boolean initializeInterstitial(Activity activity) {
        return false;
    }

    @Override
    protected void hideInterstitial() {
    }

    @Override
    protected boolean isReadyToShowInterstitial(Context context) {
        return false;
    }

    @Override
    protected RunnableTiming getRunnableTiming() {
        return RunnableTiming.HANDLED_BY_SUBCLASS;
    }

    @Override
    protected boolean shouldShowAds() {
        return false;
    }

    @Override
    protected boolean showInterstitial(Activity activity) {
        return false;
    }
}
