/*
 * Long-click callback taking a view and ItemViewHolder, returning a boolean.
 */
package org.syroren.Gazimustafakemal;

import android.view.View;

public interface ItemLongClickListener {

    boolean onItemLongClick(View view, ItemViewHolder viewHolder);

}
