/*
 * Maps the generic view slots onto a ListTitleDescDate01Binding. Root, title, description and date
 * come from its itemRoot, itemTitle, itemDescription and itemDate fields. The image, subtitle and
 * scrim slots return null. The instance methods implement ItemBindingUtils by casting, and the
 * static ...FromBinding methods read the same fields from the concrete type.
 */
package org.syroren.Gazimustafakemal;

import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.syroren.Gazimustafakemal.databinding.ListTitleDescDate01Binding;

public final class ListTitleDescDate01Utils implements ItemBindingUtils{

    public static final String TAG = "ListTitleDescDate01Utils";

    /**
     * Any other binding type makes this cast throw ClassCastException.
     */
    @Override public final ConstraintLayout getRootView(ViewDataBinding binding) {
        return ((ListTitleDescDate01Binding) binding).itemRoot;
    }

    @Override public final ImageView getImageView(ViewDataBinding binding) {
        return null;
    }

    @Override public final TextView getTitleView(ViewDataBinding binding) {
        return ((ListTitleDescDate01Binding) binding).itemTitle;
    }

    @Override public final TextView getDescriptionView(ViewDataBinding binding) {
        return ((ListTitleDescDate01Binding) binding).itemDescription;
    }

    @Override public final TextView getSubtitleView(ViewDataBinding binding) {
        return null;
    }

    /**
     * The date slot is filled here, which sets this class apart from ListTitleDesc01Utils, where
     * it returns null.
     */
    @Override public final TextView getDateView(ViewDataBinding binding) {
        return ((ListTitleDescDate01Binding) binding).itemDate;
    }

    @Override public final View getScrimView(ViewDataBinding binding) {
        return null;
    }

    /**
     * The static twins skip the cast, so a wrong binding type fails at compile time instead of at
     * run time.
     */
    public static ConstraintLayout getRootViewFromBinding(ListTitleDescDate01Binding binding) {
        return binding.itemRoot;
    }

    public static ImageView getImageViewFromBinding(ListTitleDescDate01Binding binding) {
        return null;
    }

    public static TextView getTitleViewFromBinding(ListTitleDescDate01Binding binding) {
        return binding.itemTitle;
    }

    public static TextView getDateViewFromBinding(ListTitleDescDate01Binding binding) {
        return binding.itemDate;
    }

    public static TextView getSubtitleViewFromBinding(ListTitleDescDate01Binding binding) {
        return null;
    }

    public static TextView getDescriptionViewFromBinding(ListTitleDescDate01Binding binding) {
        return binding.itemDescription;
    }

    /**
     * Scrim stays null in both the static and instance forms, so callers must handle it.
     */
    public static View getScrimViewFromBinding(ListTitleDescDate01Binding binding) {
        return null;
    }




}
