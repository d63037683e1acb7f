/*
 * Banner ad helper that never shows ads. Its constructor and both initializeSDK overloads ignore
 * their arguments. Every other method returns false, 0 or null, so callers that check these
 * results skip every ad step.
 */
package org.syroren.Gazimustafakemal;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class StartAppHelper extends BannerHelperBase {
    private static final String TAG = "BannerHelperBaseBlank";

    public StartAppHelper(String startAppPublisherId) {
    }

    /**
     * Both overloads return false whatever context or publisher id is passed.
     */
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
    protected int getAdResourceID() {
        return 0;
    }

    @Override
    protected int getAdStubID() {
        return 0;
    }

    @Override
    public View getAdViewHolder(LayoutInflater inflater) {
        // The caller gets null instead of a view holder, so it has no ad view to inflate or
        // insert.
        return null;
    }

    @Override
    protected boolean initializeAdView(Activity activity, View adView) {
        return false;
    }

    @Override
    public boolean insertAd(Activity activity, ViewGroup parent, AdHelper.SlideDirection direction) {
        // Returning false reports that no ad was inserted into the parent, whatever slide
        // direction is given.
        return false;
    }

    @Override
    public boolean showAdInViewStub(Activity activity) {
        return false;
    }
}
