/*
 * Turns a layout resource ID, or the tag marking a bound layout's root view, into that layout's
 * generated binding. getLayoutId maps a root view's tag to a layout ID, and getDataBinder takes
 * that ID with the inflated view and returns the binding built by the layout's bind method. A
 * layout in neither chain gets 0 or null. The two chains must list the same six layouts, or a
 * tagged layout would get an ID but no binding.
 */
package android.databinding;

import android.view.View;

import org.syroren.Gazimustafakemal.R;
import org.syroren.Gazimustafakemal.databinding.AboutUsMainBinding;
import org.syroren.Gazimustafakemal.databinding.AudioMainBinding;
import org.syroren.Gazimustafakemal.databinding.ContactUsMainBinding;
import org.syroren.Gazimustafakemal.databinding.GroupListIconGreyTitle02Binding;
import org.syroren.Gazimustafakemal.databinding.ListTitleDesc01Binding;
import org.syroren.Gazimustafakemal.databinding.ListTitleDescDate01Binding;

/**
 * Maps the app's bound layouts to their binding classes, as the binding compiler would generate
 * it. DataBindingUtil creates one instance and asks it for every bound layout.
 */
class DataBinderMapper {
    final static int TARGET_MIN_SDK = 16;

    public DataBinderMapper() {
    }

    /**
     * Compares layoutId with each bound layout in turn and binds the view with that layout's
     * class, passing bindingComponent through; e.g. R.layout.audio_main gives
     * AudioMainBinding.bind(view, bindingComponent). Any other ID, including 0, falls through to
     * null.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.group_list_icon_grey_title_02) {
            return GroupListIconGreyTitle02Binding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.about_us_main) {
            return AboutUsMainBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.contact_us_main) {
            return ContactUsMainBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.list_title_desc_01) {
            return ListTitleDesc01Binding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.list_title_desc_date_01) {
            return ListTitleDescDate01Binding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.audio_main) {
            return AudioMainBinding.bind(view, bindingComponent);
        }
        return null;
    }

    /**
     * Always returns null, whatever the views or layoutId.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    /**
     * Each tag is "layout/" plus the layout's name plus "_0". A null tag, or one naming no bound
     * layout, gives 0, which getDataBinder maps to no binding.
     */
    int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        if (tag.equals("layout/group_list_icon_grey_title_02_0")) {
            return R.layout.group_list_icon_grey_title_02;
        } else if (tag.equals("layout/about_us_main_0")) {
            return R.layout.about_us_main;
        } else if (tag.equals("layout/contact_us_main_0")) {
            return R.layout.contact_us_main;
        } else if (tag.equals("layout/list_title_desc_01_0")) {
            return R.layout.list_title_desc_01;
        } else if (tag.equals("layout/list_title_desc_date_01_0")) {
            return R.layout.list_title_desc_date_01;
        } else if (tag.equals("layout/audio_main_0")) {
            return R.layout.audio_main;
        }
        return 0;
    }

    String convertBrIdToString(int id) {
        return null;
    }
}
