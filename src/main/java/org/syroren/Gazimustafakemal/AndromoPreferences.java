/*
 * The fragment fills android.R.id.content, and Up only finishes this activity, returning to
 * whichever screen opened it. createFragment is the hook a subclass overrides.
 */
package org.syroren.Gazimustafakemal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * The preferences screen: hosts AndromoPreferencesFragment, or the fragment a subclass names.
 */
public class AndromoPreferences extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		// Only on a first create: after a restore the fragment manager has already re-added the
		// fragment, and replacing it would lose its state.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, createFragment()).commit();
		}
	}

	protected Fragment createFragment() {
		return new AndromoPreferencesFragment();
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
