/*
 * Settings screen that supplies PodcastPreferencesFragment as its content and reads back the
 * stored default play mode from the default shared preferences.
 */
package org.syroren.Gazimustafakemal;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceManager;

/**
 * The podcast settings screen: hosts PodcastPreferencesFragment.
 */
public class PodcastPreferences extends AndromoPreferences {
	static final String DEFAULT_PLAY_MODE = "DEFAULT_PLAY_MODE";

	/**
	 * The play mode chosen on this screen; STREAM until one is chosen or when the stored name is
	 * unknown.
	 */
	static PlayMode getDefaultPlayMode(Context context) {
		String name = PreferenceManager.getDefaultSharedPreferences(context)
				.getString(DEFAULT_PLAY_MODE, PlayMode.STREAM.name());
		// valueOf needs the exact constant name, so an unknown or differently cased stored value
		// throws and falls back to STREAM.
		try {
			return PlayMode.valueOf(name);
		} catch (IllegalArgumentException e) {
			return PlayMode.STREAM;
		}
	}

	@Override
	protected Fragment createFragment() {
		return new PodcastPreferencesFragment();
	}
}
