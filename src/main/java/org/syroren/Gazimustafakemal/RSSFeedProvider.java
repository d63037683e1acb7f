/*
 * Stores RSS channels and their entries in a two-table SQLite database and exposes them through
 * content URIs, which the static UriMatcher maps to integer codes that every query, insert,
 * update, delete, type and file method switches on. Inserts check for duplicates first: channels
 * are matched by title or link, and entries by guid and title, then by title, thumbnail and
 * optionally pubdate. A matching entry is rewritten only when its fields differ, so re-fetched
 * feed items do not pile up. Writes post change notifications on URIs that query() registers on
 * its cursors. The lazily built DatabaseHelper creates or upgrades the schema, sets the shared
 * thumbnail directory and trims each channel's oldest entries each time it is constructed.
 */
package org.syroren.Gazimustafakemal;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RSSFeedProvider extends SQLiteContentProvider {
	private static final String TAG = "RSSFeedProvider";

	static final String DATABASE_NAME = "rssfeed.db";
	static final int DATABASE_VERSION = 4; // Increment this each time the schema changes.
	static final String CHANNEL_TABLE_NAME = "rssfeed_channel";
	static final String ENTRY_TABLE_NAME = "rssfeed_entry";

	/**
	 * Maps provider URIs to the integer codes below; filled once in the static block at the end of
	 * the class.
	 */
	private static final UriMatcher sUriMatcher;
	/**
	 * Restrict which columns a list query may request; id queries set no map and so accept any
	 * column.
	 */
	private static HashMap<String,String> sChannelListProjectionMap;
	private static HashMap<String,String> sEntryListProjectionMap;

	private static final int CHANNELS = 1;
	private static final int CHANNEL_ID = 2;
	private static final int CHANNELICON_ID = 7;
	private static final int ENTRIES = 3;
	private static final int ENTRY_ID = 4;
	private static final int CHANNEL_ENTRIES = 5;

	/**
	 * Directory where entry thumbnail paths are placed, shared by every instance because it is
	 * static; the DatabaseHelper constructor assigns it.
	 */
	private static File m_fRoot;
	
	private static Context mContext;
	private static final String FILE_CACHE_DIR = "/Android/data/org.syroren.Gazimustafakemal/cache";

	/* Purge tuning */
	static final long PURGE_THRESHOLD = 200; // Initially we allow 200 entries in at any one time.
	static final long PURGE_TRIM_TO = 100; // After reaching 200 entries, we then trim it back down to 100.

	/**
	 * Built on first use by getDatabaseHelper(Context) and then reused, so the constructor's purge
	 * runs once per provider instance.
	 */
	private DatabaseHelper dbHelper = null;

	/**
	 * Look for a channel with the same title and link; returns its id, or null if there is none.
	 */
	private Long channelExists(SQLiteDatabase db, String title, String link) {
		Long id = null;
		Cursor cursor = null;
		try {
			// The OR means a channel sharing only its title or only its link with the new one
			// still counts as existing, which matches the separate UNIQUE constraints on both
			// columns.
			cursor = db.rawQuery("SELECT * FROM " + CHANNEL_TABLE_NAME + " WHERE title=? OR link=?", new String[] { title, link });
			if (cursor.moveToFirst()) {
				// Column 0 is _id, the first column created in onCreate.
				id = cursor.getLong(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return id;
	}
	
	/* Look for an entry with the same channel id, title and thumbnail, and also
	 * the same pubdate if one is given. The matching entry is returned as a map,
	 * or null if there is none.
	 */
	private Map<String, String> entryExists(SQLiteDatabase db, long channelId, String title, String pubDate, String thumbnail) {
		HashMap<String, String> ret = null;
		Cursor cursor = null;
		try {
			
			ArrayList<String>params = new ArrayList<String>();
			params.add(title);
			params.add(Long.toString(channelId));
			params.add(thumbnail);
			String clause = "SELECT * FROM " + ENTRY_TABLE_NAME + " WHERE title=? AND channel_id=? AND thumb=?";
			// When the caller says the item has no real date, pubdate is left out because the
			// defaulted current date would never match a stored row.
			if ( pubDate != null ) {
				params.add(pubDate);
				clause += " AND pubdate=?";
			}
			cursor = db.rawQuery(clause, params.toArray(new String[params.size()]));
			if (cursor.moveToFirst()) {
				long id = cursor.getLong(0);
				ret = new HashMap<String, String>();
				ret.put("_id", Long.toString(id));
				ret.put("updated", cursor.getString(cursor.getColumnIndexOrThrow("updated")));
				// Copies every remaining column as a string, so insertInTransaction can compare
				// stored values with the new ones through hasChanged.
				for (int i = 1; i < cursor.getColumnCount(); i++) {
					ret.put(cursor.getColumnName(i), cursor.getString(i));
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ret;
	}
	
	/* Look for an entry with the same channel id and guid, and also the same
	 * title if one is given.
	 * 
	 * The matching entry is returned as a map, or null if the guid is empty
	 * or there is no match.
	 */
	private Map<String, String> entryExistsByGuid( SQLiteDatabase db, long channelId, String guid, String title) {
		HashMap<String, String> ret = null;
		Cursor cursor = null;
		// An empty or missing guid cannot identify an item, so the lookup is skipped and the
		// caller falls back to entryExists.
		if ( guid != null && guid.length() > 0 ) {
			try {
				ArrayList<String>params = new ArrayList<String>();
				params.add(guid);
				params.add(Long.toString(channelId));
				String clause = "SELECT * FROM " + ENTRY_TABLE_NAME + " WHERE guid=? AND channel_id=?";
				if ( title != null ) {
					params.add(title);
					clause += " AND title=?";
				}
				cursor = db.rawQuery(clause, params.toArray(new String[params.size()]));
				if (cursor.moveToFirst()) {
					long id = cursor.getLong(0);
					ret = new HashMap<String, String>();
					ret.put("_id", Long.toString(id));
					ret.put("updated", cursor.getString(cursor.getColumnIndexOrThrow("updated")));
					for (int i = 1; i < cursor.getColumnCount(); i++) {
						ret.put(cursor.getColumnName(i), cursor.getString(i));
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return ret;
	}

    /**
     * Returns true if any listed field differs; null on both sides counts as equal, null on one
     * side as changed. For example, stored title "A" against new "B" gives true, while author null
     * against null gives false. Comparison uses equals on the stored string and the new object as
     * given.
     */
    private static boolean hasChanged( Map<String,String> oldValues,ContentValues newValues, List<String> fields){
		boolean ret = false;
    	for ( String f : fields ){
    		Object o = oldValues.get(f);
    		Object n = newValues.get(f);
    		if ( o != null && n != null ){
    			if ( !o.equals(n)){
    				ret = true;
    			}
    		} else if ( o != n ) {
    			ret = true;
    		}
    		
    	}
    	return ret;
    }
    

    
	@Override
	public SQLiteOpenHelper getDatabaseHelper(Context context) {
		// Creating the helper also runs purgeFeeds through its constructor.
		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(context);
		}
		return dbHelper;
	}

	@Override
	public int deleteInTransaction(Uri uri, String where, String[] whereArgs, boolean callerIsSyncAdapter) {
		SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case CHANNELS:
			count = db.delete(CHANNEL_TABLE_NAME, where, whereArgs);
			break;

		case CHANNEL_ID: {
			String channelId = uri.getPathSegments().get(1);
			// The caller's clause is wrapped in parentheses so an OR inside it cannot widen the id
			// restriction; with id 5 and where "a=1 OR b=2" the clause becomes "_id=5 AND (a=1 OR
			// b=2)".
			count = db.delete(CHANNEL_TABLE_NAME, "_id=" + channelId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		}

		case ENTRIES:
			count = db.delete(ENTRY_TABLE_NAME, where, whereArgs);
			break;

		case ENTRY_ID: {
			String entryId = uri.getPathSegments().get(1);
			count = db.delete(ENTRY_TABLE_NAME, "_id=" + entryId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		}

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Notifies on the URI given, so cursors from query() registered on that same URI refresh.
		postNotifyUri(uri);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		switch (sUriMatcher.match(uri)) {
		case CHANNELS:
			return "vnd.android.cursor.dir/vnd.andromo.rssfeed.channel";

		case CHANNEL_ID:
			return "vnd.android.cursor.item/vnd.andromo.rssfeed.channel";

		case ENTRIES:
			return "vnd.android.cursor.dir/vnd.andromo.rssfeed.entry";

		case ENTRY_ID:
			return "vnd.android.cursor.item/vnd.andromo.rssfeed.entry";

		case CHANNEL_ENTRIES:
			// A channel's entry list has the same directory type as the full entry list.
			return "vnd.android.cursor.dir/vnd.andromo.rssfeed.entry";

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insertInTransaction(final Uri uri, ContentValues values, boolean callerIsSyncAdapter) {
		// has_date is not a column; it only tells the duplicate check whether pubdate is
		// meaningful, and it defaults to true when absent.
		Boolean hasDate = values.getAsBoolean("has_date");
		if ( hasDate == null ){
			hasDate = true;
		}
		
		ContentValues valuesCopy = values != null ? new ContentValues(values) : new ContentValues();
		if ( valuesCopy.containsKey("has_date" )){
			// Removed from the copy so the insert does not name a column the tables lack.
			valuesCopy.remove("has_date");
		}
		Uri result = null;
		Long existingChannelId = null;
		int match = sUriMatcher.match(uri);
		SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();

		switch (match) {
		case CHANNELS:
			// validate content
			if (!valuesCopy.containsKey("title")) {
				Resources r = Resources.getSystem();
				valuesCopy.put("title", r.getString(android.R.string.untitled));
			}
			if (!valuesCopy.containsKey("link")) {
				valuesCopy.put("link", "");
			}
			if (!valuesCopy.containsKey("last_update")) {
				valuesCopy.put("last_update", "");
			}

			// Avoid duplication based on title or link, which the schema makes each UNIQUE
			existingChannelId = channelExists(db, (String) valuesCopy.get("title"), (String) valuesCopy.get("link"));
			if (existingChannelId != null) {
				result = ContentUris.withAppendedId(RSSFeed.Channels.CONTENT_URI, existingChannelId);
			} else {
				long rowId = db.insert(CHANNEL_TABLE_NAME, "title", valuesCopy);
				if (rowId >= 0) {
					result = ContentUris.withAppendedId(RSSFeed.Channels.CONTENT_URI, rowId);
					assert result != null;
					postNotifyUri(result);
				} else {
					throw new IllegalStateException("could not insert content values: " + valuesCopy);
				}
			}
			break;

		case ENTRIES:
			// validate content
			if (!valuesCopy.containsKey("channel_id")) {
				// Entries without a channel are stored under channel id 0.
				valuesCopy.put("channel_id", 0);
			}
			if (!valuesCopy.containsKey("title")) {
				Resources r = Resources.getSystem();
				valuesCopy.put("title", r.getString(android.R.string.untitled));
			}
			if (!valuesCopy.containsKey("description")) {
				valuesCopy.put("description", "");
			}
			if (!valuesCopy.containsKey("summary")) {
				valuesCopy.put("summary", "");
			}
			if (!valuesCopy.containsKey("content")) {
				valuesCopy.put("content", "");
			}
			if (!valuesCopy.containsKey("link")) {
				valuesCopy.put("link", "");
			}

			if (!valuesCopy.containsKey("pubdate")) {
				valuesCopy.put("pubdate", DateHelper.getCurrentFormattedDate() );
			}
			if (!valuesCopy.containsKey("updated")) {
				valuesCopy.put("updated", "");
			}
			if (!valuesCopy.containsKey("thumb")) {
				valuesCopy.put("thumb", "");
			}
			if (!valuesCopy.containsKey("has_been_read")) {
				valuesCopy.put("has_been_read", false);
			}
			// Computed after the default is filled in, so it is false both when the caller gave no
			// updated value and when it gave an empty one.
			boolean updatedAvailable = !valuesCopy.get("updated").equals("");

			if (!valuesCopy.containsKey("media_link")) {
				valuesCopy.put("media_link", "");
			}

			if (!valuesCopy.containsKey("guid")) {
				valuesCopy.put("guid", "");
			}
			// An empty last_update is treated like a missing one and replaced by the current
			// formatted date.
			if (!valuesCopy.containsKey("last_update")
					|| valuesCopy.get("last_update").equals("")) {
				valuesCopy.put("last_update", DateHelper.getCurrentFormattedDate() );
			}

			// Avoid duplication based on channel id, title and thumb and maybe pubDate
			long channelId = valuesCopy.getAsLong("channel_id");
			String title = (String)valuesCopy.get("title");
			String guid = (String)valuesCopy.get("guid");
			String thumb = (String)valuesCopy.get("thumb");
			// The guid match is tried first; only if it finds nothing does the title, thumb and
			// pubdate match run.
			Map<String, String> existing = entryExistsByGuid(db, channelId, guid, title);
			if ( existing == null ){
				String pubDate = null;
				if ( hasDate ){
					pubDate = (String)valuesCopy.get("pubdate");
				}
				existing = entryExists( db, channelId, title, pubDate, thumb);
			}
			Long entryId = null;
			if (existing == null) {
				try {
					// The row is inserted before its file path is known because the path uses the
					// new row id; the update below then stores _data.
					long rowId = db.insert(ENTRY_TABLE_NAME, "title", valuesCopy);
					if (rowId >= 0) {
						result = ContentUris.withAppendedId(RSSFeed.Entries.CONTENT_URI, rowId);

						if ( thumb != null && !thumb.equals("") && m_fRoot != null ) {
							if ( !m_fRoot.exists() ){
								m_fRoot.mkdirs();
							}
							// For row 42 the path is thumb_42.bmp inside m_fRoot; openFile later
							// serves this file through the _data column.
							File outputFile = new File(m_fRoot, "thumb_" + rowId + ".bmp");
							valuesCopy.put("_data", outputFile.getPath());
						} else {
							valuesCopy.put("_data", "");
						}

						db.update(ENTRY_TABLE_NAME, valuesCopy, "_id=?", new String[] { String.valueOf(rowId) });
						assert result != null;
						postNotifyUri(result);
					} else {
						throw new IllegalStateException("could not insert content values: " + valuesCopy);
					}

				} catch (Exception ex) {
					Log.e(TAG, ex.getMessage(), ex);
					entryId = null;
					result = null;
				}

			} else { // Found a matching already existing item
				// A re-sent item keeps its read flag unless the caller gives one.
				if (!values.containsKey("has_been_read")) {
					// The default false put in above would otherwise overwrite a stored read flag
					// when an item is fetched again.
					valuesCopy.remove("has_been_read");
				}

				String storedId = existing.get("_id");
				if ( storedId != null ){
					entryId = Long.parseLong(storedId);
				} else {
					entryId = null;
				}
				
				// With a non-empty updated value the row is always rewritten, but observers are
				// told only when updated differs from the stored value.
				if ( updatedAvailable && entryId != null ){
					String oldUpdated = existing.get("updated");
					String newUpdated = (String)valuesCopy.get("updated");

					result = ContentUris.withAppendedId(RSSFeed.Entries.CONTENT_URI, entryId);
					db.update(ENTRY_TABLE_NAME, valuesCopy, "_id=?", new String[] { String.valueOf(entryId) });
					assert result != null;
					boolean changed = oldUpdated == null || !oldUpdated.equals(newUpdated);
					if ( changed ){
						postNotifyUri(result);
					}

				} else {
					// Check other items to see if anything has changed.
					boolean hasChanged = hasChanged( existing, valuesCopy, Arrays.asList( new String [] { 
						"title", "pubdate", "updated", "thumb", "media_link" }));
					
					// The second field list is only evaluated when the first shows no change,
					// because of the short-circuit OR.
					boolean anyChanged = hasChanged || hasChanged( existing, valuesCopy, Arrays.asList( new String [] { 
						"description", "summary", "content", "link", "author", "last_update" }));
					
					if ( anyChanged ){
		
						if ( entryId != null ){
							result = ContentUris.withAppendedId(RSSFeed.Entries.CONTENT_URI, entryId);
							db.update(ENTRY_TABLE_NAME, valuesCopy, "_id=?", new String[] { String.valueOf(entryId) });
							assert result != null;
							// Only changes to the listed display fields are notified
							if ( hasChanged ){
								postNotifyUri(result);
							}
						}
					}
				}
				
				// Unchanged duplicates still return the existing row's URI.
				if ( result == null ){
					result = ContentUris.withAppendedId(RSSFeed.Entries.CONTENT_URI, entryId);
				}
			}
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		return result;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// Only a single entry has a file, the thumbnail path held in its _data column.
		switch (sUriMatcher.match(uri)) {
		case ENTRY_ID:
			break;

		default:
			throw new IllegalArgumentException("openFile only supported for entry id");
		}

		try {
			// openFileHelper looks up the _data column for this URI and opens the file at that
			// path.
			return openFileHelper(uri, mode);
		} catch (FileNotFoundException e) {
			throw new FileNotFoundException();
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (sUriMatcher.match(uri)) {
		case CHANNELS:
			qb.setTables(CHANNEL_TABLE_NAME);
			qb.setProjectionMap(sChannelListProjectionMap);
			break;

		case CHANNEL_ID:
			qb.setTables(CHANNEL_TABLE_NAME);
			// Path segment 1 is the numeric id; the # pattern in the matcher only accepts digits
			// there.
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;

		case ENTRIES:
			qb.setTables(ENTRY_TABLE_NAME);
			qb.setProjectionMap(sEntryListProjectionMap);
			if (TextUtils.isEmpty(sortOrder)) {
				// Entry lists default to newest first; pubdate is TEXT, so the order follows the
				// string form of the stored dates.
				sortOrder = "pubdate DESC";
			}
			break;

		case ENTRY_ID:
			qb.setTables(ENTRY_TABLE_NAME);
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;

		case CHANNEL_ENTRIES:
			qb.setTables(ENTRY_TABLE_NAME);
			// For entrieslist/7 this limits rows to channel 7.
			qb.appendWhere("channel_id=" + uri.getPathSegments().get(1));
			qb.setProjectionMap(sEntryListProjectionMap);
			if (TextUtils.isEmpty(sortOrder)) {
				sortOrder = "pubdate DESC";
			}
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// If no sort order is specified use the default
		String orderBy;
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = null;
		} else {
			orderBy = sortOrder;
		}

		// Get the database and run the query
		SQLiteDatabase db = getDatabaseHelper().getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);

		// Tell the cursor what uri to watch, so it knows when its source data
		// changes
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}

	@Override
	public int updateInTransaction(Uri uri, ContentValues values, String where, String[] whereArgs, boolean callerIsSyncAdapter) {
		SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
		int count = 0;
		switch (sUriMatcher.match(uri)) {
		case CHANNELS:
			count = db.update(CHANNEL_TABLE_NAME, values, where, whereArgs);
			break;

		case CHANNEL_ID: {
			String channelId = uri.getPathSegments().get(1);
			// Same id-plus-parenthesised-clause form as in deleteInTransaction.
			count = db.update(CHANNEL_TABLE_NAME, values, "_id=" + channelId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		}

		case ENTRIES:
			count = db.update(ENTRY_TABLE_NAME, values, where, whereArgs);
			break;

		case ENTRY_ID: {
			String entryId = uri.getPathSegments().get(1);
			count = db.update(ENTRY_TABLE_NAME, values, "_id=" + entryId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		}

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		postNotifyUri(uri);
		return count;
	}

	/**
	 * This class helps open, create, and upgrade the database file.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(final Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			// Shared static directory for thumbnail paths, reset each time a helper is built.
			// Null while shared storage is unavailable; entries then get no thumbnail path.
			m_fRoot = context.getExternalCacheDir();
			// getWritableDatabase inside purgeFeeds runs onCreate or onUpgrade first, so the
			// tables exist before the purge reads them.
			purgeFeeds();
		}

		/**
		 * Deletes every file listed in the directory, not only thumbnails; used when the tables
		 * are dropped.
		 */
		public void deleteAllCacheThumbs() {
			if (m_fRoot != null && m_fRoot.isDirectory()) {
				String[] children = m_fRoot.list();
				for (int i = 0; i < children.length; i++) {
					new File(m_fRoot, children[i]).delete();
				}
			}
		}

		@Override
		public void onCreate(final SQLiteDatabase db) {
			// Create the channel table
			db.execSQL("CREATE TABLE " + CHANNEL_TABLE_NAME + " (" + "_id"
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + "title TEXT UNIQUE," + "link TEXT UNIQUE," + "last_update TEXT" + ");");

			// Create the entry table
			db.execSQL("CREATE TABLE " + ENTRY_TABLE_NAME + " (" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "channel_id INTEGER," + "title TEXT," + "description TEXT," + "summary TEXT," + "content TEXT," + "link TEXT,"
					+ "pubdate TEXT," + "updated TEXT," + "author TEXT," + "thumb TEXT," + "has_been_read" + " boolean,"
					+ "media_link" + " TEXT," + "guid" + " TEXT," + "last_update" + " TEXT,"
					+ "_data TEXT" + ");");
		}

		@SuppressWarnings("unused")
		@Override
		public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
			assert newVersion == DATABASE_VERSION;
			// The cases fall through on purpose: from version 1 all three columns are added, from
			// 2 guid and last_update, from 3 only last_update. Each ALTER tolerates an already
			// present column. Any other old version drops both tables, clears the cache directory
			// and rebuilds.
			if (newVersion == 4 && oldVersion > 0 && oldVersion <= 4) { // Special handling to avoid breaking channels - just add columns
				switch (oldVersion) {
				case 1:
					try {
						db.execSQL("ALTER TABLE " + ENTRY_TABLE_NAME + " ADD COLUMN " + "media_link" + " TEXT");
					} catch (SQLException ex) {
						// Already there
					}
				
				case 2:
					try {
						db.execSQL("ALTER TABLE " + ENTRY_TABLE_NAME + " ADD COLUMN " + "guid" + " TEXT");
					} catch (SQLException ex) {
						// Already there
					}

				case 3:
					try{
					db.execSQL("ALTER TABLE " + ENTRY_TABLE_NAME + " ADD COLUMN " + "last_update" + " TEXT");
					} catch (SQLException ex) {
						break; // Already there
					}
					break;
				default:
					// Version 4 is already current, so nothing is changed.
					return;
				}
			} else {
				db.execSQL("DROP TABLE IF EXISTS " + CHANNEL_TABLE_NAME);
				db.execSQL("DROP TABLE IF EXISTS " + ENTRY_TABLE_NAME);
				deleteAllCacheThumbs();
				onCreate(db);
			}
		}

		public void purgeFeeds() {
			SQLiteDatabase sqldb = this.getWritableDatabase();
			Cursor rc = null;
			Cursor ec = null;
			rc = sqldb.rawQuery("SELECT * FROM " + CHANNEL_TABLE_NAME, null);
			if (rc != null && rc.moveToFirst()) {
				do {
					long channelId = rc.getLong(0);
					SQLiteStatement entryCountStmt = sqldb.compileStatement("SELECT COUNT(*) FROM " + ENTRY_TABLE_NAME + " WHERE channel_id="
							+ channelId);
					long numEntries = entryCountStmt.simpleQueryForLong();
					entryCountStmt.close();
					// A channel with 250 entries exceeds 200 and keeps its newest 100 by pubdate,
					// losing 150; a channel with exactly 200 is left alone.
					if (numEntries > PURGE_THRESHOLD) { // SQLite doesn't support LIMIT and OFFSET on DELETE by default, hence the subquery
						// LIMIT -1 OFFSET 100 selects every row after the first 100 in pubdate
						// order, which are the rows to remove.
						ec = sqldb.rawQuery("SELECT * FROM " + ENTRY_TABLE_NAME + " WHERE _id in( SELECT _id FROM " + ENTRY_TABLE_NAME
								+ " WHERE channel_id=" + channelId + " ORDER BY pubdate DESC LIMIT -1 OFFSET " + PURGE_TRIM_TO + ")", null);
						// Thumbnail files are deleted before their rows, because the rows hold the
						// only record of the paths.
						if (ec.moveToFirst()) {
							do {
								int column = ec.getColumnIndex("_data");
								if (column != -1) {
									String fname = ec.getString(column);

									if (fname != null) {
										File f = new File(fname);
										if (f.exists()) {
											f.delete();
										}
									}
								}
							} while (ec.moveToNext());
						}
						sqldb.execSQL("DELETE FROM " + ENTRY_TABLE_NAME + " WHERE _id in( SELECT _id FROM " + ENTRY_TABLE_NAME
								+ " WHERE channel_id=" + channelId + " ORDER BY pubdate DESC LIMIT -1 OFFSET " + PURGE_TRIM_TO + ")");
						ec.close();
					}
				} while (rc.moveToNext());
			}
			if (rc != null) {
				rc.close();
			}
			if (ec != null) {
				ec.close();
			}

		}
	}

	static {
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// All URIs share this authority; # matches one numeric path segment, which the methods
		// read as getPathSegments().get(1).
		sUriMatcher.addURI("org.syroren.Gazimustafakemal.provider.RSSFeed", "channels", CHANNELS);
		sUriMatcher.addURI("org.syroren.Gazimustafakemal.provider.RSSFeed", "channels/#", CHANNEL_ID);
		sUriMatcher.addURI("org.syroren.Gazimustafakemal.provider.RSSFeed", "channels/#/icon", CHANNELICON_ID);
		sUriMatcher.addURI("org.syroren.Gazimustafakemal.provider.RSSFeed", "entries", ENTRIES);
		sUriMatcher.addURI("org.syroren.Gazimustafakemal.provider.RSSFeed", "entries/#", ENTRY_ID);

		// Lists the entries of the channel whose id follows entrieslist/.
		sUriMatcher.addURI("org.syroren.Gazimustafakemal.provider.RSSFeed", "entrieslist/#", CHANNEL_ENTRIES);

		sChannelListProjectionMap = new HashMap<String, String>();
		sChannelListProjectionMap.put("_id", "_id");
		sChannelListProjectionMap.put("title", "title");
		sChannelListProjectionMap.put("last_update", "last_update");
		sChannelListProjectionMap.put("link", "link");

		sEntryListProjectionMap = new HashMap<String, String>();
		sEntryListProjectionMap.put("_id", "_id");
		sEntryListProjectionMap.put("channel_id", "channel_id");
		sEntryListProjectionMap.put("title", "title");
		sEntryListProjectionMap.put("description", "description");
		sEntryListProjectionMap.put("summary", "summary");
		sEntryListProjectionMap.put("content", "content");
		sEntryListProjectionMap.put("guid", "guid");
		sEntryListProjectionMap.put("link", "link");
		sEntryListProjectionMap.put("pubdate", "pubdate");
		sEntryListProjectionMap.put("updated", "updated");
		sEntryListProjectionMap.put("author", "author");
		sEntryListProjectionMap.put("thumb", "thumb");
		sEntryListProjectionMap.put("has_been_read", "has_been_read");
		sEntryListProjectionMap.put("last_update", "last_update");
		sEntryListProjectionMap.put("media_link", "media_link");

		sEntryListProjectionMap.put("_data", "_data");
	}
}
