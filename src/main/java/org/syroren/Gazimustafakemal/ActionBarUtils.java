/*
 * Looks up a screen's position in a resource array of class names, reads the title at the same
 * position from a titles array, and builds the intent Up sends back to a list screen. The two
 * arrays are matched only by index, so they must list the screens in the same order.
 */
package org.syroren.Gazimustafakemal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Finds a screen's place among the dashboard's entries and builds Up intents.
 */
public class ActionBarUtils {

	/**
	 * The index of the activity's class in the class names array, or -1 when it is not listed.
	 */
	public static int getActivityIndexFromClassNamesArray(Activity activity, int classNamesResId) {
		String[] classNames = activity.getResources().getStringArray(classNamesResId);
		String className = activity.getClass().getName();
		// Exact comparison of full class names, so a subclass of a listed activity is not found.
		for (int i = 0; i < classNames.length; i++) {
			if (className.equals(classNames[i])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The title at the index of the titles array, or an empty string for an index outside it.
	 */
	public static String getActivityTitleFromIndex(Context context, int index, int titlesResId) {
		String[] titles = context.getResources().getStringArray(titlesResId);
		return index >= 0 && index < titles.length ? titles[index] : "";
	}

	/**
	 * The intent that Up sends from a content screen back to the list screen that opened it.
	 */
	public static Intent getUpIntentForContentActivity(Activity activity, Class<?> listActivityClass) {
		Intent intent = new Intent(activity, listActivityClass);
		// Returns to a list screen already in the task, closing the screens above it, instead of
		// leaving another copy on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
}
