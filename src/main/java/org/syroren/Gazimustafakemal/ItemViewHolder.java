package org.syroren.Gazimustafakemal;

import android.databinding.o;
import android.support.v4.f.b;
import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.f.b_2;

import java.util.Set;

public class ItemViewHolder extends RecyclerView.ViewHolder implements RequestHolder {

    private static final String TAG = "ItemViewHolder";

    /**
     * Public and mutable, so callers add and remove palette targets on this set directly.
     */
    public Set<PaletteViewTarget> paletteTargets = new b<>();

    public final o binding;

    private b_2 request;

    /**
     * The binding's root becomes this holder's itemView, so each binding belongs to exactly one
     * holder.
     */
    public ItemViewHolder(final o binding) {
        super(binding.getRoot());
        this.binding = binding;
        // 26 is the generated binding variable id for this view holder
        this.binding.setVariable(26, this);
    }

    @Override public b_2 getRequest() {
        return request;
    }

    /**
     * Overwrites any earlier request without touching it.
     */
    @Override public void setRequest(b_2 param) {
        this.request = param;
    }
}
