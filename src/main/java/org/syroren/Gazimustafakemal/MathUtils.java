/*
 * Number and formatting helpers. Byte counts are converted with binary units, where 1 KB is 1024
 * bytes. Second counts become clock-style strings. Ratios become percentages. An int is rounded up
 * to a power of two, and a long is narrowed to an int only when the value fits. Size strings walk
 * `sizeArray` from the largest unit down and use the first unit that yields a value of at least 1.
 * They label it from `sizeUnitsArray`, or from the `bytesizes` resource in the `Context` variants.
 * Both arrays are matched by index.
 */
package org.syroren.Gazimustafakemal;

import android.content.Context;
import android.content.res.Resources;

public final class MathUtils
{
	private static final int SECONDS_PER_HOUR = 60 * 60;
	public static final long KB_IN_BYTES = 1024;
	/**
	 * Binary multiples: MB is 1,048,576 bytes and TB is 2^40, which needs the long type.
	 */
	public static final long MB_IN_BYTES = KB_IN_BYTES * KB_IN_BYTES;
	public static final long GB_IN_BYTES = KB_IN_BYTES * KB_IN_BYTES * KB_IN_BYTES;
	public static final long TB_IN_BYTES = KB_IN_BYTES * KB_IN_BYTES * KB_IN_BYTES * KB_IN_BYTES;

	private static final String TAG = "MathUtils";

	/**
	 * Divisors in descending order, index-aligned with `sizeUnitsArray`. Any replacement label
	 * array needs at least five entries in this order.
	 */
	static final long[] sizeArray = { TB_IN_BYTES, GB_IN_BYTES, MB_IN_BYTES, KB_IN_BYTES, 1 };
	static final String[] sizeUnitsArray = { "TB", "GB", "MB", "KB", "bytes" };

	public static long bytesToGigabytes(long bytes) {
		// Integer division truncates: 1,610,612,736 bytes (1.5 GB) gives 1.
		return bytes / MathUtils.GB_IN_BYTES;
	}

	public static long bytesToKilobytes(long bytes) {
		return bytes / MathUtils.KB_IN_BYTES;
	}

	public static long bytesToMegabytes(long bytes) {
		return bytes / MathUtils.MB_IN_BYTES;
	}

	public static long bytesToTerabytes(long bytes) {
		return bytes / MathUtils.TB_IN_BYTES;
	}

	public static String formatCounterString(int secs) {
		String time = "";

		// For example, 3725 seconds gives 1 hour, 2 minutes and 5 seconds, formatted as "1:02:05".
		if (secs >= SECONDS_PER_HOUR) {
			int hours = secs / SECONDS_PER_HOUR;
			int mins = (secs % SECONDS_PER_HOUR) / 60;
			int outSecs = secs % 60;
			time = String.format("%d:%02d:%02d", hours, mins, outSecs);
		}
		else if (secs > 0) {
			// For example, 125 seconds gives "2:05"; hours are omitted below one hour.
			int mins = secs / 60;
			int outSecs = secs % 60;
			time = String.format("%d:%02d", mins, outSecs);
		}
		else {
			// Zero and negative counts both give "0:00".
			time = "0:00";
		}
		return time;
	}

	public static String formatCounterStringFromMillisecs(int ms) {
		// Milliseconds are truncated to whole seconds, so 1999 ms gives "0:01".
		return formatCounterString(ms / 1000);
	}

	public static int getNearestPower2(int n) {
		// Decrementing first keeps exact powers unchanged: 16 becomes 15, spreads to 15 and
		// returns 16. For 17 the value becomes 16, spreads to 31 and returns 32. An input of 0
		// returns 0, and inputs above 2^30 wrap to `Integer.MIN_VALUE`.
		--n;

		// Spread the highest set bit into all lower bits
		n |= (n >>> 1);
		n |= (n >>> 2);
		n |= (n >>> 4);
		n |= (n >>> 8);
		n |= (n >>> 16);

		return (n + 1);
	}

	public static String getPercentString(int current, int max) {
		// `%.0f` rounds to a whole number, so 2 of 3 gives "67%".
		return String.format("%.0f%%", (double) current / (double) max * 100.0);
	}

	public static String getPercentString(int current, int max, String format) {
		return String.format(format, (double) current / (double) max * 100.0);
	}

	public static String getProgressSizeString(long current, long max) {
		return getProgressSizeString(current, max, "%.2f of %.2f %s", sizeUnitsArray);
	}

