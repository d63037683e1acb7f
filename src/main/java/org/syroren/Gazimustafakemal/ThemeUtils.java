/*
 * Static helpers that read the attributes of a Context's theme. They return resource ids, colours
 * or a themed wrapper context, and fall back to 0 or a default when the theme lacks the attribute.
 */
package org.syroren.Gazimustafakemal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.view.ContextThemeWrapper;
import android.util.TypedValue;

/**
 * Reads values from the current theme.
 */
public final class ThemeUtils {

	/**
	 * The resource id that the theme attribute points to, or 0 when the theme doesn't set it.
	 */
	public static int getResourceId(Context context, int attr) {
		TypedValue value = new TypedValue();
		// Passing true makes resolveAttribute follow references, so an attribute that points to
		// another attribute resolves to the final resource.
		return context.getTheme().resolveAttribute(attr, value, true) ? value.resourceId : 0;
	}

	public static Context getThemedContext(Context context, int themeResId) {
		return new ContextThemeWrapper(context, themeResId);
	}

	/**
	 * The colour of a theme attribute, or 0 when the theme doesn't set it.
	 */
	public static int getColor(Context context, int attr) {
		TypedArray a = context.obtainStyledAttributes(new int[] { attr });
		int color = a.getColor(0, 0);
		// The TypedArray is recycled only after the colour has been read; it must not be touched
		// after this.
		a.recycle();
		return color;
	}

	public static int getTextColorPrimary(Context context) {
		return getColor(context, android.R.attr.textColorPrimary);
	}

	/**
	 * The colour as the theme shows it disabled: with the theme's disabledAlpha.
	 */
	public static int getDisabledColor(Context context, int color) {
		TypedValue value = new TypedValue();
		// Half opacity is used when the theme has no disabledAlpha.
		float alpha = context.getTheme().resolveAttribute(android.R.attr.disabledAlpha, value, true) ? value.getFloat() : 0.5f;
		// Only the alpha is scaled. An opaque colour (alpha 255) with disabledAlpha 0.3 gets
		// round(76.5) = 77, and its red, green and blue stay unchanged.
		return Color.argb(Math.round(Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color));
	}
}
