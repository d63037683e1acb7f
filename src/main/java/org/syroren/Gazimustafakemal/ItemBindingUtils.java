package org.syroren.Gazimustafakemal;

import android.databinding.o;
import android.view.View;

/**
 * Each implementation reads the views of one item layout; views the layout lacks come back null.
 */
public interface ItemBindingUtils {

    View getRootView(o binding);

    View getImageView(o binding);

    View getTitleView(o binding);

    View getDateView(o binding);

    View getSubtitleView(o binding);

    View getDescriptionView(o binding);

    View getScrimView(o binding);

}
