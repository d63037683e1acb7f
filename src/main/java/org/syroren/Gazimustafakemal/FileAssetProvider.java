/*
 * Serves files bundled in the app's assets through content URIs, treating the URI path minus its
 * leading slash as the asset name. Both open methods hand back an asset descriptor from the asset
 * manager that onCreate fetches, so onCreate must run before any other call. query builds a
 * one-row cursor describing the asset, and the write methods change nothing.
 */
package org.syroren.Gazimustafakemal;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
	private static final String TAG	= "FileAssetProvider";

	private AssetManager assetManager;

	private String getFileNotFoundMsg(final Uri uri) {
		return AndromoApplication.getAppResources().getString(R.string.unable_to_open_file, uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		// Every URI is reported as JPEG, whatever the asset actually holds.
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		assetManager = getContext().getAssets();
		return true;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode)
			throws FileNotFoundException {
		// Drops the leading slash, so a path of "/images/a.jpg" becomes the asset name
		// "images/a.jpg".
		final String file = uri.getPath().substring(1);

		if (file == null) {
			throw new FileNotFoundException(getFileNotFoundMsg(uri));
		}

		try {
			return assetManager.openFd(file);
		} catch (IOException e) {
			throw new FileNotFoundException(getFileNotFoundMsg(uri));
		}
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) {
		return null;
	}

	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter,
			Bundle opts) throws FileNotFoundException {
		// The MIME filter and options are ignored; the same asset is opened as in openAssetFile.
		final String file = uri.getPath().substring(1);

		if (file == null) {
			throw new FileNotFoundException(getFileNotFoundMsg(uri));
		}

		try {
			return assetManager.openFd(file);
		} catch (IOException e) {
			throw new FileNotFoundException(getFileNotFoundMsg(uri));
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Size stays 0 when the asset cannot be opened, and that zero later drops the SIZE column.
		long size = 0;
		final String file = uri.getPath().substring(1);

		if (file != null) {
			try {
				final AssetFileDescriptor afd = assetManager.openFd(file);
				if (afd != null) {
					size = afd.getLength();
					// The descriptor is closed at once because only its length is needed here.
					afd.close();
				}
			} catch (IOException e) {
				// keep whatever size was read before the failure
			}
		}

		// A 2048-byte asset gives four columns with SIZE 2048; an unreadable asset gives three.
		final String[] proj = (size == 0) ?
				new String[] {
					MediaStore.MediaColumns.DISPLAY_NAME,
					MediaStore.MediaColumns.MIME_TYPE,
					MediaStore.MediaColumns.DATA
			} :
			new String[] {
					MediaStore.MediaColumns.DISPLAY_NAME,
					MediaStore.MediaColumns.SIZE,
					MediaStore.MediaColumns.MIME_TYPE,
					MediaStore.MediaColumns.DATA
			};

		final MatrixCursor cursor = new MatrixCursor(proj);

		if (size == 0) {
			// DATA holds the last path segment, the same value as DISPLAY_NAME.
			cursor.addRow(new Object[] {
					uri.getLastPathSegment(),
					"image/jpeg",
					uri.getLastPathSegment()
			});
		} else {
			cursor.addRow(new Object[] {
					uri.getLastPathSegment(),
					Long.valueOf(size),
					"image/jpeg",
					uri.getLastPathSegment()
			});
		}

		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}
}
