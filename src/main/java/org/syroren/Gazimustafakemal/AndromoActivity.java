/*
 * Gives the app's screens shared toolbar setup and colours, a shared options menu with Up, About
 * and Preferences, and analytics hooks. Subclasses steer it through small hooks such as
 * isDetailActivity, isParentReachable, isToolbarEnabled, setContentView and the colour callbacks
 * rather than the lifecycle methods. ParentCheck answers whether the launcher's dashboard lists a
 * given activity, by loading the dashboard class and looking for the activity's class among its
 * entries.
 */
package org.syroren.Gazimustafakemal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;

import java.util.Arrays;

/**
 * Base of every screen of the app. onCreate applies the detail overrides to detail screens, calls
 * the setContentView() hook and puts the toolbar into the app_bar stub, so a subclass can look its
 * views up right after super.onCreate. Analytics start and stop are paired in onStart and onStop,
 * and the screen view is recorded on every resume.
 */
public abstract class AndromoActivity extends AppCompatActivity {
	private static final String TAG = "AndromoActivity";

	protected Toolbar mToolbar;

	public abstract String[] getParentClassNamesArray();

	/**
	 * Used both for analytics start and for screen-view records, so both carry the same name.
	 */
	protected String getActivityTitleForAnalytics() {
		return String.valueOf(getTitle());
	}

	protected String getActivityTypeForAnalytics() {
		return getClass().getSimpleName();
	}

	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	protected boolean isDetailActivity() {
		return false;
	}

	/**
	 * Defaults to false, which leaves the Up arrow hidden and makes Home only finish the screen.
	 */
	protected boolean isParentReachable() {
		return false;
	}

	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * No screen of this app has a background image, so the toolbar overrides are the ones without
	 * an image.
	 */
	protected int getDetailOverridesResId() {
		return R.style.DetailOverrides_UnpinnedNoImage;
	}

	/**
	 * Sets the screen's layout; called by onCreate before the toolbar is set up.
	 */
	protected void setContentView() {
	}

	public ItemBindingUtils getItemBindingUtils() {
		return null;
	}

	/**
	 * Called with the toolbar's background colour and a colour that stands out on it, or -1 for the
	 * toolbar theme's own text colour.
	 */
	protected void onToolbarSwatchReady(int toolbarBackgroundColor, int toolbarComplimentaryColor) {
	}

	protected void onToolbarColorsReady(int colorPrimary, int colorPrimaryDark) {
	}

	/**
	 * Toolbar colours are never taken from a background image's palette in this build.
	 */
	protected boolean isAutomaticBackgroundColorEnabled(Context context) {
		return false;
	}

	/**
	 * When true, onPostCreate reports the theme's colours through the toolbar colour callbacks.
	 */
	protected boolean usingToolbarColorsFromTheme() {
		return true;
	}

	/**
	 * Calls onToolbarSwatchReady first and onToolbarColorsReady second; colorPrimary goes to both,
	 * colorPrimaryDark only to the second.
	 */
	protected void onToolbarColorsFromTheme() {
		int colorPrimary = ThemeUtils.getColor(this, R.attr.colorPrimary);
		int colorPrimaryDark = ThemeUtils.getColor(this, R.attr.colorPrimaryDark);
		onToolbarSwatchReady(colorPrimary, -1);
		onToolbarColorsReady(colorPrimary, colorPrimaryDark);
	}

