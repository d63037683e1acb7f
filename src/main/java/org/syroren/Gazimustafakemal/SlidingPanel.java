/*
 * Shows or hides a panel view, either at once or with a 300 ms alpha fade. mShown holds the latest
 * request, and the fade's end callback reads it. A hide that is overtaken by a show therefore
 * never leaves the panel GONE.
 */
package org.syroren.Gazimustafakemal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

/**
 * The panel over a photo that holds its title and caption. display() shows or hides it, fading in
 * or out when asked to animate.
 */
public class SlidingPanel extends LinearLayout {
	private static final long FADE_MILLIS = 300;

	private boolean mShown = true;

	public SlidingPanel(Context context) {
		super(context);
	}

	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A hiding fade leaves the panel GONE when it ends, unless the panel was shown again meanwhile.
	 */
	public void display(boolean show, boolean animate) {
		mShown = show;
		// Cancels any fade still running from an earlier call before this one starts.
		clearAnimation();
		if (show) {
			// Made visible before the fade-in starts, because a GONE view draws nothing to
			// animate.
			setVisibility(View.VISIBLE);
		}
		if (!animate) {
			setVisibility(show ? View.VISIBLE : View.GONE);
			return;
		}
		Animation fade = show ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
		fade.setDuration(FADE_MILLIS);
		fade.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Reads the current mShown rather than the show argument of this call, so only the
				// latest request decides.
				if (!mShown) {
					setVisibility(View.GONE);
				}
			}
		});
		// The fade is posted to the view's queue instead of being started here.
		post(new AnimRunnable(this, fade));
	}
}
