/*
 * Holds the seven fields of a server status line as immutable values. parse removes any markup,
 * splits the text into at most seven parts and converts the first six to ints. It returns null
 * instead of throwing on any input that does not fit. One shared zero-valued instance stands for
 * "no data".
 */
package org.syroren.Gazimustafakemal;

/**
 * The status line of a Shoutcast server's 7.html page:
 * CURRENTLISTENERS,STREAMSTATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE.
 */
public class SevenData {
	private static final SevenData EMPTY_ITEM = new SevenData(0, 0, 0, 0, 0, 0, "");

	private final int currentListeners;
	private final int streamStatus;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String songTitle;

	public SevenData(int currentListeners, int streamStatus, int peakListeners, int maxListeners,
			int uniqueListeners, int bitrate, String songTitle) {
		this.currentListeners = currentListeners;
		this.streamStatus = streamStatus;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		// A null title is stored as "", so getSongTitle never returns null.
		this.songTitle = songTitle != null ? songTitle : "";
	}

	/**
	 * The shared "no data" value; callers compare it by identity.
	 */
	public static SevenData emptyItem() {
		return EMPTY_ITEM;
	}

	/**
	 * Parses the page's text (tags allowed around it); null when it is no status line.
	 */
	public static SevenData parse(String page) {
		if (page == null) {
			return null;
		}
		// The limit of 7 keeps any commas in the title inside the last field: "5,1,10,100,4,128,A,
		// B" gives the title "A, B". The regex removes every <...> span, so "<body>5,1,...</body>"
		// is reduced to the bare line before splitting.
		String[] fields = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
		// Fewer than seven parts means fewer than six commas, so the text is no status line.
		if (fields.length < 7) {
			return null;
		}
		try {
			return new SevenData(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
					Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
					Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6].trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public int getCurrentListeners() {
		return currentListeners;
	}

	public int getStreamStatus() {
		return streamStatus;
	}

	public boolean isStreamOnline() {
		// Any non-zero status counts as online, not just 1.
		return streamStatus != 0;
	}

	public int getPeakListeners() {
		return peakListeners;
	}

	public int getMaxListeners() {
		return maxListeners;
	}

	public int getUniqueListeners() {
		return uniqueListeners;
	}

	public int getBitrate() {
		return bitrate;
	}

	public String getSongTitle() {
		return songTitle;
	}
}
