/*
 * Handles each download request on the IntentService worker thread, one at a time, and reports its
 * fate as a broadcast limited to this app's package. Cancellation spans two threads:
 * onStartCommand runs on the main thread and records the URL in mCancelled at once, while the
 * worker checks that set before connecting and after each buffer read. A queued or running
 * download thus sees the cancel without waiting for its turn. An existing target file counts as
 * downloaded unless OVERWRITE is set.
 */
package org.syroren.Gazimustafakemal;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads FROM_URI to the file TO_PATH, one request after the other, reporting progress as
 * DOWNLOADING, DOWNLOADED, CANCELLED or ERROR broadcasts that carry FROM_URI and TO_PATH (and
 * AUTOPLAY, ERROR_MESSAGE). An answer of an unacceptable MIME type is refused. ACTION_CANCEL
 * stops the download of its FROM_URI, queued or running; the partial file is deleted.
 */
public class FileDownloader extends IntentService {
	public static final String ACTION_CANCEL = "org.syroren.Gazimustafakemal.FileDownloader.action.CANCEL";
	public static final String BROADCAST_DOWNLOADING = "org.syroren.Gazimustafakemal.FileDownloader.broadcast.DOWNLOADING";
	public static final String BROADCAST_DOWNLOADED = "org.syroren.Gazimustafakemal.FileDownloader.broadcast.DOWNLOADED";
	public static final String BROADCAST_CANCELLED = "org.syroren.Gazimustafakemal.FileDownloader.broadcast.CANCELLED";
	public static final String BROADCAST_ERROR = "org.syroren.Gazimustafakemal.FileDownloader.broadcast.ERROR";
	public static final String ACCEPT_HEADER = "org.syroren.Gazimustafakemal.extra.ACCEPT_HEADER";
	public static final String UNACCEPTABLE_MIME_TYPES = "org.syroren.Gazimustafakemal.extra.UNACCEPTABLE_MIME_TYPES";

	/**
	 * URLs whose download was cancelled; filled on the main thread, read by the worker.
	 */
	private final Set<String> mCancelled = Collections.synchronizedSet(new HashSet<String>());

	public FileDownloader() {
		super("FileDownloader");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancels must be recorded here, not in onHandleIntent, because the worker handles intents
		// in order and would reach the cancel only after the download it targets.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			String fromUri = intent.getStringExtra(AudioCacheService.FROM_URI);
			if (fromUri != null) {
				mCancelled.add(fromUri);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The cancel intent still reaches the worker queue through super.onStartCommand; it was
		// already handled above, so it is dropped here.
		if (intent == null || ACTION_CANCEL.equals(intent.getAction())) {
			return;
		}
		String fromUri = intent.getStringExtra(AudioCacheService.FROM_URI);
		String toPath = intent.getStringExtra(AudioCacheService.TO_PATH);
		boolean autoplay = intent.getBooleanExtra(AudioCacheService.AUTOPLAY, false);
		if (fromUri == null || toPath == null) {
			broadcast(BROADCAST_ERROR, fromUri, toPath, autoplay, getString(R.string.download_failed, fromUri));
			return;
		}
		// remove both checks and clears the mark, so one cancel stops one download of that URL.
		if (mCancelled.remove(fromUri)) {
			broadcast(BROADCAST_CANCELLED, fromUri, toPath, autoplay, null);
			return;
		}
		File file = new File(toPath);
		if (file.exists() && !intent.getBooleanExtra(AudioCacheService.OVERWRITE, false)) {
			broadcast(BROADCAST_DOWNLOADED, fromUri, toPath, autoplay, null);
			return;
		}
		HttpURLConnection connection = null;
		try {
			connection = DownloadUtils.establishHttpURLConnection(fromUri, intent.getStringExtra(ACCEPT_HEADER), null,
					15000, 30000);
			if (connection == null) {
				broadcast(BROADCAST_ERROR, fromUri, toPath, autoplay, getString(R.string.download_failed, fromUri));
				return;
			}
			// The type is checked before any body bytes are written, so a refused answer leaves no
			// file behind.
			ArrayList<String> unacceptable = intent.getStringArrayListExtra(UNACCEPTABLE_MIME_TYPES);
			if (unacceptable != null && DownloadUtils.hasMimeType(connection, unacceptable)) {
				broadcast(BROADCAST_ERROR, fromUri, toPath, autoplay,
						getString(R.string.download_unacceptable_type, DownloadUtils.getMimeType(connection)));
				return;
			}
			broadcast(BROADCAST_DOWNLOADING, fromUri, toPath, autoplay, null);
			File parent = file.getParentFile();
			if (parent != null) {
				// If the folder can't be made, the FileOutputStream below fails and the
				// IOException path reports ERROR.
				parent.mkdirs();
			}
			boolean cancelled = false;
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					// Checked before writing, so at most one 8192-byte buffer is read after the
					// cancel arrives; the partial file is deleted below.
					if (mCancelled.remove(fromUri)) {
						cancelled = true;
						break;
					}
					out.write(buffer, 0, len);
				}
			} finally {
				// out is closed before the file is deleted or reported, so its data is flushed and
				// the handle released.
				out.close();
				in.close();
			}
			if (cancelled) {
				file.delete();
				broadcast(BROADCAST_CANCELLED, fromUri, toPath, autoplay, null);
			} else {
				broadcast(BROADCAST_DOWNLOADED, fromUri, toPath, autoplay, null);
			}
		} catch (IOException e) {
			// Any IO failure, a timeout included, drops the partial file so that a later request's
			// exists check does not take it as complete.
			file.delete();
			broadcast(BROADCAST_ERROR, fromUri, toPath, autoplay, getString(R.string.download_failed, fromUri));
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private void broadcast(String action, String fromUri, String toPath, boolean autoplay, String errorMessage) {
		Intent intent = new Intent(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Only this app's own receivers get the broadcast and its paths.
		intent.setPackage(getPackageName());
		intent.putExtra(AudioCacheService.FROM_URI, fromUri);
		intent.putExtra(AudioCacheService.TO_PATH, toPath);
		intent.putExtra(AudioCacheService.AUTOPLAY, autoplay);
		if (errorMessage != null) {
			intent.putExtra(AudioCacheService.ERROR_MESSAGE, errorMessage);
		}
		sendBroadcast(intent);
	}
}
