/*
 * Describes one image an item can show. It holds the URL, the Glide cache key, an index and what
 * to show when loading fails. Every field is final and copied from the Builder once, at build().
 * The Builder starts with an untinted, opaque, palette-using fallback resource and index -1.
 * Because the fallback can be another ImageInfo, fallbacks can chain from one image to the next.
 */
package org.syroren.Gazimustafakemal;

import com.bumptech.glide.load.Key;

/**
 * What an item's image is: its URL and cache key, and what to show instead when it cannot be
 * loaded (a tinted resource, or another image).
 */
public class ImageInfo {
	public final Item item;
	public final String url;
	public final Key key;
	public final int fallbackResource;
	/**
	 * Null means the fallback resource is drawn without a tint; it is boxed so that null can be
	 * told apart from every colour value.
	 */
	public final Integer fallbackTint;
	public final boolean fallbackTintable;
	public final boolean fallbackOpaque;
	public final boolean fallbackPalette;
	public final int index;
	/**
	 * Another image to try in place of this one; it may have a fallback of its own.
	 */
	public final ImageInfo fallback;

	/**
	 * Copies the builder's current values, so changing the builder after build() does not affect
	 * an ImageInfo that was already built.
	 */
	private ImageInfo(Builder builder) {
		item = builder.item;
		url = builder.url;
		key = builder.key;
		fallbackResource = builder.fallbackResource;
		fallbackTint = builder.fallbackTint;
		fallbackTintable = builder.fallbackTintable;
		fallbackOpaque = builder.fallbackOpaque;
		fallbackPalette = builder.fallbackPalette;
		index = builder.index;
		fallback = builder.fallback;
	}

	public static class Builder {
		private Item item;
		private String url;
		private Key key;
		private int fallbackResource;
		private Integer fallbackTint;
		private boolean fallbackTintable;
		/**
		 * Opaque and palette use are on unless turned off; the tint stays off until it is set.
		 */
		private boolean fallbackOpaque = true;
		private boolean fallbackPalette = true;
		/**
		 * -1 marks an index that was never set.
		 */
		private int index = -1;
		private ImageInfo fallback;

		public Builder item(Item item) {
			this.item = item;
			return this;
		}

		public Builder url(String url) {
			this.url = url;
			return this;
		}

		public Builder key(Key key) {
			this.key = key;
			return this;
		}

		public Builder fallbackResource(int fallbackResource) {
			this.fallbackResource = fallbackResource;
			return this;
		}

		public Builder fallbackTint(Integer fallbackTint) {
			this.fallbackTint = fallbackTint;
			return this;
		}

		/**
		 * Sets the tint of the placeholder and of the fallback; null leaves both untinted.
		 */
		public Builder placeholderAndFallbackTint(Integer tint) {
			this.fallbackTint = tint;
			return this;
		}

		public Builder fallbackTintable() {
			this.fallbackTintable = true;
			return this;
		}

		public Builder fallbackOpaque(boolean fallbackOpaque) {
			this.fallbackOpaque = fallbackOpaque;
			return this;
		}

		public Builder noFallbackPalette() {
			this.fallbackPalette = false;
			return this;
		}

		public Builder index(int index) {
			this.index = index;
			return this;
		}

		public Builder fallback(ImageInfo fallback) {
			this.fallback = fallback;
			return this;
		}

		public ImageInfo build() {
			return new ImageInfo(this);
		}
	}
}
