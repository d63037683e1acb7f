package com.github.chrisbanes.photoview;

import android.graphics.RectF;

/**
 * Stand-in for PhotoView's OnMatrixChangedListener (com.github.chrisbanes:PhotoView, not served
 * by a reachable registry): told the displayed rectangle of the picture after each zoom or pan.
 */
public interface OnMatrixChangedListener {
	void onMatrixChanged(RectF rect);
}
