/*
 * Answers questions about links and the connection. It tells whether a string is a remote or valid
 * URL, resolves a relative path against a base, and checks whether a URL or file exists. It also
 * tells whether the active network is metered. The URL checks rely on java.net.URL parsing, and
 * testExists sends a HEAD request for remote URLs.
 */
package org.syroren.Gazimustafakemal;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * Network helpers: what kind of link a string is and how the device is connected.
 */
public final class NetUtils {
	private static final String[] REMOTE_PROTOCOLS = { "http://", "https://", "rtsp://", "mms://" };

	/**
	 * True on a metered connection (such as mobile data), where polling should be sparing.
	 */
	public static boolean isNetworkConstrained(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without a ConnectivityManager the network counts as not constrained.
		return cm != null && cm.isActiveNetworkMetered();
	}

	public static boolean isRemoteUrl(String url) {
		if (url != null) {
			// Lower-casing in Locale.US keeps "HTTP" turning into "http" even under locales such
			// as Turkish, where 'I' lower-cases differently.
			String lower = url.toLowerCase(Locale.US);
			for (String protocol : REMOTE_PROTOCOLS) {
				if (lower.startsWith(protocol)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * An absolute URL with a known protocol.
	 */
	public static boolean isValidUrl(String url) {
		try {
			// Any scheme that java.net.URL can parse counts, so "file:" URLs are valid here as
			// well as web links.
			new URL(url);
			return true;
		} catch (MalformedURLException e) {
			return false;
		}
	}

	/**
	 * Resolves path against base, such as "b.mp3" against "http://h/a/list.xml" to
	 * "http://h/a/b.mp3"; "" when that is not possible.
	 */
	public static String getAbsolutePath(String path, String base) {
		try {
			// An absolute path ignores the base. A base that does not parse gives "".
			return new URL(new URL(base), path).toString();
		} catch (MalformedURLException e) {
			return "";
		}
	}

	/**
	 * A URL exists when the server answers a HEAD request without an error; a file path when the
	 * file exists.
	 */
	public static boolean testExists(String url) {
		if (!isRemoteUrl(url)) {
			return FileUtils.testExists(url);
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("HEAD");
			// Connecting and reading each give up after 10 seconds, and the URL then counts as
			// missing.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// Every code below 400 counts as existing, redirects included.
			return connection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST;
		} catch (IOException | ClassCastException e) {
			return false;
		} finally {
			if (connection != null) {
				// The connection is released on every path, including a failed request.
				connection.disconnect();
			}
		}
	}
}
