/*
 * Reads a colour state list from the view's tint attribute once, at construction. It reapplies the
 * list as an SRC_IN colour filter on every drawable state change, so the image takes the colour
 * for pressed, disabled or other states.
 */
package org.syroren.Gazimustafakemal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An ImageView whose image is tinted with the colour of its "tint" attribute, which follows the
 * view's state.
 */
public class TintableImageView extends AppCompatImageView {
	private ColorStateList mTint;

	public TintableImageView(Context context) {
		this(context, null);
	}

	public TintableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TintableImageView);
		// Null when the attribute is absent, in which case updateTint never sets a filter.
		mTint = a.getColorStateList(R.styleable.TintableImageView_tint);
		a.recycle();
	}


	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		updateTint();
	}

	private void updateTint() {
		if (mTint != null) {
			// SRC_IN keeps the image's alpha and replaces its colour. The default colour is used
			// when no entry matches the current state.
			setColorFilter(mTint.getColorForState(getDrawableState(), mTint.getDefaultColor()), PorterDuff.Mode.SRC_IN);
		}
	}
}
