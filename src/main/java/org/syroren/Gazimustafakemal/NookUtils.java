/*
 * Recognises Barnes & Noble Nook devices from the Build fields, and tells apart the ones older
 * than Android 4.0. For all of them it opens the system wallpaper picker through a chooser.
 */
package org.syroren.Gazimustafakemal;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/**
 * Checks for Barnes &amp; Noble Nook devices, and their way to set a wallpaper.
 */
public final class NookUtils {

	public static boolean isSomeKindOfNook() {
		// Either field is enough; both comparisons ignore case.
		return "BarnesAndNoble".equalsIgnoreCase(Build.MANUFACTURER) || "nook".equalsIgnoreCase(Build.BRAND);
	}

	/**
	 * The Nook Color and Simple Touch, which run Android before 4.0.
	 */
	public static boolean isOldNook() {
		return isSomeKindOfNook() && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/**
	 * A Nook has no "set as" target, so its own wallpaper picker is opened.
	 */
	public static void setWallpaper(Activity activity) {
		// A chooser with this app's title lets the user pick which picker handles
		// ACTION_SET_WALLPAPER.
		activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
				activity.getString(R.string.set_as_chooser_title)));
	}
}
