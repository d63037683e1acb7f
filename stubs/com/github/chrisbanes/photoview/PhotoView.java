package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Stand-in for PhotoView (com.github.chrisbanes:PhotoView, not served by a reachable registry):
 * an ImageView that fits its picture, zooms it by pinch or double tap (between 1x and 3x), pans a
 * zoomed picture by drag and hands the drag to the parent at the picture's edge when allowed.
 * Only the members the app calls.
 */
public class PhotoView extends ImageView {
	private static final float MAX_SCALE = 3f;

	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final float[] mValues = new float[9];
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;
	private boolean mAllowParentInterceptOnEdge = true;
	private OnMatrixChangedListener mMatrixChangeListener;
	private float mLastX, mLastY;
	private boolean mDragging;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = Math.max(1f, Math.min(MAX_SCALE, getScale() * detector.getScaleFactor()));
				zoomTo(scale, detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Double tap jumps at once between 1x and 3x in this stub, while PhotoView itself
				// animates the zoom and steps through its medium scale before the maximum.
				zoomTo(getScale() < MAX_SCALE ? MAX_SCALE : 1f, e.getX(), e.getY());
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				performLongClick();
			}
		});
	}

	public float getScale() {
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	public void setAllowParentInterceptOnEdge(boolean allow) {
		mAllowParentInterceptOnEdge = allow;
	}

	public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
		mMatrixChangeListener = listener;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (mScaleDetector != null) {
			mSuppMatrix.reset();
			updateBaseMatrix();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateBaseMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		ViewParent parent = getParent();
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN && parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
		mScaleDetector.onTouchEvent(ev);
		mGestureDetector.onTouchEvent(ev);
		// Only finger moves pan the picture here, and the motion ends when the finger lifts,
		// whereas PhotoView itself carries on with a fling.
		if (action == MotionEvent.ACTION_MOVE && !mScaleDetector.isInProgress() && mDragging) {
			boolean atEdge = drag(ev.getX() - mLastX, ev.getY() - mLastY);
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(!(mAllowParentInterceptOnEdge && atEdge));
			}
		}
		// a drag goes on from a one-finger event only, so lifting one finger of a pinch makes no jump
		mDragging = ev.getPointerCount() == 1 && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE);
		mLastX = ev.getX();
		mLastY = ev.getY();
		return true;
	}

	private void zoomTo(float scale, float focusX, float focusY) {
		float factor = scale / getScale();
		mSuppMatrix.postScale(factor, factor, focusX, focusY);
		drag(0, 0);
	}

	/**
	 * Moves the picture, keeps it on screen (centred where it is smaller than the view) and says
	 * whether it stood at a side edge, so that it could not follow the horizontal move.
	 */
	private boolean drag(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		RectF rect = getDisplayRect();
		if (rect == null) {
			return true;
		}
		float fixX = fix(rect.left, rect.right, getWidth());
		mSuppMatrix.postTranslate(fixX, fix(rect.top, rect.bottom, getHeight()));
		applyMatrix();
		return rect.width() <= getWidth() || fixX != 0;
	}

	private static float fix(float start, float end, float size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		return start > 0 ? -start : (end < size ? size - end : 0);
	}

	private RectF getDisplayRect() {
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0) {
			return null;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mDrawMatrix.mapRect(rect);
		return rect;
	}

	private void updateBaseMatrix() {
		Drawable d = getDrawable();
		mBaseMatrix.reset();
		if (d != null && d.getIntrinsicWidth() > 0 && getWidth() > 0) {
			mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	private void applyMatrix() {
		RectF rect = getDisplayRect();
		setImageMatrix(mDrawMatrix);
		if (rect != null && mMatrixChangeListener != null) {
			mMatrixChangeListener.onMatrixChanged(rect);
		}
	}
}
