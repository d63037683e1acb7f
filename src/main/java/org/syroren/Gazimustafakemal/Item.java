/*
 * Holds the state shared by every list row: layout, colours, click listeners and the context of
 * its last binding. Subclasses supply the texts, date and image builders through the abstract
 * getters. The derived getters (hasDescription, hasPubDate, prettyPubDate) build on those getters.
 * All settings come from an AbstractBuilder, whose self() type lets subclass builders chain the
 * shared setters. The bound view's clicks are forwarded to the listeners.
 */
package org.syroren.Gazimustafakemal;

import android.content.Context;
import android.databinding.BaseObservable;
import android.text.TextUtils;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * One row of a bound list: its texts and images, and the listeners that its clicks go to. The item
 * layouts bind the getters below (title, description, hasDescription, hasPubDate, prettyPubDate).
 */
public abstract class Item extends BaseObservable {
	private final int layoutId;
	private final boolean autoColorsEnabled;
	private final int primaryColor;
	private final ItemClickListener clickListener;
	private final ItemLongClickListener longClickListener;
	/**
	 * The context of the view the item was last bound to.
	 */
	private WeakReference<Context> context = new WeakReference<Context>(null);

	/**
	 * Only the shared settings are copied here; a subclass constructor reads its own fields from
	 * its concrete builder.
	 */
	protected <T extends Item, B extends AbstractBuilder<T, B>> Item(AbstractBuilder<T, B> builder) {
		layoutId = builder.layoutId;
		autoColorsEnabled = builder.autoColorsEnabled;
		primaryColor = builder.primaryColor;
		clickListener = builder.clickListener;
		longClickListener = builder.longClickListener;
	}

	public abstract CharSequence getTitle();

	public abstract CharSequence getSubtitle();

	public abstract CharSequence getDescription();

	public abstract Date getPubDate();

	public abstract ImageInfo.Builder thumbnail(Context context, int priority);

	public abstract ImageInfo.Builder squareImage(Context context, int priority);

	public abstract ImageInfo.Builder wideImage(Context context, int priority);

	/**
	 * Null and "" both count as no description.
	 */
	public boolean getHasDescription() {
		return !TextUtils.isEmpty(getDescription());
	}

	public boolean getHasPubDate() {
		return getPubDate() != null;
	}

	/**
	 * The publication date relative to now, such as "5 minutes ago"; null without a date.
	 */
	public String getPrettyPubDate() {
		// Now is taken at each call, so the text ages only when the binding reads the getter
		// again.
		return getHasPubDate() ? DateHelper.getPrettyTime(getPubDate(), new Date()) : null;
	}

	/**
	 * Null before the first binding, and after the bound view's context has been collected.
	 */
	protected Context getContext() {
		return context.get();
	}

	/**
	 * The adapter calls this on every bind, so the context follows the view the item is currently
	 * shown in. The weak reference does not keep that context alive.
	 */
	void setContext(Context context) {
		this.context = new WeakReference<Context>(context);
	}

	/**
	 * The tint of an image's placeholder: the item's primary colour, else the theme's.
	 */
	protected int placeholderColor(Context context) {
		// A primary colour of 0 counts as unset and falls back to the theme's colorPrimary.
		// Without a context the 0 is returned as is.
		if (primaryColor != 0 || context == null) {
			return primaryColor;
		}
		return ThemeUtils.getColor(context, R.attr.colorPrimary);
	}

	public void onClick(View view, ItemViewHolder holder) {
		if (clickListener != null) {
			clickListener.onItemClick(view, holder);
		}
	}

	public boolean onLongClick(View view, ItemViewHolder holder) {
		// Without a listener the long click is reported as not handled, so the view's default
		// handling can run.
		return longClickListener != null && longClickListener.onItemLongClick(view, holder);
	}

	/**
	 * self() returns the concrete builder, so the setters chain with its own type.
	 */
	public static abstract class AbstractBuilder<T extends Item, B extends AbstractBuilder<T, B>> {
		/**
		 * Unset values stay 0, false or null; the item treats a primary colour of 0 as "use the
		 * theme's".
		 */
		private int layoutId;
		private boolean autoColorsEnabled;
		private int primaryColor;
		private ItemClickListener clickListener;
		private ItemLongClickListener longClickListener;

		public AbstractBuilder() {
		}

		/**
		 * Starts a builder from an existing item's shared settings, so a changed copy can be
		 * built; a subclass builder adds its own fields.
		 */
		public AbstractBuilder(final Item item) {
			layoutId = item.layoutId;
			autoColorsEnabled = item.autoColorsEnabled;
			primaryColor = item.primaryColor;
			clickListener = item.clickListener;
			longClickListener = item.longClickListener;
		}

		public abstract T build();

		/**
		 * A concrete builder returns itself here, typed as B; each setter returns this value.
		 */
		protected abstract B self();

		public B layoutId(final int layoutId) {
			this.layoutId = layoutId;
			return self();
		}

		public B autoColorsEnabled(final boolean autoColorsEnabled) {
			this.autoColorsEnabled = autoColorsEnabled;
			return self();
		}

		public B primaryColor(final int primaryColor) {
			this.primaryColor = primaryColor;
			return self();
		}

		public B clickListener(final ItemClickListener clickListener) {
			this.clickListener = clickListener;
			return self();
		}

		public B longClickListener(final ItemLongClickListener longClickListener) {
			this.longClickListener = longClickListener;
			return self();
		}
	}
}
