/*
 * Declares the content-provider contract for RSS data: the provider authority plus the URIs, MIME
 * types and column names for the channels and entries tables. Each nested class holds the
 * constants for one table.
 */
package org.syroren.Gazimustafakemal;

import android.net.Uri;
import android.provider.BaseColumns;

public class RSSFeed {

	public static final String AUTHORITY = "org.syroren.Gazimustafakemal.provider.RSSFeed";

	public static class Channels implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/channels");

		/**
		 * These follow Android's MIME convention: vnd.android.cursor.dir for a set of rows and
		 * vnd.android.cursor.item for a single row.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.andromo.rssfeed.channel";

		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.andromo.rssfeed.channel";

		public static final String ID = "_id";
		public static final String TITLE = "title";
		public static final String LINK = "link";
		public static final String LAST_UPDATE = "last_update";

		public static final int UPDATE_SPAN = 5;
	}

	/**
	 * RSSCursorAdapter looks up MEDIA_LINK, THUMB, TITLE, SUMMARY and PUBDATE by these names
	 * through getColumnIndexOrThrow. Renaming a column makes that lookup throw
	 * IllegalArgumentException.
	 */
	public static class Entries implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/entries");
		public static final Uri CONTENT_URI_LIST = Uri.parse("content://"
				+ AUTHORITY + "/entrieslist");

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.andromo.rssfeed.entry";

		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.andromo.rssfeed.entry";

		/**
		 * The default sort order for this table
		 */
		public static final String DEFAULT_SORT_ORDER = Entries.PUBDATE + " DESC";

		public static final String GUID = "guid";
		public static final String TITLE = "title";
		public static final String LINK = "link";
		public static final String SUMMARY = "summary";
		public static final String DESCRIPTION = "description";
		public static final String CONTENT = "content";
		public static final String ENCODED = "encoded";
		public static final String PUBDATE = "pubdate";
		public static final String LAST_UPDATE = "last_update";
		public static final String CHANNEL_ID = "channel_id";
		public static final String _DATA = "_data";
		public static final String HAS_BEEN_READ = "has_been_read";
		public static final String THUMB = "thumb";
		public static final String AUTHOR = "author";
		public static final String MEDIA_LINK = "media_link";
		public static final String CHANNEL_IMAGE = "channel_image";
		public static final String HAS_DATE = "has_date";
		public static final String UPDATED = "updated";
	}

	/**
	 * The private constructor prevents instances; the class is used only as a holder for
	 * constants.
	 */
	private RSSFeed() {
	}

}
