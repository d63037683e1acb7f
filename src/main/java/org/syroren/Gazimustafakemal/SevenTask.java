/*
 * Runs one HTTP GET off the main thread, to a page address built from a stream URL by keeping its
 * scheme, host and port. doInBackground records the kind of failure in mError and returns null.
 * onPostExecute runs on the main thread and turns that result into listener calls. The spec is
 * kept in a volatile field, so getSpec can read it from another thread while the task runs.
 */
package org.syroren.Gazimustafakemal;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Fetches the 7.html status page of the Shoutcast server that serves a stream. The listener hears
 * of a failure through onError first and then always gets onCompleted, with
 * SevenData.emptyItem() when nothing could be read. A cancelled task reports nothing.
 */
public class SevenTask extends AsyncTask<String, Void, SevenData> implements CancellableTask {
	/**
	 * The page is not a status line, or the spec is no URL: don't ask this server again.
	 */
	public static final int ERROR_NOT_A_STATUS_PAGE = -1;
	/**
	 * The server could not be reached; worth another try later.
	 */
	public static final int ERROR_NETWORK = -2;
	/**
	 * The server answered with an HTTP error: don't ask it again.
	 */
	public static final int ERROR_HTTP = -3;

	/**
	 * Cap handed to FileUtils.readBytes: 16 * 1024 = 16384 bytes.
	 */
	private static final int MAX_BYTES = 16 * 1024;

	private Listener mListener;
	private volatile String mSpec;
	/**
	 * Stays 0 on success; otherwise holds one of the ERROR_ codes. It is written in doInBackground
	 * and read in onPostExecute.
	 */
	private int mError;

	public interface Listener {
		void onCompleted(SevenData data);

		void onError(String spec, int errorCode);
	}

	public SevenTask(Listener listener) {
		mListener = listener;
	}

	/**
	 * "" before the task is started.
	 */
	public String getSpec() {
		return mSpec != null ? mSpec : "";
	}

	/**
	 * Records the spec before the task is handed to the executor, so getSpec() knows it at once.
	 */
	public AsyncTask<String, Void, SevenData> execute(String spec) {
		mSpec = spec;
		return super.execute(spec);
	}

	/**
	 * The stream's server with the path /7.html, such as http://host:8000/7.html.
	 */
	static URL getSevenUrl(String spec) throws MalformedURLException {
		URL url = new URL(spec);
		return new URL(url.getProtocol(), url.getHost(), url.getPort(), "/7.html");
	}

	@Override
	protected SevenData doInBackground(String... specs) {
		mSpec = specs[0];
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) getSevenUrl(mSpec).openConnection();
			// Shoutcast answers 7.html only to browsers.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// Any status other than 200, such as 404 or 500, is reported as ERROR_HTTP without
			// reading the body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				mError = ERROR_HTTP;
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				// ISO-8859-1 maps every byte to one char, so decoding can't fail on any byte
				// sequence.
				SevenData data = SevenData.parse(new String(FileUtils.readBytes(in, MAX_BYTES), "ISO-8859-1"));
				if (data == null) {
					mError = ERROR_NOT_A_STATUS_PAGE;
				}
				return data;
			} finally {
				in.close();
			}
		} catch (MalformedURLException | ClassCastException e) {
			mError = ERROR_NOT_A_STATUS_PAGE;
		} catch (IOException | RuntimeException e) {
			mError = ERROR_NETWORK;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return null;
	}

	@Override
	protected void onCancelled() {
		// With the listener cleared, a late onPostExecute returns without calling anyone.
		mListener = null;
	}

	@Override
	protected void onPostExecute(SevenData result) {
		if (isCancelled() || mListener == null) {
			return;
		}
		// A page that fails to parse gets both calls: onError with ERROR_NOT_A_STATUS_PAGE, then
		// onCompleted with emptyItem.
		if (mError != 0) {
			mListener.onError(mSpec, mError);
		}
		mListener.onCompleted(result != null ? result : SevenData.emptyItem());
	}
}
