/*
 * Banner-ad helper under BannerHelperBase in which every member declines. Both initializeSDK
 * overloads return false, and getAdResourceID and getAdStubID return 0. getAdViewHolder returns
 * null, and initializeAdView, insertAd, showAdInViewStub and shouldShowAds all return false. The
 * constructor ignores its application key and keeps no state, so no call order matters.
 */
package org.syroren.Gazimustafakemal;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AmazonHelper extends BannerHelperBase {
    @SuppressWarnings("unused")
    private static final String TAG = "BannerHelperBaseBlank";

    public AmazonHelper(String applicationKey) {
    }

    public static boolean initializeSDK(Context context) {
        return false;
    }

    public static boolean initializeSDK(Context context, String applicationKey) {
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
    public View getAdViewHolder(LayoutInflater inflater) {
        return null;
    }

    @Override
    protected boolean initializeAdView(Activity activity, View adView) {
        return false;
    }

    @Override
    public boolean insertAd(Activity activity, ViewGroup adHolder, AdHelper.SlideDirection slideDirection) {
        return false;
    }

    @Override
    protected boolean shouldShowAds() {
        return false;
    }

    @Override
    public boolean showAdInViewStub(Activity activity) {
        return false;
    }
}
