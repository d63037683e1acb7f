package org.syroren.Gazimustafakemal;

import android.databinding.o;
import android.view.View;

/**
 * Maps a generated item binding to the views of one list item layout.
 */
public interface ItemBindingInfo {

    View getItemRootViewFromBinding(o binding);

    View getItemImageViewFromBinding(o binding);

    View getItemTitleViewFromBinding(o binding);

    View getItemDateViewFromBinding(o binding);

    View getItemSubtitleViewFromBinding(o binding);

    View getItemDescriptionViewFromBinding(o binding);

    View getItemScrimViewFromBinding(o binding);

    /**
     * Looks up a view in the binding by its int id.
     */
    View getViewFromBinding(o binding, int id);

}
