/*
 * Checks the parsing rules by running the real fetch on served documents. An RDF feed and an Atom
 * feed describing the same two posts must store identical rows, and Atom links must resolve
 * through nested xml:base values. fetch starts an RssFeedServer for one document, runs the service
 * into a given channel id, closes the server and reads back that channel's rows as pipe-joined
 * strings. Each fetch in a test uses its own channel id, so the rows stay apart. The other tests
 * check RssFeedItem's media link and that stored dates sort as text in time order.
 */
package org.syroren.Gazimustafakemal;

import android.content.Intent;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The rules the fetch rests on: telling the feed kinds apart, the parser rules, links under
 * xml:base, and the stored dates.
 */
@RunWith(RobolectricTestRunner.class)
public class RssRulesTest {
	/**
	 * RSS 1.0 with Dublin Core dates and links already absolute.
	 */
	private static final String RDF = "<?xml version=\"1.0\"?>\n"
			+ "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns=\"http://purl.org/rss/1.0/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">\n"
			+ "<channel rdf:about=\"https://blog.example.test/\"><title>Blog</title></channel>\n"
			+ "<item rdf:about=\"1\"><title>Relative link</title><link>https://blog.example.test/2026/posts/1.html</link>"
			+ "<description>First &lt;i&gt;post&lt;/i&gt;</description><dc:date>2026-11-10T09:30:00+01:00</dc:date></item>\n"
			+ "<item rdf:about=\"2\"><title>Absolute link</title><link>https://other.example.test/2.html</link>"
			+ "<description>Second post</description><dc:date>2026-11-11T08:00:00Z</dc:date></item>\n"
			+ "</rdf:RDF>\n";
	/**
	 * Atom with a feed base and a relative entry base. The first entry has an edit link before its
	 * plain link, and only the plain link is expected in the stored row.
	 */
	private static final String ATOM = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
			+ "<feed xmlns=\"http://www.w3.org/2005/Atom\" xml:base=\"https://blog.example.test/2026/\"><title>Blog</title>\n"
			+ "<entry xml:base=\"posts/\"><title>Relative link</title><id>1</id><link rel=\"edit\" href=\"edit/1\"/>"
			+ "<link href=\"1.html\"/><summary type=\"html\">First &lt;i&gt;post&lt;/i&gt;</summary>"
			+ "<published>2026-11-10T09:30:00+01:00</published></entry>\n"
			+ "<entry xml:base=\"posts/\"><title>Absolute link</title><id>2</id><link rel=\"alternate\" href=\"https://other.example.test/2.html\"/>"
			+ "<summary>Second post</summary><published>2026-11-11T08:00:00Z</published></entry>\n"
			+ "</feed>\n";

	@Test
	public void rdfAndAtomParseToTheSameEntries() throws Exception {
		List<String> rdf = fetch(RDF, 1);
		List<String> atom = fetch(ATOM, 2);
		// Rows come newest first. The link is resolved through both bases, the description keeps
		// its HTML while the summary is its plain text, and dates are stored in UTC, so 09:30 at
		// +01:00 becomes 08:30.
		assertEquals(Arrays.asList(
				"Absolute link|https://other.example.test/2.html|Second post|Second post|2026-11-11 08:00:00",
				"Relative link|https://blog.example.test/2026/posts/1.html|First <i>post</i>|First post|2026-11-10 08:30:00"), rdf);
		assertEquals(rdf, atom);
		// A feed base that is a bare site root.
		assertEquals(rdf, fetch(ATOM.replace("xml:base=\"https://blog.example.test/2026/\"", "xml:base=\"https://blog.example.test\"")
				.replace("xml:base=\"posts/\"", "xml:base=\"2026/posts/\""), 3));
	}

	@Test
	public void feedItemMediaIsBuiltFromTheMediaLink() {
		// Thumbnail and media links differ, so the result shows which one media builds from.
		RssFeedItem item = new RssFeedItem.Builder().title("Entry").thumbnail("https://blog.example.test/thumb.jpg", null)
				.media("https://blog.example.test/media.jpg", null).build();
		assertEquals("https://blog.example.test/media.jpg", item.media(RuntimeEnvironment.getApplication()).build().url);
	}

	@Test
	public void feedDatesConvertToTheStoredFormAndSortAsText() {
		// Three dates in three zones, in mixed order, one with a single-digit day.
		List<String> stored = new ArrayList<>(Arrays.asList(
				DateHelper.getConvertedDate("Mon, 9 Nov 2026 23:15:00 -0500"),
				DateHelper.getConvertedDate("Wed, 11 Nov 2026 08:00:00 GMT"),
				DateHelper.getConvertedDate("Sun, 10 Oct 2026 09:30:00 +0100")));
		List<String> byTime = new ArrayList<>(stored);
		// Sorting by parsed time and sorting the stored strings as text must give the same order;
		// the single-digit day is the case a text sort of an unpadded form would get wrong.
		byTime.sort((a, b) -> DateHelper.parseDate(a).compareTo(DateHelper.parseDate(b)));
		Collections.sort(stored);
		assertEquals(byTime, stored);
	}

	/**
	 * Runs the fetch service on the served feed and returns the channel's rows, newest first.
	 */
	private static List<String> fetch(String feed, long channelId) throws Exception {
		// Closing the server before the rows are read also frees its port for the next fetch.
		try (RssFeedServer server = new RssFeedServer(feed)) {
			RssFeedListTest.runService(new Intent(RuntimeEnvironment.getApplication(), RssService.class)
					.putExtra("URL", server.url("/feed.xml")).putExtra("CHANNEL_ID", channelId).putExtra("MEDIA_SUPPORT", true));
		}
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(RSSFeed.Entries.CONTENT_URI,
				new String[] { "title", "link", "description", "summary", "pubdate" }, "channel_id=?", new String[] { Long.toString(channelId) }, null);
		List<String> rows = new ArrayList<>();
		// No sort order is given, so the rows come in the provider's default order, newest first.
		while (cursor.moveToNext()) {
			rows.add(cursor.getString(0) + "|" + cursor.getString(1) + "|" + cursor.getString(2) + "|" + cursor.getString(3) + "|" + cursor.getString(4));
		}
		cursor.close();
		return rows;
	}
}
