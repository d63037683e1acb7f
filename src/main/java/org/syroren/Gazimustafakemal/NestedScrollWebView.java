/*
 * Makes a WebView a nested-scrolling child. On each vertical move it first offers the drag to the
 * parent through dispatchNestedPreScroll. It passes only what is left to the WebView by rewriting
 * the event's y, then reports how much the page scrolled and how much it did not. The two heights,
 * mLastRawY in screen terms and mLastY in the WebView's terms, carry the state from one event to
 * the next. Every NestedScrollingChild method delegates to one NestedScrollingChildHelper.
 */
package org.syroren.Gazimustafakemal;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * A WebView that takes part in nested scrolling, so a vertical drag first scrolls the screen's
 * app bar (through the CoordinatorLayout) and then the page.
 */
public class NestedScrollWebView extends WebView implements NestedScrollingChild {
	/**
	 * Keeps the nested-scroll state: the parent found at start and whether scrolling is enabled.
	 */
	private final NestedScrollingChildHelper mChildHelper = new NestedScrollingChildHelper(this);
	/**
	 * Reused for every move to receive the x and y distances the parent consumed, so no array is
	 * allocated per event.
	 */
	private final int[] mScrollConsumed = new int[2];
	/**
	 * The finger's height on the screen at the last event; screen heights stay true while the
	 * app bar moves this view.
	 */
	private float mLastRawY;
	/**
	 * The height handed to the WebView at the last event: it moves only by what the page scrolls.
	 */
	private float mLastY;

	public NestedScrollWebView(Context context) {
		super(context);
		setNestedScrollingEnabled(true);
	}

	public NestedScrollWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setNestedScrollingEnabled(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The copy is what the WebView receives with a rewritten y, so the caller's event stays
		// unchanged; the copy is recycled at the end.
		MotionEvent event = MotionEvent.obtain(ev);
		boolean result;
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastRawY = ev.getRawY();
				mLastY = ev.getY();
				result = super.onTouchEvent(event);
				// Finds a parent that takes vertical nested scrolls; the pre-scroll and scroll
				// calls that follow reach only that parent.
				startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
				break;
			case MotionEvent.ACTION_MOVE:
				// Raw heights are used because the view itself moves while the app bar collapses.
				// A finger going from 500 to 480 gives a delta of 20, which scrolls the content
				// up.
				int deltaY = (int) (mLastRawY - ev.getRawY());
				// Only the whole-pixel delta is subtracted, so a fraction carries into the next
				// move. From 500.0 to 479.6, the delta is 20 and mLastRawY becomes 480.0, leaving
				// 0.4 pending.
				mLastRawY -= deltaY;
				// The parent (the app bar) scrolls first; the page gets what it leaves.
				if (dispatchNestedPreScroll(0, deltaY, mScrollConsumed, null)) {
					// If the app bar takes 15 of the 20 pixels, the page is left with 5.
					deltaY -= mScrollConsumed[1];
				}
				// The fake y moves by only what is left, so the WebView scrolls just those 5
				// pixels.
				mLastY -= deltaY;
				event.setLocation(ev.getX(), mLastY);
				int oldScrollY = getScrollY();
				result = super.onTouchEvent(event);
				// The distance the page actually scrolled; the rest of deltaY is reported as
				// unconsumed, so the parent can take it, for example when the page is already at
				// its end.
				int scrolledY = getScrollY() - oldScrollY;
				dispatchNestedScroll(0, scrolledY, 0, deltaY - scrolledY, null);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// The release is delivered at the same fake y as the last move, so the WebView
				// sees no jump before the gesture ends.
				event.setLocation(ev.getX(), mLastY);
				result = super.onTouchEvent(event);
				stopNestedScroll();
				break;
			default:
				// Other actions, such as a second finger, also get the fake y, so they agree with
				// the moves the WebView has seen.
				event.setLocation(ev.getX(), mLastY);
				result = super.onTouchEvent(event);
				break;
		}
		event.recycle();
		return result;
	}

	@Override
	public void setNestedScrollingEnabled(boolean enabled) {
		mChildHelper.setNestedScrollingEnabled(enabled);
	}

	@Override
	public boolean isNestedScrollingEnabled() {
		return mChildHelper.isNestedScrollingEnabled();
	}

	@Override
	public boolean startNestedScroll(int axes) {
		return mChildHelper.startNestedScroll(axes);
	}

	@Override
	public void stopNestedScroll() {
		mChildHelper.stopNestedScroll();
	}

	@Override
	public boolean hasNestedScrollingParent() {
		return mChildHelper.hasNestedScrollingParent();
	}

	@Override
	public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
			int[] offsetInWindow) {
		return mChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
	}

	@Override
	public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
		return mChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
	}

	@Override
	public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
		return mChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
	}

	@Override
	public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
		return mChildHelper.dispatchNestedPreFling(velocityX, velocityY);
	}
}
