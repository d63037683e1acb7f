/*
 * Holds an activity and an intent so that starting the activity can be passed around as a
 * Runnable; each call to run starts it again.
 */
package org.syroren.Gazimustafakemal;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts an activity when run: the runnable handed to AdManager.showInterstitialAndRun.
 */
public class ActivityLauncher implements Runnable {
	private final Activity mActivity;
	private final Intent mIntent;

	public ActivityLauncher(Activity activity, Intent intent) {
		mActivity = activity;
		mIntent = intent;
	}

	@Override
	public void run() {
		mActivity.startActivity(mIntent);
	}
}
