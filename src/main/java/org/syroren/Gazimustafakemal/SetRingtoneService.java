/*
 * Runs one request at a time on the IntentService worker thread. It opens the AudioItem's track,
 * copies it into the public folder of the requested sound type as a new MediaStore audio entry,
 * and sets that entry as the system default for the type. The result broadcast starts as ERROR and
 * becomes RINGTONE_SET only after the default was set. Every failed step, including a missing item
 * or one for which isShoutcast is true, therefore still gets an answer, sent only within this
 * app's package.
 */
package org.syroren.Gazimustafakemal;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Locale;

/**
 * Sets a track as the ringtone, notification sound or alarm (RINGTONE_TYPE, a RingtoneManager
 * type): stores a copy in the matching public folder through the MediaStore and makes it that
 * default. Assets are read from AUDIO_FOLDER, file:// tracks from storage and URLs from the
 * network. Answers with a RINGTONE_SET or ERROR broadcast.
 */
public class SetRingtoneService extends IntentService {
	public static final String AUDIO_ITEM = "org.syroren.Gazimustafakemal.SetRingtoneService.AUDIO_ITEM";
	public static final String AUDIO_FOLDER = "org.syroren.Gazimustafakemal.SetRingtoneService.AUDIO_FOLDER";
	public static final String RINGTONE_TYPE = "org.syroren.Gazimustafakemal.SetRingtoneService.RINGTONE_TYPE";
	public static final String BROADCAST_RINGTONE_SET = "org.syroren.Gazimustafakemal.SetRingtoneService.RINGTONE_SET";
	public static final String BROADCAST_ERROR = "org.syroren.Gazimustafakemal.SetRingtoneService.ERROR";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	/**
	 * Notification and alarm types get their own folders; any other type value goes to the
	 * ringtones folder.
	 */
	private static String getPublicFolder(int ringtoneType) {
		switch (ringtoneType) {
			case RingtoneManager.TYPE_NOTIFICATION:
				return Environment.DIRECTORY_NOTIFICATIONS;
			case RingtoneManager.TYPE_ALARM:
				return Environment.DIRECTORY_ALARMS;
			default:
				return Environment.DIRECTORY_RINGTONES;
		}
	}

	private InputStream open(AudioItem item, String folder) throws IOException {
		String file = item.getFile();
		if (item.isAsset()) {
			// An asset path is the folder plus "/" plus the file, or the file alone when no folder
			// was passed.
			return getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + file : file);
		}
		if (NetUtils.isRemoteUrl(file)) {
			HttpURLConnection connection = DownloadUtils.establishHttpURLConnection(file, "audio/*", null, 15000, 30000);
			// A null connection means the download could not start; it is thrown as an IOException
			// so it ends in ERROR.
			if (connection == null) {
				throw new IOException("Not found: " + file);
			}
			return connection.getInputStream();
		}
		return new FileInputStream(file.replaceFirst("file://", "/"));
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			// Both streams are closed even when reading or writing fails, the output first.
			out.close();
			in.close();
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		AudioItem item = intent.getParcelableExtra(AUDIO_ITEM);
		int ringtoneType = intent.getIntExtra(RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		Intent result = new Intent(BROADCAST_ERROR);
		if (item != null && item.getFile() != null && !item.isShoutcast()) {
			try {
				String name = FileUtils.trimTrailingSlashes(item.getFile());
				// The name is the part after the last '/', e.g. bell.mp3 from a path ending in
				// /sounds/bell.mp3; with no slash the whole string is used.
				name = name.substring(name.lastIndexOf('/') + 1);
				InputStream in = open(item, intent.getStringExtra(AUDIO_FOLDER));
				Uri uri = addToMediaStore(in, name, item, ringtoneType);
				if (uri != null) {
					RingtoneManager.setActualDefaultRingtoneUri(this, ringtoneType, uri);
					result.setAction(BROADCAST_RINGTONE_SET);
				}
			} catch (IOException | SecurityException | IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.setPackage(getPackageName());
		sendBroadcast(result);
	}

	/**
	 * Stores the track in the type's public folder as a MediaStore entry marked as that kind of
	 * sound. From Android 10 the MediaStore writes the file; before, the file is written first and
	 * any older entry of the same file is replaced, so setting a track twice leaves one entry.
	 */
	private Uri addToMediaStore(InputStream in, String name, AudioItem item, int ringtoneType) throws IOException {
		String folder = getPublicFolder(ringtoneType);
		// Lower-cased with Locale.US so MP3 and mp3 map to one MIME type; an unknown extension
		// falls back to audio/mpeg.
		String extension = FileUtils.getExtension(name, false).toLowerCase(Locale.US);
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.TITLE,
				item.getTitle() != null && item.getTitle().length() > 0 ? item.getTitle() : name);
		values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/mpeg");
		// Each flag is true only for its own type, and IS_MUSIC is always false.
		values.put(MediaStore.Audio.Media.IS_RINGTONE, ringtoneType == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, ringtoneType == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.Media.IS_ALARM, ringtoneType == RingtoneManager.TYPE_ALARM);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		ContentResolver resolver = getContentResolver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
			// The MediaStore creates the file under RELATIVE_PATH and the track is written into it
			// through the returned URI; a null URI is returned as is and no default is set.
			Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			if (uri != null) {
				copy(in, resolver.openOutputStream(uri));
			}
			return uri;
		}
		File dir = Environment.getExternalStoragePublicDirectory(folder);
		// Before Android 10 the file is written directly into the public directory, overwriting
		// any file of the same name.
		dir.mkdirs();
		File file = new File(dir, name);
		copy(in, new FileOutputStream(file));
		String path = file.getAbsolutePath();
		values.put(MediaStore.MediaColumns.DATA, path);
		Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(path);
		// Looks up rows by the DATA path just written; each one is deleted by ID before the new
		// row is inserted.
		Cursor cursor = resolver.query(contentUri, new String[] { BaseColumns._ID },
				MediaStore.MediaColumns.DATA + "=?", new String[] { path }, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					resolver.delete(ContentUris.withAppendedId(contentUri, cursor.getLong(0)), null, null);
				}
			} finally {
				cursor.close();
			}
		}
		return resolver.insert(contentUri, values);
	}
}
