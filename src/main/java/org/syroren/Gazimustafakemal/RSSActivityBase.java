/*
 * Shows the entries of one RSS feed channel in a RecyclerView, as a list or a grid, and keeps them
 * fresh through a background service. onCreate builds the layout manager and the adapter, reads
 * the feed URL, and calls startRSSService. startRSSService inserts a channel row to get
 * mChannelID, decides from the channel's last_update whether a network fetch is due, and if so
 * registers RSSResponseReceiver and starts RssService. A CursorLoader then queries the entries for
 * that channel into the adapter. Broadcasts carrying this screen's URL turn the refresh progress
 * on and off, and a finished fetch stamps last_update. Subclasses supply all feed-specific
 * settings through the abstract getters.
 */
package org.syroren.Gazimustafakemal;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

/**
 * Acts as the loader callbacks for the entry query and as the click and long-click listener for
 * the adapter's rows.
 */
public abstract class RSSActivityBase extends AndromoActivity implements
		LoaderManager.LoaderCallbacks<Cursor>, RSSCursorAdapter.ItemClickListener, RSSCursorAdapter.ItemLongClickListener {
	private static final String TAG = "RSSActivityBase";

	protected RecyclerView mRecyclerView;
	/**
	 * These constants are compared against getLayoutStyle(). Any value other than
	 * LAYOUT_STYLE_GRID falls to the list layout, both in createLayoutManager and in onCreate.
	 */
	protected static final int LAYOUT_STYLE_LIST = 0;
	protected static final int LAYOUT_STYLE_GRID = 1;
	protected RecyclerView.LayoutManager mLayoutManager;
	protected RSSCursorAdapter mAdapter;
	/**
	 * The value -1 means not yet resolved. onCreate fills it from the class-names array unless the
	 * screen is hidden, and itemClicked uses it to look up the list title passed to the detail
	 * screen.
	 */
	int mActivityIndex = -1;

	private MenuItem mRefresh;

	private RSSResponseReceiver mReceiver;
	private RSSStartReceiver mStartReceiver;
	/**
	 * This screen's feed URL, set in onCreate. The receivers compare broadcasts against it.
	 */
	private String mURL;
	/**
	 * Set when progress is requested before onCreateOptionsMenu has found the refresh item, so
	 * that the request can be replayed once the menu exists.
	 */
	private boolean mStartProgressWhenActionReady;
	private static final int LOADER_ID = 1;
	/**
	 * Stays -1 until startRSSService parses the id from the channel Uri. It is used in the loader
	 * selection, in the detail intents and in the last_update writes.
	 */
	private long mChannelID = -1;

	/**
	 * Filled by the global-layout listener in prepareGrid: the width and height pair for the
	 * single-column case, the square size and column count for the multi-column case.
	 */
	private int mGalleryItemWidth = 0;
	private int mGalleryItemHeight = 0;

	private int mNumGridColumns = 0;
	private int mGalleryItemSize = 0;

	public enum ItemClickAction {
		SHOW_RSS_CONTENT,
		OPEN_LINK_IN_APP,
		OPEN_LINK_IN_BROWSER
	}

	// Sub-classes must implement these methods
	protected abstract String getAnalyticsName();
	protected abstract String getAnalyticsTitle();
	protected abstract boolean isHidden();
	protected abstract int getCategoryClassNamesResId();
	protected abstract int getCategoryTitlesResId();
	protected abstract int getLayoutStyle();
	protected abstract int getNumColumns();
	protected abstract int getRecyclerViewId();
	protected abstract int getThemeResourceId();
	protected abstract int getItemFallback();
	protected abstract int getItemLayoutId();
	protected abstract RSSCursorAdapter createAdapter();
	protected abstract Class<?> getContentActivityIntentClass();
	protected abstract ItemClickAction getItemClickAction();
	protected abstract Intent getUpIntent();
	protected abstract String getURL();
	protected abstract void addExtrasToIntent(Intent i);
	protected abstract boolean getRemoveItemsNotInFeed();
	protected abstract boolean getRSSMediaSupport();
	protected abstract boolean getSuppressAdMob();
	protected abstract boolean getSuppressAds();
	protected abstract boolean getOnlyShowItemsInFeed();

	/**
	 * The grid starts with getNumColumns() spans. prepareGrid may later change the span count once
	 * the real width is known.
	 */
	protected void createLayoutManager() {
		switch (getLayoutStyle()) {
			case LAYOUT_STYLE_LIST:
			default:
				mLayoutManager = new LinearLayoutManager(this);
				break;
			case LAYOUT_STYLE_GRID:
				mLayoutManager = new GridLayoutManager(this, getNumColumns());
				break;
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getAnalyticsTitle();
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return getAnalyticsName();
	}

	/**
	 *
	 * @return true if this is a details activity, false if it is a list activity.
	 */
	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	public void itemClicked(Cursor cursor, int position) {
		// Negative positions are ignored, so no intent or share is built for them.
		if (position >= 0) {
			Intent intent = null;
			String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
			// SHOW_RSS_CONTENT and OPEN_LINK_IN_APP build the same intent and differ only in the
			// OPEN_LINK_IN_APP flag. OPEN_LINK_IN_BROWSER leaves intent null, so the launch block
			// below is skipped.
			switch(getItemClickAction()) {
				case SHOW_RSS_CONTENT:
					intent = new Intent(this, getContentActivityIntentClass());
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("OPEN_LINK_IN_APP", false);
					intent.putExtra("POSITION", position);
					intent.putExtra("CHANNELID", mChannelID);
					intent.putExtra("FEED_LIST_ACTIVITY_TITLE",
							ActionBarUtils.getActivityTitleFromIndex(this, mActivityIndex, getCategoryTitlesResId()));
					intent.putExtra("SUPPRESS_ADMOB", getSuppressAdMob());
					intent.putExtra("SUPPRESS_ADS", getSuppressAds());
					intent.putExtra("UP_INTENT", getUpIntent());
					intent.putExtra("ONLY_SHOW_ITEMS_IN_FEED", getOnlyShowItemsInFeed());
					intent.putExtra("ThemeResourceId", getThemeResourceId());
					break;
				case OPEN_LINK_IN_APP:
					intent = new Intent(this, getContentActivityIntentClass());
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("OPEN_LINK_IN_APP", true);
					intent.putExtra("POSITION", position);
					intent.putExtra("CHANNELID", mChannelID);
					intent.putExtra("FEED_LIST_ACTIVITY_TITLE",
							ActionBarUtils.getActivityTitleFromIndex(this, mActivityIndex, getCategoryTitlesResId()));
					intent.putExtra("SUPPRESS_ADMOB", getSuppressAdMob());
					intent.putExtra("SUPPRESS_ADS", getSuppressAds());
					intent.putExtra("UP_INTENT", getUpIntent());
					intent.putExtra("ONLY_SHOW_ITEMS_IN_FEED", getOnlyShowItemsInFeed());
					intent.putExtra("ThemeResourceId", getThemeResourceId());
					break;
				case OPEN_LINK_IN_BROWSER:
					try {
						IntentUtils.openUrlInDefaultBrowserWithFallback(this, link);
					} catch (ActivityNotFoundException e) {
						// Shows a short error toast when no activity can open the link.
						Toast.makeText(this, R.string.error_loading_url, Toast.LENGTH_SHORT).show();
					}
					break;
			}

			// Subclass extras are added after the common ones, so a subclass can overwrite any of
			// them. If the target activity is missing, the click is silently dropped.
			if (intent != null) {
				addExtrasToIntent(intent);
				try {
					AndromoUtils.startActivityWithInterstitial(this, intent);
				} catch (ActivityNotFoundException e) {
					return;
				}
			}
		}
	}

	@Override
	public void itemLongClicked(Cursor cursor, int position) {
		if (position >= 0) {
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("text/plain");

			// Builds the shared text by joining the title and link with ": ". For example, title
			// "News" and link L give "News: L", while an empty title gives just L.
			String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
			String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
			// The shared text is the title followed by ": " and the link.
			if (!title.equals(""))
				title += ": ";
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, title + link);

			startActivity(Intent.createChooser(shareIntent, getString(R.string.share_using)));
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mRecyclerView = findViewById(getRecyclerViewId());
		mRecyclerView.setHasFixedSize(true);

		// The layout manager must exist before it is attached and before prepareGrid casts it to
		// GridLayoutManager.
		createLayoutManager();
		mRecyclerView.setLayoutManager(mLayoutManager);

		mAdapter = createAdapter();

		// In grid mode the adapter is attached only after the layout listener in prepareGrid has
		// measured the view and sized the cells. In list mode it is attached at once.
		if (getLayoutStyle() == LAYOUT_STYLE_GRID) {
			prepareGrid();
			mRecyclerView.addItemDecoration(new OffsetItemDecoration(this, 4.0f));
		} else if (mAdapter != null) {
			mRecyclerView.setAdapter(mAdapter);
		}

		if (!isAutomaticBackgroundColorEnabled(this) || usingToolbarColorsFromTheme()) {
			onToolbarColorsFromTheme();
		}

		// mURL must be set before startRSSService and the loader check below, because both do
		// nothing when it is null or empty.
		mURL = getURL();

		if (mActivityIndex == -1 && !isHidden()) {
			mActivityIndex = ActionBarUtils.getActivityIndexFromClassNamesArray(this, getCategoryClassNamesResId());
		}

		registerRSSStartReceiver();
		// This runs before initLoader so that mChannelID already holds the channel id when
		// onCreateLoader builds its selection.
		startRSSService(false);

		if (mURL != null && !mURL.equals("")) {
			getSupportLoaderManager().initLoader(LOADER_ID, null, this);
		}

		LinearLayout adLayout = findViewById(R.id.contentAdLayout);
		AdManager.insertBannerAd(this, adLayout, false);
	}

	@Override
	public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
		// The projection includes the columns read by the adapter, by itemClicked, by
		// itemLongClicked and by getDescription.
		String[] projection = new String[] { "_id", "title", "summary",
				"description", "content", "link", "media_link",
				"pubdate", "_data", "thumb" };

		String selection = "channel_id = ?";
		String channelID = Long.toString(mChannelID);
		String[] selectionArgs = new String[] {
				channelID
		};

		// When only items in the feed are wanted and a refresh date is stored for the channel,
		// rows whose last_update is older than that date are dropped. With no stored date, every
		// row of the channel is shown.
		if (getOnlyShowItemsInFeed()) {
			String lastRefreshDate = getLastRefreshDate(channelID);
			if (lastRefreshDate != null) {
				selection += " AND last_update >= ?";
				selectionArgs = new String[] {
						channelID,
						lastRefreshDate
				};
			}
		}

		return new CursorLoader(this, RSSFeed.Entries.CONTENT_URI, projection, selection, selectionArgs, null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Keeps the refresh item for startProgress and stopProgress, and replays a progress start
		// that was requested before the menu existed.
		mRefresh = menu.findItem(R.id.refresh);
		if (mStartProgressWhenActionReady)
			startProgress();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		switch (loader.getId()) {
			case LOADER_ID:
				// Only the entry loader's cursor is swapped into the adapter. Other loader ids are
				// ignored.
				mAdapter.swapCursor(data);
				break;
			default:
				break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapter.swapCursor(null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;

		switch (item.getItemId()) {
			case R.id.refresh:
				// A forced refresh skips the age check in startRSSService and does not call
				// onProgressStart there. The spinner is then driven by the broadcasts.
				startRSSService(true);
				break;
			default:
				retVal = super.onOptionsItemSelected(item);
				break;
		}

		return retVal;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Both receivers are dropped and the service is stopped. onResume re-registers the start
		// receiver and calls startRSSService, which can start a new fetch because mReceiver is
		// null again.
		unregisterRSSStartReceiver();
		unregisterRSSReceiver();
		stopProgress();

		Intent i = new Intent(this, RssService.class);
		stopService(i);
	}

	protected abstract void onProgressStart();
	protected abstract void onProgressStop();

	@Override
	protected void onResume() {
		super.onResume();

		registerRSSStartReceiver();
		startRSSService(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected void onToolbarColorsReady(int colorPrimary, int colorPrimaryDark) {
		if (mAdapter != null) {
			mAdapter.onToolbarColorsReady(colorPrimary, colorPrimaryDark);
		}
	}

	protected void prepareGrid() {
		if (mRecyclerView != null) {
			// Create an observer so that we can know when the mRecyclerView is
			// created and rendered.
			ViewTreeObserver viewTreeObserver = mRecyclerView.getViewTreeObserver();

			viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// The view may be gone by the time layout completes, in which case sizing is
					// skipped.
					if (mRecyclerView == null)
						return;

					int numberOfColumns = getNumColumns();

					float density = getResources().getDisplayMetrics().density;
					// The cast applies before the doubling. For example, 2 columns at density 2.0
					// give (int)(4.5) = 4, then 4 * 2 = 8 padding pixels.
					int paddingPixels = (int) ((numberOfColumns * density) + 0.5f) * 2;

					int availableWidth = mRecyclerView.getWidth() - paddingPixels;

					int availableHeight;

					// For multiple columns the cell is square. In portrait the height is taken to
					// equal the width. In landscape the display height bounds the cell, so cells
					// fit vertically.
					if (numberOfColumns > 1) {
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
							WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
							Display display = wm.getDefaultDisplay();
							availableHeight = display.getHeight() - paddingPixels;
							mGalleryItemSize = Math.min(availableWidth / numberOfColumns,
									availableHeight / numberOfColumns);
						} else {
							availableHeight = availableWidth;
							mGalleryItemSize = Math.min(availableWidth / numberOfColumns,
									availableHeight / numberOfColumns);
						}

						// The column count is rounded to the nearest integer. For example, a width
						// of 1072 and cells of 536 give 2 columns; with a 1080-wide view, the cell
						// size below becomes 1080 / 2 = 540.
						mNumGridColumns = availableWidth / mGalleryItemSize;
						if ((mNumGridColumns + 0.5) < ((double) availableWidth / (double) mGalleryItemSize))
							mNumGridColumns++;

						// RecyclerView width may be different than what is left
						// of screen after subtracting rows times margins
						// because of the roundoff involved in converting from
						// float to int in mGalleryItemSize.
						// Here we use the available width of the recyclerview
						// instead and divide by calculated width so that we
						// don't by default have any margin of empty space
						// between images.
						mGalleryItemSize = mRecyclerView.getWidth() / mNumGridColumns;

						if (mAdapter != null)
							mAdapter.setGalleryItemSize(mGalleryItemSize, mGalleryItemSize);
					} else {
						// With one column each item spans the available width and is 120 dp tall,
						// and the adapter is told to use media for thumbnails.
						mGalleryItemWidth = availableWidth;
						mGalleryItemHeight = (int) ((120 * density) + 0.5f);
						if (mAdapter != null) {
							mAdapter.useMediaForThumbnail(true);
							mAdapter.setGalleryItemSize(mGalleryItemWidth, mGalleryItemHeight);
						}

						mNumGridColumns = getNumColumns();
					}
					// Remove the global layout listener once the sizes are known.
					mRecyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

					// The span count is updated before the adapter is attached, so the first bind
					// uses the computed column count.
					if (getLayoutStyle() == LAYOUT_STYLE_GRID) {
						((GridLayoutManager)mLayoutManager).setSpanCount(mNumGridColumns);
					}
					if (mAdapter != null) {
						mRecyclerView.setAdapter(mAdapter);
					}
				}
			});
		}
	}

	public void registerRSSReceiver() {
		// Registers only if not already registered, so repeated calls never stack receivers.
		if (mReceiver == null) {
			IntentFilter intf = new IntentFilter("org.syroren.Gazimustafakemal.intent.action.FEED_PROCESSED");
			intf.addCategory(Intent.CATEGORY_DEFAULT);
			mReceiver = new RSSResponseReceiver();
			registerReceiver(mReceiver, intf);
		}
	}

	public void registerRSSStartReceiver() {
		if (mStartReceiver == null) {
			IntentFilter intf = new IntentFilter("org.syroren.Gazimustafakemal.intent.action.FEED_STARTING");
			intf.addCategory(Intent.CATEGORY_DEFAULT);
			mStartReceiver = new RSSStartReceiver();
			registerReceiver(mStartReceiver, intf);
		}
	}

	protected void startProgress() {
		// If the refresh item is not available yet, startProgress only sets a flag, and
		// onCreateOptionsMenu expands the item later.
		if (mRefresh != null) {
			MenuItemCompat.expandActionView(mRefresh);
			mStartProgressWhenActionReady = false;
		} else {
			mStartProgressWhenActionReady = true;
		}
	}

	public void startRSSService(boolean forcedUpdate) {
		// A non-null mReceiver means a fetch is already being awaited, so no second fetch is
		// started.
		if (mReceiver == null && mURL != null && !mURL.equals("") ) {
			ContentResolver cr = getContentResolver();
			ContentValues values = new ContentValues();
			values.put("title", mURL);
			values.put("link", mURL);

			// The channel row is inserted with the URL as both title and link. The id at the end
			// of the returned Uri becomes mChannelID.
			Uri channelUri = cr.insert(RSSFeed.Channels.CONTENT_URI, values);
			boolean networkCallRequired = false;

			String currentDate = DateHelper.getCurrentFormattedDate();

			String[] projection = null;
			String selection = null;
			String[] selectionArguments = null;

			// If the query returns null or no row, networkCallRequired stays false and the else
			// branch below unregisters the response receiver.
			Cursor cursor = cr.query(channelUri, projection, selection, selectionArguments, null);
			if (cursor != null && cursor.moveToFirst()) {
				mChannelID = ContentUris.parseId(channelUri);

				if (forcedUpdate) {
					networkCallRequired = true;
				} else {
					String lastUpdateDateString = cursor.getString(cursor.getColumnIndexOrThrow("last_update"));

					// A missing or empty last_update, or one that cannot be parsed, always
					// triggers a fetch.
					if (lastUpdateDateString == null || lastUpdateDateString.equals("")) {
						networkCallRequired = true;
					} else {
						Date lastUpdateDate = DateHelper.parseDate(lastUpdateDateString);

						if (lastUpdateDate != null) {
							// If the network has been called within the last 5 minutes, don't call again
							Calendar calendar = Calendar.getInstance();
							calendar.setTime(lastUpdateDate);
							calendar.add(Calendar.MINUTE, RSSFeed.Channels.UPDATE_SPAN);
							Date checkDate = calendar.getTime();
							Date currentDateParsed = DateHelper.parseDate(currentDate);
							// The default of -1 forces a fetch when either date fails to parse.
							int comparison = -1;

							if (checkDate != null && currentDateParsed != null)
								comparison = checkDate.compareTo(currentDateParsed);

							// A negative result means last_update plus UPDATE_SPAN minutes is
							// already in the past, so the cached data is stale.
							if (comparison < 0)
								networkCallRequired = true;
						} else
							networkCallRequired = true;
					}
				}

				cursor.close();
			}

			if (networkCallRequired) {
				// A non-forced fetch shows progress at once through onProgressStart.
				if (!forcedUpdate)
					onProgressStart();

				IntentFilter intf = new IntentFilter("org.syroren.Gazimustafakemal.intent.action.FEED_PROCESSED");
				intf.addCategory(Intent.CATEGORY_DEFAULT);
				mReceiver = new RSSResponseReceiver();
				registerReceiver(mReceiver, intf);

				// last_update is blanked before the service starts. If the fetch is cut off, for
				// example by onPause stopping the service, the next startRSSService sees an empty
				// date and fetches again. The response receiver writes the real date only on
				// completion.
				values.clear();
				values.put("last_update", "");
				cr.update(RSSFeed.Channels.CONTENT_URI, values, "_id=?", new String[] { "" + mChannelID });

				Intent intent = new Intent(this, RssService.class);
				intent.putExtra("URL", mURL);
				intent.putExtra("CHANNEL_ID", mChannelID);
				intent.putExtra("MEDIA_SUPPORT", getRSSMediaSupport());
				intent.putExtra("REMOVE_ITEMS_NOT_IN_FEED", getRemoveItemsNotInFeed());
				startService(intent);
			} else {
				// Make sure we don't listen for the broadcast:
				// For example: User pauses, then resumes app within 5 minutes (therefore not making network call again).
				unregisterRSSReceiver();
			}
		}
	}

	/**
	 * Collapses the refresh item when it exists, lets the subclass stop its own indicator, and
	 * cancels any deferred start.
	 */
	protected void stopProgress() {
		if (mRefresh != null)
			MenuItemCompat.collapseActionView(mRefresh);
		onProgressStop();
		mStartProgressWhenActionReady = false;
	}

	protected void unregisterRSSReceiver() {
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	protected void unregisterRSSStartReceiver() {
		if (mStartReceiver != null) {
			unregisterReceiver(mStartReceiver);
			mStartReceiver = null;
		}
	}

	public class RSSResponseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String url = intent.getStringExtra("URL");
			// STARTING true means the service has begun retrieving this URL. A missing or false
			// value is treated as completion.
			boolean retrievingData = intent.getBooleanExtra("STARTING", false);

			// Broadcasts for other URLs are ignored.
			if (intent.getAction().equals("org.syroren.Gazimustafakemal.intent.action.FEED_STARTING")) {
				startProgress();
			} else if (url != null && url.equals(mURL)) {
				// The url broadcast corresponds to this list.
				// Tell the user that data retrieval has started.
				if (retrievingData) {
					startProgress();
				} else {
					// Now we know the download and parsing of RSS data is complete.
					// So we can turn off the indeterminate progress bar.
					stopProgress();

					// Now unregister this receiver as we are done listening for broadcasts
					unregisterRSSReceiver();

					// Now save the last update date
					String lastUpdate = DateHelper.getCurrentFormattedDate();
					// The completion time is stored as this channel's last_update, so
					// startRSSService skips fetching again until UPDATE_SPAN minutes have passed.
					ContentResolver cr = getContentResolver();
					ContentValues values = new ContentValues();
					values.put("last_update", lastUpdate);
					cr.update(RSSFeed.Channels.CONTENT_URI, values, "_id=?", new String[] { "" + mChannelID });
				}
			}
		}
	}

	public class RSSStartReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only turns progress on, and only for broadcasts whose URL matches this screen's
			// feed.
			String url = intent.getStringExtra("URL");

			if (url != null && url.equals(mURL))
				// The url broadcast corresponds to this list.
				// Tell the user that data retrieval has started.
				startProgress();
		}
	}

	/**
	 * Picks the first non-empty of content, description and summary, and returns "" when none has
	 * a value. For example, empty content with a description "D" returns "D".
	 */
	static String getDescription(Cursor cursor) {
		String description = cursor.getString(cursor.getColumnIndexOrThrow("content"));
		if (description == null || description.equals(""))
			description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
		if (description == null || description.equals(""))
			description = cursor.getString(cursor.getColumnIndexOrThrow("summary"));
		if (description == null)
			description = "";
		return description;
	}

	/**
	 * Reads the stored refresh date for a channel from a private preferences file keyed by the
	 * channel id string. It returns null when nothing is stored, which onCreateLoader treats as no
	 * date filter.
	 */
	String getLastRefreshDate(String channelID) {
		String lastRefreshDate = null;
		SharedPreferences prefs = getSharedPreferences("org.syroren.Gazimustafakemal.RssRefreshDates", Context.MODE_PRIVATE);
		if (prefs != null)
			lastRefreshDate = prefs.getString(channelID, null);

		return lastRefreshDate;
	}
}
