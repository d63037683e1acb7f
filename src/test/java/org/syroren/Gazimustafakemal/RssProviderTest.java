/*
 * Checks RSSFeedProvider through the content resolver after Robolectric registers it under
 * RSSFeed.AUTHORITY. setUp inserts one channel three times and expects the same URI each time, so
 * channel inserts are matched by link and a changed title updates that row. Tests then add entries
 * for that channel through entry and read the channel's entry count through count. Entries count
 * as duplicates by guid: the same guid updates the row, and a new guid adds a row.
 */
package org.syroren.Gazimustafakemal;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * RSSFeedProvider through its authority, set up as Android sets up a provider.
 */
@RunWith(RobolectricTestRunner.class)
public class RssProviderTest {
	private ContentResolver resolver;
	private long channelId;

	@Before
	public void setUp() {
		// Creates the provider and registers it so resolver calls on the authority reach it.
		Robolectric.setupContentProvider(RSSFeedProvider.class, RSSFeed.AUTHORITY);
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues channel = new ContentValues();
		channel.put("title", "http://feeds.example.test/a.xml");
		channel.put("link", "http://feeds.example.test/a.xml");
		Uri uri = resolver.insert(RSSFeed.Channels.CONTENT_URI, channel);
		// The same link again returns the existing row's URI instead of adding a row.
		assertEquals(uri, resolver.insert(RSSFeed.Channels.CONTENT_URI, channel));
		channel.put("title", "Feed A");
		// A changed title with the same link still maps to that row.
		assertEquals(uri, resolver.insert(RSSFeed.Channels.CONTENT_URI, channel));
		channelId = ContentUris.parseId(uri);
	}

	@Test
	public void duplicateEntryIsDroppedAndChangedEntryUpdated() {
		ContentValues entry = entry("First", "2026-11-10 08:30:00");
		Uri first = resolver.insert(RSSFeed.Entries.CONTENT_URI, entry);
		// Identical values: no second row, and the first URI comes back.
		assertEquals(first, resolver.insert(RSSFeed.Entries.CONTENT_URI, entry));
		assertEquals(1, count());

		ContentValues read = new ContentValues();
		read.put("has_been_read", true);
		// Marks the row read before inserting a changed copy, to show that the update keeps
		// has_been_read.
		resolver.update(first, read, null, null);
		entry.put("summary", "Changed summary");
		// A changed summary under the same guid updates the stored row in place.
		assertEquals(first, resolver.insert(RSSFeed.Entries.CONTENT_URI, entry));
		assertEquals(1, count());
		Cursor cursor = resolver.query(first, null, null, null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals("Changed summary", cursor.getString(cursor.getColumnIndexOrThrow("summary")));
		// The provider stores true as 1.
		assertEquals(1, cursor.getInt(cursor.getColumnIndexOrThrow("has_been_read")));
		cursor.close();

		// A different title gives a different guid, and so a new row with a new URI.
		assertNotEquals(first, resolver.insert(RSSFeed.Entries.CONTENT_URI, entry("Second", "2026-11-11 08:30:00")));
		assertEquals(2, count());
	}

	@Test
	public void urisReachTheirRows() {
		Uri older = resolver.insert(RSSFeed.Entries.CONTENT_URI, entry("Older", "2026-11-09 10:00:00"));
		resolver.insert(RSSFeed.Entries.CONTENT_URI, entry("Newer", "2026-11-10 10:00:00"));
		// Entries' list URI with the channel id appended lists that channel's entries, newest
		// pubdate first.
		Uri list = ContentUris.withAppendedId(RSSFeed.Entries.CONTENT_URI_LIST, channelId);
		Cursor cursor = resolver.query(list, new String[] { "title" }, null, null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals("Newer", cursor.getString(0));
		assertTrue(cursor.moveToNext());
		assertEquals("Older", cursor.getString(0));
		cursor.close();

		ContentValues read = new ContentValues();
		read.put("has_been_read", true);
		assertEquals(1, resolver.update(older, read, null, null));
		assertEquals(1, resolver.delete(older, null, null));
		assertEquals(1, count());
		// The channel's item URI deletes exactly that one channel row.
		assertEquals(1, resolver.delete(ContentUris.withAppendedId(RSSFeed.Channels.CONTENT_URI, channelId), null, null));

		assertEquals(RSSFeed.Entries.CONTENT_ITEM_TYPE, resolver.getType(older));
		assertEquals(RSSFeed.Entries.CONTENT_TYPE, resolver.getType(list));
		assertEquals(RSSFeed.Channels.CONTENT_TYPE, resolver.getType(RSSFeed.Channels.CONTENT_URI));
		try {
			// A path the provider does not know throws IllegalArgumentException, which fails the
			// test if it does not happen.
			resolver.query(Uri.parse("content://" + RSSFeed.AUTHORITY + "/other"), null, null, null, null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void channelOverTheThresholdIsTrimmedToItsNewestHundred() {
		// Entry i is stamped i minutes after midnight on one day, with hour i/60 and minute i%60,
		// so entry 249 gets 04:09 and a higher index means a later time.
		ContentValues[] entries = new ContentValues[250];
		for (int i = 0; i < entries.length; i++) {
			entries[i] = entry("Entry " + i, String.format(Locale.US, "2026-11-10 %02d:%02d:00", i / 60, i % 60));
		}
		// The bulk insert keeps all 250 rows; trimming waits for the next setup.
		resolver.bulkInsert(RSSFeed.Entries.CONTENT_URI, entries);
		assertEquals(250, count());

		// The provider trims when its database is opened, e.g. at the app's next start.
		Robolectric.setupContentProvider(RSSFeedProvider.class, RSSFeed.AUTHORITY);
		// Keeps the newest hundred, entries 150 to 249.
		assertEquals(100, count());
		// With no sort order given, the rows come back newest first, so the first row is entry 249
		// and the last is entry 150.
		Cursor cursor = resolver.query(RSSFeed.Entries.CONTENT_URI, new String[] { "title" }, null, null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals("Entry 249", cursor.getString(0));
		assertTrue(cursor.moveToLast());
		assertEquals("Entry 150", cursor.getString(0));
		cursor.close();
	}

	private ContentValues entry(String title, String pubDate) {
		ContentValues values = new ContentValues();
		values.put("channel_id", channelId);
		values.put("title", title);
		// The guid follows the title, so the same title counts as the same entry for the
		// provider's duplicate check.
		values.put("guid", "guid-" + title);
		values.put("link", "https://news.example.test/" + title);
		values.put("summary", "Summary of " + title);
		// Given in the stored text form, so no conversion is involved.
		values.put("pubdate", pubDate);
		return values;
	}

	private int count() {
		Cursor cursor = resolver.query(RSSFeed.Entries.CONTENT_URI, null, "channel_id=?", new String[] { Long.toString(channelId) }, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
}
