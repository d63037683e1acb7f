/*
 * Banner helper that never shows ads. Every override and both SDK initializers return false, zero
 * or null. The constructor ignores its view id and slot arguments. Callers get no ad view, no stub
 * and no inserted ad.
 */
package org.syroren.Gazimustafakemal;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LeadBoltBannerHelper extends BannerHelperBase {

    private static final String TAG = "BannerHelperBaseBlank";

    public LeadBoltBannerHelper(int adViewID, String adSlot) {
    }

    @Override protected int getAdStubID() {
        return 0;
    }

    @Override protected int getAdResourceID() {
        return 0;
    }

    @Override protected boolean initializeAdView(Activity activity, View adView) {
        return false;
    }

    @Override protected boolean shouldShowAds() {
        return false;
    }

    /**
     * Callers that inflate a holder must handle this null return.
     */
    @Override public View getAdViewHolder(LayoutInflater layoutInflater) {
        return null;
    }

    @Override public boolean insertAd(Activity activity, ViewGroup container, AdHelper.SlideDirection slideDirection) {
        return false;
    }

    @Override public boolean showAdInViewStub(Activity activity) {
        return false;
    }

    /**
     * Both overloads return false without touching the context or app id.
     */
    public static boolean initializeSDK(Context context, String appId) {
        return false;
    }

    public static boolean initializeSDK(Context context) {
        return false;
    }



}
