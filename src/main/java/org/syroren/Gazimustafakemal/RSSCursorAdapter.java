/*
 * Turns rows of a feed-entries cursor into RssFeedItem view models for a cursor-backed list, and
 * passes taps on those items back to listeners supplied by the caller, along with the row's cursor
 * and position. The superclass takes the cursor and a position binder built from the layout id.
 * getItem reads the media, thumbnail, title, summary and date columns, tidies them and builds each
 * item with this adapter as its click handler. calculateDiff hands row comparison to
 * RssDiffCallback when the cursor changes.
 */
package org.syroren.Gazimustafakemal;

import android.content.Context;
import android.database.Cursor;
import android.databinding.ViewDataBinding;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.util.DiffUtil;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.signature.EmptySignature;
import com.bumptech.glide.signature.StringSignature;

import org.syroren.Gazimustafakemal.RSSFeed.Entries;

import java.util.Date;

public class RSSCursorAdapter extends ItemBindingCursorAdapter<RssFeedItem> implements org.syroren.Gazimustafakemal.ItemClickListener, org.syroren.Gazimustafakemal.ItemLongClickListener {
	private static final String TAG = "RSSCursorAdapter";
	/**
	 * One shared transparent drawable stands in for every inline image in a parsed title, so an
	 * img tag takes up no visible picture.
	 */
	protected static ColorDrawable blankDrawable = new ColorDrawable(Color.TRANSPARENT);
	protected static final int mBufferSize = 4096;

	protected int mLayout;
	protected boolean mUseMediaForThumbnail;
	protected boolean mSupportsAds;
	protected boolean mMediaSupport;
	
	protected int mGalleryItemWidth = 0;
	protected int mGalleryItemHeight = 0;
	protected int mGalleryItemGravity = Gravity.CENTER;
	
    private ItemClickListener mItemClickListener;
    private ItemLongClickListener mItemLongClickListener;

    private boolean autoColorsEnabled;
    private int primaryColor;
    private int itemFallback;
    private String wideImageRatio;

	public interface ItemClickListener {
		void itemClicked(Cursor cursor, int position);
	}

	public interface ItemLongClickListener {
		void itemLongClicked(Cursor cursor, int position);
	}
	
    /**
     * The primary color is resolved once here from the context's colorPrimary theme attribute. The
     * fallback drawable id serves as the placeholder for both the thumbnail and the media image.
     */
    public RSSCursorAdapter(final Context context, final Cursor cursor,
                            ItemClickListener itemClickListener, ItemLongClickListener itemLongClickListener,
                            boolean supportsAds, int layout, boolean enableAutoColors, boolean mediaSupport,
                            int fallback, String wideRatio) {
        super(cursor, new RssFeedPositionBinder(layout));
        mItemClickListener = itemClickListener;
        mItemLongClickListener = itemLongClickListener;
        mLayout = layout;
        this.mMediaSupport = mediaSupport;
        mSupportsAds = supportsAds;
        autoColorsEnabled = enableAutoColors;
        primaryColor = ThemeUtils.getColor(context, R.attr.colorPrimary);
        itemFallback = fallback;
        wideImageRatio = wideRatio;
    }

    /**
     * Builds a Glide cache key from the raw publication date, so the same image URL is reloaded
     * when an entry's date changes. A null or empty date gives EmptySignature, so all undated
     * entries share one key.
     */
    private Key getSignature(String date) {
        return (date == null || date.equals("")) ? EmptySignature.obtain() : new StringSignature(date);
    }

    @Override
    protected DiffUtil.DiffResult calculateDiff(Cursor oldCursor, Cursor newCursor, int oldIdColumn, int newIdColumn) {
        // Passing false turns off move detection, so a reordered row shows up as a removal plus an
        // insertion.
        return DiffUtil.calculateDiff(new RssDiffCallback(oldCursor, newCursor, oldIdColumn, newIdColumn), false);
    }

