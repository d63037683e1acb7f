/*
 * Makes insert, update and delete each run the subclass's *InTransaction method inside a database
 * transaction. When called from applyBatch on the same thread, they run inside the transaction the
 * batch opened. URIs queued through postNotifyUri during the work are notified only after the
 * transaction ends, once for the whole batch. The helper is made in onCreate, which has to run
 * before any other call.
 */
package org.syroren.Gazimustafakemal;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A content provider over one SQLite database. Every change runs inside a transaction through the
 * subclass's *InTransaction methods; the URIs passed to postNotifyUri are notified once the
 * transaction has been committed.
 */
public abstract class SQLiteContentProvider extends ContentProvider {
	private SQLiteOpenHelper mOpenHelper;
	/**
	 * Shared by all threads, hence the locks; the LinkedHashSet drops duplicate URIs and keeps the
	 * order they were posted.
	 */
	private final Set<Uri> mChangedUris = new LinkedHashSet<Uri>();
	/**
	 * Per thread, so a batch on one thread does not make another thread's calls skip their own
	 * transaction.
	 */
	private final ThreadLocal<Boolean> mApplyingBatch = new ThreadLocal<Boolean>();

	public abstract SQLiteOpenHelper getDatabaseHelper(Context context);

	public abstract Uri insertInTransaction(Uri uri, ContentValues values, boolean callerIsSyncAdapter);

	public abstract int updateInTransaction(Uri uri, ContentValues values, String selection, String[] selectionArgs, boolean callerIsSyncAdapter);

	public abstract int deleteInTransaction(Uri uri, String selection, String[] selectionArgs, boolean callerIsSyncAdapter);

	@Override
	public boolean onCreate() {
		mOpenHelper = getDatabaseHelper(getContext());
		return true;
	}

	public SQLiteOpenHelper getDatabaseHelper() {
		return mOpenHelper;
	}

	protected void postNotifyUri(Uri uri) {
		synchronized (mChangedUris) {
			mChangedUris.add(uri);
		}
	}

	@Override
	public Uri insert(final Uri uri, final ContentValues values) {
		return inTransaction(new Change<Uri>() {
			public Uri apply() {
				return insertInTransaction(uri, values, false);
			}
		});
	}

	@Override
	public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
		return inTransaction(new Change<Integer>() {
			public Integer apply() {
				return updateInTransaction(uri, values, selection, selectionArgs, false);
			}
		});
	}

	@Override
	public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
		return inTransaction(new Change<Integer>() {
			public Integer apply() {
				return deleteInTransaction(uri, selection, selectionArgs, false);
			}
		});
	}

	private interface Change<T> {
		T apply();
	}

	/**
	 * Runs one change in a transaction of its own and then notifies, or, while applyBatch runs, in
	 * the batch's transaction.
	 */
	private <T> T inTransaction(Change<T> change) {
		if (applyingBatch()) {
			// In a batch the change runs in the batch's transaction, and its notifications wait
			// for the batch's end.
			return change.apply();
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		T result;
		db.beginTransaction();
		try {
			result = change.apply();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		onEndTransaction();
		return result;
	}

	/**
	 * All operations share one transaction: the batch is applied whole or not at all.
	 */
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		ContentProviderResult[] results = new ContentProviderResult[operations.size()];
		db.beginTransaction();
		mApplyingBatch.set(true);
		try {
			for (int i = 0; i < operations.size(); i++) {
				// The results array is passed in too, so an operation can use an earlier
				// operation's result through a back-reference.
				results[i] = operations.get(i).apply(this, results, i);
			}
			db.setTransactionSuccessful();
		} finally {
			// Cleared before the transaction ends, even on failure, so later calls on this thread
			// run in their own transactions.
			mApplyingBatch.set(false);
			db.endTransaction();
		}
		onEndTransaction();
		return results;
	}

	/**
	 * Inside applyBatch the operations call insert, update and delete, which then join the
	 * batch's transaction.
	 */
	private boolean applyingBatch() {
		// A thread that never ran a batch has no value, which counts as false.
		return mApplyingBatch.get() != null && mApplyingBatch.get();
	}

	private void onEndTransaction() {
		Set<Uri> changed;
		synchronized (mChangedUris) {
			// Copied and cleared under the lock, then notified outside it, so notifyChange is
			// never called while the lock is held.
			changed = new LinkedHashSet<Uri>(mChangedUris);
			mChangedUris.clear();
		}
		for (Uri uri : changed) {
			getContext().getContentResolver().notifyChange(uri, null, false);
		}
	}
}
