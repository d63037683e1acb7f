/*
 * Drives the feed list screens end to end under Robolectric. Each test starts a screen, takes the
 * service intent the screen queued and runs RssService on that intent against the local
 * RssFeedServer. It then pumps the main looper until the screen's adapter holds the expected rows.
 * The helpers share one pattern: runService and idle push work through the main looper, waitUntil
 * polls a condition while idling, and layout measures the window so list rows or pager pages get
 * views before they are read. setUp must open the server before any screen starts, and tearDown
 * closes it so the next test can bind the same port.
 */
package org.syroren.Gazimustafakemal;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.syroren.Gazimustafakemal.databinding.ListTitleDesc01Binding;
import org.syroren.Gazimustafakemal.databinding.ListTitleDescDate01Binding;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The feed screens as Android runs them: the screen starts RssService, the service runs with that
 * very intent (its configured host resolves to the feed server on 127.0.0.1) and the screen's
 * loader lists what the service stored.
 */
@RunWith(RobolectricTestRunner.class)
public class RssFeedListTest {
	private Application app;
	private RssFeedServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// A fresh server for each test, serving the three-item document, so its request counter
		// starts at zero; the refresh test relies on that when it expects exactly two fetches.
		server = new RssFeedServer(RssFeedServer.RSS);
	}

	@After
	public void tearDown() {
		// Stopping the server frees its port, so the next test's constructor can bind it again.
		server.close();
	}

	@Test
	public void servedFeedIsListedNewestFirst() {
		final Rss84588 activity = start(Rss84588.class);
		// Starting the screen only queues the service intent; nothing is fetched until the test
		// runs the service on it.
		final Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(app.getString(R.string.Rss84588_rss_feed_url), intent.getStringExtra("URL"));
		// Before starting the service, the screen must already have stored a channel row whose
		// link is the feed address, and must have passed that row's id as CHANNEL_ID.
		Cursor channel = app.getContentResolver().query(RSSFeed.Channels.CONTENT_URI, null, "link=?", new String[] { intent.getStringExtra("URL") }, null);
		assertTrue(channel.moveToFirst());
		assertEquals(channel.getLong(channel.getColumnIndexOrThrow("_id")), intent.getLongExtra("CHANNEL_ID", -1));
		channel.close();

		// The service runs on this thread, and its results reach the list only through the main
		// looper, which runService idles.
		runService(intent);
		RecyclerView recycler = waitForRows(activity, 3);

		// Row 0 is the item with the latest date although the feed lists it second, so the list
		// follows date order, not feed order.
		ListTitleDescDate01Binding first = (ListTitleDescDate01Binding) holder(recycler, 0).binding;
		assertEquals("Newest entry", first.itemTitle.getText().toString());
		assertEquals("Body of the newest entry", first.itemDescription.getText().toString());
		// Rss84588 binds rows with the title, description and date layout, and the date is shown
		// and filled.
		assertEquals(View.VISIBLE, first.itemDate.getVisibility());
		assertTrue(first.itemDate.getText().length() > 0);
		assertEquals("Second entry", title(recycler, 1));
		assertEquals("Body of the second entry", ((ListTitleDescDate01Binding) holder(recycler, 1).binding).itemDescription.getText().toString());
		assertEquals("Oldest entry", title(recycler, 2));
	}

	@Test
	public void progressShowsWhileTheServiceFetchesAndRefreshFetchesAgain() {
		Rss84589 activity = start(Rss84589.class);
		SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_container);
		MenuItem refresh = activity.mToolbar.getMenu().findItem(R.id.refresh);
		// One service instance is built here and used for both fetches below.
		RssService service = Robolectric.buildIntentService(RssService.class).create().get();
		Intent intent = shadowOf(app).getNextStartedService();
		// Handled on the test thread; the start and end broadcasts are only queued on the main
		// looper here, not delivered.
		service.onHandleIntent(intent);
		// The service's broadcasts reach the screen in order: first the start, then the end.
		while (!refresh.isActionViewExpanded() && !shadowOf(Looper.getMainLooper()).isIdle()) {
			// Runs queued tasks one at a time so the expanded progress view can be seen between
			// the two broadcasts; a plain idle would run both and pass that state.
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertTrue(refresh.isActionViewExpanded());
		// Running the rest delivers the end broadcast, which collapses the progress view and stops
		// the swipe indicator.
		idle();
		assertFalse(refresh.isActionViewExpanded());
		assertFalse(swipe.isRefreshing());
		RecyclerView recycler = waitForRows(activity, 3);
		// Rss84589 binds its rows with the title and description layout, which has no date.
		assertEquals("Newest entry", ((ListTitleDesc01Binding) holder(recycler, 0).binding).itemTitle.getText().toString());
		Cursor channel = app.getContentResolver().query(RSSFeed.Channels.CONTENT_URI, null, "link=?", new String[] { intent.getStringExtra("URL") }, null);
		assertTrue(channel.moveToFirst());
		// A successful fetch fills last_update, and the unforced start below is skipped.
		assertFalse(channel.getString(channel.getColumnIndexOrThrow("last_update")).isEmpty());
		channel.close();

		// Within five minutes only a forced refresh fetches again.
		activity.startRSSService(false);
		// No intent is queued, so the unforced start right after a fetch did nothing.
		assertNull(shadowOf(app).getNextStartedService());
		// Choosing the refresh item forces a start and queues a new intent.
		activity.onOptionsItemSelected(refresh);
		Intent again = shadowOf(app).getNextStartedService();
		assertNotNull(again);
		service.onHandleIntent(again);
		// One request from each onHandleIntent call, counted by the server.
		assertEquals(2, server.requests.get());
	}

	@Test
	public void tapOpensPagerAtEntryAndUpReturnsToList() {
		Rss84588 activity = start(Rss84588.class);
		runService(shadowOf(app).getNextStartedService());
		RecyclerView recycler = waitForRows(activity, 3);

		// Clicking the second row starts the pager with the row's adapter position as POSITION.
		holder(recycler, 1).itemView.performClick();
		Intent pagerIntent = shadowOf(activity).getNextStartedActivity();
		assertEquals(RSSClassicContentActivity.class.getName(), pagerIntent.getComponent().getClassName());
		assertEquals(1, pagerIntent.getIntExtra("POSITION", -1));

		// Built from the very intent the list started, so it opens at that position.
		final RSSClassicContentActivity pager = Robolectric.buildActivity(RSSClassicContentActivity.class, pagerIntent).setup().get();
		// All three entries must be in the pager's adapter before layout, or the page at position
		// 1 does not exist yet.
		waitUntil(() -> pager.mAdapter.getCount() == 3);
		layout(pager.getWindow().getDecorView());
		assertEquals(1, pager.mPager.getCurrentItem());
		// Gets the fragment for position 1 through the adapter so its view can be inspected.
		View page = ((RSSContentFragment) pager.mAdapter.instantiateItem(pager.mPager, 1)).getView();
		assertEquals("Second entry", ((TextView) page.findViewById(R.id.rss_title)).getText().toString());
		assertTrue(((TextView) page.findViewById(R.id.rss_date)).getText().length() > 0);
		// The body goes to the WebView as data with a base URL, and the description the feed sent
		// escaped arrives as markup.
		String body = shadowOf((android.webkit.WebView) page.findViewById(R.id.rss_body)).getLastLoadDataWithBaseURL().data;
		assertEquals("<p>Body of the <b>second</b> entry</p>", body);

		// Up starts the list screen and finishes the pager.
		pager.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
		assertEquals(Rss84588.class.getName(), shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
		assertTrue(pager.isFinishing());
	}

	@Test
	public void tapOnRss84467OpensTheLinkInTheApp() {
		// Rss84467 shows an entry's link in the WebView instead of its body; row 0 is the newest
		// entry, whose link is expected.
		Rss84467 activity = start(Rss84467.class);
		runService(shadowOf(app).getNextStartedService());
		RecyclerView recycler = waitForRows(activity, 3);

		holder(recycler, 0).itemView.performClick();
		final RSSClassicContentActivity pager = Robolectric.buildActivity(RSSClassicContentActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		waitUntil(() -> pager.mAdapter.getCount() == 3);
		layout(pager.getWindow().getDecorView());
		View page = ((RSSContentFragment) pager.mAdapter.instantiateItem(pager.mPager, 0)).getView();
		assertEquals("https://news.example.test/3.html", shadowOf((android.webkit.WebView) page.findViewById(R.id.rss_body)).getLastLoadedUrl());
	}

	@Test
	public void longPressSharesTheLink() {
		Rss84588 activity = start(Rss84588.class);
		runService(shadowOf(app).getNextStartedService());
		RecyclerView recycler = waitForRows(activity, 3);

		// A long press on row 2, the oldest entry, is consumed, and it starts a chooser that wraps
		// a send intent of the title, a colon and the link.
		assertTrue(holder(recycler, 2).itemView.performLongClick());
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(app.getString(R.string.share_using), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Oldest entry: https://news.example.test/1.html", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void screenResumedAfterAnotherFeedsScreenFetchesItsOwnFeed() {
		// The first screen is paused while a second feed screen starts and queues its own service
		// intent.
		org.robolectric.android.controller.ActivityController<Rss84588> first = Robolectric.buildActivity(Rss84588.class).setup();
		first.pause();
		Robolectric.buildActivity(Rss84589.class).setup();
		// Drains every queued service intent, so the intent read after resume can only come from
		// the first screen.
		while (shadowOf(app).getNextStartedService() != null) {
		}
		first.resume();
		// Resuming queues a start for the first screen's own feed, not for the one the other
		// screen used last.
		assertEquals(app.getString(R.string.Rss84588_rss_feed_url), shadowOf(app).getNextStartedService().getStringExtra("URL"));
	}

	@Test
	public void badFeedAndUnknownHostShowTheirToastsAndRemoveNoEntries() {
		// An entry stored for channel 7 before either fetch. The final count shows that both
		// failing fetches left it in place although REMOVE_ITEMS_NOT_IN_FEED is set.
		android.content.ContentValues entry = new android.content.ContentValues();
		entry.put("channel_id", 7L);
		entry.put("title", "Stored entry");
		entry.put("last_update", "2026-01-01 00:00:00");
		app.getContentResolver().insert(RSSFeed.Entries.CONTENT_URI, entry);
		// The title element is never closed, so the document fails to parse.
		server.body = "<rss><channel><item><title>Broken</item></rss>";
		// The server sends the swapped body on every path, so any path works here.
		runService(new Intent(app, RssService.class).putExtra("URL", server.url("/bad.xml")).putExtra("CHANNEL_ID", 7L).putExtra("REMOVE_ITEMS_NOT_IN_FEED", true));
		// The service reports each failure as a toast, which Robolectric records.
		assertEquals(app.getString(R.string.error_parsing_xml), ShadowToast.getTextOfLatestToast());
		// A name the hosts file does not list is unknown.
		runService(new Intent(app, RssService.class).putExtra("URL", "http://unknown.example.test/rss.xml").putExtra("CHANNEL_ID", 7L).putExtra("REMOVE_ITEMS_NOT_IN_FEED", true));
		assertEquals(app.getString(R.string.unable_to_resolve_host), ShadowToast.getTextOfLatestToast());
		Cursor stored = app.getContentResolver().query(RSSFeed.Entries.CONTENT_URI, null, "channel_id=7", null, null);
		assertEquals(1, stored.getCount());
		stored.close();
	}

	/**
	 * Starts the screen and lets its first frames run, which build the toolbar's menu.
	 */
	private static <T extends RSSActivityBase> T start(Class<T> screen) {
		T activity = Robolectric.buildActivity(screen).setup().get();
		// Advances the main looper clock by one second, so delayed tasks run, not only the ones
		// due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return activity;
	}

	/**
	 * Builds RssService with the intent and calls onHandleIntent directly on the calling thread.
	 * It then idles the main looper so the broadcasts and list reloads the fetch caused are
	 * delivered. RssRulesTest uses it too.
	 */
	static void runService(Intent intent) {
		Robolectric.buildIntentService(RssService.class, intent).create().get().onHandleIntent(intent);
		idle();
	}

	/**
	 * Runs every task due now on the main looper, without advancing its clock.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls the condition, idling the main looper and sleeping 10 ms between tries, and fails
	 * after 10 seconds of wall time. The real sleep lets work on other threads finish between
	 * polls.
	 */
	static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Measures and lays out the window at exactly 720 by 1600 pixels, so the RecyclerView or
	 * ViewPager creates views for its positions. Without this, findViewHolderForAdapterPosition
	 * finds no holder.
	 */
	static void layout(View root) {
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1600);
		idle();
	}

	private static RecyclerView waitForRows(final RSSActivityBase activity, final int rows) {
		// The adapter count says nothing about views, so layout follows to create the holders.
		waitUntil(() -> activity.mAdapter.getItemCount() == rows);
		layout(activity.getWindow().getDecorView());
		return activity.mRecyclerView;
	}

	private static ItemViewHolder holder(RecyclerView recycler, int position) {
		// Null when no laid-out holder is at that position.
		return (ItemViewHolder) recycler.findViewHolderForAdapterPosition(position);
	}

	private static String title(RecyclerView recycler, int position) {
		// Casts to the title, description and date layout, so it suits only screens that bind rows
		// that way, such as Rss84588.
		return ((ListTitleDescDate01Binding) holder(recycler, position).binding).itemTitle.getText().toString();
	}
}
