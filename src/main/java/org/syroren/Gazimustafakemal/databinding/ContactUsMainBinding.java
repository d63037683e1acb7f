/*
 * Binds the contact_us_main layout to a typed object. Any inflate or bind path ends in the
 * constructor, which pulls ten view slots from mapBindings, exposes them as fields, and wraps the
 * two ViewStub slots in proxies. One dirty flag, always accessed under the instance lock, records
 * whether a rebind is pending. invalidateAll raises the flag and requests a rebind, and
 * executeBindings lowers it and passes the rebind on to the stub layouts' own bindings when they
 * exist. Nothing else is bound, since the layout has no variables or observed fields.
 */
package org.syroren.Gazimustafakemal.databinding;

import android.databinding.ViewDataBinding;
import android.databinding.ViewStubProxy;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.Space;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.syroren.Gazimustafakemal.R;

public class ContactUsMainBinding extends ViewDataBinding {

    /**
     * No included layouts exist, so mapBindings gets null for them.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Assigns each listed view id its slot, 2 to 9, in the bindings array. The drawer at slot 0
     * and the main content at slot 1 have no entry.
     */
    private static final SparseIntArray sViewsWithIds;
    public final ViewStubProxy appBar;
    public final ImageView backgroundImage;
    public final FrameLayout bannerAdStaticContainer;
    public final View bannerDivider;
    public final View bannerScrim;
    public final Space bannerScrimStart;
    public final LinearLayout contentAdLayout;
    public final DrawerLayout drawerLayout;
    public final CoordinatorLayout mainContent;
    public final ViewStubProxy musicControls;
    /**
     * All bits are set at the start, so hasPendingBindings returns true until the first
     * executeBindings writes 0.
     */
    private long mDirtyFlags = -1L;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.background_image, 2);
        sViewsWithIds.put(R.id.app_bar, 3);
        sViewsWithIds.put(R.id.music_controls, 4);
        sViewsWithIds.put(R.id.bannerScrimStart, 5);
        sViewsWithIds.put(R.id.bannerScrim, 6);
        sViewsWithIds.put(R.id.bannerDivider, 7);
        sViewsWithIds.put(R.id.bannerAdStaticContainer, 8);
        sViewsWithIds.put(R.id.contentAdLayout, 9);
    }

    public ContactUsMainBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Ten slots span indices 0 to 9. The casts that follow depend on each slot holding the
        // declared widget type.
        Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.appBar = new ViewStubProxy((ViewStub) bindings[3]);
        // Both holders receive this binding as their containing binding before invalidateAll asks for the first rebind.
        this.appBar.setContainingBinding(this);
        this.backgroundImage = (ImageView) bindings[2];
        this.bannerAdStaticContainer = (FrameLayout) bindings[8];
        this.bannerDivider = (View) bindings[7];
        this.bannerScrim = (View) bindings[6];
        this.bannerScrimStart = (Space) bindings[5];
        this.contentAdLayout = (LinearLayout) bindings[9];
        this.drawerLayout = (DrawerLayout) bindings[0];
        // The drawer and content views have their tags cleared. setRootTag follows later, so the
        // tag it places on the root survives.
        this.drawerLayout.setTag(null);
        this.mainContent = (CoordinatorLayout) bindings[1];
        this.mainContent.setTag(null);
        this.musicControls = new ViewStubProxy((ViewStub) bindings[4]);
        this.musicControls.setContainingBinding(this);
        setRootTag(root);
        // Called last so that both proxies and all view fields exist before the requested rebind
        // can touch them.
        invalidateAll();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            // Pending means nonzero: the initial -1, or the 1 written by invalidateAll.
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Resetting the flag before running the nested bindings lets an invalidateAll made
            // meanwhile leave a fresh pending rebind.
            this.mDirtyFlags = 0;
        }
        // Nothing runs for a holder whose binding is null.
        if (this.appBar.getBinding() != null) {
            executeBindingsOn(this.appBar.getBinding());
        }
        if (this.musicControls.getBinding() != null) {
            executeBindingsOn(this.musicControls.getBinding());
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            // For example, a flag of 0 after a completed pass becomes 1, so hasPendingBindings
            // reports true again.
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    public boolean setVariable(int variable, Object value) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Reports no change for any field id. The superclass was given 0 observed fields, so
        // nothing here can set the dirty flag.
        return false;
    }

    public static ContactUsMainBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Supplies the default binding component to the four-argument overload.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static ContactUsMainBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates contact_us_main under root and returns the matching binding,
        // which is cast to this class.
        return (ContactUsMainBinding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.contact_us_main, root, attachToRoot, bindingComponent);
    }

    public static ContactUsMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static ContactUsMainBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates detached and parentless, then goes through bind, so the same tag check guards
        // this path.
        return bind(inflater.inflate(R.layout.contact_us_main, null, false), bindingComponent);
    }

    public static ContactUsMainBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static ContactUsMainBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // Only a view tagged exactly for contact_us_main becomes a binding. With equals called on
        // the literal, a null tag reaches the exception, whose message includes the tag found.
        if ("layout/contact_us_main_0".equals(view.getTag())) {
            return new ContactUsMainBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
