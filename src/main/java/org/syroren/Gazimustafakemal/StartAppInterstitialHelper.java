/*
 * Interstitial ad helper that never loads or shows an ad. The constructor and SDK initializers
 * ignore their arguments. The initialize, ready and show methods all return false, and the hide
 * and destroy methods do nothing.
 */
package org.syroren.Gazimustafakemal;

import android.app.Activity;
import android.content.Context;

public class StartAppInterstitialHelper extends InterstitialHelperBase {
    private static final String TAG = "InterstitialHelperBaseBlank";

    /**
     * Constant flag set to true. It is not read anywhere in this class.
     */
    protected static final boolean AUDIO_INCLUDED = true;

    @Override
    protected RunnableTiming getRunnableTiming() {
        // Timing of the follow-up runnable is reported as handled by this subclass rather than by
        // the base class.
        return RunnableTiming.HANDLED_BY_SUBCLASS;
    }

    public StartAppInterstitialHelper(String startAppPublisherId) {
    }

    public static boolean initializeSDK(Context context, String startAppPublisherId) {
        return false;
    }

    public static boolean initializeSDK(Context context) {
        return false;
    }

    @Override
    protected boolean shouldShowAds() {
        return false;
    }

    @Override
    @SuppressWarnings("deprecation")
    protected boolean initializeInterstitial(Activity activity) {
        return false;
    }

    /**
     * Always false, so the interstitial is never reported ready for any context.
     */
    @Override
    protected boolean isReadyToShowInterstitial(Context context) {
        return false;
    }

    @Override
    protected boolean showInterstitial(Activity activity) {
        return false;
    }

    @Override
    protected void hideInterstitial() {
    }

    @Override
    protected void destroyInterstitial() {
        // No action.
    }
}
