/*
 * Adds app-wide switches to any PreferenceFragmentCompat: only the analytics switch, and only when
 * analytics is in the build. Toggling it passes the new choice to both analytics helpers straight
 * away.
 */
package org.syroren.Gazimustafakemal;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.SwitchPreferenceCompat;

/**
 * Adds the app-wide settings to a preferences screen.
 */
public class PreferenceUtils {
	private static final String ENABLE_ANALYTICS = "enable_analytics";

	/**
	 * The app-wide settings are the analytics ones, shown while analytics is in the build.
	 */
	public static boolean areGlobalPrefsEnabled() {
		return AnalyticsUtils.isAnalyticsEnabledInBuild();
	}

	public static void addGlobalPrefs(PreferenceFragmentCompat fragment) {
		addAnalyticsPrefs(fragment);
	}

	/**
	 * Adds the "enable analytics" switch; each change opts the app out of analytics, or back in,
	 * at once.
	 */
	public static void addAnalyticsPrefs(PreferenceFragmentCompat fragment) {
		if (!AnalyticsUtils.isAnalyticsEnabledInBuild()) {
			return;
		}
		final Context context = fragment.getPreferenceManager().getContext();
		PreferenceScreen screen = fragment.getPreferenceScreen();
		// A fragment with no screen yet gets an empty one, so the switch always has a parent.
		if (screen == null) {
			screen = fragment.getPreferenceManager().createPreferenceScreen(context);
			fragment.setPreferenceScreen(screen);
		}
		SwitchPreferenceCompat enableAnalytics = new SwitchPreferenceCompat(context);
		enableAnalytics.setKey(ENABLE_ANALYTICS);
		// Analytics counts as on until the user turns it off.
		enableAnalytics.setDefaultValue(true);
		enableAnalytics.setTitle(R.string.enable_analytics_title);
		enableAnalytics.setSummary(R.string.enable_analytics_summary);
		enableAnalytics.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// AnalyticsUtils takes an opt-out flag, hence the negation, while the Firebase
				// helper takes the enabled flag. Returning true lets the switch store the new
				// value.
				boolean enabled = (Boolean) newValue;
				AnalyticsUtils.handlePreferenceChange(context, !enabled);
				AndromoFirebaseAnalytics.handlePreferenceChange(enabled);
				return true;
			}
		});
		screen.addPreference(enableAnalytics);
	}
}
