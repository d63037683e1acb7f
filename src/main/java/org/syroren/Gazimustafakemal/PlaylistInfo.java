/*
 * Immutable value holding a playlist's title, subtitle, description, link, artist and image. It is
 * filled only through Builder, whose setters chain and whose build copies the current fields.
 */
package org.syroren.Gazimustafakemal;

/**
 * What a playlist or podcast feed says about itself (its channel fields).
 */
public class PlaylistInfo {
	private final String title;
	private final String subtitle;
	private final String description;
	private final String link;
	private final String artist;
	private final String image;

	private PlaylistInfo(Builder b) {
		title = b.title;
		subtitle = b.subtitle;
		description = b.description;
		link = b.link;
		artist = b.artist;
		image = b.image;
	}

	public static class Builder {
		/**
		 * Every field starts as an empty string, so anything not set builds as "" rather than
		 * null; a setter given null still stores null.
		 */
		private String title = "";
		private String subtitle = "";
		private String description = "";
		private String link = "";
		private String artist = "";
		private String image = "";

		public Builder setTitle(String value) {
			title = value;
			return this;
		}

		public Builder setSubtitle(String value) {
			subtitle = value;
			return this;
		}

		public Builder setDescription(String value) {
			description = value;
			return this;
		}

		public Builder setLink(String value) {
			link = value;
			return this;
		}

		public Builder setArtist(String value) {
			artist = value;
			return this;
		}

		public Builder setImage(String value) {
			image = value;
			return this;
		}

		public PlaylistInfo build() {
			return new PlaylistInfo(this);
		}
	}
}
