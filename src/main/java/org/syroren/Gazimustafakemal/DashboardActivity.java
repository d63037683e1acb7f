/*
 * Builds the launcher list from three parallel resource arrays, class names, titles and icons,
 * read in onCreate. Each DashboardItem gets the activity as its click listener, and a tap maps the
 * row's adapter position back to the class name at the same index, which is then started through
 * AndromoUtils. The rows are data-bound layouts filled by the inner adapter.
 */
package org.syroren.Gazimustafakemal;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.syroren.Gazimustafakemal.databinding.GroupListIconGreyTitle02Binding;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: lists the app's screens, one row each, and starts the screen of a tapped row.
 */
public class DashboardActivity extends AndromoActivity implements MaterialDashboard, ItemClickListener {
	private static final String TAG = "DashboardActivity";

	private final List<DashboardItem> mItems = new ArrayList<>();
	private String[] mClassNames;

	@Override
	public String[] getClassNamesArray(Context context) {
		return context.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	public String[] getParentClassNamesArray() {
		return new String[0];
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Dashboard";
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.dashboard_main);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.app_name);

		mClassNames = getClassNamesArray(this);
		String[] titles = getResources().getStringArray(R.array.activity_000_titles);
		TypedArray icons = getResources().obtainTypedArray(R.array.activity_000_icons);
		// The loop runs over the class names, so the titles and icons arrays need at least as many
		// entries; index i of all three describes the same screen.
		for (int i = 0; i < mClassNames.length; i++) {
			// An entry with no icon resource falls back to id 0.
			mItems.add(new DashboardItem(titles[i], icons.getResourceId(i, 0), this));
		}
		// The TypedArray must be recycled once its ids are read; the loop has already copied them.
		icons.recycle();

		RecyclerView recyclerView = findViewById(R.id.recycler);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(new DashboardAdapter());
	}

	@Override
	public void onItemClick(View view, ItemViewHolder viewHolder) {
		int position = viewHolder.getAdapterPosition();
		// NO_POSITION arrives when the row is being removed or the data changed before layout, so
		// the tap is ignored rather than indexing the array with -1.
		if (position != RecyclerView.NO_POSITION) {
			Intent intent = new Intent();
			// The name comes whole from the resource array, and the target activity must be
			// declared in the app's manifest to start.
			intent.setClassName(this, mClassNames[position]);
			AndromoUtils.startActivityWithInterstitial(this, intent);
		}
	}

	private class DashboardAdapter extends RecyclerView.Adapter<ItemViewHolder> {
		@Override
		public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ItemViewHolder(GroupListIconGreyTitle02Binding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
		}

		@Override
		public void onBindViewHolder(ItemViewHolder holder, int position) {
			// 29 and 42 are the generated ids of the item and position variables.
			holder.binding.setVariable(29, mItems.get(position));
			holder.binding.setVariable(42, position);
			// Applies the bindings at once so the row shows its data before it is drawn, not a
			// frame later.
			holder.binding.executePendingBindings();
		}

		@Override
		public int getItemCount() {
			return mItems.size();
		}
	}
}
