/*
 * Ad helper that shows no ads. Each setup, view and insert method returns false, 0 or null, and
 * the constructor ignores the ad view ID and unit ID it is given.
 */
package org.syroren.Gazimustafakemal;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class StaticAdHelper  extends BannerHelperBase
{
	private static final String TAG="BannerHelperBaseBlank";

	public StaticAdHelper(final int adViewId, final String adUnitId) 
	{
	
	}
	
	/**
	 * Reports the SDK as not initialized; the context goes unused.
	 */
	public static boolean initializeSDK(final Context context) 
	{
		return false;
	}
	
	public static boolean initializeSDK(final Context context, String pubCode) 
	{
		return false;
	}
	
	@Override
	protected boolean shouldShowAds()			{return  false;}
	
	@Override
	protected int getAdStubID()					{return 0;}
	
	@Override
	protected int getAdResourceID()				{return 0;}

    /**
     * Returns null, so callers must cope with having no ad view holder.
     */
    @Override
    public View getAdViewHolder(final LayoutInflater inflater)
    {
        return null;
    }
	
	@Override
    protected boolean initializeAdView(Activity parentActivity, View adViewHolder)
	{
		return false;
	}
	

	/**
	 * Always reports that no ad was inserted, whatever the banner or slide direction.
	 */
	@Override
	public boolean insertAd(Activity parent, ViewGroup  banner, AdHelper.SlideDirection direction)
	{
		return false;
	}

	@Override
	public boolean showAdInViewStub(Activity parent) 
	{
		return false;
	}


}
