/*
 * Declares lookups that pull the root, image, title, date, subtitle, description and scrim views
 * out of a data-binding object, plus one that finds any view by an integer id.
 */
package org.syroren.Gazimustafakemal;

import android.databinding.ViewDataBinding;
import android.view.View;

public interface ItemBindingInfo {

    View getItemRootViewFromBinding(ViewDataBinding binding);

    View getItemImageViewFromBinding(ViewDataBinding binding);

    View getItemTitleViewFromBinding(ViewDataBinding binding);

    View getItemDateViewFromBinding(ViewDataBinding binding);

    View getItemSubtitleViewFromBinding(ViewDataBinding binding);

    View getItemDescriptionViewFromBinding(ViewDataBinding binding);

    View getItemScrimViewFromBinding(ViewDataBinding binding);

    View getViewFromBinding(ViewDataBinding binding, int id);

}
