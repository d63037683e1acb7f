/*
 * Pulls audio items out of an ASX playlist with regular expressions instead of an XML parser.
 * parsePlaylist reads the bytes as text and stops with an empty item list when no asx tag appears.
 * Otherwise it walks each entry body, taking its title and its ref hrefs, and turns each href,
 * resolved against the playlist URL, into one AudioItem. cancel may be called from another thread
 * and stops the walk before the next entry.
 */
package org.syroren.Gazimustafakemal;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses ASX playlists (&lt;asx&gt; with &lt;entry&gt; elements holding a &lt;title&gt; and
 * &lt;ref href="..."/&gt;). ASX files are often not well-formed XML, so the tags are matched
 * leniently and in any case.
 */
public class ASXPlaylistParser implements PlaylistParser {
	/**
	 * The MIME types getSupportedMimeTypes returns; the list is unmodifiable, so callers can't
	 * change the shared copy.
	 */
	static final List<String> knownMimeTypes = Collections.unmodifiableList(Arrays.asList(
			"video/x-ms-asf", "video/x-ms-asx", "audio/x-ms-asx", "audio/x-ms-wax", "video/x-ms-wvx"));

	private static final Pattern ASX = Pattern.compile("<asx[\\s>]", Pattern.CASE_INSENSITIVE);
	/**
	 * Non-greedy, so each match stops at the nearest closing tag and two entries never merge into
	 * one; DOTALL lets a body span lines.
	 */
	private static final Pattern ENTRY = Pattern.compile("<entry[\\s>](.*?)</entry\\s*>",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern TITLE = Pattern.compile("<title\\s*>(.*?)</title\\s*>",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	/**
	 * Captures the href value inside single or double quotes; other attributes may come before
	 * href in the tag.
	 */
	private static final Pattern REF = Pattern.compile("<ref\\s[^>]*href\\s*=\\s*[\"']([^\"']*)[\"']",
			Pattern.CASE_INSENSITIVE);

	private final boolean firstRefOnly;
	/**
	 * Volatile so that a cancel from another thread is seen by the parsing loop.
	 */
	private volatile boolean cancelled;

	/**
	 * @param firstRefOnly true to take only the first ref of each entry; the others are the same
	 *            content from fallback servers
	 */
	public ASXPlaylistParser(boolean firstRefOnly) {
		this.firstRefOnly = firstRefOnly;
	}

	@Override
	public List<String> getSupportedMimeTypes() {
		return knownMimeTypes;
	}

	@Override
	public boolean isXml() {
		return true;
	}

	@Override
	public void cancel() {
		cancelled = true;
	}

	@Override
	public Result parsePlaylist(ByteArrayInputStream inputStream, String playlistUrl, String title,
			String description, AudioItem.TrackType trackType, String encodingName) {
		Result result = new Result();
		result.items = new ArrayList<AudioItem>();
		String text = M3UPlaylistParser.readText(inputStream, encodingName);
		// Text with no asx tag is not treated as ASX, and the result has no items.
		if (!ASX.matcher(text).find()) {
			return result;
		}
		Matcher entry = ENTRY.matcher(text);
		// Checked before each entry; items already added stay in the result.
		while (entry.find() && !cancelled) {
			String body = entry.group(1);
			Matcher t = TITLE.matcher(body);
			// Empty when the entry has no title, and then the caller's title is given to this
			// entry's items.
			String entryTitle = t.find() ? HtmlUtils.getPlainTextFromHtml(t.group(1)).trim() : "";
			Matcher ref = REF.matcher(body);
			while (ref.find()) {
				String href = HtmlUtils.getPlainTextFromHtml(ref.group(1)).trim();
				result.items.add(new AudioItem.Builder().setFile(M3UPlaylistParser.resolve(href, playlistUrl))
						.setTitle(entryTitle.length() > 0 ? entryTitle : title).setDescription(description)
						.setTrackType(trackType).build());
				if (firstRefOnly) {
					break;
				}
			}
		}
		result.isEmpty = result.items.isEmpty();
		return result;
	}
}
