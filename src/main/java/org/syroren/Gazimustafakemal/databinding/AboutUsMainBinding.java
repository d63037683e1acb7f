/*
 * Binds the about_us_main layout to a typed object. One inflate or bind call yields an instance
 * whose constructor collects ten view slots and exposes them as public fields, wrapping the two
 * ViewStub slots in proxies. A single dirty flag, guarded by the instance lock, tracks whether a
 * rebind is pending. invalidateAll sets that flag and requests a rebind, and executeBindings
 * clears it and forwards the pass to whichever stub bindings exist. No variables or observed
 * fields are bound, so a rebind does work only inside the nested stub layouts.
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

public class AboutUsMainBinding extends ViewDataBinding {

    /**
     * No included layouts are declared, so mapBindings receives null for them.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slot indices 2 to 9 of the array mapBindings returns. Slots 0 and 1, the
     * drawer and the main content, have no entry here.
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
     * Starts at -1L, with all bits set, so hasPendingBindings reports true from construction until
     * the first executeBindings resets the flag to 0.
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

    public AboutUsMainBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The slot count of 10 is the highest index in sViewsWithIds, 9, plus one. The casts below
        // assume each slot holds the widget type its field declares.
        Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.appBar = new ViewStubProxy((ViewStub) bindings[3]);
        // Each holder gets this binding as its containing binding before invalidateAll requests the first rebind.
        this.appBar.setContainingBinding(this);
        this.backgroundImage = (ImageView) bindings[2];
        this.bannerAdStaticContainer = (FrameLayout) bindings[8];
        this.bannerDivider = (View) bindings[7];
        this.bannerScrim = (View) bindings[6];
        this.bannerScrimStart = (Space) bindings[5];
        this.contentAdLayout = (LinearLayout) bindings[9];
        this.drawerLayout = (DrawerLayout) bindings[0];
        // The tag is cleared once the view is captured. setRootTag runs later, so this clearing
        // cannot erase what that call stores on the root.
        this.drawerLayout.setTag(null);
        this.mainContent = (CoordinatorLayout) bindings[1];
        this.mainContent.setTag(null);
        this.musicControls = new ViewStubProxy((ViewStub) bindings[4]);
        this.musicControls.setContainingBinding(this);
        setRootTag(root);
        // invalidateAll comes last so every field, including both stub proxies, is assigned before
        // any rebind it requests can read them.
        invalidateAll();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero value counts as pending, whether it is the initial -1 or the 1 set by
            // invalidateAll.
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // The flag is cleared under the lock before the nested passes run, so an invalidateAll
            // arriving during them sets it again and a rebind stays pending.
            this.mDirtyFlags = 0;
        }
        // A holder whose binding is still null is skipped.
        if (this.appBar.getBinding() != null) {
            executeBindingsOn(this.appBar.getBinding());
        }
        if (this.musicControls.getBinding() != null) {
            executeBindingsOn(this.musicControls.getBinding());
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            // For example, after a pass leaves the flag at 0, this call makes it 1 and
            // hasPendingBindings returns true again.
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    public boolean setVariable(int variable, Object value) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false for every field id. The constructor registered 0 observed fields, so no
        // change notice marks this binding dirty.
        return false;
    }

    public static AboutUsMainBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Fills in the default binding component and delegates to the four-argument overload.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static AboutUsMainBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates about_us_main under root and hands back the binding created for
        // it, which is cast to this type.
        return (AboutUsMainBinding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.about_us_main, root, attachToRoot, bindingComponent);
    }

    public static AboutUsMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static AboutUsMainBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then routes through bind, so the tag
        // check there still applies.
        return bind(inflater.inflate(R.layout.about_us_main, null, false), bindingComponent);
    }

    public static AboutUsMainBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static AboutUsMainBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // Only a view carrying exactly this layout tag yields a binding. Because equals is called
        // on the literal, a null tag reaches the exception instead of failing during the
        // comparison.
        if ("layout/about_us_main_0".equals(view.getTag())) {
            return new AboutUsMainBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
