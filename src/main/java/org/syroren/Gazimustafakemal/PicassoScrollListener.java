/*
 * Pauses Picasso requests tagged with this Context while the list is being dragged, and resumes
 * them when the list is idle or settling.
 */
package org.syroren.Gazimustafakemal;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.squareup.picasso.Picasso;

public class PicassoScrollListener extends RecyclerView.OnScrollListener {
    private final Context context;

    public PicassoScrollListener(Context context) {
        this.context = context;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        Picasso picasso = Picasso.with(context);
        if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_SETTLING) {
            picasso.resumeTag(context);
        } else {
            // Among RecyclerView's standard states, only dragging reaches this branch.
            picasso.pauseTag(context);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    }
}
