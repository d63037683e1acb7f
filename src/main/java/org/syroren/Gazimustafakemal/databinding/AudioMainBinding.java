/*
 * Binds the audio_main layout to a typed object that exposes its widgets as public fields. The
 * constructor takes ten slots from mapBindings, wraps the two ViewStub slots in proxies, and ends
 * by invalidating itself. State is one dirty flag read and written under the instance lock.
 * invalidateAll raises the flag and requests a rebind, and executeBindings lowers it and forwards
 * the pass to any nested stub bindings. No variables or observed fields are bound, so those nested
 * passes are the only work a rebind does.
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

public class AudioMainBinding extends ViewDataBinding {

    /**
     * There are no included layouts, so null is passed to mapBindings for them.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots 2 through 9 of the array from mapBindings. The drawer at slot 0 and
     * the main content at slot 1 are not listed here.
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
     * Initialised to -1L so that a pending rebind is reported from construction until
     * executeBindings first sets 0.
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

    public AudioMainBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Ten slots cover indices 0 to 9. Each cast below requires the view in that slot to have
        // the declared widget type.
        Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.appBar = new ViewStubProxy((ViewStub) bindings[3]);
        // The containing binding is set on both holders before invalidateAll requests the first rebind.
        this.appBar.setContainingBinding(this);
        this.backgroundImage = (ImageView) bindings[2];
        this.bannerAdStaticContainer = (FrameLayout) bindings[8];
        this.bannerDivider = (View) bindings[7];
        this.bannerScrim = (View) bindings[6];
        this.bannerScrimStart = (Space) bindings[5];
        this.contentAdLayout = (LinearLayout) bindings[9];
        this.drawerLayout = (DrawerLayout) bindings[0];
        // The drawer and content tags are cleared after capture. setRootTag is called afterwards,
        // so it is not undone by these clears.
        this.drawerLayout.setTag(null);
        this.mainContent = (CoordinatorLayout) bindings[1];
        this.mainContent.setTag(null);
        this.musicControls = new ViewStubProxy((ViewStub) bindings[4]);
        this.musicControls.setContainingBinding(this);
        setRootTag(root);
        // This call is last because the rebind it requests reads appBar and musicControls, which
        // must already be assigned.
        invalidateAll();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            // Both -1 and 1 are nonzero, so either the initial value or an invalidation counts as
            // pending.
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // The flag is reset before the nested passes. A concurrent invalidateAll therefore
            // raises it again instead of being lost.
            this.mDirtyFlags = 0;
        }
        // Holders with a null binding are skipped.
        if (this.appBar.getBinding() != null) {
            executeBindingsOn(this.appBar.getBinding());
        }
        if (this.musicControls.getBinding() != null) {
            executeBindingsOn(this.musicControls.getBinding());
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            // For example, a flag of 0 after a completed pass becomes 1 here, and
            // hasPendingBindings turns true.
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    public boolean setVariable(int variable, Object value) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always returns false. With 0 observed fields given to the superclass, no field change
        // can mark this binding dirty.
        return false;
    }

    public static AudioMainBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component and delegates to the overload that takes one.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static AudioMainBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates audio_main into root and returns the binding made for that
        // layout, cast to this type.
        return (AudioMainBinding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.audio_main, root, attachToRoot, bindingComponent);
    }

    public static AudioMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static AudioMainBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // The view is inflated without a parent or attachment and then passed to bind, which
        // enforces the layout tag check.
        return bind(inflater.inflate(R.layout.audio_main, null, false), bindingComponent);
    }

    public static AudioMainBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static AudioMainBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // Only the exact audio_main layout tag is accepted. Calling equals on the literal means a
        // null tag goes to the exception rather than failing in the comparison.
        if ("layout/audio_main_0".equals(view.getTag())) {
            return new AudioMainBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
