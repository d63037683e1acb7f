/*
 * Callback that receives the clicked view together with an ItemViewHolder.
 */
package org.syroren.Gazimustafakemal;

import android.view.View;

public interface ItemClickListener {

    void onItemClick(View view, ItemViewHolder viewHolder);

}
