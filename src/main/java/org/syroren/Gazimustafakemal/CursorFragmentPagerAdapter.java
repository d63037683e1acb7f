/*
 * Adapts a Cursor to a ViewPager: getItem(int) moves the one shared cursor to the page's row and
 * hands it to the subclass, which must read what it needs before returning, because the cursor is
 * moved again for the next page. Swapping the cursor notifies the pager, and POSITION_NONE makes
 * it drop and recreate every page.
 */
package org.syroren.Gazimustafakemal;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * One page a cursor row: the subclass builds each page's fragment from the row the cursor is on.
 */
public abstract class CursorFragmentPagerAdapter extends FragmentStatePagerAdapter {
	protected final Context mContext;
	protected Cursor mCursor;

	public CursorFragmentPagerAdapter(Context context, FragmentManager fm, Cursor cursor) {
		super(fm);
		mContext = context;
		mCursor = cursor;
	}

	public abstract Fragment getItem(Context context, Cursor cursor);

	@Override
	public Fragment getItem(int position) {
		mCursor.moveToPosition(position);
		return getItem(mContext, mCursor);
	}

	@Override
	public int getCount() {
		// A null cursor shows no pages, so the adapter can be built before data exists.
		return mCursor == null ? 0 : mCursor.getCount();
	}

	/**
	 * Pages are rebuilt when the cursor changes.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	public Cursor getCursor() {
		return mCursor;
	}

	/**
	 * Shows the new cursor's rows; the old cursor is returned, not closed.
	 */
	public Cursor swapCursor(Cursor cursor) {
		Cursor old = mCursor;
		mCursor = cursor;
		notifyDataSetChanged();
		return old;
	}
}
