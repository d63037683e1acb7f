/*
 * Shows the entries of one channel in a ViewPager, fed by a CursorLoader over the feed provider;
 * subclasses supply the adapter, pager, menu and their own extras. onCreate reads the list
 * screen's extras, builds the pager and only then starts the loader, whose results go into the
 * adapter; the first load jumps to the tapped entry. The menu refreshes, shares or opens in a
 * browser whichever page is current.
 */
package org.syroren.Gazimustafakemal;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

/**
 * Base of the feed pager: one page per entry of the channel that the list screen names in its
 * extras, opened at the entry that was tapped. The entries come in the list's order, newest
 * first, so POSITION is the same row in both.
 */
public abstract class RSSContentActivity extends AndromoActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	private static final String TAG = "RSSContentActivity";
	private static final int LOADER_ID = 1;

	protected CursorFragmentPagerAdapter mAdapter;
	protected ViewPager mPager;
	protected boolean mOpenLinkInApp;

	private int mPosition;
	private boolean mPositionShown;
	private long mChannelID = -1;
	private boolean mSuppressAds;
	private boolean mOnlyShowItemsInFeed;
	private Intent mUpIntent;

	protected abstract CursorFragmentPagerAdapter getCursorAdapter();
	protected abstract int getMenuID();
	protected abstract ViewPager getViewPager();
	protected abstract void loadDataFromExtras(Bundle savedInstanceState);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A launch without extras behaves as if every extra had its default.
		Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
		int themeResourceId = extras.getInt("ThemeResourceId", 0);
		// The theme has to be set before super.onCreate so the views are built with it.
		if (themeResourceId != 0) {
			setTheme(themeResourceId);
		}
		super.onCreate(savedInstanceState);

		mOpenLinkInApp = extras.getBoolean("OPEN_LINK_IN_APP", false);
		mPosition = extras.getInt("POSITION", 0);
		mChannelID = extras.getLong("CHANNELID", -1);
		mSuppressAds = extras.getBoolean("SUPPRESS_ADS", false);
		mOnlyShowItemsInFeed = extras.getBoolean("ONLY_SHOW_ITEMS_IN_FEED", false);
		mUpIntent = extras.getParcelable("UP_INTENT");
		String listTitle = extras.getString("FEED_LIST_ACTIVITY_TITLE");
		if (savedInstanceState != null) {
			// After the activity is recreated, the page last shown wins over the one that was
			// tapped.
			mPosition = savedInstanceState.getInt("POSITION", mPosition);
		}
		// Subclasses read their extras here, before getCursorAdapter and getViewPager are called.
		loadDataFromExtras(savedInstanceState);

		if (listTitle != null && !listTitle.equals("") && getSupportActionBar() != null) {
			getSupportActionBar().setTitle(listTitle);
		}

		mAdapter = getCursorAdapter();
		mPager = getViewPager();
		mPager.setAdapter(mAdapter);
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Each page change rebuilds the menu so its items match the page now shown.
				supportInvalidateOptionsMenu();
			}
		});

		if (!mSuppressAds) {
			AdManager.insertBannerAd(this, findViewById(R.id.contentAdLayout), false);
		}

		// Started last because onLoadFinished uses mAdapter and mPager.
		getSupportLoaderManager().initLoader(LOADER_ID, null, this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mPager != null) {
			outState.putInt("POSITION", mPager.getCurrentItem());
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String[] projection = new String[] { "_id", "title", "summary", "description", "content", "link", "media_link", "pubdate" };
		String channelID = Long.toString(mChannelID);
		String selection = "channel_id = ?";
		String[] selectionArgs = new String[] { channelID };
		// Same rows as the list screen shows.
		if (mOnlyShowItemsInFeed) {
			// With ONLY_SHOW_ITEMS_IN_FEED, only entries whose last_update is at or after the
			// channel's last refresh date, stored per channel ID, are kept; with no stored date
			// the whole channel is shown.
			String lastRefreshDate = getSharedPreferences("org.syroren.Gazimustafakemal.RssRefreshDates", Context.MODE_PRIVATE).getString(channelID, null);
			if (lastRefreshDate != null) {
				selection += " AND last_update >= ?";
				selectionArgs = new String[] { channelID, lastRefreshDate };
			}
		}
		return new CursorLoader(this, RSSFeed.Entries.CONTENT_URI, projection, selection, selectionArgs, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		mAdapter.swapCursor(data);
		// The tapped entry is shown once; later reloads keep the page the user turned to.
		if (!mPositionShown && data != null && data.getCount() > 0) {
			// A POSITION past the end is clamped to the last row, e.g. 12 with 5 rows opens page
			// 4, without a scroll animation.
			mPager.setCurrentItem(Math.min(mPosition, data.getCount() - 1), false);
			mPositionShown = true;
		}
		supportInvalidateOptionsMenu();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// The adapter lets go of the cursor before the loader closes it.
		mAdapter.swapCursor(null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(getMenuID(), menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Up goes to the list screen's intent when one was passed; otherwise the base class
		// handles home.
		if (id == android.R.id.home && mUpIntent != null) {
			startActivity(mUpIntent);
			finish();
			return true;
		} else if (id == R.id.refresh) {
			// Asks the adapter for the page at the current position; only an RSSContentFragment
			// page can reload.
			Object page = mAdapter.instantiateItem(mPager, mPager.getCurrentItem());
			if (page instanceof RSSContentFragment) {
				((RSSContentFragment) page).reload();
			}
			return true;
		} else if (id == R.id.share) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			// Shares an empty string when the current row has no link.
			shareIntent.putExtra(Intent.EXTRA_TEXT, getCurrentLink());
			startActivity(Intent.createChooser(shareIntent, getString(R.string.share_using)));
			return true;
		} else if (id == R.id.open_in_browser) {
			try {
				IntentUtils.openUrlInDefaultBrowserWithFallback(this, getCurrentLink());
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, R.string.error_loading_url, Toast.LENGTH_SHORT).show();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The link of the page on screen, or "" when there is none.
	 */
	private String getCurrentLink() {
		Cursor cursor = mAdapter.getCursor();
		// moveToPosition fails while the cursor has fewer rows than the pager's position needs.
		if (cursor == null || !cursor.moveToPosition(mPager.getCurrentItem())) {
			return "";
		}
		String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
		return link != null ? link : "";
	}

	/**
	 * The entry's body: its content, else its description, else its summary.
	 */
	protected String getDescription(Cursor cursor) {
		return RSSActivityBase.getDescription(cursor);
	}
}
