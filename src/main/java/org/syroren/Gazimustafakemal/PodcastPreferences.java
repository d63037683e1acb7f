package org.syroren.Gazimustafakemal;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.view.MenuItem;

/**
 * The podcast settings screen: hosts PodcastPreferencesFragment.
 */
public class PodcastPreferences extends AppCompatActivity {
	static final String DEFAULT_PLAY_MODE = "DEFAULT_PLAY_MODE";

	/**
	 * The play mode chosen on this screen; STREAM until one is chosen or when the stored name is
	 * unknown.
	 */
	static PlayMode getDefaultPlayMode(Context context) {
		String name = PreferenceManager.getDefaultSharedPreferences(context)
				.getString(DEFAULT_PLAY_MODE, PlayMode.STREAM.name());
		try {
			return PlayMode.valueOf(name);
		} catch (IllegalArgumentException e) {
			return PlayMode.STREAM;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new PodcastPreferencesFragment()).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
