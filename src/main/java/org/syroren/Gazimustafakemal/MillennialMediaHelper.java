/*
 * A banner helper that shows no ads: every method returns false, 0 or null, and the constructor
 * ignores its arguments.
 */
package org.syroren.Gazimustafakemal;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MillennialMediaHelper extends BannerHelperBase
{
	private static final String TAG = "BannerHelperBaseBlank";
	
	/**
	 * Neither index nor publisherId is stored.
	 */
	public MillennialMediaHelper(int index, String publisherId)
	{
	}
	
	/**
	 * Both initializeSDK overloads return false without using the context or the publisher id.
	 */
	public static boolean initializeSDK(Context context)
	{
		return false;
	}
	
	public static boolean initializeSDK(Context context, String overridePublisherId)
	{
		return false;
	}

	@Override
	protected int getAdResourceID()
	{
		return 0;
	}

	@Override
	protected int getAdStubID()
	{
		return 0;
	}
	
	@Override
	public View getAdViewHolder(LayoutInflater inflater)
	{
		// Returns null, so callers get no view holder.
		return null;
	}

	@Override
	protected boolean initializeAdView(Activity activity, View adView)
	{
		return false;
	}
	
	@Override
	public boolean insertAd(Activity activity, ViewGroup container, AdHelper.SlideDirection slideDirection)
	{
		return false;
	}
	
	@Override
	protected boolean shouldShowAds()
	{
		return false;
	}
	
	@Override
	public boolean showAdInViewStub(Activity activity)
	{
		return false;
	}
}
