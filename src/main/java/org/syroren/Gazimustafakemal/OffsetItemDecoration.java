/*
 * Insets every RecyclerView item by the same pixel amount on all four sides, so two neighbouring
 * cells end up twice that amount apart.
 */
package org.syroren.Gazimustafakemal;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves the same gap, given in dp, on every side of each grid cell.
 */
public class OffsetItemDecoration extends RecyclerView.ItemDecoration {
	private final int mOffset;

	public OffsetItemDecoration(Context context, float offsetDp) {
		// Rounded to whole pixels: 4dp at density 2.625 gives 10.5 + 0.5 = 11 px.
		mOffset = (int) (offsetDp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.set(mOffset, mOffset, mOffset, mOffset);
	}
}
