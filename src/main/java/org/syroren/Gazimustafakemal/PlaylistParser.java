package org.syroren.Gazimustafakemal;

import java.io.ByteArrayInputStream;
import java.util.List;

public interface PlaylistParser {

	/**
	 * Fields start unset, so items and info stay null until a parser assigns them.
	 */
	public class Result{
		public List<AudioItem> items;
		public PlaylistInfo info;
		public boolean isEmpty;
	}

	public List<String> getSupportedMimeTypes();
	public boolean isXml();
	public Result parsePlaylist(ByteArrayInputStream inputStream, String url, String url2, String url3, AudioItem.TrackType trackType, String url4);
	public void cancel();
}