	public static String getProgressSizeString(long current, long max, String format) {
		return getProgressSizeString(current, max, format, sizeUnitsArray);
	}

	public static String getProgressSizeString(long current, long max, String format, String[] sizeUnitsArray) {
		// Returned when `max` is below 1, because no unit then gives a value of at least 1.
		String value = "0 of <unknown> bytes";

		// A shorter label array would be indexed past its end, so the built-in labels are used
		// instead.
		if (sizeUnitsArray == null || sizeUnitsArray.length < sizeArray.length) {
			sizeUnitsArray = MathUtils.sizeUnitsArray;
		}

		double dmax = max;
		for (int i = 0, size = sizeArray.length; i < size; i++) {
			double n = dmax / sizeArray[i];
			if (n >= 1) {
				// The unit is chosen from `max`, and `current` is scaled by the same unit. For
				// example, 524,288 of 2,097,152 bytes gives "0.50 of 2.00 MB".
				value = String.format(format, (double) current / sizeArray[i], n, sizeUnitsArray[i]);
				break;
			}
		}

		return value;
	}

	public static String getProgressSizeString(Context context, long current, long max, String format) {
		String[] sizeUnitsArray = MathUtils.sizeUnitsArray;

		if (context != null) {
			Resources res = context.getResources();
			if (res != null) {
				try {
					// Localized labels must follow the same order as `sizeUnitsArray`; a shorter
					// or missing array falls back to the built-in labels.
					sizeUnitsArray = res.getStringArray(R.array.bytesizes);
					if (sizeUnitsArray == null || sizeUnitsArray.length < MathUtils.sizeArray.length) {
						sizeUnitsArray = MathUtils.sizeUnitsArray;
					}
				}
				catch (Resources.NotFoundException e) {
					e.printStackTrace();
					sizeUnitsArray = MathUtils.sizeUnitsArray;
				}
			}
		}

		return getProgressSizeString(current, max, format, sizeUnitsArray);
	}

	public static String getSizeString(long bytes) {
		return getSizeString(bytes, "%.2f %s", sizeUnitsArray);
	}

	public static String getSizeString(long bytes, String format) {
		return getSizeString(bytes, format, sizeUnitsArray);
	}

	private static String getSizeString(long bytes, String format, String[] sizeUnitsArray) {
		// Returned for byte counts below 1, including 0 and negative values.
		String value = "<unknown> bytes";

		if (sizeUnitsArray == null || sizeUnitsArray.length < sizeArray.length) {
			sizeUnitsArray = MathUtils.sizeUnitsArray;
		}

		double dbytes = bytes;
		for (int i = 0, size = sizeArray.length; i < size; i++) {
			double n = dbytes / sizeArray[i];
			if (n >= 1) {
				// For example, 1536 bytes gives 1.5 at the KB step, formatted as "1.50 KB".
				value = String.format(format, n, sizeUnitsArray[i]);
				break;
			}
		}

		return value;
	}

	public static String getSizeString(Context context, long bytes, String format) {
		String[] sizeUnitsArray = MathUtils.sizeUnitsArray;

		if (context != null) {
			Resources res = context.getResources();
			if (res != null) {
				try {
					// Same lookup and fallback as the progress variant, so both formatters use the
					// same labels for a given `Context`.
					sizeUnitsArray = res.getStringArray(R.array.bytesizes);
					if (sizeUnitsArray == null || sizeUnitsArray.length < sizeArray.length) {
						sizeUnitsArray = MathUtils.sizeUnitsArray;
					}
				}
				catch (Resources.NotFoundException e) {
					e.printStackTrace();
					sizeUnitsArray = MathUtils.sizeUnitsArray;
				}
			}
		}

		return getSizeString(bytes, format, sizeUnitsArray);
	}

	/**
	 * Handy method for handling Long to int conversions without the loss of data/signed bits.
	 * 
	 * @param longValue
	 *            Long value to cast to int
	 * @return The int version of the object
	 */
	public static int safeLongToInt(long longValue) {
		// 2,147,483,647 passes, while 2,147,483,648 throws instead of wrapping to a negative int.
		if (longValue < Integer.MIN_VALUE || longValue > Integer.MAX_VALUE) {
			throw new IllegalArgumentException(longValue + " cannot be cast to int without changing its value.");
		}
		return (int) longValue;
	}
}
