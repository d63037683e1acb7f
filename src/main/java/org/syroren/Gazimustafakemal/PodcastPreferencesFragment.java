/*
 * Podcast settings screen. It loads its preference resource and the global preferences, shows the
 * chosen default play mode as that list's summary, and updates the summary of any list preference
 * when its stored value changes. The change listener is registered in onResume and removed in
 * onPause, so changes are tracked only while the screen is active.
 */
package org.syroren.Gazimustafakemal;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;

public class PodcastPreferencesFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    private ListPreference mDefaultPlayMode;

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        addPreferencesFromResource(R.xml.podcast_prefs);
        PreferenceUtils.addGlobalPrefs(this);

        // onResume reads this field directly, so the resource must define a list preference with
        // this key.
        mDefaultPlayMode = (ListPreference) getPreferenceScreen().findPreference("DEFAULT_PLAY_MODE");
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (sharedPreferences != null)
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set here because the listener fires only on later changes, not for the value already
        // stored.
        mDefaultPlayMode.setSummary(mDefaultPlayMode.getEntry().toString());
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (sharedPreferences != null)
            sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Preference pref = findPreference(key);
        // Preferences other than lists keep their summaries unchanged.
        if (pref instanceof ListPreference) {
            pref.setSummary(((ListPreference) pref).getEntry());
        }
    }
}
