/*
 * Adapts the generated binding of the grey-title icon list item to the ItemBindingUtils interface,
 * so generic code can get this item's views from a plain ViewDataBinding. Each interface method
 * casts the binding and delegates to a static getter. Only the image, root and title views come
 * from the binding; the date, description, scrim and subtitle getters return null.
 */
package org.syroren.Gazimustafakemal;

import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.TextView;

import org.syroren.Gazimustafakemal.databinding.GroupListIconGreyTitle02Binding;

public final class GroupListIconGreyTitle02Utils implements ItemBindingUtils {

    public static final String TAG = "GroupListIconGreyTitle02Utils";

    public static TintableImageView getImageViewFromBinding(GroupListIconGreyTitle02Binding binding) {
        return binding.itemImage;
    }




    public static TextView getDateViewFromBinding(GroupListIconGreyTitle02Binding binding) {
        // No date view is exposed, so callers of this and the other null-returning getters must
        // check for null.
        return null;
    }


    public static TextView getDescriptionViewFromBinding(GroupListIconGreyTitle02Binding binding) {
        return null;
    }


    public static ConstraintLayout getRootViewFromBinding(GroupListIconGreyTitle02Binding binding) {
        return binding.itemRoot;
    }

    public static View getScrimViewFromBinding(GroupListIconGreyTitle02Binding binding) {
        return null;
    }

    public static TextView getSubtitleViewFromBinding(GroupListIconGreyTitle02Binding binding) {
        return null;
    }



    public static TextView getTitleViewFromBinding(GroupListIconGreyTitle02Binding binding) {
        return binding.itemTitle;
    }




    @Override
    public final TintableImageView getImageView(ViewDataBinding binder) {
        // The cast throws ClassCastException if a binding of another layout is passed, so this
        // instance must only serve items inflated from this binding.
        return getImageViewFromBinding((GroupListIconGreyTitle02Binding) binder);
    }

    @Override
    public final TextView getDateView(ViewDataBinding binder) {
        return getDateViewFromBinding((GroupListIconGreyTitle02Binding) binder);
    }


    @Override
    public final TextView getDescriptionView(ViewDataBinding binder) {
        return getDescriptionViewFromBinding((GroupListIconGreyTitle02Binding) binder);
    }


    @Override
    public final ConstraintLayout getRootView(ViewDataBinding binder) {
        // The root is typed as ConstraintLayout, matching the binding's itemRoot field.
        return getRootViewFromBinding((GroupListIconGreyTitle02Binding) binder);
    }


    @Override
    public final View getScrimView(ViewDataBinding binder) {
        return getScrimViewFromBinding((GroupListIconGreyTitle02Binding) binder);
    }


    @Override
    public final TextView getSubtitleView(ViewDataBinding binder) {
        return getSubtitleViewFromBinding((GroupListIconGreyTitle02Binding) binder);
    }


    @Override
    public final TextView getTitleView(ViewDataBinding binder) {
        return getTitleViewFromBinding((GroupListIconGreyTitle02Binding) binder);
    }

}
