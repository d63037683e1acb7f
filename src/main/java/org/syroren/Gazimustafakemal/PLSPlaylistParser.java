/*
 * Reads a PLS playlist's text, collects its FileN and TitleN lines by number, and turns each file
 * into an AudioItem in ascending N. Each file's URL is resolved against the playlist's own URL.
 * Text that does not start with the [playlist] header gives a result with no items. cancel may be
 * called from another thread and stops the line loop before any item is built.
 */
package org.syroren.Gazimustafakemal;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses PLS playlists: a "[playlist]" section with FileN=url and TitleN=title lines, taken in
 * the order of N.
 */
public class PLSPlaylistParser implements PlaylistParser {
	static final List<String> knownMimeTypes = Collections.unmodifiableList(Arrays.asList(
			"audio/x-scpls", "audio/scpls", "application/pls+xml"));

	/**
	 * Case-insensitive, so file1= and FILE1= both match; other keys such as NumberOfEntries or
	 * Length1 are skipped.
	 */
	private static final Pattern ENTRY = Pattern.compile("^(File|Title)(\\d+)\\s*=\\s*(.*)$", Pattern.CASE_INSENSITIVE);

	/**
	 * Once set it stays set, so later calls on the same instance also stop at the first line.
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

	@Override
	public Result parsePlaylist(ByteArrayInputStream inputStream, String playlistUrl, String title,
			String description, AudioItem.TrackType trackType, String encodingName) {
		Result result = new Result();
		result.items = new ArrayList<AudioItem>();
		String text = M3UPlaylistParser.readText(inputStream, encodingName);
		// trim does not strip the U+FEFF byte order mark, hence the second check.
		if (!text.trim().toLowerCase().startsWith("[playlist]")
				&& !text.trim().toLowerCase().startsWith("\uFEFF[playlist]")) {
			return result;
		}
		// A TreeMap sorts keys numerically, so File10 comes after File2; a repeated N keeps its
		// last line.
		Map<Integer, String> files = new TreeMap<Integer, String>();
		Map<Integer, String> titles = new TreeMap<Integer, String>();
		for (String line : text.split("\\r?\\n|\\r")) {
			if (cancelled) {
				return result;
			}
			Matcher m = ENTRY.matcher(line.trim());
			if (m.matches()) {
				int n = Integer.parseInt(m.group(2));
				if ("file".equalsIgnoreCase(m.group(1))) {
					files.put(n, m.group(3).trim());
				} else {
					titles.put(n, m.group(3).trim());
				}
			}
		}
		for (Map.Entry<Integer, String> file : files.entrySet()) {
			String entryTitle = titles.get(file.getKey());
			// A missing or empty TitleN falls back to the caller's title: File1=a.mp3, Title1=A,
			// File2=b.mp3 gives one item titled A and one with that title.
			result.items.add(new AudioItem.Builder()
					.setFile(M3UPlaylistParser.resolve(file.getValue(), playlistUrl))
					.setTitle(entryTitle != null && entryTitle.length() > 0 ? entryTitle : title)
					.setDescription(description).setTrackType(trackType).build());
		}
		result.isEmpty = result.items.isEmpty();
		return result;
	}
}
