/*
 * Holds one dashboard row's title and icon for data binding and forwards taps to the listener
 * given at construction.
 */
package org.syroren.Gazimustafakemal;

import android.databinding.BaseObservable;
import android.view.View;

/**
 * One entry of the dashboard: its title and icon, and the listener that a tap is handed to.
 */
public class DashboardItem extends BaseObservable {
	private final CharSequence mTitle;
	private final int mIcon;
	private final ItemClickListener mClickListener;

	public DashboardItem(CharSequence title, int icon, ItemClickListener clickListener) {
		mTitle = title;
		mIcon = icon;
		mClickListener = clickListener;
	}

	public CharSequence getTitle() {
		return mTitle;
	}

	/**
	 * The drawable id of the entry's icon.
	 */
	public int getIcon() {
		return mIcon;
	}

	/**
	 * Shows the drawable; an id of 0 clears the image.
	 */
	public static void loadImageSrc(TintableImageView imageView, int icon) {
		imageView.setImageResource(icon);
	}

	public void onClick(View view, ItemViewHolder holder) {
		// A null listener makes taps do nothing.
		if (mClickListener != null) {
			mClickListener.onItemClick(view, holder);
		}
	}

	public boolean onLongClick(View view, ItemViewHolder holder) {
		// Always returns false: long presses are not handled.
		return false;
	}
}
