/*
 * Binds a list entry to a row with a title, an optional description and a constraint root, and
 * sends taps and long presses on the root to that entry. Each setter or change notice ORs a bit
 * into mDirtyFlags and asks for a rebind. executeBindings copies and clears the bits, then tests
 * them against a mask for each view, so a title change rewrites only the title. Besides a
 * whole-item change, the item can report three property ids, each with its own bit, which lets the
 * description's visibility, the title text and the description text update separately. Click
 * listeners go on once, during the full rebind that invalidateAll forces.
 */
package org.syroren.Gazimustafakemal.databinding;

import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.syroren.Gazimustafakemal.Item;
import org.syroren.Gazimustafakemal.ItemViewHolder;
import org.syroren.Gazimustafakemal.R;

public class ListTitleDesc01Binding extends ViewDataBinding implements org.syroren.Gazimustafakemal.generated.callback.OnClickListener.Listener, org.syroren.Gazimustafakemal.generated.callback.OnLongClickListener.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * No id map is needed: all three views are found by their binding tags.
     */
    private static final SparseIntArray sViewsWithIds = null;
    private ListTitleDesc01Binding mDefaultLayoutBinding;
    /**
     * Bits: 1 item, 2 default layout binding, 8 holder, 16, 32 and 64 for item property ids 50, 23
     * and 22, and 128 for a full rebind.
     */
    private long mDirtyFlags = -1;
    private ItemViewHolder mHolder;
    private Item mItem;
    private final View.OnLongClickListener mCallback6;
    private final View.OnClickListener mCallback5;
    public final TextView itemDescription;
    public final ConstraintLayout itemRoot;
    public final TextView itemTitle;
    private int mPosition;

    public ListTitleDesc01Binding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Two observable slots: 0 for the item and 1 for the default layout binding.
        super(bindingComponent, root, 2);
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.itemDescription = (TextView) bindings[2];
        this.itemDescription.setTag(null);
        this.itemRoot = (ConstraintLayout) bindings[0];
        this.itemRoot.setTag(null);
        this.itemTitle = (TextView) bindings[1];
        this.itemTitle.setTag(null);
        setRootTag(root);
        this.mCallback6 = new org.syroren.Gazimustafakemal.generated.callback.OnLongClickListener(this);
        this.mCallback5 = new org.syroren.Gazimustafakemal.generated.callback.OnClickListener(this);
        // Queues the first full bind, which also attaches the click listeners.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // 128 is part of every mask in executeBindings (241, 161, 145, 193 and 128), so this
            // one bit refreshes every view.
            this.mDirtyFlags = 128;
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
        if (29 == variableId) {
            setItem((Item) variable);
        } else if (21 == variableId) {
            setDefaultLayoutBinding((ListTitleDesc01Binding) variable);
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

    /**
     * Only stored: no dirty bit and no rebind.
     */
    public void setDefaultLayoutBinding(ListTitleDesc01Binding defaultLayoutBinding) {
        this.mDefaultLayoutBinding = defaultLayoutBinding;
    }

    public ListTitleDesc01Binding getDefaultLayoutBinding() {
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
            // Bit 8 is in no view mask; the holder is used only when a click arrives.
            this.mDirtyFlags |= 8;
        }
        notifyPropertyChanged(26);
        super.requestRebind();
    }

    public ItemViewHolder getHolder() {
        return this.mHolder;
    }

    public void setItem(Item item) {
        // Registers the item under local id 0, so its notices arrive through onFieldChange and
        // then onChangeItem.
        updateRegistration(0, item);
        this.mItem = item;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(29);
        super.requestRebind();
    }

    public Item getItem() {
        return this.mItem;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeItem((Item) object, fieldId);
            case 1:
                return onChangeDefaultLayoutBinding((ListTitleDesc01Binding) object, fieldId);
            default:
                return false;
        }
    }

    /**
     * Maps change ids to bits: 0 to 1, 50 to 16, 23 to 32 and 22 to 64. Any other id returns false
     * and causes no rebind.
     */
    private boolean onChangeItem(Item oldItem, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        } else if (fieldId == 50) {
            synchronized (this) {
                this.mDirtyFlags |= 16;
            }
            return true;
        } else if (fieldId == 23) {
            synchronized (this) {
                this.mDirtyFlags |= 32;
            }
            return true;
        } else if (fieldId != 22) {
            return false;
        } else {
            synchronized (this) {
                this.mDirtyFlags |= 64;
            }
            return true;
        }
    }

    private boolean onChangeDefaultLayoutBinding(ListTitleDesc01Binding oldDefaultLayoutBinding, int fieldId) {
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
        CharSequence itemTitleGet = null;
        CharSequence itemDescriptionGet = null;
        int descriptionVisibility = 0;
        synchronized (this) {
            // Copy and clear under the lock, so changes made during the view updates are kept for
            // the next pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        Item item = this.mItem;
        // 241 is 128|64|32|16|1, the union of the three masks below, so the item is read only when
        // some view that depends on it needs work.
        if ((241 & dirtyFlags) != 0) {
            // 161 is 128|32|1: visibility follows a full rebind, a new item or the id 23 change. A
            // null item counts as having no description.
            if ((161 & dirtyFlags) != 0) {
                boolean itemHasDescription;
                if (item != null) {
                    itemHasDescription = item.getHasDescription();
                } else {
                    itemHasDescription = false;
                }
                if ((161 & dirtyFlags) != 0) {
                    if (itemHasDescription) {
                        dirtyFlags |= 512;
                    } else {
                        dirtyFlags |= 256;
                    }
                }
                // A hidden description also gives up its space.
                descriptionVisibility = itemHasDescription ? View.VISIBLE : View.GONE;
            }
            // 145 is 128|16|1: the title follows a full rebind, a new item or the id 50 change.
            if ((145 & dirtyFlags) != 0) {
                if (item != null) {
                    itemTitleGet = item.getTitle();
                }
            }
            // 193 is 128|64|1: the description text follows a full rebind, a new item or the id 22
            // change.
            if ((193 & dirtyFlags) != 0) {
                if (item != null) {
                    itemDescriptionGet = item.getDescription();
                }
            }
        }
        if ((161 & dirtyFlags) != 0) {
            // Example: only id 23 changes, so the flags are 32. 161 & 32 is nonzero and visibility
            // updates, while 145 and 193 miss and both texts stay as they are.
            this.itemDescription.setVisibility(descriptionVisibility);
        }
        if ((193 & dirtyFlags) != 0) {
            // A null item sets the description text to null.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.itemDescription, itemDescriptionGet);
        }
        if ((128 & dirtyFlags) != 0) {
            // Listeners are attached only on a full rebind; they read mItem when they fire.
            this.itemRoot.setOnClickListener(this.mCallback5);
            this.itemRoot.setOnLongClickListener(this.mCallback6);
        }
        if ((dirtyFlags & 145) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.itemTitle, itemTitleGet);
        }
    }

    /**
     * A null item makes a tap do nothing; the holder is passed on as is.
     */
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        Item item = this.mItem;
        ItemViewHolder holder = this.mHolder;
        if (item != null) {
            item.onClick(callbackArg_0, holder);
        }
    }

    /**
     * Returning false leaves the long press unconsumed.
     */
    public final boolean _internalCallbackOnLongClick(int sourceId, View callbackArg_0) {
        Item item = this.mItem;
        ItemViewHolder holder = this.mHolder;
        if (item != null) {
            return item.onLongClick(callbackArg_0, holder);
        }
        return false;
    }

    public static ListTitleDesc01Binding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static ListTitleDesc01Binding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates the row layout through DataBindingUtil, optionally attaching it to root.
        return (ListTitleDesc01Binding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.list_title_desc_01, root, attachToRoot, bindingComponent);
    }

    public static ListTitleDesc01Binding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static ListTitleDesc01Binding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent, then goes through the tag check in bind.
        return bind(inflater.inflate(R.layout.list_title_desc_01, null, false), bindingComponent);
    }

    public static ListTitleDesc01Binding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static ListTitleDesc01Binding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // Only a view carrying this layout tag is accepted; any other view throws a
        // RuntimeException that names the tag it found.
        if ("layout/list_title_desc_01_0".equals(view.getTag())) {
            return new ListTitleDesc01Binding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
