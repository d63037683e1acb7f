/*
 * Sets up one RSS feed list screen on top of RSSActivityBase. Small getters return fixed settings
 * for it: feed URL and title strings, theme, item layout and binding helper, click action, ad
 * flags and category arrays. onCreate sets the toolbar title and, if the layout has a
 * swipe_container, links its pull-to-refresh gesture to startRSSService(true). onProgressStart and
 * onProgressStop then turn that spinner on and off. The binding helper and the ParentCheck are
 * static, so every instance of this activity shares one of each.
 */
package org.syroren.Gazimustafakemal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;

public class Rss84467 extends RSSActivityBase {
	private static final String TAG = "RSSActivity";

	/**
	 * This is a per-instance, non-final field, and getItemClickAction returns its current value,
	 * here OPEN_LINK_IN_APP.
	 */
	ItemClickAction mItemClickAction = ItemClickAction.OPEN_LINK_IN_APP;

	private boolean bRSSMediaSupport = true;

	private static ListTitleDescDate01Utils itemBindingUtils = null;
	/**
	 * The helper is built on the first call and reused after that; because the field is static,
	 * every instance of this activity shares it.
	 */
	@Override
	public ItemBindingUtils getItemBindingUtils() {
		if (itemBindingUtils == null) {
			itemBindingUtils = new ListTitleDescDate01Utils();
		}
		return itemBindingUtils;
	}

	protected Intent getUpIntent() {
		return ActionBarUtils.getUpIntentForContentActivity(this, Rss84467.class);
	}

	/**
	 * This reads the same activity_000_classes array that getCategoryClassNamesResId names, so
	 * both see one list whenever that resource changes.
	 */
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected void addExtrasToIntent(Intent intent) {
	}

	protected ItemClickAction getItemClickAction() {
		return mItemClickAction;
	}

	protected String getURL() {
		return getString(R.string.Rss84467_rss_feed_url);
	}

	protected String getAnalyticsName() {
		return "RSS";
	}

	protected String getAnalyticsTitle() {
		return getString(R.string.Rss84467_activity_title);
	}

	protected Class<?> getContentActivityIntentClass() {
		return RSSClassicContentActivity.class;
	}

	/**
	 * Both ad flags return true on this screen.
	 */
	protected boolean getSuppressAds() {
		return true;
	}
	protected boolean getSuppressAdMob() {
		return true;
	}

	protected boolean getHandleCustomWindowColor() {return false;}

	protected int getThemeResourceId() {return R.style.ActivityTheme_Rss84467;}

	protected int getNumColumns() {return 4;}

	protected int getItemLayoutId() {
		return R.layout.list_title_desc_date_01;

	}


	protected boolean getRemoveItemsNotInFeed() {return false;}

	protected boolean getOnlyShowItemsInFeed() {return false;}

	protected int getLayoutStyle() {return LAYOUT_STYLE_LIST;}

	protected int getItemFallback() {
		return R.drawable.ic_rss_feed_black_48dp;

	}
	protected boolean getRSSMediaSupport() {return bRSSMediaSupport;}

	protected int getRecyclerViewId() {
		return R.id.recycler;

	}

	protected void setContentView() {
		setContentView(R.layout.rss_main);
	}

	protected int getCategoryTitlesResId() {
		return R.array.activity_000_titles;
	}

	protected int getCategoryClassNamesResId() {
			return R.array.activity_000_classes;
	}


	/**
	 * Item layout, media support and fallback image come from the getters above, so changing any
	 * of those getters also changes what this adapter is given.
	 */
	protected RSSCursorAdapter createAdapter() {
		return new RSSCursorAdapter(this, null, this, this, false, getItemLayoutId(), false, getRSSMediaSupport(), getItemFallback(), "16:9");
	}



	private static ParentCheck mParentCheck = new ParentCheck();
	protected boolean isParentReachable() {
		return mParentCheck.isParentReachable(this, "material");
	}

	protected boolean isHidden() {return false;}

	private SwipeRefreshLayout mRefreshLayout;

	@Override
	protected void onResume() {
		super.onResume();


	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	protected void onProgressStart() {
		// mRefreshLayout stays null until onCreate finds it, and stays null if the layout has no
		// swipe_container; the check skips the spinner in either case.
		if (mRefreshLayout != null) {
			mRefreshLayout.setRefreshing(true);
		}
	}

	protected void onProgressStop() {
		if (mRefreshLayout != null) {
			mRefreshLayout.setRefreshing(false);
		}
	}

	@Override public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		setToolbarTitle(R.string.Rss84467_activity_title);

		// findViewById returns null unless the current content view holds swipe_container; then no
		// listener is attached and the progress callbacks do nothing.
		mRefreshLayout = findViewById(R.id.swipe_container);
		if (mRefreshLayout != null) {
			mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {

					// SwipeRefreshLayout shows its spinner on the gesture, and only
					// setRefreshing(false), called here from onProgressStop, hides it again.
					startRSSService(true);

				}
			});
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The entries are inflated before super runs, so the super call sees them, and its return
		// value decides whether the menu is shown.
		getMenuInflater().inflate(R.menu.rss_list_options_menu, menu);
	return super.onCreateOptionsMenu(menu);
}
}
