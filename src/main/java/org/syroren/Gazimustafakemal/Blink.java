/*
 * Repeats a task on the main thread until stopped: start posts mTick after one period, and each
 * tick runs the task and posts itself again while mRunning stays true.
 */
package org.syroren.Gazimustafakemal;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a Runnable on the UI thread every period milliseconds between start() and stop().
 */
public class Blink {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final long mPeriod;
	private final Runnable mRunnable;
	private boolean mRunning;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			if (mRunning) {
				mRunnable.run();
				mHandler.postDelayed(this, mPeriod);
			}
		}
	};

	public Blink(long period, Runnable runnable) {
		mPeriod = period;
		mRunnable = runnable;
	}

	/**
	 * Does nothing while already running.
	 */
	public void start() {
		// The first run comes one period after start(), not at once; without this check a second
		// start() would queue a second chain of ticks.
		if (!mRunning) {
			mRunning = true;
			mHandler.postDelayed(mTick, mPeriod);
		}
	}

	public void stop() {
		mRunning = false;
		mHandler.removeCallbacks(mTick);
	}
}
