package org.syroren.Gazimustafakemal;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Adds a horizontal scroll test so callers can decide whether a horizontal drag belongs to this
 * view or its parent.
 */
public class ExtendedWebView extends NestedScrollWebView {
	public ExtendedWebView(Context context) {
		super(context);
	}

	public ExtendedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returns true if the caller specifies left and webview is scrolled AND webview can
	 * scroll to the left or caller specifies right and webview AND can scroll to the right.
	 * @return True if the caller should disallow parent interception, false otherwise
	 */
	public boolean canScrollHor(int direction) {
		boolean ret = false;
		final int offset = computeHorizontalScrollOffset();
		// Scrollable distance is content width minus visible width, e.g. 1000 - 400 = 600.
		final int range = computeHorizontalScrollRange()
				- computeHorizontalScrollExtent();

		// A zero range means the content fits, so neither direction can scroll.
		if (range != 0) {
			if (direction < 0) {
				ret = (offset > 0);
			} else {
				// The right edge counts as reached one pixel early, e.g. offset 599 of range 600
				// returns false.
				ret = (offset < range - 1);
			}
		}

		return ret;
	}
}
