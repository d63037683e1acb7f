/*
 * Binds one dashboard entry to a row made of an icon, a title and a constraint root, and sends
 * taps and long presses on the root back to that entry. Each setter records what changed as a bit
 * in mDirtyFlags and asks for a rebind. executeBindings later reads and clears those bits under
 * the object lock and pushes only the affected values into the views. The item is also registered
 * as an observable under local id 0, so its own change notices set the same bits. Click listeners
 * are attached once, during the full rebind that invalidateAll forces.
 */
package org.syroren.Gazimustafakemal.databinding;

import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.syroren.Gazimustafakemal.DashboardItem;
import org.syroren.Gazimustafakemal.ItemViewHolder;
import org.syroren.Gazimustafakemal.R;
import org.syroren.Gazimustafakemal.TintableImageView;

public class GroupListIconGreyTitle02Binding extends ViewDataBinding implements org.syroren.Gazimustafakemal.generated.callback.OnClickListener.Listener, org.syroren.Gazimustafakemal.generated.callback.OnLongClickListener.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the guideline id to slot 3 so mapBindings can find that view by id; slots 0 to 2 are
     * found through their binding tags.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private GroupListIconGreyTitle02Binding mDefaultLayoutBinding;
    /**
     * Bit layout: 1 item, 2 default layout binding, 8 holder, 16 full rebind. It starts with every
     * bit set until the constructor's invalidateAll replaces it with 16.
     */
    private long mDirtyFlags = -1;
    private ItemViewHolder mHolder;
    private DashboardItem mItem;
    private final View.OnLongClickListener mCallback2;
    private final View.OnClickListener mCallback1;
    public final Guideline guideline;
    public final TintableImageView itemImage;
    public final ConstraintLayout itemRoot;
    public final TextView itemTitle;
    private int mPosition;

    static {
        sViewsWithIds.put(R.id.guideline, 3);
    }

    public GroupListIconGreyTitle02Binding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 2 is the number of observable slots: local id 0 for the item and 1 for the default
        // layout binding, matching the cases in onFieldChange.
        super(bindingComponent, root, 2);
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.guideline = (Guideline) bindings[3];
        this.itemImage = (TintableImageView) bindings[1];
        // Clears the view's tag once the view has been mapped into the bindings array.
        this.itemImage.setTag(null);
        this.itemRoot = (ConstraintLayout) bindings[0];
        this.itemRoot.setTag(null);
        this.itemTitle = (TextView) bindings[2];
        this.itemTitle.setTag(null);
        setRootTag(root);
        // This object is the target of both listeners; they forward into _internalCallbackOnClick
        // and _internalCallbackOnLongClick.
        this.mCallback2 = new org.syroren.Gazimustafakemal.generated.callback.OnLongClickListener(this);
        this.mCallback1 = new org.syroren.Gazimustafakemal.generated.callback.OnClickListener(this);
        // Queues the first full bind, which is the only pass that attaches the click listeners.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigning instead of OR-ing drops any pending bits, which is harmless because every
            // mask in executeBindings includes 16: 17 & 16 is nonzero.
            this.mDirtyFlags = 16;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Unknown ids leave the binding untouched and return false.
        if (29 == variableId) {
            setItem((DashboardItem) variable);
        } else if (21 == variableId) {
            setDefaultLayoutBinding((GroupListIconGreyTitle02Binding) variable);
        } else if (42 == variableId) {
            // A null or non-Integer value throws on the cast or the unboxing.
            setPosition(((Integer) variable).intValue());
        } else if (26 == variableId) {
            setHolder((ItemViewHolder) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setDefaultLayoutBinding(GroupListIconGreyTitle02Binding defaultLayoutBinding) {
        // Only stored: no dirty bit is set and no rebind is requested.
        this.mDefaultLayoutBinding = defaultLayoutBinding;
    }

    public GroupListIconGreyTitle02Binding getDefaultLayoutBinding() {
        return this.mDefaultLayoutBinding;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    public int getPosition() {
        return this.mPosition;
    }

    public void setHolder(ItemViewHolder holder) {
        this.mHolder = holder;
        synchronized (this) {
            // Bit 8 is in no mask in executeBindings, so a new holder changes no view; the holder
            // is read only when a click arrives.
            this.mDirtyFlags |= 8;
        }
        notifyPropertyChanged(26);
        super.requestRebind();
    }

    public ItemViewHolder getHolder() {
        return this.mHolder;
    }

    public void setItem(DashboardItem item) {
        // Registers the item under local id 0, so its change notices reach onFieldChange with
        // localFieldId 0.
        updateRegistration(0, item);
        this.mItem = item;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(29);
        super.requestRebind();
    }

    public DashboardItem getItem() {
        return this.mItem;
    }

    /**
     * Returns true when the change marked a dirty bit and needs a rebind.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeItem((DashboardItem) object, fieldId);
            case 1:
                return onChangeDefaultLayoutBinding((GroupListIconGreyTitle02Binding) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeItem(DashboardItem oldItem, int fieldId) {
        // Only fieldId 0 marks the item dirty; any other id returns false and triggers nothing.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeDefaultLayoutBinding(GroupListIconGreyTitle02Binding oldDefaultLayoutBinding, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 2;
            }
            return true;
        } else {
            return false;
        }
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Taking a copy and clearing it inside the lock means changes that arrive while views
            // are updated set fresh bits for the next pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        DashboardItem item = this.mItem;
        int itemIcon = 0;
        CharSequence itemTitleGet = null;
        // 17 is item bit 1 plus full-rebind bit 16. A null item leaves the title null and the icon
        // 0, and those values are still pushed below.
        if ((17 & dirtyFlags) != 0) {
            if (item != null) {
                itemTitleGet = item.getTitle();
            }
            if (item != null) {
                itemIcon = item.getIcon();
            }
        }
        if ((16 & dirtyFlags) != 0) {
            // Set only on a full rebind, because the listeners do not depend on the item; they
            // read mItem when they fire.
            this.itemRoot.setOnClickListener(this.mCallback1);
            this.itemRoot.setOnLongClickListener(this.mCallback2);
        }
        if ((17 & dirtyFlags) != 0) {
            // Example: after setItem alone the flags are 1, 17 & 1 is nonzero, so the icon and
            // title refresh while the 16 check skips the listeners.
            DashboardItem.loadImageSrc(this.itemImage, itemIcon);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.itemTitle, itemTitleGet);
        }
    }

    /**
     * sourceId is not used; the holder is passed on as is, even when null.
     */
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        DashboardItem item = this.mItem;
        ItemViewHolder holder = this.mHolder;
        if (item != null) {
            item.onClick(callbackArg_0, holder);
        }
    }

    public final boolean _internalCallbackOnLongClick(int sourceId, View callbackArg_0) {
        DashboardItem item = this.mItem;
        ItemViewHolder holder = this.mHolder;
        if (item != null) {
            return item.onLongClick(callbackArg_0, holder);
        }
        // Returning false leaves the long press unconsumed.
        return false;
    }

    public static GroupListIconGreyTitle02Binding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static GroupListIconGreyTitle02Binding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates the row layout through DataBindingUtil, optionally attaching it to root.
        return (GroupListIconGreyTitle02Binding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.group_list_icon_grey_title_02, root, attachToRoot, bindingComponent);
    }

    public static GroupListIconGreyTitle02Binding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static GroupListIconGreyTitle02Binding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent, then goes through the tag check in bind.
        return bind(inflater.inflate(R.layout.group_list_icon_grey_title_02, null, false), bindingComponent);
    }

    public static GroupListIconGreyTitle02Binding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static GroupListIconGreyTitle02Binding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // Only a view carrying this layout tag is accepted; any other view throws a
        // RuntimeException that names the tag it found.
        if ("layout/group_list_icon_grey_title_02_0".equals(view.getTag())) {
            return new GroupListIconGreyTitle02Binding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
