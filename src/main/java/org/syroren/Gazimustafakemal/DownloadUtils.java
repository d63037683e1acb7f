/*
 * Opens checked HTTP connections and reads facts and bodies from them. establishHttpURLConnection
 * is the entry point: it sets headers and timeouts, sends the request by asking for the response
 * code, and returns only connections with a status below 400, so the other helpers work on an
 * answer whose headers and body are ready.
 */
package org.syroren.Gazimustafakemal;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Locale;

/**
 * HTTP helpers for fetching playlists and media.
 */
public final class DownloadUtils {

	/**
	 * Opens a GET connection that follows redirects. A null user agent keeps the default one.
	 *
	 * @return the connected connection, or null when the server answers with an error
	 * @throws IOException when the URL is bad or the server can't be reached
	 */
	public static HttpURLConnection establishHttpURLConnection(String url, String accept, String userAgent,
			int connectTimeout, int readTimeout) throws IOException {
		URLConnection urlConnection = new URL(url).openConnection();
		// Only http and https URLs give an HttpURLConnection; other schemes are refused with an
		// IOException rather than failing on the cast.
		if (!(urlConnection instanceof HttpURLConnection)) {
			throw new IOException("Not an HTTP URL: " + url);
		}
		HttpURLConnection connection = (HttpURLConnection) urlConnection;
		connection.setInstanceFollowRedirects(true);
		connection.setConnectTimeout(connectTimeout);
		connection.setReadTimeout(readTimeout);
		if (accept != null) {
			connection.setRequestProperty("Accept", accept);
		}
		if (userAgent != null) {
			connection.setRequestProperty("User-Agent", userAgent);
		}
		// getResponseCode sends the request, so every header must be set before this line; a 4xx
		// or 5xx status, such as 404, closes the connection and gives null.
		if (connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
			connection.disconnect();
			return null;
		}
		return connection;
	}

	/**
	 * The MIME type of the answer without its parameters, in lower case; "" when not given.
	 */
	static String getMimeType(URLConnection connection) {
		String contentType = connection.getContentType();
		if (contentType == null) {
			return "";
		}
		// For example "Audio/MPEG; charset=x" gives "audio/mpeg".
		int semicolon = contentType.indexOf(';');
		return (semicolon >= 0 ? contentType.substring(0, semicolon) : contentType).trim().toLowerCase(Locale.US);
	}

	public static boolean hasMimeType(URLConnection connection, List<String> mimeTypes) {
		String mimeType = getMimeType(connection);
		for (String type : mimeTypes) {
			// A missing type is "" and matches only an empty entry; equalsIgnoreCase lets the list
			// hold any case.
			if (type.equalsIgnoreCase(mimeType)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The charset parameter of the answer's content type, else defaultEncoding.
	 */
	public static String getEncoding(URLConnection connection, String defaultEncoding) {
		String contentType = connection.getContentType();
		if (contentType != null) {
			for (String param : contentType.split(";")) {
				String p = param.trim();
				if (p.toLowerCase(Locale.US).startsWith("charset=")) {
					// Skips the 8 chars of "charset=" and drops quotes, so 'text/xml;
					// charset="UTF-8"' gives UTF-8; the prefix check ignores case.
					return p.substring(8).replace("\"", "").trim();
				}
			}
		}
		return defaultEncoding;
	}

	/**
	 * Reads the body, up to about maxBytes, into a stream that can be reset to its start.
	 */
	public static ByteArrayInputStream downloadToByteArrayInputStream(HttpURLConnection connection, int maxBytes)
			throws IOException {
		InputStream in = connection.getInputStream();
		try {
			// The whole body is copied into memory so a parser can reset and reread it; the
			// network stream is closed even when reading fails.
			return new ByteArrayInputStream(FileUtils.readBytes(in, maxBytes));
		} finally {
			in.close();
		}
	}
}
