/*
 * Detail screen that pages through a channel's feed entries in a ViewPager, building one
 * RSSContentFragment per cursor row through the inner pager adapter. The options menu is chosen
 * from the link of the entry currently shown.
 */
package org.syroren.Gazimustafakemal;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import java.util.Date;

public class RSSClassicContentActivity extends RSSContentActivity {
	private static final String TAG = "RSSClassicContentActivity";

	@Override
	protected String getActivityTypeForAnalytics() {
		return "RSS Content";
	}

	@Override
	protected CursorFragmentPagerAdapter getCursorAdapter() {
		return new RSSPagerCursorAdapter(this, getSupportFragmentManager(), null);
	}

	@Override
	protected int getMenuID() {
		// Moves the shared cursor to the pager's current page to read its link. The menu without
		// refresh is used when links are not opened in the app, or when the entry has no link or
		// no cursor or pager is available yet.
		Cursor cursor = mAdapter.getCursor();
		String link = "";
		if (cursor != null && mPager != null) {
			cursor.moveToPosition(mPager.getCurrentItem());
			link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
		}
		return (!mOpenLinkInApp || link.equals("")) ? R.menu.rss_content_options_menu_no_refresh : R.menu.rss_content_options_menu;
	}

	@Override
	public String[] getParentClassNamesArray() {
		// An empty array, so no parent class names are offered.
		return new String[0];
	}

	@Override
	protected ViewPager getViewPager() {
		return findViewById(R.id.pager);
	}

	/**
	 *
	 * @return true if this is a details activity, false if it is a list activity.
	 */
	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return true;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected void loadDataFromExtras(Bundle savedInstanceState) { }

	@Override
	protected void setContentView() {
		setContentView(R.layout.rss_details_main);
	}

	public class RSSPagerCursorAdapter extends CursorFragmentPagerAdapter {
		public RSSPagerCursorAdapter(Context context, FragmentManager fm, Cursor cursor) {
			super(context, fm, cursor);
		}

		@Override
		public Fragment getItem(Context context, Cursor cursor) {
			// Reads title, link and body for the entry at the cursor's position. The publish date
			// becomes a relative time measured against now, and stays "" when it is missing or
			// cannot be parsed.
			String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
			String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));

			String body = getDescription(cursor);
			String pubdate = "";
			String pubdate_string = cursor.getString(cursor.getColumnIndexOrThrow("pubdate"));
			if (pubdate_string != null && !pubdate_string.equals("")) {
				Date pubdate_date = DateHelper.parseDate(pubdate_string);
				Date currentDate = new Date();
				pubdate = (pubdate_date != null) ? DateHelper.getPrettyTime(pubdate_date, currentDate) : "";
			}

			RSSContentFragment fragment = RSSContentFragment.newInstance(title, link, body, pubdate, mOpenLinkInApp);
			return fragment;
		}
	}
}