	/**
	 * The action bar's title is set only when getSupportActionBar returns one, e.g. not when the
	 * toolbar is disabled and no action bar exists.
	 */
	public void setToolbarTitle(int resId) {
		setTitle(resId);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(resId);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Applied before super.onCreate so the overrides are already in the theme when any view is
		// inflated from it.
		if (isDetailActivity()) {
			getTheme().applyStyle(getDetailOverridesResId(), true);
		}
		super.onCreate(savedInstanceState);
		// Must come first, since the app_bar stub and the toolbar are looked up in this layout
		// next.
		setContentView();

		if (isToolbarEnabled()) {
			View appBar = findViewById(R.id.app_bar);
			// Only a stub is inflated; a layout whose app_bar is already a real view is left as it
			// is.
			if (appBar instanceof ViewStub) {
				((ViewStub) appBar).inflate();
			}
			mToolbar = findViewById(R.id.toolbar);
			// A layout without a toolbar leaves mToolbar null and keeps whatever action bar
			// getSupportActionBar returns.
			if (mToolbar != null) {
				setSupportActionBar(mToolbar);
			}
		}
		ActionBar actionBar = getSupportActionBar();
		// The arrow is shown only on screens that say their parent can be reached.
		if (actionBar != null && isParentReachable()) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after onCreate has installed the toolbar, so the colour callbacks can style it.
		if (usingToolbarColorsFromTheme()) {
			onToolbarColorsFromTheme();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsUtils.activityStart(this, getActivityTitleForAnalytics());
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsUtils.trackUserView(getActivityTitleForAnalytics());
		AndromoFirebaseAnalytics.recordScreenView(this, getActivityTitleForAnalytics(), getActivityTypeForAnalytics());
	}

	@Override
	protected void onStop() {
		super.onStop();
		AnalyticsUtils.activityStop(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Screens that want Preferences call the three-argument form with true instead.
		return onCreateOptionsMenu(getMenuInflater(), menu, false);
	}

	/**
	 * Adds the items every screen shares: About, and Preferences when showPreferences is true.
	 */
	protected boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean showPreferences) {
		if (showPreferences) {
			menu.add(Menu.NONE, R.id.preferences, Menu.CATEGORY_SECONDARY, R.string.preferences);
		}
		// About's title is the about_menu_item format string filled in with the app name.
		menu.add(Menu.NONE, R.id.about, Menu.CATEGORY_SECONDARY, getString(R.string.about_menu_item, getString(R.string.app_name)));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// Up goes to the app's launch screen, not to the screen that opened this one.
			Intent upIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
			if (isParentReachable() && upIntent != null) {
				// CLEAR_TOP with SINGLE_TOP reuses a launch screen already in the task, closing
				// everything above it, instead of creating a new one.
				upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(upIntent);
			}
			// This screen finishes either way, so Home acts like Back when the parent can't be
			// reached or there is no launch intent.
			finish();
			return true;
		} else if (id == R.id.about) {
			startActivity(new Intent(this, AndromoAboutActivity.class));
			return true;
		} else if (id == R.id.preferences) {
			startActivity(new Intent(this, AndromoPreferences.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Tells whether the app's dashboard leads to an activity, so that Up can go back to it.
	 */
	static class ParentCheck {
		/**
		 * Null until the first check, then the kept answer.
		 */
		private Boolean mReachable;

		/**
		 * True when the launcher activity is a dashboard of the given style ("material" for a
		 * MaterialDashboard) whose classes include this activity's. Checked once, then kept.
		 */
		boolean isParentReachable(Activity activity, String dashboardStyle) {
			if (mReachable == null) {
				mReachable = false;
				Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
				try {
					// A missing launch intent or component throws here and lands in the catch,
					// which gives false.
					Class<?> dashboardClass = Class.forName(launch.getComponent().getClassName());
					Class<?> style = "material".equals(dashboardStyle) ? MaterialDashboard.class : Dashboard.class;
					if (style.isAssignableFrom(dashboardClass)) {
						// The dashboard is created with its no-argument constructor only to read
						// its class names; it is never started.
						Dashboard dashboard = (Dashboard) dashboardClass.newInstance();
						// Exact match on the full class name, e.g. a dashboard listing only this
						// activity's superclass gives false.
						mReachable = Arrays.asList(dashboard.getClassNamesArray(activity)).contains(activity.getClass().getName());
					}
				} catch (Exception e) {
					mReachable = false;
				}
			}
			return mReachable;
		}
	}
}
