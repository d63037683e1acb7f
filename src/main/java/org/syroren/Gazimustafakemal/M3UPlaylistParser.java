/*
 * Parses M3U playlist text into audio items. Lines are read once, in order. Header, title and
 * comment lines update parser state, and every other line becomes an item with the pending #EXTINF
 * title or the playlist's title. A file without the #EXTM3U header is accepted only when every
 * entry is a valid URL; otherwise all items are dropped. cancel() may be called from another
 * thread and stops the loop between lines.
 */
package org.syroren.Gazimustafakemal;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Parses M3U playlists: one entry a line, "#EXTINF:seconds,title" before an entry gives its title
 * and other lines starting with '#' are comments. Without the "#EXTM3U" header, the text counts as
 * M3U only when every entry is a URL. Relative entries are resolved against the playlist's URL.
 */
public class M3UPlaylistParser implements PlaylistParser {
	static final List<String> knownMimeTypes = Collections.unmodifiableList(Arrays.asList(
			"audio/x-mpegurl", "audio/mpegurl", "application/x-mpegurl", "application/vnd.apple.mpegurl"));

	/**
	 * Volatile, so a cancel() from another thread is seen by the parsing loop on its next line.
	 */
	private volatile boolean cancelled;

	@Override
	public List<String> getSupportedMimeTypes() {
		return knownMimeTypes;
	}

	@Override
	public boolean isXml() {
		return false;
	}

	@Override
	public void cancel() {
		cancelled = true;
	}

	/**
	 * The playlist's bytes as text; "" for an unknown encoding.
	 */
	static String readText(ByteArrayInputStream inputStream, String encodingName) {
		try {
			// A null encoding name reads as UTF-8.
			return new String(FileUtils.readBytes(inputStream, 0), encodingName != null ? encodingName : "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * An absolute URL stays; a relative one is resolved against the playlist URL when possible.
	 */
	static String resolve(String entry, String playlistUrl) {
		// Without a playlist URL, relative entries are kept unchanged.
		if (NetUtils.isValidUrl(entry) || playlistUrl == null) {
			return entry;
		}
		String absolute = NetUtils.getAbsolutePath(entry, playlistUrl);
		// getAbsolutePath returns "" when it cannot resolve, and the entry is then kept as
		// written.
		return absolute.length() > 0 ? absolute : entry;
	}

	@Override
	public Result parsePlaylist(ByteArrayInputStream inputStream, String playlistUrl, String title,
			String description, AudioItem.TrackType trackType, String encodingName) {
		Result result = new Result();
		result.items = new ArrayList<AudioItem>();
		// The pattern splits on \r\n, \n and a lone \r.
		String[] lines = readText(inputStream, encodingName).split("\\r?\\n|\\r");
		boolean header = false;
		boolean allUrls = true;
		String entryTitle = null;
		for (String rawLine : lines) {
			if (cancelled) {
				break;
			}
			String line = rawLine.trim();
			// A byte order mark left at the start of the text survives trim(), because U+FEFF is
			// above the space character; it is removed here, so a leading "#EXTM3U" is still
			// recognised.
			if (line.startsWith("\uFEFF")) {
				line = line.substring(1);
			}
			if (line.length() == 0) {
				continue;
			}
			if (line.startsWith("#")) {
				// The header and #EXTINF tags match in any letter case.
				if (line.toUpperCase().startsWith("#EXTM3U")) {
					header = true;
				} else if (line.toUpperCase().startsWith("#EXTINF:")) {
					int comma = line.indexOf(',');
					// "#EXTINF:215,Song" gives the title "Song". Without a comma the title is
					// null, and the entry falls back to the playlist's title.
					entryTitle = comma >= 0 ? line.substring(comma + 1).trim() : null;
				}
				continue;
			}
			// The raw line is tested, not the resolved one, so a relative entry makes the file
			// count as not all URLs.
			allUrls &= NetUtils.isValidUrl(line);
			String itemTitle = (entryTitle != null && entryTitle.length() > 0) ? entryTitle : title;
			result.items.add(new AudioItem.Builder().setFile(resolve(line, playlistUrl)).setTitle(itemTitle)
					.setDescription(description).setTrackType(trackType).build());
			// The title applies only to the next entry, never to later ones.
			entryTitle = null;
		}
		// For headerless text "hello\nworld", neither line is a URL, so the result has no items,
		// and plain text is not taken for a playlist.
		if (!header && !allUrls) {
			result.items = new ArrayList<AudioItem>();
		}
		// Only a file with a header but no entries is reported as empty; headerless text that
		// yields nothing leaves isEmpty false.
		result.isEmpty = header && result.items.isEmpty();
		return result;
	}
}
