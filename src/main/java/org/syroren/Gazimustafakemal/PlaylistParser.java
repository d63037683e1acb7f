/*
 * Contract for playlist format parsers: each reports the MIME types it handles and whether it is
 * XML, parses a byte stream into a Result, and can be cancelled.
 */
package org.syroren.Gazimustafakemal;

import java.io.ByteArrayInputStream;
import java.util.List;

public interface PlaylistParser {

	/**
	 * Output of parsePlaylist: the parsed audio items, playlist information and an emptiness flag.
	 */
	public class Result{
		public List<AudioItem> items;
		public PlaylistInfo info;
		public boolean isEmpty;
	}

	public List<String> getSupportedMimeTypes();
	public boolean isXml();
	public Result parsePlaylist(ByteArrayInputStream inputStream, String playlistUrl, String title, String description, AudioItem.TrackType trackType, String encodingName);
	public void cancel();
}
