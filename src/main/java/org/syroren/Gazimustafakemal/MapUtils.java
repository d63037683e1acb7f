/*
 * Writes and reads String-keyed maps of Parcelables to and from a `Parcel` in one of two layouts.
 * The plain layout is a key string array followed by a `Bundle` holding each value under its key.
 * The sized layout puts an int count first and writes nothing else when the map is empty. A read
 * must use the layout of the write that produced the parcel data, or later fields in the parcel
 * are misread.
 */
package org.syroren.Gazimustafakemal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class MapUtils
{
	private static final String TAG = "MapUtils";

	/**
	 * A shared zero-length key array, so an empty map writes no new array each time.
	 */
	private static final String[] NO_KEYS = new String[0];

	public static <V extends Parcelable> Map<String, V> readMap(Parcel in, Class<? extends V> itemclass) {
		Map<String, V> out = new HashMap<String, V>();

		if (in != null) {
			// Must read in the order `writeMap` writes: key array first, then the Bundle.
			final String[] keys = in.createStringArray();
			// The value class's loader lets the Bundle unparcel app-defined Parcelable types.
			final Bundle array = in.readBundle(itemclass.getClassLoader());
			for (String key : keys) {
				// `cast` throws `ClassCastException` when a stored value is not `itemclass`; a key
				// missing from the Bundle gives a null value.
				out.put(key, itemclass.cast(array.getParcelable(key)));
			}
		}

		return out;
	}

	public static <V extends Parcelable> void readMap(Map<String, V> out, Parcel in, Class<V> itemclass) {
		if (out != null) {
			// Cleared even when `in` is null, so afterwards `out` holds only what the parcel
			// contained.
			out.clear();

			if (in != null) {
				final String[] keys = in.createStringArray();
				final Bundle array = in.readBundle(itemclass.getClassLoader());
				for (String key : keys) {
					out.put(key, itemclass.cast(array.getParcelable(key)));
				}
			}
		}
	}

	public static <V extends Parcelable> Map<String, V> readSizedMap(Parcel in, Class<? extends V> itemclass) {
		Map<String, V> out = new HashMap<String, V>();

		if (in != null) {
			final int count = in.readInt();
			// The count only decides whether anything follows; the number of entries comes from
			// the key array. A count of 0 means `writeSizedMap` wrote nothing more, so reading on
			// would consume the next field.
			if (count > 0) {
				final String[] keys = in.createStringArray();
				final Bundle array = in.readBundle(itemclass.getClassLoader());
				for (String key : keys) {
					out.put(key, itemclass.cast(array.getParcelable(key)));
				}
			}
		}

		return out;
	}

	public static <V extends Parcelable> void readSizedMap(Map<String, V> out, Parcel in, Class<V> itemclass) {
		if (out != null) {
			out.clear();

			if (in != null) {
				final int count = in.readInt();
				if (count > 0) {
					final String[] keys = in.createStringArray();
					final Bundle array = in.readBundle(itemclass.getClassLoader());
					for (String key : keys) {
						out.put(key, itemclass.cast(array.getParcelable(key)));
					}
				}
			}
		}
	}

	/**
	 * Write Map<String, ? extends Parcelable> into Parcel.
	 * 
	 * @param out
	 *            Map<String, ? extends Parcelable>
	 * @param dest
	 *            Parcel
	 */
	public static void writeMap(Map<String, ? extends Parcelable> out, Parcel dest) {
		// A null or empty map still writes an empty array and an empty Bundle, so `readMap` can
		// always read both.
		if (out != null && out.size() > 0) {
			final Bundle array = new Bundle();
			for (Map.Entry<String, ? extends Parcelable> entry : out.entrySet()) {
				array.putParcelable(entry.getKey(), entry.getValue());
			}
			final Set<String> keys = out.keySet();
			dest.writeStringArray(keys.toArray(new String[keys.size()]));
			dest.writeBundle(array);
		}
		else {
			dest.writeStringArray(NO_KEYS);
			dest.writeBundle(Bundle.EMPTY);
		}
	}

	/**
	 * Write Map<String, ? extends Parcelable> into Parcel. Before writing the map, write the size of the map as an int.
	 * 
	 * @param out
	 *            Map<String, ? extends Parcelable>
	 * @param dest
	 *            Parcel
	 */
	public static void writeSizedMap(Map<String, ? extends Parcelable> out, Parcel dest) {
		if (out != null && out.size() > 0) {
			// The size prefix comes first, then the same key array and Bundle layout as
			// `writeMap`.
			dest.writeInt(out.size());
			final Set<String> keys;
			if (out != null) {
				keys = out.keySet();
			}
			else {
				keys = Collections.emptySet();
			}
			final Bundle array = new Bundle();
			for (String key : keys) {
				array.putParcelable(key, out.get(key));
			}
			dest.writeStringArray(keys.toArray(new String[0]));
			dest.writeBundle(array);
		}
		else {
			// Only the zero is written, matching the early stop in `readSizedMap`.
			dest.writeInt(0);
		}
	}
}
