/*
 * Adapts a cursor to a RecyclerView of data-bound rows. getItemViewType returns the
 * PositionBinder's layout id, which onCreateViewHolder then inflates. onBindViewHolder moves the
 * shared cursor to the row, turns it into an item with getItem and sets the item on the binding.
 * swapCursor replaces the cursor and either dispatches a diff from calculateDiff or redraws
 * everything. Toolbar colours arrive later through onToolbarColorsReady, which also redraws every
 * row.
 */
package org.syroren.Gazimustafakemal;

import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v4.util.Pair;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Shows the rows of a cursor as bound items: each row becomes an item (getItem) that is set on
 * the row's binding under the PositionBinder's variable, in the PositionBinder's layout.
 */
public abstract class ItemBindingCursorAdapter<T extends Item> extends RecyclerView.Adapter<ItemViewHolder> {
	/**
	 * A single cursor whose position getCursor moves, so a row has to be read before the cursor is
	 * moved again.
	 */
	private Cursor mCursor;
	private final PositionBinder mPositionBinder;
	/**
	 * The toolbar's colorPrimary and colorPrimaryDark once the screen knows them; 0 before.
	 */
	protected Pair<Integer, Integer> toolbarColor = new Pair<Integer, Integer>(0, 0);

	public ItemBindingCursorAdapter(Cursor cursor, PositionBinder positionBinder) {
		mCursor = cursor;
		mPositionBinder = positionBinder;
	}

	/**
	 * The item of the row the cursor is on.
	 */
	public abstract T getItem(Cursor cursor);

	/**
	 * The changes between two cursors, or null to redraw every row.
	 */
	protected DiffUtil.DiffResult calculateDiff(Cursor oldCursor, Cursor newCursor, int oldIdColumn, int newIdColumn) {
		// The default gives no diff, so swapCursor falls back to notifyDataSetChanged.
		return null;
	}

	/**
	 * Called for each new row binding, before its first item.
	 */
	protected void onCreateItemBinding(ViewDataBinding viewDataBinding) {
	}

	/**
	 * Shows the new cursor's rows, animating what changed. The old cursor is not closed.
	 */
	public Cursor swapCursor(Cursor cursor) {
		Cursor old = mCursor;
		// Passing the current cursor changes nothing and sends no notification.
		if (old == cursor) {
			return old;
		}
		DiffUtil.DiffResult diff = null;
		// A diff is tried only when both cursors exist and the old one can still be read. A null
		// or closed side redraws everything.
		if (old != null && cursor != null && !old.isClosed()) {
			// Both cursors need an "_id" column; getColumnIndexOrThrow throws
			// IllegalArgumentException without one.
			diff = calculateDiff(old, cursor, old.getColumnIndexOrThrow("_id"), cursor.getColumnIndexOrThrow("_id"));
		}
		// The new cursor is installed before the updates are dispatched, so the counts and rows
		// that the RecyclerView asks for during dispatch come from it.
		mCursor = cursor;
		if (diff != null) {
			diff.dispatchUpdatesTo(this);
		} else {
			notifyDataSetChanged();
		}
		// The old cursor is handed back to the caller, who stays responsible for closing it.
		return old;
	}

	/**
	 * The cursor moved to the given row.
	 */
	public Cursor getCursor(int position) {
		if (mCursor != null) {
			// The cursor stays where it was moved, and the same cursor is returned, not a copy.
			mCursor.moveToPosition(position);
		}
		return mCursor;
	}

	public void onToolbarColorsReady(int colorPrimary, int colorPrimaryDark) {
		toolbarColor = new Pair<Integer, Integer>(colorPrimary, colorPrimaryDark);
		// Every row is rebound, so the items can read the new colours from toolbarColor.
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// A closed cursor counts as empty, so the list shows nothing rather than reading from it.
		return (mCursor == null || mCursor.isClosed()) ? 0 : mCursor.getCount();
	}

	@Override
	public int getItemViewType(int position) {
		// The layout id serves as the view type, so onCreateViewHolder receives the layout it has
		// to inflate.
		return mPositionBinder.getLayoutResId(position);
	}

	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup parent, int layoutId) {
		ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), layoutId, parent, false);
		onCreateItemBinding(binding);
		return new ItemViewHolder(binding);
	}

	@Override
	public void onBindViewHolder(ItemViewHolder holder, int position) {
		// getCursor moves the cursor to this row first, so getItem reads the right row.
		T item = getItem(getCursor(position));
		item.setContext(holder.itemView.getContext());
		holder.binding.setVariable(mPositionBinder.getBindingVariableId(position), item);
		holder.binding.setVariable(42, position);
		// Bindings are applied now rather than on the next frame, so the row has its final content
		// before it is measured.
		holder.binding.executePendingBindings();
	}
}
