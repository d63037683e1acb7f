/*
 * Changes how the pager decides whether a child can take a horizontal drag. An ExtendedWebView is
 * asked directly through canScrollHor, so the web content scrolls before the page turns.
 */
package org.syroren.Gazimustafakemal;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ViewPager that leaves a horizontal drag to a page's web view while that can still scroll that
 * way, and turns the page only when it is at its edge.
 */
public class WebViewPager extends ViewPager {
	public WebViewPager(Context context) {
		super(context);
	}

	public WebViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (v instanceof ExtendedWebView) {
			// A drag to the right (dx > 0) scrolls the content to the left.
			return ((ExtendedWebView) v).canScrollHor(-dx);
		}
		// Any other view keeps ViewPager's default check.
		return super.canScroll(v, checkV, dx, x, y);
	}
}
