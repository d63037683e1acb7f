/*
 * An immutable feed entry for display, built through a self-typed generic builder so that
 * subclasses can chain setters and still get their own builder type back. It holds title,
 * description, date, and two images, a thumbnail and a media image, each with a URL, a Glide Key
 * and a fallback resource. The image methods do not load anything; they return ImageInfo.Builder
 * requests preset with the item, URL, key, fallback and tint. squareImage uses the thumbnail,
 * while wideImage asks for the media image and falls back to the thumbnail.
 */
package org.syroren.Gazimustafakemal;

import android.content.Context;

import com.bumptech.glide.load.Key;

import java.util.Date;

public class RssFeedItem extends Item {

    private static final String TAG = RssFeedItem.class.getSimpleName();

    private final CharSequence title;
    private final String description;
    private final Date pubDate;
    private final String thumbnailUrl;
    private final Key thumbnailKey;
    private final int thumbnailFallback;
    private final String mediaUrl;
    private final Key mediaKey;
    private final int mediaFallback;

    /**
     * Copies every field from the builder. Title and description default to "" there, and the
     * other fields default to null or 0 unless they were set.
     */
    protected <T extends RssFeedItem, B extends AbstractBuilder<T, B>> RssFeedItem(AbstractBuilder<T, B> builder) {
        super(builder);

        title = builder.title;
        description = builder.description;
        pubDate = builder.pubDate;
        thumbnailUrl = builder.thumbnailUrl;
        thumbnailKey = builder.thumbnailKey;
        thumbnailFallback = builder.thumbnailFallback;
        mediaUrl = builder.mediaUrl;
        mediaKey = builder.mediaKey;
        mediaFallback = builder.mediaFallback;
    }

    @Override
    public CharSequence getDescription() {
        return description;
    }

    /**
     * Uses the item's own getContext and the default priority of -1.
     */
    public ImageInfo.Builder getMedia() {
        return media(-1);
    }

    @Override
    public Date getPubDate() {
        return pubDate;
    }

    @Override
    public CharSequence getSubtitle() {
        // Feed entries have no subtitle; this always returns null.
        return null;
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    public ImageInfo.Builder media(final int priority) {
        return media(getContext(), priority);
    }

    public ImageInfo.Builder media(final Context context) {
        return   media(context, -1);
    }

    /**
     * The fallback is tinted with placeholderColor for the given context and set as non-opaque.
     * The priority becomes the request's index.
     */
    public ImageInfo.Builder media(Context context, int priority) {
        return new ImageInfo.Builder()
                .item(this)
                .url(mediaUrl)
                .key(mediaKey)
                .fallbackResource(mediaFallback)
                .fallbackTint(placeholderColor(context))
                .fallbackTintable()
                .fallbackOpaque(false)
                .noFallbackPalette()
                .index(priority);
    }

    @Override
    public ImageInfo.Builder squareImage(Context context, int priority) {
        return thumbnail(context, priority);
    }

    @Override
    public ImageInfo.Builder thumbnail(Context context, int priority) {
        return new ImageInfo.Builder()
                .item(this)
                .url(thumbnailUrl)
                .key(thumbnailKey)
                .fallbackResource(thumbnailFallback)
                .fallbackTint(placeholderColor(context))
                .fallbackTintable()
                .fallbackOpaque(false)
                .noFallbackPalette()
                .index(priority);
    }

    @Override
    public ImageInfo.Builder wideImage(Context context, int priority) {
        // A failed media load falls back to the full thumbnail request, built with its placeholder
        // and fallback tint set to null.
        return media(context, priority)
                .fallback(thumbnail(context, priority).placeholderAndFallbackTint(null).build());
    }

    public static class Builder extends AbstractBuilder<RssFeedItem, Builder> {

        private static String TAG = "RssFeedItem.Builder";
        public Builder() {
            super();
        }

        /**
         * Starts from all the values of an existing item, so one field can be changed and a new
         * item rebuilt.
         */
        public Builder(RssFeedItem rssFeedItem) {
            super(rssFeedItem);
        }

        @Override
        public RssFeedItem build() {
            return new RssFeedItem(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }

    /**
     * B is the concrete builder type, and self() lets each setter return it for chaining.
     */
    public static abstract class AbstractBuilder<T extends RssFeedItem, B extends AbstractBuilder<T, B>> extends Item.AbstractBuilder<T, B> {

        private static String TAG = "RssFeedItem.AbstractBuilder";

        private CharSequence title = "";
        private String description = "";
        private Date pubDate;
        private String thumbnailUrl;
        private Key thumbnailKey;
        private int thumbnailFallback;
        private String mediaUrl;
        private Key mediaKey;
        private int mediaFallback;

        public AbstractBuilder() {}

        public AbstractBuilder(final RssFeedItem rssFeedItem) {
            super(rssFeedItem);
            this.title = rssFeedItem.title;
            this.description = rssFeedItem.description;
            this.pubDate = rssFeedItem.pubDate;
            this.thumbnailUrl = rssFeedItem.thumbnailUrl;
            this.thumbnailKey = rssFeedItem.thumbnailKey;
            this.thumbnailFallback = rssFeedItem.thumbnailFallback;
            this.mediaUrl = rssFeedItem.mediaUrl;
            this.mediaKey = rssFeedItem.mediaKey;
            this.mediaFallback = rssFeedItem.mediaFallback;
        }

        public B description(final String description) {
            this.description = description;
            return self();
        }

        public B media(final String mediaUrl, final Key mediaKey) {
            // Leaves the fallback resource at 0.
            return media(mediaUrl, mediaKey, 0);
        }

        public B media(final String mediaUrl, final Key mediaKey, final int mediaFallback) {
            this.mediaUrl = mediaUrl;
            this.mediaKey = mediaKey;
            this.mediaFallback = mediaFallback;
            return self();
        }

        public B pubDate(final Date pubDate) {
            this.pubDate = pubDate;
            return self();
        }

        public B thumbnail(final String thumbnailUrl, final Key thumbnailKey) {
            // Like media, the two-argument form sets the fallback resource to 0.
            return thumbnail(thumbnailUrl, thumbnailKey, 0);
        }

        public B thumbnail(final String thumbnailUrl,
                           final Key thumbnailKey,
                           final int thumbnailFallback) {
            this.thumbnailUrl = thumbnailUrl;
            this.thumbnailKey = thumbnailKey;
            this.thumbnailFallback = thumbnailFallback;
            return self();
        }

        public B title(final CharSequence title) {
            this.title = title;
            return self();
        }
    }
}
