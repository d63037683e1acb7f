/*
 * Wraps a data binding as a RecyclerView row holder and stores the binding's root view as its item
 * view. It also keeps one Glide Request through RequestHolder, so callers can read or replace the
 * image load tied to this row.
 */
package org.syroren.Gazimustafakemal;

import android.databinding.ViewDataBinding;
import android.support.v4.util.ArraySet;
import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.request.Request;

import java.util.Set;

public class ItemViewHolder extends RecyclerView.ViewHolder implements RequestHolder {

    private static final String TAG = "ItemViewHolder";

    /**
     * Public and mutable set of palette targets that starts empty; ArraySet keeps small sets
     * compact.
     */
    public Set<PaletteViewTarget> paletteTargets = new ArraySet<>();

    public final ViewDataBinding binding;

    private Request request;

    public ItemViewHolder(final ViewDataBinding binding) {
        // The binding root becomes itemView, so binding must not be null.
        super(binding.getRoot());
        this.binding = binding;
        // 26 is the generated binding variable id for this view holder
        this.binding.setVariable(26, this);
    }

    @Override public Request getRequest() {
        return request;
    }

    @Override public void setRequest(Request request) {
        this.request = request;
    }
}
