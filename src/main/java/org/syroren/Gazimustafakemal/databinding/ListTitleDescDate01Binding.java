/*
 * Binds one list row layout with a title, description and date to an Item, and passes taps and
 * long presses on the row to that Item along with the current ItemViewHolder. Setters and
 * property-change notifications from the observed Item set bits in mDirtyFlags and request a
 * rebind. executeBindings later copies and clears those bits and updates only the views whose bits
 * are set. Instances come from the static inflate and bind factories, which require the root view
 * to carry this layout's tag.
 */
package org.syroren.Gazimustafakemal.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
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

public class ListTitleDescDate01Binding extends ViewDataBinding implements org.syroren.Gazimustafakemal.generated.callback.OnClickListener.Listener, org.syroren.Gazimustafakemal.generated.callback.OnLongClickListener.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    private Item mItem;
    private ListTitleDescDate01Binding mDefaultLayoutBinding;
    private int mPosition;
    private ItemViewHolder mHolder;
    /**
     * Pending updates, guarded by this object's lock. Bit 1 means the Item was replaced; 16, 32,
     * 64, 128 and 256 mark single Item properties; 8 is the holder, 2 the default layout binding,
     * and 512 everything.
     */
    private long mDirtyFlags;
    private final View.OnClickListener mCallback3;
    private final View.OnLongClickListener mCallback4;
    public final TextView itemDate;
    public final TextView itemDescription;
    public final ConstraintLayout itemRoot;
    public final TextView itemTitle;

    public ListTitleDescDate01Binding(DataBindingComponent bindingComponent, View root) {
        // The 2 is the number of observable local fields, matching cases 0 and 1 in onFieldChange.
        super(bindingComponent, root, 2);
        this.mDirtyFlags = -1;
        // Collects the layout's four views into an array indexed 0 to 3 with the root first; the
        // casts below depend on that order.
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.itemDate = (TextView) bindings[3];
        this.itemDate.setTag(null);
        this.itemDescription = (TextView) bindings[2];
        this.itemDescription.setTag(null);
        this.itemRoot = (ConstraintLayout) bindings[0];
        this.itemRoot.setTag(null);
        this.itemTitle = (TextView) bindings[1];
        this.itemTitle.setTag(null);
        // Links this binding to the root view so it can be looked up from the view later.
        setRootTag(root);
        this.mCallback4 = new org.syroren.Gazimustafakemal.generated.callback.OnLongClickListener(this);
        this.mCallback3 = new org.syroren.Gazimustafakemal.generated.callback.OnClickListener(this);
        // Sets flag 512 so the first executeBindings writes every view and attaches the click
        // listeners.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, because 512 is part of every mask tested in
            // executeBindings.
            this.mDirtyFlags = 512;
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

    /**
     * Routes by id: 29 to setItem, 21 to setDefaultLayoutBinding, 42 to setPosition and 26 to
     * setHolder; any other id returns false. A wrong type for a known id throws
     * ClassCastException, and null for id 42 throws NullPointerException on unboxing.
     */
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (29 == variableId) {
            setItem((Item) variable);
        } else if (21 == variableId) {
            setDefaultLayoutBinding((ListTitleDescDate01Binding) variable);
        } else if (42 == variableId) {
            setPosition(((Integer) variable).intValue());
        } else if (26 == variableId) {
            setHolder((ItemViewHolder) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setItem(Item item) {
        // Moves the change listener from the old Item to the new one under local field 0, so its
        // later notifications reach onChangeItem.
        updateRegistration(0, item);
        this.mItem = item;
        synchronized (this) {
            // Bit 1 is in every Item mask of executeBindings, so a new Item rewrites all texts and
            // visibilities.
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(29);
        super.requestRebind();
    }

    public Item getItem() {
        return this.mItem;
    }

    public void setDefaultLayoutBinding(ListTitleDescDate01Binding defaultLayoutBinding) {
        // Only stored; no dirty bit is set, so no rebind follows.
        this.mDefaultLayoutBinding = defaultLayoutBinding;
    }

    public ListTitleDescDate01Binding getDefaultLayoutBinding() {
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
            // No mask in executeBindings tests bit 8; the holder only matters in the click
            // callbacks, which read mHolder when the click happens.
            this.mDirtyFlags |= 8;
        }
        notifyPropertyChanged(26);
        super.requestRebind();
    }

    public ItemViewHolder getHolder() {
        return this.mHolder;
    }

    /**
     * Copies and clears mDirtyFlags under the lock, then reads Item getters and writes views
     * without holding it, so a change arriving meanwhile sets fresh bits for another pass. Each
     * update is gated by a mask; for example 769 = 512 + 256 + 1, so the date text is rewritten on
     * a full rebind, on a new Item, or on an Item change reported as field 43.
     */
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        int dateVisibility = 0;
        String itemPrettyPubDate = null;
        boolean itemHasDescription = false;
        boolean itemHasPubDate = false;
        CharSequence itemTitleGet = null;
        CharSequence itemDescriptionGet = null;
        int descriptionVisibility = 0;
        Item item = this.mItem;
        // Bit 0x200 forces a full rebind; the lower bits track changed Item properties.
        if ((1009 & dirtyFlags) != 0) {
            // With a null Item the has-flags stay false, so description and date end up GONE and
            // all three texts are set to null.
            if (!((769 & dirtyFlags) == 0 || item == null)) {
                itemPrettyPubDate = item.getPrettyPubDate();
            }
            if ((545 & dirtyFlags) != 0) {
                if (item != null) {
                    itemHasDescription = item.getHasDescription();
                }
                if ((545 & dirtyFlags) != 0) {
                    if (itemHasDescription) {
                        dirtyFlags |= 8192;
                    } else {
                        dirtyFlags |= 4096;
                    }
                }
                // Visibility stays 0, which is View.VISIBLE, unless getHasDescription() returns
                // false, which gives GONE.
                if (!itemHasDescription) {
                    descriptionVisibility = View.GONE;
                }
            }
            if ((641 & dirtyFlags) != 0) {
                if (item != null) {
                    itemHasPubDate = item.getHasPubDate();
                }
                if ((641 & dirtyFlags) != 0) {
                    if (itemHasPubDate) {
                        dirtyFlags |= 2048;
                    } else {
                        dirtyFlags |= 1024;
                    }
                }
                if (!itemHasPubDate) {
                    dateVisibility = View.GONE;
                }
            }
            if (!((529 & dirtyFlags) == 0 || item == null)) {
                itemTitleGet = item.getTitle();
            }
            if (!((577 & dirtyFlags) == 0 || item == null)) {
                itemDescriptionGet = item.getDescription();
            }
        }
        // Views are written from the local copy of the flags, outside the lock.
        if ((641 & dirtyFlags) != 0) {
            this.itemDate.setVisibility(dateVisibility);
        }
        if ((769 & dirtyFlags) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.itemDate, itemPrettyPubDate);
        }
        if ((545 & dirtyFlags) != 0) {
            this.itemDescription.setVisibility(descriptionVisibility);
        }
        if ((577 & dirtyFlags) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.itemDescription, itemDescriptionGet);
        }
        if ((512 & dirtyFlags) != 0) {
            // Listeners are attached only on a full rebind. They stay correct across Item changes
            // because the callbacks read mItem at click time.
            this.itemRoot.setOnClickListener(this.mCallback3);
            this.itemRoot.setOnLongClickListener(this.mCallback4);
        }
        if ((529 & dirtyFlags) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.itemTitle, itemTitleGet);
        }
    }

    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // Reads the current fields at click time. A null Item makes the tap do nothing, while a
        // null holder is passed on to Item.onClick.
        Item item = this.mItem;
        ItemViewHolder holder = this.mHolder;
        if (item != null) {
            item.onClick(callbackArg_0, holder);
        }
    }

    public final boolean _internalCallbackOnLongClick(int sourceId, View callbackArg_0) {
        Item item = this.mItem;
        ItemViewHolder holder = this.mHolder;
        if (item != null) {
            return item.onLongClick(callbackArg_0, holder);
        }
        // Returning false reports the long press as not consumed.
        return false;
    }

    /**
     * Gives each Item property id its own dirty bit, and fieldId 0 (all properties) sets bit 1.
     * For example, id 24 sets 128, which falls inside mask 641 and refreshes only the date
     * visibility. Unknown ids return false, meaning nothing was invalidated.
     */
    private boolean onChangeItem(Item item, int fieldId) {
        boolean result = true;
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
        } else if (fieldId == 50) {
            synchronized (this) {
                this.mDirtyFlags |= 16;
            }
        } else if (fieldId == 23) {
            synchronized (this) {
                this.mDirtyFlags |= 32;
            }
        } else if (fieldId == 22) {
            synchronized (this) {
                this.mDirtyFlags |= 64;
            }
        } else if (fieldId == 24) {
            synchronized (this) {
                this.mDirtyFlags |= 128;
            }
        } else if (fieldId == 43) {
            synchronized (this) {
                this.mDirtyFlags |= 256;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Bit 2 is marked here, but no mask in executeBindings tests it.
     */
    private boolean onChangeDefaultLayoutBinding(ListTitleDescDate01Binding defaultLayoutBinding, int fieldId) {
        boolean result = true;
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 2;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Local id 0 is the Item registered in setItem; id 1 is the default layout binding.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean result = true;
        switch (localFieldId) {
            case 0:
                result = onChangeItem((Item) object, fieldId);
                break;
            case 1:
                result = onChangeDefaultLayoutBinding((ListTitleDescDate01Binding) object, fieldId);
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    public static ListTitleDescDate01Binding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ListTitleDescDate01Binding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // Passing root lets the layout use the parent's layout params; attachToRoot decides
        // whether the view is also added to it.
        return (ListTitleDescDate01Binding) DataBindingUtil.inflate(inflater, R.layout.list_title_desc_date_01, root, attachToRoot, bindingComponent);
    }

    public static ListTitleDescDate01Binding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ListTitleDescDate01Binding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates without a parent, then validates the root tag through bind.
        return bind(inflater.inflate(R.layout.list_title_desc_date_01, null, false), bindingComponent);
    }

    public static ListTitleDescDate01Binding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ListTitleDescDate01Binding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root tagged for this layout is accepted. Any other view, including one with a
        // null tag, throws RuntimeException.
        if ("layout/list_title_desc_date_01_0".equals(view.getTag())) {
            return new ListTitleDescDate01Binding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
