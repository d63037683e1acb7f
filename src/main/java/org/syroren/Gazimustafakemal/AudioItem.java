/*
 * Describes one playable track and carries it between components and files. Items are made
 * directly, copied through Builder, or rebuilt from a Parcel or a DataInputStream, and each writer
 * puts the fields in the exact order its reader expects. The track type decides which checks
 * apply: an asset is never external or streaming whatever its file text, and the expandable types
 * stand for playlists. Equality and hashing cover all eight fields, while hasSameFileAs compares
 * the file alone.
 */
package org.syroren.Gazimustafakemal;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One track of a playlist: its file (an asset name, a file:// path or a URL), texts and type.
 * Immutable; use Builder to derive a changed copy.
 */
public class AudioItem implements Parcelable {

	/**
	 * The names of these enums are saved in files and resources, so do NOT alter existing values.
	 */
	public enum TrackType {
		ASSET, URI, PLAYLIST, SHOUTCAST_URI, SHOUTCAST_PLAYLIST;

		public boolean isShoutcast() {
			return this == SHOUTCAST_URI || this == SHOUTCAST_PLAYLIST;
		}

		/**
		 * Playlists are expanded into the tracks they list.
		 */
		public boolean isExpandable() {
			return this == PLAYLIST || this == SHOUTCAST_PLAYLIST;
		}
	}

	/**
	 * Reads the fields in writeToParcel's order; an unknown type name makes TrackType.valueOf
	 * throw IllegalArgumentException here, since this path has no fallback like readFromData's.
	 */
	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			return new AudioItem(in.readString(), in.readString(), in.readString(),
					TrackType.valueOf(in.readString()), in.readString(), in.readString(), in.readString(),
					in.readInt());
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};

	/**
	 * Holds empty texts, type URI and duration 0; a new item built from the same values is equal
	 * to it but is not the same object, so identity checks still tell them apart.
	 */
	private static final AudioItem EMPTY_ITEM = new AudioItem("", "", "", TrackType.URI, "", "", "", 0);

	private final String file;
	private final String title;
	private final String description;
	private final TrackType trackType;
	private final String artist;
	private final String album;
	private final String date;
	private final int duration;

	public AudioItem(String file, String title, String description, TrackType trackType, String artist,
			String album, String date, int duration) {
		this.file = file;
		this.title = title;
		this.description = description;
		// A null type becomes URI, so trackType is never null and the writers and isShoutcast call
		// methods on it without checks.
		this.trackType = trackType != null ? trackType : TrackType.URI;
		this.artist = artist;
		this.album = album;
		this.date = date;
		this.duration = duration;
	}

	/**
	 * The shared "no item" value; callers compare it by identity.
	 */
	public static AudioItem emptyItem() {
		return EMPTY_ITEM;
	}

	/**
	 * True when both items exist and name the same file, ignoring a trailing slash.
	 */
	public static boolean haveSameFile(AudioItem item1, AudioItem item2) {
		// A null first item gives false; a null second item is handled inside hasSameFileAs.
		return item1 != null && item1.hasSameFileAs(item2);
	}

	/**
	 * The file without one trailing slash; "" for null.
	 */
	public static String trimTrailingSlash(String file) {
		return FileUtils.trimTrailingSlash(file);
	}

	private static String readString(DataInputStream in) throws IOException {
		return in.readBoolean() ? in.readUTF() : null;
	}

	/**
	 * Each optional string is stored as a presence flag followed, only when true, by its text, so
	 * null survives the round trip; writeUTF alone throws on null.
	 */
	private static void writeString(DataOutputStream out, String value) throws IOException {
		out.writeBoolean(value != null);
		if (value != null) {
			out.writeUTF(value);
		}
	}

	/**
	 * Reads an item written by writeToData; an unknown track type gives emptyItem().
	 */
	public static AudioItem readFromData(DataInputStream in) throws IOException {
		String file = readString(in);
		String title = readString(in);
		String description = readString(in);
		// The type has no presence flag because writeToData always writes one, and every field is
		// read before valueOf is tried, so a bad type still leaves the stream at the start of the
		// next item.
		String type = in.readUTF();
		String artist = readString(in);
		String album = readString(in);
		String date = readString(in);
		int duration = in.readInt();
		try {
			return new AudioItem(file, title, description, TrackType.valueOf(type), artist, album, date, duration);
		} catch (IllegalArgumentException e) {
			return EMPTY_ITEM;
		}
	}

	public void writeToData(DataOutputStream out) throws IOException {
		writeString(out, file);
		writeString(out, title);
		writeString(out, description);
		out.writeUTF(trackType.name());
		writeString(out, artist);
		writeString(out, album);
		writeString(out, date);
		out.writeInt(duration);
	}

	public boolean hasSameFileAs(AudioItem item) {
		// Both files must be non-null, so two items without a file never match; trimming makes
		// "a/b/" and "a/b" equal.
		return item != null && file != null && item.file != null
				&& trimTrailingSlash(file).equals(trimTrailingSlash(item.file));
	}

	public String getFile() {
		return file;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public TrackType getTrackType() {
		return trackType;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getDate() {
		return date;
	}

	/**
	 * In seconds; 0 when unknown.
	 */
	public int getDuration() {
		return duration;
	}

	public boolean isAsset() {
		return trackType == TrackType.ASSET;
	}

	/**
	 * A file:// path on the device's storage.
	 */
	public boolean isExternal() {
		// Asset items are never external, whatever their file text; other types defer to
		// FileUtils.isExternal.
		return !isAsset() && FileUtils.isExternal(file);
	}

	public boolean isShoutcast() {
		return trackType.isShoutcast();
	}

	/**
	 * Played from the network.
	 */
	public boolean isStreaming() {
		// Same rule as isExternal: an asset is never streamed, whatever its file text.
		return !isAsset() && NetUtils.isRemoteUrl(file);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof AudioItem)) {
			return false;
		}
		AudioItem rhs = (AudioItem) obj;
		// Uses the same eight fields that hashCode mixes in, so equal items hash alike.
		return EqualityUtils.areEqual(file, rhs.file) && EqualityUtils.areEqual(title, rhs.title)
				&& EqualityUtils.areEqual(description, rhs.description)
				&& EqualityUtils.areEqual(trackType, rhs.trackType) && EqualityUtils.areEqual(artist, rhs.artist)
				&& EqualityUtils.areEqual(album, rhs.album) && EqualityUtils.areEqual(date, rhs.date)
				&& duration == rhs.duration;
	}

	@Override
	public int hashCode() {
		int result = 17;
		result = HashCodeUtils.hash(result, file);
		result = HashCodeUtils.hash(result, title);
		result = HashCodeUtils.hash(result, description);
		result = HashCodeUtils.hash(result, trackType);
		result = HashCodeUtils.hash(result, artist);
		result = HashCodeUtils.hash(result, album);
		result = HashCodeUtils.hash(result, date);
		return HashCodeUtils.hash(result, duration);
	}

	@Override
	public String toString() {
		return "AudioItem {file:\"" + file + "\" title:\"" + title + "\" type:" + trackType + "}";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order must match CREATOR.createFromParcel exactly; the type travels as its enum
		// name.
		dest.writeString(file);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(trackType.name());
		dest.writeString(artist);
		dest.writeString(album);
		dest.writeString(date);
		dest.writeInt(duration);
	}

	/**
	 * Only file, title, description and type have setters, so artist, album, date and duration
	 * keep the copied item's values, or null and 0 with the no-argument constructor.
	 */
	public static class Builder {
		private String file;
		private String title;
		private String description;
		private TrackType trackType = TrackType.URI;
		private String artist;
		private String album;
		private String date;
		private int duration;

		public Builder() {
		}

		/**
		 * Starts from a copy of item; null starts empty.
		 */
		public Builder(AudioItem item) {
			if (item != null) {
				file = item.file;
				title = item.title;
				description = item.description;
				trackType = item.trackType;
				artist = item.artist;
				album = item.album;
				date = item.date;
				duration = item.duration;
			}
		}

		public Builder setFile(String value) {
			file = value;
			return this;
		}

		public Builder setTitle(String value) {
			title = value;
			return this;
		}

		public Builder setDescription(String value) {
			description = value;
			return this;
		}

		/**
		 * A null set here still ends as URI, because the AudioItem constructor replaces it.
		 */
		public Builder setTrackType(TrackType value) {
			trackType = value;
			return this;
		}

		public AudioItem build() {
			return new AudioItem(file, title, description, trackType, artist, album, date, duration);
		}
	}
}
