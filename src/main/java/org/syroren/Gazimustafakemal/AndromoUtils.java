/*
 * Two static helpers: one hands an activity start to AdManager so an interstitial may come first,
 * the other reads the app's version name from the package manager.
 */
package org.syroren.Gazimustafakemal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Small helpers shared by the screens.
 */
public class AndromoUtils {

	/**
	 * Starts the activity through the app's interstitial path.
	 */
	public static void startActivityWithInterstitial(Activity activity, Intent intent) {
		AdManager.showInterstitialAndRun(activity, new ActivityLauncher(activity, intent));
	}

	/**
	 * The installed package's version name, or an empty string when it can't be read.
	 */
	public static String getVersionNameFromPackage(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty string lets callers show the version without handling the checked
			// exception.
			return "";
		}
	}
}
