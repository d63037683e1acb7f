/*
 * Carries one cache record between components through a Parcel, with writeToParcel and CREATOR
 * sharing one field order. The fields are package-private and not final, so code in this package
 * can update a record in place, and the status enum maps each state to a display string.
 */
package org.syroren.Gazimustafakemal;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The cache's record of one URL: the name of its downloaded file, whether that file is complete,
 * the saved play position in milliseconds and the status shown to the user.
 */
public class CacheItem implements Parcelable {

	/**
	 * The names are saved in cache files, so do NOT alter existing values.
	 */
	public enum Status {
		NONE(R.string.cache_status_none),
		READY(R.string.cache_status_ready),
		QUEUED(R.string.cache_status_queued),
		DOWNLOADING(R.string.cache_status_downloading),
		DOWNLOADED(R.string.cache_status_downloaded),
		CANCELLED(R.string.cache_status_cancelled),
		ERROR(R.string.cache_status_error),
		STREAMING(R.string.cache_status_streaming),
		PLAYING(R.string.cache_status_playing),
		PAUSED(R.string.cache_status_paused),
		STOPPED(R.string.cache_status_stopped);

		private final int textResId;

		Status(int textResId) {
			this.textResId = textResId;
		}

		/**
		 * The status as the user reads it.
		 */
		public String toString(Context context) {
			// Reads the text through the given context, so it follows that context's current
			// locale.
			return context.getString(textResId);
		}
	}

	public static final Parcelable.Creator<CacheItem> CREATOR = new Parcelable.Creator<CacheItem>() {
		@Override
		public CacheItem createFromParcel(Parcel in) {
			// Reads in writeToParcel's order: a nonzero int becomes isCached true, and the status
			// text must be one of the Status names or valueOf throws IllegalArgumentException.
			return new CacheItem(in.readString(), in.readInt() != 0, in.readInt(), Status.valueOf(in.readString()));
		}

		@Override
		public CacheItem[] newArray(int size) {
			return new CacheItem[size];
		}
	};

	/**
	 * Has no file, is not cached, and uses seek -1 with status NONE.
	 */
	private static final CacheItem EMPTY_ITEM = new CacheItem("", false, -1, Status.NONE);

	String cacheFile;
	boolean isCached;
	int seek;
	Status status;

	public CacheItem(String cacheFile, boolean isCached, int seek, Status status) {
		this.cacheFile = cacheFile;
		this.isCached = isCached;
		this.seek = seek;
		this.status = status;
	}

	/**
	 * The shared "no entry" value; never change it.
	 */
	public static CacheItem emptyItem() {
		return EMPTY_ITEM;
	}

	public String getCacheFile() {
		return cacheFile;
	}

	public boolean isCached() {
		return isCached;
	}

	public int getSeek() {
		return seek;
	}

	public Status getStatus() {
		return status;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cacheFile);
		// The flag travels as the int 1 or 0 and is read back as nonzero means true.
		dest.writeInt(isCached ? 1 : 0);
		dest.writeInt(seek);
		dest.writeString(status.name());
	}
}
