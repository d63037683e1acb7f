/*
 * Per-URL record of cached audio: its cache file name, whether it is cached, a saved playback
 * position and a download status. Access to the entries is synchronized on the map. Reads of an
 * unknown URL return CacheItem.emptyItem() without adding an entry, while every setter goes
 * through getOrCreate. The map travels in intents as a Parcel and is kept on disk in the stream
 * format of readFromData and writeToData, which must stay in step field for field.
 */
package org.syroren.Gazimustafakemal;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache as a map from URL to CacheItem. The downloaded files live in the public
 * podcasts folder. Setters create a missing entry; every status change is told to the listener.
 */
public class AudioCacheMap implements AudioCache, Parcelable {
	/**
	 * A map that stands for "no cache"; AudioCacheService replaces it on create.
	 */
	public static final AudioCacheMap EMPTY_ITEM = new AudioCacheMap();

	/**
	 * Reads what writeToParcel wrote: the entry count, then for each entry its URL and the
	 * CacheItem in its own parcel form.
	 */
	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel in) {
			AudioCacheMap map = new AudioCacheMap();
			int size = in.readInt();
			for (int i = 0; i < size; i++) {
				String url = in.readString();
				map.items.put(url, CacheItem.CREATOR.createFromParcel(in));
			}
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};

	private final Map<String, CacheItem> items = new HashMap<String, CacheItem>();
	/**
	 * Not guarded by the lock; setStatus reads it once into a local.
	 */
	private OnStatusChangeListener onStatusChangeListener;

	private CacheItem getOrCreate(String url) {
		CacheItem item = items.get(url);
		if (item == null) {
			// A new entry has no file, is not cached, has seek -1 and status NONE.
			item = new CacheItem("", false, -1, CacheItem.Status.NONE);
			items.put(url, item);
		}
		return item;
	}

	@Override
	public synchronized boolean containsKey(String url) {
		return items.containsKey(url);
	}

	@Override
	public synchronized CacheItem get(String url) {
		CacheItem item = items.get(url);
		// Unknown URLs get the empty item and are not added, so reads never grow the map.
		return item != null ? item : CacheItem.emptyItem();
	}

	@Override
	public synchronized String getCacheFile(String url) {
		return get(url).getCacheFile();
	}

	/**
	 * "" when the URL has no cache file.
	 */
	@Override
	public synchronized String getCacheFilePath(String url) {
		String cacheFile = getCacheFile(url);
		// E.g. a cache file "a.mp3" gives the cache folder path plus "/a.mp3"; a null or empty
		// file name gives "".
		return cacheFile != null && cacheFile.length() > 0 ? new File(getCacheFolder(), cacheFile).getPath() : "";
	}

	@Override
	public String getCacheFileUri(String url) {
		String path = getCacheFilePath(url);
		return path.length() > 0 ? "file://" + path : "";
	}

	@Override
	public String getCacheFolder() {
		// The public podcasts directory on external storage, plus a subfolder named after the
		// app's package.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS),
				"org.syroren.Gazimustafakemal").getPath();
	}

	/**
	 * The cached file when there is one, else the URL itself.
	 */
	@Override
	public synchronized String getNearestFilePath(String url) {
		// Decided by the isCached flag alone, not by whether the file exists.
		return isCached(url) ? getCacheFilePath(url) : url;
	}

	/**
	 * -1 when no position is saved.
	 */
	@Override
	public synchronized int getSeek(String url) {
		return get(url).getSeek();
	}

	@Override
	public synchronized CacheItem.Status getStatus(String url) {
		return get(url).getStatus();
	}

	/**
	 * The last part of the URL's path, made unique among the cache's files and entries by a
	 * number before the extension: "a.mp3", then "a-1.mp3".
	 */
	@Override
	public synchronized String getUniqueCacheFilename(String url) {
		String name = url;
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		name = FileUtils.trimTrailingSlashes(name);
		// Keeps only the last path segment and turns every character other than letters, digits,
		// dot, underscore and hyphen into "_", e.g. "my song.mp3" becomes "my_song.mp3".
		name = name.substring(name.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
		// A URL with no usable last segment gets the name "audio".
		if (name.length() == 0) {
			name = "audio";
		}
		String candidate = name;
		// Numbering always starts from the base name, so candidates run "a-1.mp3", "a-2.mp3" and
		// so on, and the loop stops at the first name no other entry uses and no file in the
		// folder has.
		for (int i = 1; isFilenameTaken(url, candidate); i++) {
			candidate = FileUtils.insertBeforeExtension(name, "-" + i);
		}
		return candidate;
	}

	private boolean isFilenameTaken(String url, String filename) {
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			// The URL's own entry is skipped, but a file already in the folder under that name
			// still makes it taken.
			if (!entry.getKey().equals(url) && filename.equals(entry.getValue().getCacheFile())) {
				return true;
			}
		}
		return new File(getCacheFolder(), filename).exists();
	}

	@Override
	public synchronized boolean isCached(String url) {
		return get(url).isCached();
	}

	@Override
	public synchronized void setCacheFile(String url, String cacheFile) {
		getOrCreate(url).cacheFile = cacheFile;
	}

	@Override
	public synchronized void setIsCached(String url, boolean isCached) {
		getOrCreate(url).isCached = isCached;
	}

	@Override
	public void setOnStatusChangeListener(OnStatusChangeListener listener) {
		onStatusChangeListener = listener;
	}

	@Override
	public synchronized void setSeek(String url, int seek) {
		getOrCreate(url).seek = seek;
	}

	/**
	 * Seek is set before status, so a listener told of the new status already sees the new seek;
	 * the two steps take the lock separately.
	 */
	@Override
	public void setSeekAndStatus(String url, int seek, CacheItem.Status status) {
		setSeek(url, seek);
		setStatus(url, status);
	}

	@Override
	public void setStatus(String url, CacheItem.Status status) {
		boolean changed;
		// The listener is called after the lock is released, so a listener that calls back into
		// this map or blocks doesn't hold other callers up.
		synchronized (this) {
			CacheItem item = getOrCreate(url);
			changed = item.status != status;
			item.status = status;
		}
		// Copied to a local so that a listener cleared by another thread between the check and the
		// call is not called as null.
		OnStatusChangeListener listener = onStatusChangeListener;
		// Notifies only on a real change: setting the same status twice notifies once.
		if (changed && listener != null) {
			listener.onStatusChange(url, status);
		}
	}

	/**
	 * Reads a map written by writeToData.
	 */
	static AudioCacheMap readFromData(DataInputStream in) throws IOException {
		// Reads in the order writeToData writes: the count, then per entry the URL, cache file,
		// cached flag, seek and status name; an unknown status name makes valueOf throw
		// IllegalArgumentException.
		AudioCacheMap map = new AudioCacheMap();
		int size = in.readInt();
		for (int i = 0; i < size; i++) {
			String url = in.readUTF();
			map.items.put(url, new CacheItem(in.readUTF(), in.readBoolean(), in.readInt(),
					CacheItem.Status.valueOf(in.readUTF())));
		}
		return map;
	}

	synchronized void writeToData(DataOutputStream out) throws IOException {
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			out.writeUTF(entry.getKey());
			// writeUTF can't take null, so a null cache file is written as "" and comes back as
			// "".
			out.writeUTF(item.cacheFile != null ? item.cacheFile : "");
			out.writeBoolean(item.isCached);
			out.writeInt(item.seek);
			// Stored by name, so the file depends on the enum's constant names, not on their
			// order.
			out.writeUTF(item.status.name());
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public synchronized void writeToParcel(Parcel dest, int flags) {
		// The count comes first so that CREATOR knows how many URL and item pairs follow.
		dest.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			dest.writeString(entry.getKey());
			entry.getValue().writeToParcel(dest, flags);
		}
	}
}
