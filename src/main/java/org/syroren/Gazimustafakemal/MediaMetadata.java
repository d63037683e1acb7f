/*
 * Holds the tags read from one media file in an immutable object made by a Builder. Any tag that
 * was never set stays null. A single shared instance with every field null stands for "nothing
 * read", so callers can compare against it.
 */
package org.syroren.Gazimustafakemal;

/**
 * The tags read from a media file. Fields that the file lacks are null.
 */
public class MediaMetadata {
	/**
	 * Built once when the class loads, from a builder with nothing set, so every field of it is
	 * null.
	 */
	private static final MediaMetadata EMPTY_ITEM = new Builder().build();

	private final String title;
	private final String artist;
	private final String album;
	private final String year;
	private final String duration;
	private final String genre;

	/**
	 * The builder's values are copied once; later setter calls on that builder do not change this
	 * object.
	 */
	private MediaMetadata(Builder b) {
		title = b.title;
		artist = b.artist;
		album = b.album;
		year = b.year;
		duration = b.duration;
		genre = b.genre;
	}

	/**
	 * The shared "nothing read" value; callers compare it by identity.
	 */
	public static MediaMetadata emptyItem() {
		return EMPTY_ITEM;
	}

	public String getTitle() {
		return title;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getYear() {
		return year;
	}

	public static class Builder {
		private String title;
		private String artist;
		private String album;
		private String year;
		private String duration;
		private String genre;

		public Builder setTitle(String value) {
			title = value;
			return this;
		}

		public Builder setArtist(String value) {
			artist = value;
			return this;
		}

		public Builder setAlbum(String value) {
			album = value;
			return this;
		}

		public Builder setYear(String value) {
			year = value;
			return this;
		}

		public Builder setDuration(String value) {
			duration = value;
			return this;
		}

		public Builder setGenre(String value) {
			genre = value;
			return this;
		}

		/**
		 * Each call makes a new object from the current values, so one builder can produce several
		 * results.
		 */
		public MediaMetadata build() {
			return new MediaMetadata(this);
		}
	}
}