    @Override
    public RssFeedItem getItem(Cursor cursor) {
        if (cursor == null) return null;

        String thumb = null;
        String media = null;

        // When media support is off, both thumb and media stay null and the builder receives null
        // image URLs.
        if (mMediaSupport) {
            media = cursor
                    .getString(cursor
                            .getColumnIndexOrThrow(Entries.MEDIA_LINK));

            // The media link replaces the thumbnail only when the flag is set and the link is
            // non-empty; an empty media string still falls back to the thumb column.
            if (mUseMediaForThumbnail && media != null && !media.equals("")) {
                thumb = media;
            } else {
                thumb = cursor
                        .getString(cursor.getColumnIndexOrThrow(Entries.THUMB));
            }
        }

        int fallbackDrawable = itemFallback;
        int fallbackThumbDrawable = itemFallback;

        // The title is parsed as HTML with no tag handler, and every image source in it resolves
        // to the transparent drawable.
        Spanned title = Html.fromHtml(
                cursor.getString(cursor.getColumnIndexOrThrow(Entries.TITLE)),
                blankImgGetter,
                null
        );
        String description = cursor
                .getString(cursor
                        .getColumnIndexOrThrow(Entries.SUMMARY));
        // A summary is dropped when it is empty or matches the title's parsed plain text;
        // otherwise only its leading whitespace is removed, so "  News" becomes "News".
        if(description != null) {
            if (description.equals(title.toString()) || description.equals("")) {
                description = null;
            } else {
                description = description.replaceAll("^\\s+", "");
            }
        }
        String pubDateString = cursor
                .getString(cursor
                        .getColumnIndexOrThrow(Entries.PUBDATE));
        Date pubDate = null;
        // An empty or null date leaves pubDate null, but the raw string is still passed to
        // getSignature below.
        if (pubDateString != null && !pubDateString.equals("")) {
            pubDate = DateHelper.parseDate(pubDateString);
        }

        // A nonzero toolbarColor.first overrides the theme color, and zero falls back to it.
        return new RssFeedItem.Builder()
                .title(title)
                .description(description)
                .pubDate(pubDate)
                .thumbnail(thumb, getSignature(pubDateString), fallbackThumbDrawable)
                .media(media, getSignature(pubDateString), fallbackDrawable)
                .autoColorsEnabled(autoColorsEnabled)
                .layoutId(mLayout)
                .clickListener(this)
                .longClickListener(this)
                .primaryColor(toolbarColor.first != 0 ? toolbarColor.first : primaryColor)
                .build();
    }

    @Override
    protected void onCreateItemBinding(ViewDataBinding viewDataBinding) {
        // data-binding variable id
        viewDataBinding.setVariable(54, wideImageRatio);
    }

    static Html.ImageGetter blankImgGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            return blankDrawable; //just a transparent color
        }
    };

    @Override
    public void onItemClick(View v, ItemViewHolder holder) {
        // The cursor is fetched before the listener check, so the position lookup happens even
        // when no listener is set.
        int position = holder.getAdapterPosition();
        Cursor cursor = getCursor(position);
        if(mItemClickListener != null) {
            mItemClickListener.itemClicked(cursor, position);
        }
    }

    @Override
    public boolean onItemLongClick(View v, ItemViewHolder holder) {
        int position = holder.getAdapterPosition();
        Cursor cursor = getCursor(position);
        // Returns true only when a long-click listener received the event; returning false reports
        // the long click as unhandled.
        if(mItemLongClickListener != null) {
            mItemLongClickListener.itemLongClicked(cursor, position);
            return true;
        }
        return false;
    }

    public void setGalleryItemSize(int width, int height) {
    	mGalleryItemWidth = width;
    	mGalleryItemHeight = height;
    }

	public void setSupportsAds(final boolean supportsAds) {
		mSupportsAds = supportsAds;
	}
	
	/**
	 * Applies only to items built by later getItem calls, and only when media support was enabled
	 * in the constructor.
	 */
	public void useMediaForThumbnail(boolean useMedia) {
		mUseMediaForThumbnail = useMedia;
	}
}
