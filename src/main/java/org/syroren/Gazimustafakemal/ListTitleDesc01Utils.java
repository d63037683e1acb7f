/*
 * Maps the generic view slots onto a ListTitleDesc01Binding. Root, title and description come from
 * its itemRoot, itemTitle and itemDescription fields. The image, subtitle, date and scrim slots
 * return null. The instance methods implement ItemBindingUtils by casting the ViewDataBinding they
 * receive. The static ...FromBinding methods take the concrete binding and return the same fields
 * without a cast.
 */
package org.syroren.Gazimustafakemal;

import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.syroren.Gazimustafakemal.databinding.ListTitleDesc01Binding;

public final class ListTitleDesc01Utils implements ItemBindingUtils{

    public static final String TAG = "ListTitleDesc01Utils";

    /**
     * The cast is unchecked, so passing a different binding class throws ClassCastException.
     */
    @Override public final ConstraintLayout getRootView(ViewDataBinding binding) {
        return ((ListTitleDesc01Binding) binding).itemRoot;
    }

    /**
     * Null here and in the subtitle, date and scrim getters, so generic callers must null-check
     * each slot.
     */
    @Override public final ImageView getImageView(ViewDataBinding binding) {
        return null;
    }

    @Override public final TextView getTitleView(ViewDataBinding binding) {
        return ((ListTitleDesc01Binding) binding).itemTitle;
    }

    @Override public final TextView getDescriptionView(ViewDataBinding binding) {
        return((ListTitleDesc01Binding) binding).itemDescription;
    }

    @Override public final TextView getSubtitleView(ViewDataBinding binding) {
        return null;
    }

    @Override public final TextView getDateView(ViewDataBinding binding) {
        return null;
    }

    @Override public final View getScrimView(ViewDataBinding binding) {
        return null;
    }

    /**
     * The static forms need no instance and no cast, so a wrong binding type fails at compile
     * time.
     */
    public static ConstraintLayout getRootViewFromBinding(ListTitleDesc01Binding binding) {
        return binding.itemRoot;
    }

    public static ImageView getImageViewFromBinding(ListTitleDesc01Binding binding) {
        return null;
    }

    public static TextView getTitleViewFromBinding(ListTitleDesc01Binding binding) {
        return binding.itemTitle;
    }

    public static TextView getDateViewFromBinding(ListTitleDesc01Binding binding) {
        return null;
    }

    public static TextView getSubtitleViewFromBinding(ListTitleDesc01Binding binding) {
        return null;
    }

    public static TextView getDescriptionViewFromBinding(ListTitleDesc01Binding binding) {
        return binding.itemDescription;
    }

    public static View getScrimViewFromBinding(ListTitleDesc01Binding binding) {
        return null;
    }




}
