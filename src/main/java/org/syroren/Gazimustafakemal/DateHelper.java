/*
 * Converts between feed dates, the stored text form and display text. storedFormat builds a new
 * formatter on every call, since SimpleDateFormat is not thread-safe, so the helpers can run on
 * any thread. getConvertedDate tries each feed pattern in turn and re-formats the first match into
 * the stored form.
 */
package org.syroren.Gazimustafakemal;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the app stores them: "yyyy-MM-dd HH:mm:ss" in UTC, a form that sorts as text, so SQL
 * can compare stored dates as strings.
 */
public final class DateHelper {
	private static final String STORED_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * The forms that feeds give their dates in: RFC 822 (RSS) and ISO 8601 (Atom, RDF).
	 */
	private static final String[] FEED_FORMATS = {
			"EEE, d MMM yyyy HH:mm:ss Z",
			"EEE, d MMM yyyy HH:mm:ss z",
			"EEE, d MMM yyyy HH:mm Z",
			"EEE, d MMM yyyy HH:mm z",
			"d MMM yyyy HH:mm:ss Z",
			"d MMM yyyy HH:mm:ss z",
			"yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
			"yyyy-MM-dd'T'HH:mm:ssXXX",
			"yyyy-MM-dd'T'HH:mmXXX",
			"yyyy-MM-dd'T'HH:mm:ss",
			"yyyy-MM-dd",
	};

	private static SimpleDateFormat storedFormat() {
		SimpleDateFormat format = new SimpleDateFormat(STORED_FORMAT, Locale.US);
		// The stored text carries no zone, so writing and parsing must both use UTC to get the
		// same instant back.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	public static String getCurrentFormattedDate() {
		return storedFormat().format(new Date());
	}

	/**
	 * Parses a stored date; null when the text is not one.
	 */
	public static Date parseDate(String date) {
		if (date == null) {
			return null;
		}
		try {
			return storedFormat().parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Converts a feed's date to the stored form. A date in no known form gives the current date,
	 * never null.
	 */
	public static String getConvertedDate(String feedDate) {
		if (feedDate != null) {
			// Collapses runs of whitespace, such as line breaks and tabs inside a feed's date,
			// into one space so the single-space patterns can match.
			String text = feedDate.trim().replaceAll("\\s+", " ");
			// parse(String) accepts a match of a leading part, so "yyyy-MM-dd" would match any ISO
			// date-time and drop its time; the fuller forms therefore come first and it comes
			// last.
			for (String pattern : FEED_FORMATS) {
				SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
				// UTC applies only to patterns without a zone, such as the bare date, which is
				// read as midnight UTC; patterns with Z, z or XXX use the offset in the text.
				format.setTimeZone(TimeZone.getTimeZone("UTC"));
				// Strict parsing makes a pattern fail instead of rolling bad fields over, so the
				// loop moves on to the next pattern.
				format.setLenient(false);
				try {
					return storedFormat().format(format.parse(text));
				} catch (ParseException e) {
					// try the next form
				}
			}
		}
		return getCurrentFormattedDate();
	}

	/**
	 * The date relative to the current one, such as "5 minutes ago".
	 */
	public static String getPrettyTime(Date date, Date currentDate) {
		// Both dates must be non-null, and differences are reported no finer than minutes.
		return DateUtils.getRelativeTimeSpanString(date.getTime(), currentDate.getTime(), DateUtils.MINUTE_IN_MILLIS).toString();
	}
}
