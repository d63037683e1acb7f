/*
 * Same per-slot view lookups without the id lookup; implementations here return null for slots
 * their layout does not fill, so callers must check.
 */
package org.syroren.Gazimustafakemal;

import android.databinding.ViewDataBinding;
import android.view.View;

public interface ItemBindingUtils {

    View getRootView(ViewDataBinding binding);

    View getImageView(ViewDataBinding binding);

    View getTitleView(ViewDataBinding binding);

    View getDateView(ViewDataBinding binding);

    View getSubtitleView(ViewDataBinding binding);

    View getDescriptionView(ViewDataBinding binding);

    View getScrimView(ViewDataBinding binding);

}
