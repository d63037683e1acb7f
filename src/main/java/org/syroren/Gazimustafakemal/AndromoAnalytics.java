/*
 * A shared instance takes events, views and activity start and stop, formats each as one text line
 * and passes it through a single private gate. Nothing is logged until setContext has been called
 * with a non-null context, and setAppOptOut(true) silences every call after it.
 */
package org.syroren.Gazimustafakemal;

import android.content.Context;
import android.util.Log;

/**
 * The Andromo analytics back end. Its server can't be reached from this build, so it keeps the
 * context and the opt-out and logs what it would send.
 */
public class AndromoAnalytics {
	private static final String TAG = "AndromoAnalytics";
	/**
	 * Created with the class's tag; AppdAnalytics makes its own instance with another tag.
	 */
	private static final AndromoAnalytics sInstance = new AndromoAnalytics(TAG);

	private final String mTag;
	private Context mContext;
	private boolean mAppOptOut;

	AndromoAnalytics(String tag) {
		mTag = tag;
	}

	public static AndromoAnalytics getInstance() {
		return sInstance;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public void setAppOptOut(boolean optOut) {
		mAppOptOut = optOut;
	}

	public boolean isMinimalTrackingOnly() {
		return false;
	}

	public void sendEvent(String category, String action, String label, Long value) {
		// A null part prints as "null", e.g. ("a", "b", "c", null) gives "event a / b / c / null".
		send("event " + category + " / " + action + " / " + label + " / " + value);
	}

	public void sendView(String screenName) {
		send("view " + screenName);
	}

	public void activityStart(String name) {
		send("start " + name);
	}

	public void activityStop() {
		send("stop");
	}

	private void send(String hit) {
		if (mContext != null && !mAppOptOut) {
			Log.i(mTag, hit);
		}
	}
}
