/*
 * Static helpers with fixed results: targetingSamsung is false, the resource id is 0, and both
 * filter calls leave the ImageView unchanged and return false.
 */
package org.syroren.Gazimustafakemal;

import android.content.Context;
import android.widget.ImageView;

public final class SamsungUtils
{
	/**
	 * Mutable statics that both start at 0.
	 */
	public static int FILTER_SOFT_GLOW = 0;
	public static int FILTER_LEVEL_SMALL = 0;

	public static boolean targetingSamsung()
	{
		return false;
	}

	public static int getBuiltForSamsungResourceId()
	{
		return 0;
	}

	public static boolean applyFilterToImageView(Context context, ImageView imageView, int effectType, int effectLevel)
	{
		return false;
	}

	public static boolean applyFilteredBitmapToImageView(Context context, ImageView imageView, int resourceId, int effectType, int effectLevel)
	{
		return false;
	}
}
